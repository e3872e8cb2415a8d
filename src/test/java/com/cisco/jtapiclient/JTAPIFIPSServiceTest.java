package com.cisco.jtapiclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import callmanager.CallManagerStandIn;

class JTAPIFIPSServiceTest {
	/**
	 * Both environment variables must be set before the class loads, since these paths are built
	 * from them in static initialisers.
	 */
	private static final Path JTAPI = Paths.get(System.getenv("UCCX_HOME"), ".jtapi");
	private static final Path LIB = JTAPI.resolve("lib");
	private static final Path FIPS_CNF = Paths.get(System.getenv("SERVM_CONF_DIR"), "fips.cnf");
	private static HttpServer callManager;

	@BeforeAll
	static void startCallManager() throws Exception {
		// The server zips each regular file of this folder as CiscoJTAPIx64/lib/<name>, beside the
		// SDK's own CiscoJTAPIx64/lib/jtapi.jar.
		Path sdk = Files.createTempDirectory("sdk");
		Files.writeString(sdk.resolve("libfips.so"), "fips");
		callManager = CallManagerStandIn.start("127.0.0.1", "12.5(1.10000)-1", sdk);
	}

	@AfterAll
	static void stopCallManager() {
		callManager.stop(0);
	}

	@BeforeEach
	void installedLib() throws Exception {
		// The checks that .jtapi holds only lib depend on starting from an empty folder each time.
		FileUtils.deleteDirectory(JTAPI.toFile());
		Files.createDirectories(LIB);
		Files.writeString(LIB.resolve("jtapi.jar"), "installed");
		Files.writeString(LIB.resolve("jtapi.jar.bak"), "earlier");
		Files.writeString(LIB.resolve("jtapi.ini"), "ini");
		Files.createDirectories(FIPS_CNF.getParent());
		// 1 here turns FIPS on; fipsOffChangesNothing overwrites it with 0.
		Files.writeString(FIPS_CNF, "1\n");
		System.setProperty("callManager", "127.0.0.1");
	}

	/**
	 * File.list gives null for a missing folder, so Set.of then throws NullPointerException
	 * instead of failing an assertion.
	 */
	private static Set<String> names(Path dir) {
		return Set.of(dir.toFile().list());
	}

	@Test
	void fipsSwapsInTheSdkLibrariesBesideTheInstalledJar() throws Exception {
		assertTrue(JtapiClientInstall.downloadFIPSDependencies(1));
		assertEquals(Set.of("libfips.so", "jtapi.jar", "jtapi.jar.bak", "jtapi.ini"), names(LIB));
		// The SDK zip also holds a jtapi.jar, so this checks that the installed jar is not
		// overwritten by it.
		assertEquals("installed", Files.readString(LIB.resolve("jtapi.jar")));
		// Anything unpacked from the zip outside lib must be gone once the call returns.
		assertEquals(Set.of("lib"), names(JTAPI));
		assertEquals(LIB.toFile().lastModified(), new JTAPIFIPSService().getLastModifiedTimeOfJTAPILib());
	}

	@Test
	void fipsOffChangesNothing() throws Exception {
		Files.writeString(FIPS_CNF, "0\n");
		assertTrue(JtapiClientInstall.downloadFIPSDependencies(1));
		assertEquals(Set.of("jtapi.jar", "jtapi.jar.bak", "jtapi.ini"), names(LIB));
	}

	@Test
	void noJtapiIniKeepsTheLib() throws Exception {
		Files.delete(LIB.resolve("jtapi.ini"));
		// Without jtapi.ini the call returns false and adds or removes nothing.
		assertFalse(JtapiClientInstall.downloadFIPSDependencies(1));
		assertEquals(Set.of("jtapi.jar", "jtapi.jar.bak"), names(LIB));
		assertEquals(Set.of("lib"), names(JTAPI));
	}

	@Test
	void noCallManagerAnsweringKeepsTheLib() throws Exception {
		System.setProperty("callManager", "127.0.0.2");
		assertFalse(JtapiClientInstall.downloadFIPSDependencies(1));
		assertFalse(new JTAPIFIPSService().downloadFIPSDependencies(1, "127.0.0.2"));
		assertEquals(Set.of("jtapi.jar", "jtapi.jar.bak", "jtapi.ini"), names(LIB));
		assertEquals(Set.of("lib"), names(JTAPI));
	}
}
