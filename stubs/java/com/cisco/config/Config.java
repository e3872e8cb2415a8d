/*
 * Stand-in for the contact-center server's configuration, kept in its cluster database, which can't be
 * had here. Its values are Java system properties: callManager, the cluster's comma-separated list of
 * call managers, and callManager.<nodeId>, a node's own list.
 */
package com.cisco.config;

public class Config {

	public String getCallManager() {
		return System.getProperty("callManager");
	}

	public String getCallManager(int nodeId) {
		return System.getProperty("callManager." + nodeId);
	}
}
