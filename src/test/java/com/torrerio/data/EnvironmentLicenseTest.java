/*
 * Checks under Robolectric that the engine's Environment reports no licence after initialisation.
 * It also checks that verifying a licence code built for this device's ID is refused and leaves
 * the licence folder empty.
 */
package com.torrerio.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentLicenseTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void engineReportsNoLicence() {
		Environment.initialization(RuntimeEnvironment.getApplication());
		LicenseStatus status = Environment.getLicenseStatus();
		assertFalse(status.isLicenseExsit());
		assertFalse(status.isLicenseValid());
	}

	@Test
	public void licenceCodeIsRefusedAndNoFileWritten() throws Exception {
		File dir = tmp.newFolder("lic");
		// Pointing the licence path at a fresh temporary folder means the emptiness check below
		// sees only what verification writes.
		Environment.setLicenseType(LicenseType.UUID);
		Environment.setAppLicensePath(dir.getPath());
		String code = "#UserSerialID#1#Modules#2#Version#9D#StartDate#20240101#ExpiredDate#20990101"
				+ "#DeviceIDType#1#DeviceID#" + Environment.getDeviceID() + "#LicCode#0";
		assertFalse(Environment.verifyLicenseCode(code).isLicenseValid());
		// An empty array means verification created no file in the folder.
		assertArrayEquals(new String[0], dir.list());
	}
}
