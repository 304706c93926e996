/*
 * Uploads a local file as a multipart/form-data POST on its own thread, reporting progress and the
 * outcome to an optional listener. The constructor only stores the path, name, cookie and a URL
 * built from dataId. run, started through Thread.start, writes a file part named newfile with a
 * .zip filename, streams the bytes, adds a second text field and the closing boundary, then reads
 * the status code.
 */
package com.torrerio.onlineservices;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpLoadFile extends Thread {
	private UpLoadListener listener;
	private String filePath;
	private String fileName;
	private FileInputStream fileStream;
	private String uploadUrl;
	/**
	 * Separates the parts in the body, and the same value must appear in the Content-type header
	 * set in run.
	 */
	private final String boundary = "--------aifudao7816510d1hq";
	private final String lineEnd = "\r\n";
	private final String twoHyphens = "--";
	private int bytesTotal;
	/**
	 * Running total of bytes read, updated only when a listener is set.
	 */
	private volatile int bytesSent;
	private String cookie;

	public UpLoadFile(String filePath, String fileName, String dataId, String cookie, UpLoadListener listener) {
		this.listener = listener;
		this.filePath = filePath;
		this.fileName = fileName;
		this.uploadUrl = "https://www.supermapol.com/web/mycontent/datas/" + dataId + "/upload.json";
		this.cookie = cookie;
	}

	/**
	 * Same as the five-argument constructor with no listener, so the upload runs without progress
	 * or result reports.
	 */
	public UpLoadFile(String filePath, String fileName, String dataId, String cookie) {
		this(filePath, fileName, dataId, cookie, null);
	}

	public void run() {
		try {
			File file = new File(filePath);
			fileStream = new FileInputStream(filePath);

			URL url = new URL(uploadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Cookie", cookie);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-type", "multipart/form-data;" + "boundary=" + boundary);
			bytesTotal = (int) file.length();

			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			// ".zip" is always appended, so fileName "roads" is sent as roads.zip.
			String fileStr = twoHyphens + boundary + lineEnd + "Content-Disposition:form-data;" + "name=\"newfile\";"
					+ "filename=\"" + fileName + ".zip\"" + lineEnd + "Content-Type:application/zip" + lineEnd
					+ lineEnd;
			ds.write(fileStr.getBytes("utf-8"));
			if (fileStream != null) {
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = fileStream.read(buffer)) != -1) {
					if (listener != null) {
						bytesSent += count;
						// Float division keeps the fraction before scaling: 8192 of 20000 bytes
						// gives 0.4096 * 100 = 40.96, cast to 40. Integer division would stay 0
						// until the end.
						int progress = (int) ((float) bytesSent / bytesTotal * 100);
						listener.getProgress(progress);
					}
					ds.write(buffer, 0, count);
				}
				ds.write(lineEnd.getBytes());
				fileStream.close();
			}
			fileStr = twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; " + "name=\"newfile\""
					+ lineEnd + lineEnd + "imobile" + lineEnd;
			ds.write(fileStr.getBytes("utf-8"));
			ds.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());

			// Only status 200 counts as success, and any other status calls onFailure.
			if (conn.getResponseCode() == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				if (listener != null) {
					listener.onComplete();
				}
			} else {
				if (listener != null) {
					listener.onFailure();
				}
			}
			
			ds.flush();
			return;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a caught malformed-URL or I/O exception, such as a missing file,
		// because the normal paths return earlier.
		if (listener != null) {
			listener.onFailure();
		}
	}

	public interface UpLoadListener {
		void getProgress(int progress);

		void onFailure();

		void onComplete();
	}
}
