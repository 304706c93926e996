package com.torrerio.mapping.dyn;

/**
 * An animation of one element over mDuration milliseconds of real time. A subclass overrides start/update or their
 * other names onStart/onUpdate; update returns false once it has finished.
 */
public abstract class Animator {
	int mDuration;
	/** Kind: 2 rotate, 3 translate, 4 zoom. */
	int mType;
	/** The same kind under its other name. */
	int type;
	boolean isStarted = false;
	long mStartTime;
	DynamicElement mElement;

	public int getDuration() {
		return mDuration;
	}

	public int getType() {
		// mType wins when it is set; type is used only while mType is 0.
		return mType != 0 ? mType : type;
	}

	public boolean isAnimating() {
		return isStarted;
	}

	/**
	 * Starting does not set isStarted; only resume sets it.
	 */
	void start() {
		onStart();
	}

	void onStart() {
	}

	boolean update() {
		return onUpdate();
	}

	/**
	 * An animator that overrides neither update nor onUpdate finishes on its first frame.
	 */
	boolean onUpdate() {
		return false;
	}

	/**
	 * pause and stop have the same effect here: both clear isStarted.
	 */
	void pause() {
		isStarted = false;
	}

	void resume() {
		isStarted = true;
	}

	void stop() {
		isStarted = false;
	}

	@Override
	protected abstract Animator clone();
}
