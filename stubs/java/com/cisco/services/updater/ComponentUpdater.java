/*
 * Stand-in for the platform's component updater, which can't be had here: only the members that
 * JtapiClientInstall calls. It reads a component's version from the Implementation-Version of the jar
 * served at <url><name>, written a.b(c.d)-e or a.b(c.d), and keeps its own log of what it queried and
 * fetched in updater.log of the folder it is given.
 */
package com.cisco.services.updater;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComponentUpdater {
	private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)\\((\\d+)\\.(\\d+)\\)(?:-(\\d+))?");

	private final File logFile;

	public ComponentUpdater(String logLocation) {
		logFile = new File(logLocation, "updater.log");
	}

	public Component queryServerComponentVersion(String name, String url) throws IOException {
		URL source = new URL(url + name);
		String version = null;
		try (JarInputStream jar = new JarInputStream(source.openStream())) {
			Manifest manifest = jar.getManifest();
			if (manifest != null) {
				version = manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
			}
		}
		log("queried " + source + ": version " + version);

		Matcher m = VERSION.matcher(String.valueOf(version));
		if (!m.matches()) {
			throw new IllegalArgumentException("not a component version: " + version + " of " + source);
		}
		int[] parts = new int[5];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = m.group(i + 1) == null ? 0 : Integer.parseInt(m.group(i + 1));
		}
		return new Component(this, name, null, source, parts);
	}

	void log(String message) throws IOException {
		Files.writeString(logFile.toPath(), new Date() + " " + message + System.lineSeparator(),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
