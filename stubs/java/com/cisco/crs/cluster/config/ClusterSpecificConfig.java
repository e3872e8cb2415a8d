/*
 * Stand-in for the contact-center server's cluster configuration, which can't be had here: the cluster
 * is node-specific when the Java system property nodeSpecific is true.
 */
package com.cisco.crs.cluster.config;

public class ClusterSpecificConfig {

	public static ClusterSpecificConfig getClusterSpecificConfig() {
		return new ClusterSpecificConfig();
	}

	public boolean isNodeSpecific() {
		return Boolean.getBoolean("nodeSpecific");
	}
}
