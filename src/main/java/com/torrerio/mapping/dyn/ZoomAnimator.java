/*
 * Moves an element's style scale to a multiple of its value at start() over a duration. The
 * constructor's scale is a factor: with a style scale of 2 and a factor of 1.5, start() sets the
 * target to 3 and the delta to 1, so halfway through the scale is 2.5. update() writes the
 * interpolated scale, clamps it to the target once the duration has passed, and stops on the next
 * call after the target is reached.
 */
package com.torrerio.mapping.dyn;

/**
 * 此类动态元素移动过程中的缩放动画类
 *
 */
public class ZoomAnimator extends Animator {
	private float currentScale = 1;
	private float startScale;
	private float targetScale = 1;
	private float scaleDelta;

	public ZoomAnimator(float scale, int time) {
		mDuration = time;
		targetScale = scale;	
		mType = 4;
	}
	public ZoomAnimator(ZoomAnimator animator) {
		mDuration = animator.getDuration();
		targetScale = animator.targetScale;	
		scaleDelta = animator.scaleDelta;
		mType = 4;
	}	


	@Override
	boolean update() {
		if (!isStarted) {
			return false;
		}
		long time = System.currentTimeMillis();
		long deltaTime = time-mStartTime;
		if (currentScale == targetScale) {
			isStarted = false;
			return false;
		}
		if (deltaTime<= mDuration) {
			currentScale = startScale+deltaTime*1.0f/mDuration*scaleDelta;
		} else {
			currentScale = targetScale;
		}
		mElement.getStyle().setScale(currentScale);
		return true;
	}

	@Override
	void start() {
		isStarted = true;
		mStartTime = System.currentTimeMillis();
		currentScale = mElement.getStyle().getScale();
		startScale = mElement.getStyle().getScale();
		targetScale = targetScale*startScale;
		scaleDelta = targetScale - startScale;
	}
	
	@Override
	protected Animator clone() {
		return new ZoomAnimator(this);
	}

}
