package com.cisco.jtapiclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import callmanager.CallManagerStandIn;

class JtapiClientInstallTest {
	/**
	 * The updater parses this as major 12, minor 5, revision 1, build 10000, extended build 1.
	 */
	private static final String VERSION = "12.5(1.10000)-1";
	private static final Path LIB = Paths.get(System.getenv("UCCX_HOME"), ".jtapi", "lib");
	private static HttpServer callManager;

	@BeforeAll
	static void startCallManager() throws Exception {
		callManager = CallManagerStandIn.start("127.0.0.1", VERSION, null);
	}

	@AfterAll
	static void stopCallManager() {
		callManager.stop(0);
	}

	@Test
	void installKeepsTheEarlierJarAndChecksTheVersion() throws Exception {
		FileUtils.deleteDirectory(LIB.getParent().toFile());
		// The lib folder must exist after this call, since the next line writes into it directly.
		assertTrue(JtapiClientInstall.createJtapiDir());
		Files.writeString(LIB.resolve("jtapi.jar"), "earlier");

		assertTrue(JtapiClientInstall.installJtapiClient("", InetAddress.getByName("127.0.0.1"), "", ""));
		assertEquals(VERSION, JtapiClientInstall.getLocalJtapiClientVersion("", ""));
		// Installing moves the earlier jar's content to jtapi.jar.bak.
		assertEquals("earlier", Files.readString(LIB.resolve("jtapi.jar.bak")));
	}

	@Test
	void aDownloadThatCannotBeMovedIntoPlaceLeavesTheEarlierJar() throws Exception {
		// the updater downloads into user.dir: from another filesystem the download can't be renamed into the lib folder
		Path elsewhere = Paths.get("/dev/shm");
		FileUtils.deleteDirectory(LIB.getParent().toFile());
		assertTrue(JtapiClientInstall.createJtapiDir());
		// The test is skipped when /dev/shm and lib share a file store, because the rename would
		// then succeed and nothing would fail.
		assumeFalse(Files.getFileStore(elsewhere).equals(Files.getFileStore(LIB)));
		Files.writeString(LIB.resolve("jtapi.jar"), "earlier");
		String dir = System.getProperty("user.dir");
		// Component.fetchFromServer writes temp.jar into user.dir, so this puts the download on
		// the other file store.
		System.setProperty("user.dir", elsewhere.toString());
		try {
			assertThrows(JtapiClientInstallException.class,
					() -> JtapiClientInstall.installJtapiClient("", InetAddress.getByName("127.0.0.1"), "", ""));
		} finally {
			System.setProperty("user.dir", dir);
			// The failed install leaves temp.jar behind in /dev/shm.
			Files.deleteIfExists(elsewhere.resolve("temp.jar"));
		}
		assertEquals("earlier", Files.readString(LIB.resolve("jtapi.jar")));
	}

	@Test
	void mainRunsEachStepAgainstTheLabHost() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			JtapiClientInstall.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String n = System.lineSeparator();
		// The three lines must appear together and in this order, each ended by the platform line
		// separator.
		assertTrue(out.toString().contains("cm jtapi version = " + VERSION + n
				+ "installing jtapi client is successful" + n + "local jtapi ver = " + VERSION), out.toString());
	}

	@Test
	void versionBelowSixHasNoExtendedBuildAndAMismatchFailsTheInstall() throws Exception {
		HttpServer older = CallManagerStandIn.start("127.0.0.3", "5.1(2.3)-4", null);
		try {
			InetAddress address = InetAddress.getByName("127.0.0.3");
			// The updater reads 5.1(2.3)-4 as 5, 1, 2, 3 with extended build 4. For a major
			// version below six, the expected string leaves the extended build out.
			assertEquals("5.1(2.3)", JtapiClientInstall.getCMJtapiClientVersion("", address));
			// the downloaded jar says 5.1(2.3)-4, which is not the call manager's 5.1(2.3)
			assertThrows(JtapiClientInstallException.class,
					() -> JtapiClientInstall.installJtapiClient("", address, "", ""));
		} finally {
			older.stop(0);
		}
	}

	@Test
	void callManagerAnswersTheInstallerHeadOrIsAnError() throws Exception {
		// A HEAD answer means reachable, but a silent address throws rather than returning false.
		assertTrue(JtapiClientInstall.checkCallManagerConnectivity(InetAddress.getByName("127.0.0.1")));
		InetAddress silent = InetAddress.getByName("127.0.0.2");
		assertThrows(JtapiClientInstallException.class, () -> JtapiClientInstall.checkCallManagerConnectivity(silent));
		assertThrows(JtapiClientInstallException.class, () -> JtapiClientInstall.installJtapiClient("", silent, "", ""));
	}

	@Test
	void noLocalJarIsAnError() throws Exception {
		// The other install tests delete and recreate the folder first, so removing the jar here
		// does not carry over into them.
		Files.deleteIfExists(LIB.resolve("jtapi.jar"));
		assertThrows(JtapiClientInstallException.class, () -> JtapiClientInstall.getLocalJtapiClientVersion("", ""));
	}
}
