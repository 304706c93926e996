package com.torrerio.data;

/**
 * Text encodings; name() is a Java charset alias.
 */
public enum Charset {
	/**
	 * Renaming this constant changes name() and so the charset alias passed on.
	 */
	UTF8
}
