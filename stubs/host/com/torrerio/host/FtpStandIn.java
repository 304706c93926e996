// Stands in for the app's FTP server: Apache FtpServer on 127.0.0.1:2121 serving the offline data and the licence folder.
package com.torrerio.host;

import com.torrerio.sharingplatformchaoyang.config.AppConfig;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves a folder with map/, queryData/ and theme/ archives (each base.zip holds base/base.xml or
 * base/base.udb, as the app unpacks them) and License/ with a licence file that holds no licence.
 * The data is made by the engine stand-in's own code (Udb) in the app's storage folders' terms.
 */
public final class FtpStandIn {
	private static final String ROOT = "ftp.standin.root";
	private static File root;

	private FtpStandIn() {}

	/**
	 * Starts the server once per JVM, on an empty folder, and returns that folder. The folder is
	 * kept in the system properties, which every Robolectric sandbox shares.
	 */
	public static synchronized File start() throws Exception {
		if (System.getProperty(ROOT) == null) {
			root = Files.createTempDirectory("ftp").toFile();
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress(AppConfig.FTP_IP);
			listener.setPort(Integer.parseInt(AppConfig.FTP_PORT));
			factory.addListener("default", listener.createListener());
			BaseUser user = new BaseUser();
			user.setName(AppConfig.FTP_USER);
			user.setPassword(AppConfig.FTP_PSW);
			user.setHomeDirectory(root.getAbsolutePath());
			// A slow link: files go out at 32 KB a second after their first 4 KB.
			user.setAuthorities(java.util.Collections.singletonList(new org.apache.ftpserver.usermanager.impl.TransferRatePermission(32 * 1024, 0)));
			factory.getUserManager().save(user);
			FtpServer server = factory.createServer();
			server.start();
			System.setProperty(ROOT, root.getAbsolutePath());
		}
		root = new File(System.getProperty(ROOT));
		return root;
	}

	/** Writes folder/base.zip holding base/name for each name, content pair. */
	public static File zip(String folder, String base, Object... namesAndContents) throws IOException {
		File zip = new File(root, folder + "/" + base + ".zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				out.putNextEntry(new ZipEntry(base + "/" + namesAndContents[i]));
				Object content = namesAndContents[i + 1];
				out.write(content instanceof File ? Files.readAllBytes(((File) content).toPath())
						: content.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		return zip;
	}

	/**
	 * Fills the folder: the base map "chaoyang" (a layer config for two UDB layers), the place
	 * names "poi", the theme "theme", and a licence file with no licence in it.
	 */
	public static void fill() throws Exception {
		File work = Files.createTempDirectory("data").toFile();
		File streets = new File(work, "chaoyang.udb"), image = new File(work, "chaoyang_image.udb"), poi = new File(work, "poi.udb");
		Udb.writePoints(streets, "streets", new String[] {"NAME"}, new Object[] {116.44, 39.92, "Chaoyangmen"},
				new Object[] {116.48, 39.95, "Sanlitun"}, new Object[] {116.52, 39.99, "Wangjing"});
		Udb.writePoints(image, "image", new String[] {"NAME"}, new Object[] {116.45, 39.93, "Tile A"}, new Object[] {116.50, 39.97, "Tile B"});
		Udb.writePoints(poi, "poi", new String[] {"NAME", "ADDRESS", "TELEPHONE"},
				new Object[] {116.461, 39.909, "Guomao Hotel", "1 Jianguomenwai", "010-1"},
				new Object[] {116.455, 39.937, "Sanlitun Hotel", "2 Gongti Road", "010-2"},
				new Object[] {116.480, 39.990, "Wangjing Park", "3 Futong Road", "010-3"});
		String dir = AppConfig.MAP_PATH + "chaoyang/";
		zip("map", "chaoyang", "chaoyang.xml", "[{\"caption\":\"CHAO_YANG\",\"mapUrl\":\"" + dir + "chaoyang.udb\",\"engineType\":\"UDB\"},"
				+ "{\"caption\":\"IMAGE_CHAO_YANG\",\"mapUrl\":\"" + dir + "chaoyang_image.udb\",\"engineType\":\"UDB\"}]",
				"chaoyang.udb", streets, "chaoyang_image.udb", image);
		zip("queryData", "poi", "poi.udb", poi);
		zip("theme", "theme", "theme.xml", "[]");
		File licence = new File(root, "License/" + licenceFileName());
		licence.getParentFile().mkdirs();
		Files.write(licence.toPath(), "no licence".getBytes(StandardCharsets.UTF_8));
	}

	/** The licence file's name, read off the app's sources where it waits for "/License/name". */
	static String licenceFileName() throws IOException {
		Pattern name = Pattern.compile("\"/License/([^\"/]+)\"");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = name.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				if (m.find()) {
					return m.group(1);
				}
			}
		}
		throw new IOException("no licence file name in the sources");
	}
}
