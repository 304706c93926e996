package com.torrerio.data;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers for the licence files.
 */
public class LegendClickListener {
	private LegendClickListener() {
	}

	/** Copies a file, replacing the target; false when the copy fails. */
	public static boolean copyFile(File from, File to) {
		try {
			// REPLACE_EXISTING lets the copy overwrite the target; without it an existing file
			// makes the copy fail.
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static String readFile(File file) throws IOException {
		// Decodes as UTF-8 whatever the platform default is.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
