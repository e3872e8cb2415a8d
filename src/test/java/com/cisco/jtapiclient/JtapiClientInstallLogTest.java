/*
 * Checks log rollover. With a 1 KB maximum in jculog.properties and jcuLog.index naming a
 * 1001-byte jcu05.log, one log call must switch to jcu01.log, record it in the index and write the
 * line there.
 */
package com.cisco.jtapiclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

// log() picks its file on a JVM's first call only: this class runs in a JVM of its own (see pom.xml)
class JtapiClientInstallLogTest {
	private static final Path DIR = Paths.get("/var/log/active/uccx/log/JtapiClientUpdate");

	@Test
	void logMovesOnToTheNextFileOnceTheCurrentOnePassesTheMaximum() throws Exception {
		Path properties = DIR.resolve("jculog.properties");
		Files.createDirectories(DIR);
		String kept = Files.exists(properties) ? Files.readString(properties) : null;
		// The 1001-byte file at 168 is one byte past 1 KB only when KB is counted as 1000 bytes.
		Files.writeString(properties, "# maximum log file size, in KB\nMAX_LOG_FILE_SIZE=1\n");
		Files.writeString(DIR.resolve("jcuLog.index"), DIR.resolve("jcu05.log") + "\n");
		Files.write(DIR.resolve("jcu05.log"), new byte[1001]);
		// the move is the same off Linux
		String os = System.getProperty("os.name");
		// os.name is JVM-wide, so it is put back in the finally block.
		System.setProperty("os.name", "Windows 10");
		try {
			JtapiClientInstall.log("first line after the move");
		} finally {
			System.setProperty("os.name", os);
			if (kept == null) {
				Files.delete(properties);
			} else {
				Files.writeString(properties, kept);
			}
		}
		// The file expected after jcu05.log is jcu01.log.
		assertEquals(DIR.resolve("jcu01.log").toString(), Files.readAllLines(DIR.resolve("jcuLog.index")).get(0));
		assertTrue(Files.readString(DIR.resolve("jcu01.log")).endsWith(" first line after the move" + System.lineSeparator()));
	}
}
