package com.torrerio.mapping;

import com.torrerio.data.InternalHandleDisposable;

/** The mapping package's name for {@link InternalHandleDisposable#setIsDisposable}. */
class DisposableHandles {
	static void setIsDisposable(InternalHandleDisposable obj, boolean disposable) {
		// Forwards unchanged, so both names set the same flag on obj.
		InternalHandleDisposable.setIsDisposable(obj, disposable);
	}
}
