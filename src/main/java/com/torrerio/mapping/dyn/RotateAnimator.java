/*
 * Rotates an element by adding rotateDegree to its style angle over mDuration milliseconds,
 * linearly in wall-clock time. onStart must run first, since it reads the current style angle as
 * the start and computes the end. Each onUpdate writes the interpolated angle, reduced modulo 360,
 * back to the style and returns true. The call after the end angle has been written returns false
 * and stops the animation.
 */
package com.torrerio.mapping.dyn;

/**
 * 旋转动画类
 */
public class RotateAnimator extends Animator{
	

	private float endAngle = 0;
	private float currentAngle = 0;
	private float startAngle = 0;
	private float rotateDegree = 0;
 
	/*
	 * 旋转动画。
	 * @param rotateDegree
	 *            * 要旋转的角度
	 * @param duration
	 *            * 动画执行时间 单位：毫秒
	 */
	public RotateAnimator(float rotateDegree, int duration) {
		
		setup(rotateDegree, duration);
	}	
	
	/**
	 * Copies progress as well as settings, so a clone continues from the same start and current
	 * angle; the end is recomputed as start plus degree.
	 */
	public RotateAnimator(RotateAnimator anim){
		setup(anim.rotateDegree,anim.mDuration);
		this.startAngle=anim.startAngle;
		this.endAngle=anim.startAngle+anim.rotateDegree;
		this.currentAngle=anim.currentAngle;
		this.type=2;
	}
	
	private void setup(float rotateDegree, int duration) {
		mDuration = duration;
		this.rotateDegree = rotateDegree;
		this.type = 2;
	}
	
	/**
	 * @return 要旋转的角度
	 */
	public float getRotateDegree() {
		return rotateDegree;
	}

	/**
	 * 
	 * @param rotateDegree
	 *            * 要旋转的角度
	 */
	public void setRotateDegree(float rotateDegree) {
		this.rotateDegree = rotateDegree;
	}
	
	@Override
	void onStart() {
		isStarted = true;
		mStartTime = System.currentTimeMillis();
		// Start and end come from the style at start time, so the rotation is relative. Example:
		// angle 30 and degree -90 give end -60.
		currentAngle = mElement.getStyle().getAngle();
		startAngle = mElement.getStyle().getAngle();
		endAngle = currentAngle + rotateDegree;
	}

	@Override
	boolean onUpdate() {
		
		if(!isStarted){
			return false;
		}
		
		long currentTime = System.currentTimeMillis();
		long spendTime = currentTime - mStartTime;
		
		//旋转角度可以为负数,此处判断结束是由当前角度值的大小决定的,而不是由当前动画的百分比决定的
		if(currentAngle == endAngle){
			isStarted = false;
			return false;
		}else if (spendTime <= mDuration) {
			currentAngle = startAngle + (spendTime * 1.0f / getDuration()) * rotateDegree;		
		} else {
			currentAngle = endAngle;
		}			
		
		// Java % keeps the sign, so -60 stays -60. currentAngle itself stays unreduced, which
		// keeps the equality test against endAngle valid.
		mElement.getStyle().setAngle(currentAngle % 360);		
		return true;
	}

	@Override
	protected Animator clone() {
		return new RotateAnimator(this);
	}


	
}
