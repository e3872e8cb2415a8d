/*
 * Stand-in for a call manager, which can't be had here: an HTTP server on <address>:80 (the library's
 * URLs carry no port) that answers GET and HEAD for
 *   /plugins/jtapi.jar               a jar holding CiscoJtapiVersion, with <version> as its Implementation-Version
 *   /plugins/CiscoJTAPILinux.zip     the JTAPI SDK: that jar as CiscoJTAPIx64/lib/jtapi.jar and each file of
 *                                    <folder> as CiscoJTAPIx64/lib/<name>
 * and 404 for anything else.
 * java -cp target/classes callmanager.CallManagerStandIn <address> <version> [<folder>]
 */
package callmanager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

public class CallManagerStandIn {

	public static HttpServer start(String address, String version, Path folder) throws IOException {
		byte[] jar = jtapiJar(version);
		HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = "/plugins/jtapi.jar".equals(path) ? jar
					: "/plugins/CiscoJTAPILinux.zip".equals(path) ? sdkZip(jar, folder) : null;
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else if ("HEAD".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(200, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	private static byte[] jtapiJar(String version) throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes, manifest);
				InputStream cls = CallManagerStandIn.class.getResourceAsStream("/CiscoJtapiVersion.class")) {
			jar.putNextEntry(new ZipEntry("CiscoJtapiVersion.class"));
			jar.write(cls.readAllBytes());
		}
		return bytes.toByteArray();
	}

	private static byte[] sdkZip(byte[] jar, Path folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("CiscoJTAPIx64/lib/jtapi.jar"));
			zip.write(jar);
			if (folder != null) {
				List<Path> files;
				try (Stream<Path> list = Files.list(folder)) {
					files = list.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
				}
				for (Path file : files) {
					zip.putNextEntry(new ZipEntry("CiscoJTAPIx64/lib/" + file.getFileName()));
					zip.write(Files.readAllBytes(file));
				}
			}
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		start(args[0], args[1], args.length > 2 ? Paths.get(args[2]) : null);
		System.out.println("call manager stand-in on http://" + args[0] + "/plugins/ with JTAPI version " + args[1]);
	}
}
