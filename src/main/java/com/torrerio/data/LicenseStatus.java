/*
 * Holds two licence flags fixed at construction, so a licence that is present but invalid reads as
 * exists=true and valid=false.
 */
package com.torrerio.data;

/**
 * The licence state the engine reports.
 */
public class LicenseStatus {
	private final boolean exists;
	private final boolean valid;

	LicenseStatus(boolean exists, boolean valid) {
		this.exists = exists;
		this.valid = valid;
	}

	public boolean isLicenseExsit() {
		return exists;
	}

	public boolean isLicenseValid() {
		return valid;
	}

	@Override
	public String toString() {
		return "LicenseStatus{exists=" + exists + ", valid=" + valid + "}";
	}
}
