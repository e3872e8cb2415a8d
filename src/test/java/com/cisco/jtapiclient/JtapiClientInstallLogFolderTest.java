package com.cisco.jtapiclient;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

// log() picks its file on a JVM's first call only: this class runs in a JVM of its own (see pom.xml)
class JtapiClientInstallLogFolderTest {
	@Test
	void aLogFileThatCannotBeCreatedLeavesTheCallersRunning() throws Exception {
		Path dir = Paths.get("/var/log/active/uccx/log/JtapiClientUpdate");
		Path index = dir.resolve("jcuLog.index");
		Files.createDirectories(dir);
		String kept = Files.exists(index) ? Files.readString(index) : null;
		// the index names a log file in a folder that is gone
		Files.writeString(index, dir.resolve("gone").resolve("jcu01.log") + "\n");
		try {
			assertDoesNotThrow(() -> JtapiClientInstall.log("no file for this line"));
		} finally {
			if (kept == null) {
				Files.delete(index);
			} else {
				Files.writeString(index, kept);
			}
		}
	}
}
