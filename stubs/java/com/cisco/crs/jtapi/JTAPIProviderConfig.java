/*
 * Stand-in for the contact-center server's JTAPI provider configuration, which can't be had here:
 * a Config, whose values are Java system properties.
 */
package com.cisco.crs.jtapi;

import com.cisco.config.Config;

public class JTAPIProviderConfig extends Config {

	public static JTAPIProviderConfig getJTAPIProviderConfig() {
		return new JTAPIProviderConfig();
	}
}
