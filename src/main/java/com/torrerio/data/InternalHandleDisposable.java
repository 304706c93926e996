package com.torrerio.data;

/**
 * A handle object that may own its native object. Only an owned (disposable) object deletes the
 * native object when disposed.
 */
public abstract class InternalHandleDisposable extends InternalHandle {
	/**
	 * Owning by default until setHandle says otherwise.
	 */
	private boolean isDisposable = true;

	protected InternalHandleDisposable() {
	}

	protected void setHandle(long handle, boolean disposable) {
		setHandle(handle);
		isDisposable = disposable;
	}

	protected boolean getIsDisposable() {
		return isDisposable;
	}

	/** Releases the object; subclasses that own a native object delete it first. */
	public void dispose() {
		// The base only forgets the handle and never deletes the native object.
		clearHandle();
	}

	/**
	 * Changes ownership after construction; dispose reads the flag only when it runs.
	 */
	public static void setIsDisposable(InternalHandleDisposable obj, boolean disposable) {
		obj.isDisposable = disposable;
	}
}
