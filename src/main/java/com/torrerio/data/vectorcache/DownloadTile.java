package com.torrerio.data.vectorcache;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches tiles in the background; a tile already in the cache is not fetched again. The
 * server's listener hears of each tile stored.
 */
public class DownloadTile {
	private final OnlineTileServer server;
	/**
	 * One worker thread: tiles are fetched one at a time, in the order requested.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	DownloadTile(OnlineTileServer server) {
		this.server = server;
	}

	/** A raster (gl) tile by column x, row y. */
	public void downloadTile(int x, int y, int zoom) {
		fetch(x, y, zoom, ".png");
	}

	/** A vector (mvt) tile by row and column. */
	public void downloadMVTTile(int row, int col, int zoom) {
		// Row and column map to y and x: row 5, col 7 fetches x 7, y 5.
		fetch(col, row, zoom, ".mvt");
	}

	private void fetch(final int x, final int y, final int zoom, final String extension) {
		final File file = server.getTileFile(x, y, zoom, extension);
		// Checked on the calling thread, so a tile asked for twice before it is stored is fetched
		// twice.
		if (file.exists()) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(server.getTileUrl(x, y, zoom)).openStream()) {
					// The zoom and x folders may not exist yet.
					file.getParentFile().mkdirs();
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					// The listener runs on the worker thread.
					server.downloaded();
				} catch (Exception e) {
					// Removes a partly written file so the exists check does not take it for a
					// cached tile.
					file.delete();
				}
			}
		});
	}
}
