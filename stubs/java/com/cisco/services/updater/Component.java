/*
 * Stand-in for the platform's updater component, which can't be had here: a component served by a
 * server, with its version as ComponentUpdater read it; fetchFromServer downloads it into the current
 * directory as temp.jar.
 */
package com.cisco.services.updater;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class Component {
	private final ComponentUpdater updater;
	private final String name;
	private final String location;
	private final URL source;
	// major, minor, revision, build, extended build
	private final int[] version;

	Component(ComponentUpdater updater, String name, String location, URL source, int[] version) {
		this.updater = updater;
		this.name = name;
		this.location = location;
		this.source = source;
		this.version = version;
	}

	public int getMajorVersion() {
		return version[0];
	}

	public int getMinorVersion() {
		return version[1];
	}

	public int getRevisionNumber() {
		return version[2];
	}

	public int getBuildNumber() {
		return version[3];
	}

	public int getExtendedBuildNumber() {
		return version[4];
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public Component fetchFromServer() throws IOException {
		String dir = System.getProperty("user.dir");
		try (InputStream in = source.openStream()) {
			Files.copy(in, Paths.get(dir, "temp.jar"), StandardCopyOption.REPLACE_EXISTING);
		}
		updater.log("fetched " + source + " into " + dir + " as temp.jar");
		return new Component(updater, "temp.jar", dir, source, version);
	}
}
