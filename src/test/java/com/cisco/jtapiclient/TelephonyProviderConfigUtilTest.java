/*
 * Tests getActiveCallManager against a CallManagerStandIn server that answers only on 127.0.0.1.
 * Each test builds its comma-separated call manager lists through system properties, which the
 * Config classes read. Every test has to leave those properties cleared for the next one.
 */
package com.cisco.jtapiclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cisco.crs.jtapi.JTAPIProviderConfig;
import com.sun.net.httpserver.HttpServer;

import callmanager.CallManagerStandIn;

class TelephonyProviderConfigUtilTest {
	private static HttpServer callManager;

	@BeforeAll
	static void startCallManager() throws Exception {
		callManager = CallManagerStandIn.start("127.0.0.1", "12.5(1.10000)-1", null);
	}

	@AfterAll
	static void stopCallManager() {
		callManager.stop(0);
	}

	@AfterEach
	void clearConfig() {
		// System properties are JVM-wide, so without this a list set by one test would leak into
		// the next.
		System.clearProperty("callManager");
		System.clearProperty("callManager.2");
		System.clearProperty("nodeSpecific");
	}

	@Test
	void firstReachableOfTheClusterList() throws Exception {
		System.setProperty("callManager", "127.0.0.2,127.0.0.1");
		assertEquals("127.0.0.1", TelephonyProviderConfigUtil.getActiveCallManager(1, JTAPIProviderConfig.getJTAPIProviderConfig()));
	}

	@Test
	void nodeSpecificClusterTakesTheNodesOwnList() throws Exception {
		System.setProperty("nodeSpecific", "true");
		System.setProperty("callManager", "127.0.0.2");
		System.setProperty("callManager.2", "127.0.0.1");
		assertEquals("127.0.0.1", TelephonyProviderConfigUtil.getActiveCallManager(2, JTAPIProviderConfig.getJTAPIProviderConfig()));
	}

	@Test
	void noneReachableIsAnError() {
		System.setProperty("callManager", "127.0.0.2,127.0.0.3");
		// With no reachable entry, any Exception type is accepted.
		assertThrows(Exception.class,
				() -> TelephonyProviderConfigUtil.getActiveCallManager(1, JTAPIProviderConfig.getJTAPIProviderConfig()));
	}
}
