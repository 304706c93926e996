/*
 * Lists the licensed modules, each with a distinct single-bit code, so codes can be combined with
 * OR into one mask: Core_Runtime | Navigation_Runtime is 2 | 8 = 10. The codes skip 65536 and
 * 131072.
 */
package com.torrerio.data;

/**
 * Licensed modules; each code is one bit.
 */
public enum Module {
	Core_Dev(1),
	Core_Runtime(2),
	Navigation_Dev(4),
	Navigation_Runtime(8),
	Realspace_Dev(16),
	Realspace_Runtime(32),
	Plot_Dev(64),
	Plot_Runtime(128),
	Industry_Navigation_Dev(256),
	Industry_Navigation_Runtime(512),
	Indoor_Navigation_Dev(1024),
	Indoor_Navigation_Runtime(2048),
	Plot3D_Dev(4096),
	Plot3D_Runtime(8192),
	Realspace_Analyst_Dev(16384),
	Realspace_Analyst_Runtime(32768),
	Realspace_Effect_Dev(262144),
	Realspace_Effect_Runtime(524288);

	private final int code;

	Module(int code) {
		this.code = code;
	}

	public int getModuleCode() {
		return code;
	}
}
