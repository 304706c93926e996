package com.torrerio.data;

public enum LicenseType {
	/**
	 * The code 1 is stored with the settings, so changing it changes what stored settings mean.
	 */
	UUID(1);

	private final int value;

	LicenseType(int value) {
		this.value = value;
	}

	/** The code stored with the licence settings. */
	public int getUGCValue() {
		return value;
	}
}
