/*
 * Moves a dynamic element toward a target point over a set number of milliseconds. start() stamps
 * the start time and computes the displacement: for points and text from the first vertex to the
 * target, for lines and polygons from the bounds center to the target. update() is then polled and
 * returns false until start() has run. Points and text have vertex 0 moved to a linearly
 * interpolated position on each poll. Lines and polygons only track the offset, read through
 * getOffsetX and getOffsetY, until the time is up, and then every vertex is shifted at once.
 */
package com.torrerio.mapping.dyn;

import com.torrerio.data.Point2D;
import com.torrerio.mapping.dyn.DynamicElement.ElementType;

/**
 * 此类动态元素移动的平移动画类
 *
 */
public class TranslateAnimator extends Animator {
	/**
	 * Field initializers run before this body, so endPoint already exists and takes a copy of
	 * center's coordinates; time is compared against elapsed milliseconds from
	 * System.currentTimeMillis.
	 */
	public TranslateAnimator(Point2D center, int time) {
		endPoint.setX(center.getX());
		endPoint.setY(center.getY());
		mDuration = time;
		mType = 3;
	}
	public TranslateAnimator(TranslateAnimator Tanimator) {
		// The copy shares the source's endPoint object rather than copying its coordinates.
		endPoint = Tanimator.endPoint;
		mDuration = Tanimator.getDuration();
		mType = 3;
	}
	private double currentX = 0;
	private double currentY = 0;
	private double offsetX = 0;
	private double offsetY = 0;
	private Point2D endPoint = new Point2D();
	private double deltaX = 0;
	private double deltaY = 0;
	private Point2D startPoint;
	@Override
	boolean update() {
		if (!isStarted) {
			return false;
		}
		long time = System.currentTimeMillis();
		long deltaTime = time-mStartTime;
		if ((mElement.getType() == ElementType.POINT) || (mElement.getType() == ElementType.TEXT)) {
			// For a point or text the run ends on the first update after the current position
			// reaches endPoint, whether by interpolation or by the clamp below.
			if (currentX == endPoint.getX() && currentY == endPoint.getY()) {
				isStarted = false;
				mElement.AnimatorFinished(startPoint, endPoint, mDuration);
				return false;
			}
			if (deltaTime<= mDuration) {
				// Multiplying by 1.0 makes the fraction a double; with start (0,0), target (10,20)
				// and 1000 ms, a poll at 250 ms gives (2.5, 5).
				currentX = startPoint.getX() + deltaTime*1.0/mDuration *deltaX;
				currentY = startPoint.getY() + deltaTime*1.0/mDuration *deltaY;
			} else {
				currentX = endPoint.getX();
				currentY = endPoint.getY();
			}
			mElement.updatePoint(0, new Point2D(currentX,currentY));
		}
		else if ((mElement.getType() == ElementType.LINE) || (mElement.getType() == ElementType.POLYGON)) {
			if (deltaTime<= mDuration) {
				offsetX = deltaTime*1.0/mDuration *deltaX;
				offsetY = deltaTime*1.0/mDuration *deltaY;
			} else {
				// Each vertex is shifted by the whole distance once the duration has run out.
				offsetX = deltaX;
				offsetY = deltaY;
				for (int i=0; i<mElement.getGeoPoints().getCount(); i++) {
					Point2D point = mElement.getGeoPoints().getItem(i);
					mElement.updatePoint(i, new Point2D(point.getX()+offsetX, point.getY()+offsetY));
					isStarted = false;
				}
			}
		}

		return true;
	}

	@Override
	void start() {
		isStarted = true;
		mStartTime = System.currentTimeMillis();
		startPoint = mElement.getGeoPoints().getItem(0);	
		if ((mElement.getType() == ElementType.POINT) || (mElement.getType() == ElementType.TEXT)) {
			deltaX = endPoint.getX() - startPoint.getX();
			deltaY = endPoint.getY() - startPoint.getY();
		}
		else if ((mElement.getType() == ElementType.LINE) || (mElement.getType() == ElementType.POLYGON)) {
			
			Point2D sp = mElement.getBounds().getCenter();
			deltaX = endPoint.getX()-sp.getX();
			deltaY = endPoint.getY()-sp.getY();
				}
	}
	
	@Override
	protected Animator clone() {
		return new TranslateAnimator(this);
	}
	
	double getOffsetX() {
		return offsetX;
	}
	
	double getOffsetY() {
		return offsetY;
	}

}
