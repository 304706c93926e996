package com.torrerio.data;

/**
 * Version of a workspace's XML. The stand-in engine knows no versions yet, so there are no
 * constants.
 */
public enum WorkspaceVersion {
	;

	public int value() {
		// Codes are ordinals, so the order of constants defines each code.
		return ordinal();
	}
}
