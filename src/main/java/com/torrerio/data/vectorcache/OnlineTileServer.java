/*
 * Builds tile URLs and cache paths from one URL template and one cache directory. Its DownloadTile
 * fetches tiles on a background thread and calls downloaded after each tile it stores, which
 * passes the news on to the listener if one is set.
 */
package com.torrerio.data.vectorcache;

import java.io.File;

/**
 * Tiles of an online map service, fetched into a local cache. The URL holds {z}, {x} and {y}.
 */
public class OnlineTileServer {
	private final String tileUrl;
	private final File cacheDirectory;
	private final DownloadTile downloadTile = new DownloadTile(this);
	private DownLoadListener listener;

	public interface DownLoadListener {
		void success();
	}

	public OnlineTileServer(String tileUrl, String cacheDirectory) {
		this.tileUrl = tileUrl;
		this.cacheDirectory = new File(cacheDirectory);
	}

	public void setDownLoadListener(DownLoadListener listener) {
		this.listener = listener;
	}

	public DownloadTile getDownloadTile() {
		return downloadTile;
	}

	String getTileUrl(int x, int y, int zoom) {
		// Fills in the template: ".../{z}/{x}/{y}.png" with zoom 3, x 5 and y 2 becomes
		// ".../3/5/2.png".
		return tileUrl.replace("{z}", String.valueOf(zoom)).replace("{x}", String.valueOf(x))
				.replace("{y}", String.valueOf(y));
	}

	File getTileFile(int x, int y, int zoom, String extension) {
		// The cache path is zoom/x/y plus the extension, so zoom 3, x 5, y 2 and ".mvt" give
		// cacheDirectory/3/5/2.mvt.
		return new File(cacheDirectory, zoom + "/" + x + "/" + y + extension);
	}

	void downloaded() {
		// Reads the field once, because this runs on the download thread, and a listener set to
		// null between the check and the call would otherwise throw.
		DownLoadListener l = listener;
		if (l != null) {
			l.success();
		}
	}
}
