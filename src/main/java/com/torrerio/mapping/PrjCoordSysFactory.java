/*
 * Wraps an engine handle as a PrjCoordSys and passes the disposable flag through unchanged.
 */
package com.torrerio.mapping;

import com.torrerio.data.PrjCoordSys;

class PrjCoordSysFactory {
	static PrjCoordSys createInstance(long handle, boolean disposable) {
		return new PrjCoordSys(handle, disposable);
	}
}
