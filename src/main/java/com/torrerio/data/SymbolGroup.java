package com.torrerio.data;

/**
 * A group of symbols of a symbol library held by the engine.
 */
public class SymbolGroup extends InternalHandle {

	SymbolGroup(long handle) {
		setHandle(handle);
	}

	public int getCount() {
		return SymbolGroupNative.jni_GetCount(liveHandle("getCount()"));
	}

	public Symbol get(int index) {
		long symbol = SymbolGroupNative.jni_GetSymbol(liveHandle("get(int index)"), index);
		// A 0 handle from the engine gives null instead of a wrapper.
		return symbol == 0 ? null : new Symbol(symbol);
	}
}
