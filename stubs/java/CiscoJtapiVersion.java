/*
 * Stand-in for the CiscoJtapiVersion class of the call manager's jtapi.jar, which can't be had here:
 * prints "Cisco JTAPI version <version> Release", the version read from the manifest of its own jar.
 */
import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class CiscoJtapiVersion {
	public static void main(String[] args) throws Exception {
		File jar = new File(CiscoJtapiVersion.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (JarFile jarFile = new JarFile(jar)) {
			String version = jarFile.getManifest().getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
			System.out.println("Cisco JTAPI version " + version + " Release");
		}
	}
}
