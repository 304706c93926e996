/*
 * Draws a map scale indicator for a Map attached through setMapView, and redraws when that map
 * reports a scale or bounds change or is opened or closed. onDraw picks one of three renderings
 * from scaleMode. Level shows a stepped distance label from a fixed meter table over a stretched
 * nine-patch bar. MapScale shows the map's own 1 : N ratio over a one-centimetre bar. RealLength
 * shows a ratio computed from the geodesic length of one screen centimetre, over a bar built from
 * rectangles. Every mode outlines its text with white copies so it reads over map content, and
 * nothing is drawn until setMapView has supplied a map that is open.
 */
package com.torrerio.mapping;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.GeoLine;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class ScaleView extends View {
	private Context context = null;
	private Paint paint = null;
	private Map map = null;
	/**
	 * Mirrors scaleMode == Level and is kept in step by setScaleMode. Only the deprecated getter
	 * reads it.
	 */
	private boolean levelEnable = false;
	private ScaleType scaleType = ScaleType.Global;
	private ScaleMode scaleMode = ScaleMode.MapScale;

	/**
	 * Loaded from assets in setMapView. iconPatch is built from it only when the bitmap carries
	 * nine-patch chunk data, and drawIcon draws nothing unless both are set.
	 */
	private Bitmap iconBitmap = null;
	private NinePatch iconPatch = null;
	private float density = 0;
	private float unitWidth = 0;
	// 屏幕分辨率
	private float pixelsPerCm = 0;
	/**
	 * Size of one pixel in centimetres, the inverse of pixelsPerCm. computeMeterScale uses it to
	 * turn its 10-pixel sample line into a length on screen.
	 */
	private float cmPerPixel = 0;

	// 像素，构造时乘以屏幕密度
	private int barOffset = 6;
	/**
	 * Like barOffset and barHeight, this starts in dp and is multiplied by density in the
	 * constructor. At density 2 it becomes 24 px, barOffset becomes 12 and barHeight becomes 8.
	 */
	private int textSize = 12;
	private int textColor = Color.BLACK;
	private int lineColor = Color.BLACK;
	private int barHeight = 4;

	/**
	 * Used only when the rounded denominator is 0, that is when the denominator is below 0.5. For
	 * example 0.25 renders as "1 : 0.250".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.000");
	private String scaleText = null;

	// 以下中文版
	private static final int[] meterSteps = { 10, //
			20, //
			50, //
			100, //
			200, //
			500, //
			1000, //
			2000, //
			5000, //
			10000, //
			20000, //
			25000, //
			50000, //
			100000, //
			200000, //
			500000, //
			1000000, //
			2000000, // 级次范围是10-2000000米
	};

	/**
	 * Parallel to meterSteps and globalScaleLabels: index i labels the distance meterSteps[i], so
	 * all three arrays must keep the same length and order.
	 */
	private static final String[] chineseScaleLabels = { "10米", //
			"20米", //
			"50米", //
			"100米", //
			"200米", //
			"500米", //
			"1公里", //
			"2公里", //
			"5公里", //
			"10公里", //
			"20公里", //
			"25公里", //
			"50公里", //
			"100公里", //
			"200公里", //
			"500公里", //
			"1000公里", //
			"2000公里" };

	// 以下国际版
	private static final String[] globalScaleLabels = { "10m", //
			"20m", //
			"50m", //
			"100m", //
			"200m", //
			"500m", //
			"1km", //
			"2km", //
			"5km", //
			"10km", //
			"20km", //
			"25km", //
			"50km", //
			"100km", //
			"200km", //
			"500km", //
			"1000km", //
			"2000km" };

	// 以下公用变量
	private int levelIndex = 0; // 级次索引
	private String levelText = null; // 级次文本
	/**
	 * computeBarLength reads this field rather than its argument, so drawLevelBar must set it
	 * before calling computeBarLength.
	 */
	private int levelMeters = 0; // 级次距离(m)
	private float barLength = 0; // 级次长度

	// 实长比例尺
	private double lastRealLength = 0.0;

	public ScaleView(Context context) {
		this(context, null);
	}

	public ScaleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Density and xdpi are read once here; xdpi 160 gives pixelsPerCm = 160 / 2.54 ≈ 63 px and
	 * cmPerPixel ≈ 0.0159 cm. The dp fields are scaled in place, so this scaling must happen only
	 * once per instance.
	 */
	public ScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		paint = new Paint();
		density = context.getResources().getDisplayMetrics().density;
		pixelsPerCm = (float) (context.getResources()
				.getDisplayMetrics().xdpi / 2.54); // 屏幕分辨率
		cmPerPixel = 1 / pixelsPerCm;

		barOffset = (int) (barOffset * density);
		textSize = (int) (textSize * density);
		barHeight = (int) (barHeight * density);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Drawing is skipped until setMapView has stored a map and that map is open.
		if (map == null) {
			return;
		}
		if (false == map.isOpened()) {
			return;
		}

		switch (scaleMode) {
		case Level:
			drawLevelBar(canvas);
			break;
		case MapScale:
			drawMapScaleBar(canvas);
			break;
		case RealLength:
			drawRealLengthBar(canvas);
			break;
		}
	}

	/**
	 * The nine-patch stretches to fill rect, so the rect's width sets the visible bar length.
	 */
	private void drawIcon(Canvas canvas, Rect rect) {
		if (iconBitmap != null && iconPatch != null) {
			iconPatch.draw(canvas, rect);
		}
	}

	/**
	 * Uses the centre of the visible area only when the view bounds lie entirely inside the map
	 * bounds. If the view extends past any edge, it falls back to the centre of the full map
	 * bounds.
	 */
	private Point2D getMapCenter() {
		Point2D mapCenter = null;
		Point2D viewCenter = null;

		if (map.getViewBounds().getLeft() >= map.getBounds().getLeft()
				&& map.getViewBounds().getBottom() >= map.getBounds()
						.getBottom()
				&& map.getViewBounds().getTop() <= map.getBounds().getTop()
				&& map.getViewBounds().getRight() <= map.getBounds().getRight()) {
			viewCenter = map.getViewBounds().getCenter();
			mapCenter = viewCenter;
		} else {
			mapCenter = map.getBounds().getCenter();
		}

		return mapCenter;
	}

	// 单位：公尺
	private double computeMeterScale() {
		// The result is a fraction, screen length over ground length, for a 10-pixel sample;
		// computeLevelIndex takes 1 / result as the denominator, and 0 means no result could be
		// computed.
		double scale = 0;

		PrjCoordSys coordSys = map.getPrjCoordSys();
		// Non-earth coordinates have no geodesic length, so the map's own scale times 100 is used
		// directly.
		if (coordSys.getType() == PrjCoordSysType.PCS_NON_EARTH) {
			// 图面比例
			scale = map.getScale() * 100;
		} else {
			// 球面距离
			Point2D mapCenter = getMapCenter();
			Point pixelCenter = map.mapToPixel(mapCenter);

			// 屏幕上的两个像素点
			Point pixelPoint1 = new Point(pixelCenter.getX() + 10,
					pixelCenter.getY());

			// 转换为图面上指定长度的直线,米
			Point2D mapPoint1 = map.pixelToMap(pixelPoint1);

			// The sample line runs from the point 10 pixels right of centre back to the centre.
			Point2Ds mapPoints = new Point2Ds();
			mapPoints.add(mapPoint1);
			mapPoints.add(mapCenter);

			GeoLine geoLine = new GeoLine(mapPoints);

			// 获取几何对象Handle
			long handle = GeometryHandles.getHandle(geoLine);
			// The native distance call needs a valid handle, so a zero handle fails with a
			// localised IllegalArgumentException instead.
			if (handle == 0) {
				String msg = ResourceMessages.getString("geometry",
						"Global_ArgumentObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalArgumentException(msg);
			}

			// The spheroid semi-axis of the datum, passed with the line handle to
			// MapControlNative.jni_GetRadianDistance.
			double axis = coordSys.getGeoCoordSys().getGeoDatum()
					.getGeoSpheroid().getAxis();
			if (coordSys.getType() == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
				// 求取地理坐标系下大地距离
				double radianDistance = MapControlNative
						.jni_GetRadianDistance(handle, axis);

				// 地理坐标系下，也就是弧度的比例
				double radianScale = 10 * cmPerPixel / radianDistance;

				// 粗略的判定是否地理坐标系下计算结果不正确
				if (Math.abs(mapPoint1.getX() - mapCenter.getX()) > 100) {
					// Forcing 1e-8 makes the denominator 100,000,000, above the largest step.
					// computeLevelIndex then returns 255 and the label reads "> 2000km".
					radianScale = Math.pow(10, -8);
				}

				scale = radianScale;
			} else {
				// 投影坐标转换为地理坐标
				boolean bSuccess = CoordSysTranslator.inverse(mapPoints,
						coordSys);
				// Once inverse reports success, the points are copied into a new collection and
				// measured as a second line. That line is disposed right after the measurement.
				if (bSuccess) {
					Point2Ds mapProjPoints = new Point2Ds(mapPoints);

					// 获取几何对象Handle
					GeoLine projLine = new GeoLine(mapProjPoints);
					handle = GeometryHandles.getHandle(projLine);
					if (handle == 0) {
						String msg = ResourceMessages.getString("geometry",
								"Global_ArgumentObjectHasBeenDisposed",
								"mapping_resources");
						throw new IllegalArgumentException(msg);
					}

					// 求取大地距离
					double radianDistance = MapControlNative
							.jni_GetRadianDistance(handle, axis);
					projLine.dispose();
					// 转换之后的比例
					double radianScale = 10 * cmPerPixel / radianDistance;

					// 粗略的判定是否地理坐标系下计算结果不正确
					if (Math.abs(mapProjPoints.getItem(1).getX()
							- mapProjPoints.getItem(0).getX()) > 100) {
						radianScale = Math.pow(10, -8);
					}
					scale = radianScale;
				} else {
					// With scale 0, 1 / 0 is infinity, which the int cast in computeLevelIndex
					// turns into Integer.MAX_VALUE, so the level again becomes 255.
					scale = 0;
				}
			}
			// The first GeoLine is disposed here.
			geoLine.dispose();
		}

		return scale;
	}

	/**
	 * Maps the denominator to the step i where meterSteps[i] <= denominator < meterSteps[i + 1],
	 * or to the last step from 2000000 up. -1 (below 10) and 255 (above 2000000) are sentinel
	 * codes that levelToMeters and getLevelText recognise. Example: denominator 1500 stops at i =
	 * 6 (1000), giving 1000 m and "1km".
	 */
	private int computeLevelIndex() {
		double scale = computeMeterScale();

		// 分母
		int denominator = (int) (1 / scale);
		int currIndex = 0;
		for (int i = 0; i < meterSteps.length; i++) {
			if (denominator >= meterSteps[i]
					&& (i + 1 == meterSteps.length || denominator < meterSteps[i + 1])) {
				currIndex = i;
				break;
			} else if (denominator < meterSteps[0]) { // 比最小级次的分母小
				currIndex = -1;
				break;
			} else if (denominator > meterSteps[meterSteps.length - 1]) { // 比最大级次的分母大
				currIndex = 255;
				break;
			}
		}
		return currIndex;
	}

	/**
	 * Converts the sentinels to the nearest end of the table: -1 gives 10 m and 255 gives 2000000
	 * m. Any other out-of-range index gives 0.
	 */
	private int levelToMeters(int index) {
		int levelMeters = 0;
		if (index >= 0 && index < meterSteps.length) {
			levelMeters = meterSteps[index];
		} else if (index == -1) {
			levelMeters = 10;
		} else if (index == 255) {
			levelMeters = 2000000;
		}
		return levelMeters;
	}

	/**
	 * Returns null for an unknown index or for a scaleType other than Global or Chinese. The
	 * sentinels get "<" or ">" labels at the table ends.
	 */
	private String getLevelText(int levelIndex) {
		String levelText = null;

		if (scaleType == ScaleType.Global) {
			if (levelIndex >= 0 && levelIndex < globalScaleLabels.length) {
				levelText = globalScaleLabels[levelIndex];

			} else if (levelIndex == -1) {
				levelText = "< 10m";

			} else if (levelIndex == 255) {
				levelText = "> 2000km";
			}
		} else if (scaleType == ScaleType.Chinese) {
			if (levelIndex >= 0 && levelIndex < chineseScaleLabels.length) {
				levelText = chineseScaleLabels[levelIndex];

			} else if (levelIndex == -1) {
				levelText = "< 10米";

			} else if (levelIndex == 255) {
				levelText = "> 2000公里";
			}
		}
		return levelText;
	}

	/**
	 * Recomputes the same denominator that computeLevelIndex used, then length = pixelsPerCm *
	 * levelMeters / dScale. With dScale 1500, levelMeters 1000 and pixelsPerCm 63, the bar is 63 /
	 * 1.5 = 42 px.
	 */
	private float computeBarLength(int levelIndex) {
		float dScale = (float) (1 / computeMeterScale());

		// Outside 10..2000000 the bar is one centimetre. A scale of 0 makes dScale infinite, which
		// also lands here.
		if (dScale > 2000000 || dScale < 10) {
			return pixelsPerCm;
		}

		float dProportion = dScale / levelMeters;

		return pixelsPerCm / dProportion;
	}

	/**
	 * Takes dp, like the constructor defaults, and converts it with density. postInvalidate lets
	 * these setters be called off the UI thread.
	 */
	public void setTextSize(int size) {
		textSize = (int) (size * density);
		postInvalidate();
	}

	public void setTextColor(int color) {
		textColor = color;
		postInvalidate();
	}

	public void setLineColor(int color) {
		lineColor = color;
		postInvalidate();
	}

	/**
	 * The four steps run in this order because computeBarLength reads the levelMeters field set
	 * just before it.
	 */
	private void drawLevelBar(Canvas canvas) {
		levelIndex = computeLevelIndex();
		levelText = getLevelText(levelIndex);
		levelMeters = levelToMeters(levelIndex);
		barLength = computeBarLength(levelIndex);

		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		scaleText = levelText;

		float scaleWidth = paint.measureText(scaleText);
		int textWidth = Math.round(scaleWidth);

		// Centres the label over the bar, pinned to 0 when the text is wider than the bar. A 42 px
		// bar with 30 px text starts the text at 6 px.
		float offSetWidth = (barLength - scaleWidth) / 2;
		if (offSetWidth < 0) {
			offSetWidth = 0;
		}

		// 描比例尺环绕映射的边框。
		paint.setColor(Color.WHITE);
		// The eight white copies are offset by one pixel in every direction and form a halo around
		// the glyphs.
		canvas.drawText(scaleText, offSetWidth - 1, textSize, paint);
		canvas.drawText(scaleText, offSetWidth - 1, textSize - 1, paint);
		canvas.drawText(scaleText, offSetWidth - 1, textSize + 1, paint);
		canvas.drawText(scaleText, offSetWidth, textSize - 1, paint);
		canvas.drawText(scaleText, offSetWidth, textSize + 1, paint);
		canvas.drawText(scaleText, offSetWidth + 1, textSize - 1, paint);
		canvas.drawText(scaleText, offSetWidth + 1, textSize, paint);
		canvas.drawText(scaleText, offSetWidth + 1, textSize + 1, paint);

		paint.setColor(textColor);
		// Drawn last so the coloured text sits on top of its white halo.
		canvas.drawText(scaleText, offSetWidth, textSize, paint);

		// 绘制图标图片,图标的大小
		Rect r = new Rect(0, textSize + barOffset, (int) barLength,
				textSize + barOffset + barHeight);

		// The bar sits barOffset below the text baseline and is barHeight pixels tall.
		drawIcon(canvas, r);
	}

	/**
	 * Shows the map's own ratio rather than a measured one, and the bar is one centimetre wide
	 * whatever the scale.
	 */
	private void drawMapScaleBar(Canvas canvas) {
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		String scaleString = null;
		double scale = map.getScale();
		double denominator = 1 / scale;

		// 分母，四舍五入
		int scaleInt = (int) (0.5 + denominator);

		if (scaleType == ScaleType.Chinese) { // 中文
			// 将大比例尺换算为万为单位来显示。
			if (denominator >= 10000.0) {
				scaleString = "" + String.valueOf(scaleInt / 10000);
				scaleText = "1 : " + scaleString + "万";
			} else {
				// Denominators below 0.5 round to 0, so the unrounded value is shown with three
				// decimals instead.
				if (scaleInt == 0) {
					scaleText = "1 : " + decimalFormat.format(denominator);

				} else {
					scaleText = "1 : " + String.valueOf(scaleInt);
				}
			}
		} else if (scaleType == ScaleType.Global) { // 国际

			if (scaleInt == 0) {
				scaleText = "1 : " + decimalFormat.format(denominator);

			} else {
				scaleText = "1 : " + String.valueOf(scaleInt);
			}
		}

		float scaleWidth = paint.measureText(scaleText);
		int textWidth = Math.round(scaleWidth);

		// Centres the text over a one-centimetre span; with pixelsPerCm 63 and 43 px of text, the
		// text starts at 10 px.
		float offSetWidth = (pixelsPerCm - scaleWidth) / 2;
		if (offSetWidth < 0) {
			offSetWidth = 0;
		}

		paint.setColor(Color.WHITE);
		// 描比例尺环绕映射的边框。
		canvas.drawText(scaleText, offSetWidth - 1, textSize, paint);
		canvas.drawText(scaleText, offSetWidth - 1, textSize - 1, paint);
		canvas.drawText(scaleText, offSetWidth - 1, textSize + 1, paint);
		canvas.drawText(scaleText, offSetWidth, textSize - 1, paint);
		canvas.drawText(scaleText, offSetWidth, textSize + 1, paint);
		canvas.drawText(scaleText, offSetWidth + 1, textSize - 1, paint);
		canvas.drawText(scaleText, offSetWidth + 1, textSize, paint);
		canvas.drawText(scaleText, offSetWidth + 1, textSize + 1, paint);

		paint.setColor(textColor);
		canvas.drawText(scaleText, offSetWidth, textSize, paint);

		// 绘制图标图片,图标的大小
		Rect r = new Rect(0, textSize + barOffset, (int) pixelsPerCm,
				textSize + barOffset + barHeight);

		drawIcon(canvas, r);
	}

	/**
	 * Uses the same text layout as drawMapScaleBar, but the ratio comes from computeGeodesicScale
	 * and the bar is built from filled rectangles instead of the icon.
	 */
	@SuppressWarnings("deprecation")
	private void drawRealLengthBar(Canvas canvas) {
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		String scaleString = null;
		double denominator = computeGeodesicScale(); // 单位：公尺

		int scaleInt = (int) (0.5 + denominator);

		if (scaleType == ScaleType.Chinese) {
			// 将大比例尺换算为万为单位来显示。
			if (denominator >= 10000.0) {
				scaleString = "" + String.valueOf(scaleInt / 10000);
				scaleText = "1 : " + scaleString + "万";
			} else {
				if (scaleInt == 0) {
					scaleText = "1 : " + decimalFormat.format(denominator);

				} else {
					scaleText = "1 : " + String.valueOf(scaleInt);
				}
			}
		} else if (scaleType == ScaleType.Global) {
			if (scaleInt == 0) {
				scaleText = "1 : " + decimalFormat.format(denominator);

			} else {
				scaleText = "1 : " + String.valueOf(scaleInt);
			}
		}

		float scaleWidth = paint.measureText(scaleText);
		int textWidth = Math.round(scaleWidth);

		float offSetWidth = (pixelsPerCm - scaleWidth) / 2;
		if (offSetWidth < 0) {
			offSetWidth = 0;
		}

		// 描比例尺环绕映射的边框。
		paint.setColor(Color.WHITE);
		canvas.drawText(scaleText, offSetWidth - 1, textSize, paint);
		canvas.drawText(scaleText, offSetWidth - 1, textSize - 1, paint);
		canvas.drawText(scaleText, offSetWidth - 1, textSize + 1, paint);
		canvas.drawText(scaleText, offSetWidth, textSize - 1, paint);
		canvas.drawText(scaleText, offSetWidth, textSize + 1, paint);
		canvas.drawText(scaleText, offSetWidth + 1, textSize - 1, paint);
		canvas.drawText(scaleText, offSetWidth + 1, textSize, paint);
		canvas.drawText(scaleText, offSetWidth + 1, textSize + 1, paint);

		paint.setColor(textColor);
		canvas.drawText(scaleText, offSetWidth, textSize, paint);

		// 绘制比例尺
		Rect rect0 = new Rect(0, textSize + barOffset, (int) pixelsPerCm,//
				textSize + barOffset + (int) (density * 2));
		// rect0, just above, is the bar: one centimetre long and 2·density tall at the bar's top
		// y. rect1 and rect2 are ticks 4·density tall, rising above it at the left and right ends.
		Rect rect1 = new Rect(0, // 左侧矮线
				textSize + barOffset - (int) (density * 2), //
				(int) (density * 3), //
				textSize + barOffset + (int) (density * 2));
		Rect rect2 = new Rect(//
				(int) pixelsPerCm,//
				textSize + barOffset - (int) (density * 2), //
				(int) (density * 2) + (int) pixelsPerCm,//
				textSize + barOffset + (int) (density * 2));

		// rect3 to rect10 are white strips along the bar's bottom, the outer and inner sides of
		// the ticks, and above the bar and tick tops.
		Rect rect3 = new Rect(0, //
				textSize + barOffset + (int) (density * 2), //
				(int) (density * 3) + (int) pixelsPerCm, //
				textSize + barOffset + (int) (density * 3));

		Rect rect4 = new Rect(0, textSize + barOffset
				- (int) (density * 2), (int) (density * 1),
				textSize + barOffset + (int) (density * 2));

		Rect rect5 = new Rect((int) (2 * density) + (int) pixelsPerCm,//
				textSize + barOffset - (int) (2 * density),//
				(int) (3 * density) + (int) pixelsPerCm,//
				textSize + barOffset + (int) (2 * density));

		Rect rect6 =

		new Rect((int) (density * 4),//
				textSize + barOffset - (int) (density * 1), //
				(int) pixelsPerCm - (int) (density * 1),//
				textSize + barOffset);

		Rect rect7 = new Rect((int) (density * 3),
				textSize + barOffset - (int) (density * 2),
				(int) (density * 4),
				textSize + barOffset);

		Rect rect8 = new Rect((int) pixelsPerCm - (int) (density * 1),
				textSize + barOffset - (int) (density * 2),
				(int) pixelsPerCm, textSize + barOffset);

		Rect rect9 = new Rect((int) pixelsPerCm - (int) (density * 1),
				textSize + barOffset - (int) (density * 3),
				(int) pixelsPerCm + (int) (density * 3), textSize +

				barOffset - (int) (density * 2));

		Rect rect10 = new Rect(0,
				textSize + barOffset - (int) (density * 3),
				(int) (density * 4),
				textSize + barOffset - (int) (density * 2));

		paint.setColor(lineColor);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect0, paint);
		canvas.drawRect(rect1, paint);
		canvas.drawRect(rect2, paint);

		// The white strips are drawn after the dark shapes, so they overpaint any overlap and give
		// the bar the same light edge as the text halo.
		paint.setColor(Color.WHITE);
		canvas.drawRect(rect3, paint);
		canvas.drawRect(rect4, paint);
		canvas.drawRect(rect5, paint);
		canvas.drawRect(rect6, paint);
		canvas.drawRect(rect7, paint);
		canvas.drawRect(rect8, paint);
		canvas.drawRect(rect9, paint);
		canvas.drawRect(rect10, paint);

	}

	/**
	 * Does nothing unless mapView, its map control and that control's map are all non-null;
	 * otherwise the view keeps any earlier map. Size and angle callbacks are empty, so only scale,
	 * bounds, open and close events redraw.
	 */
	@SuppressWarnings("deprecation")
	public void setMapView(MapView mapView) {
		if (null != mapView && null != mapView.getMapControl()
				&& mapView.getMapControl().getMap() != null) {
			mapView.getMapControl().setMapParamChangedListener(
					new MapParameterChangedListener() {

						@Override
						public void scaleChanged(double scale) {
							postInvalidate();
						}

						@Override
						public void sizeChanged(int width, int height) {
						}

						@Override
						public void boundsChanged(Point2D center) {
							postInvalidate();
						}

						@Override
						public void angleChanged(double angle) {
						}
					});

			mapView.getMapControl().getMap()
					.setMapOperateListener(new MapOperateListener() {

						@Override
						public void mapOpened() {
							postInvalidate();
						}

						@Override
						public void mapClosed() {
							postInvalidate();
						}
					});

			// 系统自定义的图标
			if (density >= 0.5 && density < 1.5) {
				// Only a density in [0.5, 1.5) loads icon_scale.9.png. Every other density,
				// including below 0.5, loads icon_scale3.9.png.
				iconBitmap = loadBitmap("res/icon_scale.9.png");

			} else if (density >= 1.5 && density <= 2.5) {
				iconBitmap = loadBitmap("res/icon_scale3.9.png");

			} else if (density >= 2.5 && density < 3.5) {
				iconBitmap = loadBitmap("res/icon_scale3.9.png");

			} else {
				iconBitmap = loadBitmap("res/icon_scale3.9.png");
			}

			// A bitmap without nine-patch chunk data leaves iconPatch as it was; on a first call
			// it stays null, and Level and MapScale then draw text with no bar.
			if (iconBitmap != null && iconBitmap.getNinePatchChunk() != null) {
				iconPatch = new NinePatch(iconBitmap,
						iconBitmap.getNinePatchChunk(), null);
			}

			// Assigned only after the listeners and icon are in place.
			map = mapView.getMapControl().getMap();
		}
	}

	/**
	 * setScaleMode already sets levelEnable to the same value, so this method adds only the mode
	 * switch and a redraw.
	 */
	@Deprecated
	public void setLevelEnable(boolean enable) {
		levelEnable = enable;
		if (levelEnable) {
			setScaleMode(ScaleMode.Level);

		} else {
			setScaleMode(ScaleMode.MapScale);
		}
		invalidate();
	}

	@Deprecated
	public boolean getLevelEnable() {
		return levelEnable;
	}

	/**
	 * Uses invalidate, which must run on the UI thread, unlike the colour and size setters.
	 */
	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		invalidate();
	}

	public ScaleType getScaleType() {
		return scaleType;
	}

	/**
	 * Returns null when the asset cannot be opened, after printing the stack trace.
	 * BitmapFactory.decodeStream can also return null for data it cannot decode.
	 */
	private Bitmap loadBitmap(String path) {
		Bitmap bitmap = null;
		AssetManager assetManager = context.getAssets();
		InputStream inputStream;
		try {
			inputStream = assetManager.open(path);
			bitmap = BitmapFactory.decodeStream(inputStream);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 单位：公尺
	private double computeGeodesicScale() {
		// Measures one screen centimetre on the ground. The result is the geodesic length of a
		// pixelsPerCm-wide horizontal line times 100, so a length of 250 gives 25000, drawn as "1
		// : 25000".
		double scale = 0;

		Point2D mapCenter = map.getCenter();
		// Clamps the centre one map unit inside the bounds on each axis so the sample line starts
		// on the map.
		if (mapCenter.getX() >= map.getBounds().getRight())
			mapCenter.setX(map.getBounds().getRight() - 1);
		else if (mapCenter.getX() <= map.getBounds().getLeft())
			mapCenter.setX(map.getBounds().getLeft() + 1);

		if (mapCenter.getY() >= map.getBounds().getTop())
			mapCenter.setY(map.getBounds().getTop() - 1);
		else if (mapCenter.getY() <= map.getBounds().getBottom())
			mapCenter.setY(map.getBounds().getBottom() + 1);

		Point pixelCenter = map.mapToPixel(mapCenter);

		// 屏幕上的两个像素点
		Point pixelPoint1 = new Point(pixelCenter.getX() + (int) (pixelsPerCm),
				pixelCenter.getY());

		// 转换为图面上指定长度的直线,米
		Point2D mapPoint1 = map.pixelToMap(pixelPoint1);

		Point2Ds mapPoints = new Point2Ds();
		mapPoints.add(mapPoint1);
		mapPoints.add(mapCenter);

		GeoLine geoLine = new GeoLine(mapPoints);

		scale = Geometrist.computeGeodesicLength(geoLine, map.getPrjCoordSys()) * 100;
		geoLine.dispose();
		
		// A zero length falls back to the previous result. On the first call there is none, so the
		// denominator comes from map.getScale(): a scale of 1/5000 gives 5000.5 and a scale of 3
		// gives 3.5.
		if (scale == 0) {
			if (lastRealLength != 0)
				scale = lastRealLength;
			else {
				if (map.getScale() >= 1) {
					scale = map.getScale() + 0.5;
				} else {
					scale = 1 / map.getScale() + 0.5;
				}
			}
		}

		// Cached so that a later zero measurement can reuse it.
		lastRealLength = scale;
		return scale;
	}

	/**
	 * Sets levelEnable to true only for Level. The redraw after the switch uses invalidate, so
	 * callers must be on the UI thread.
	 */
	public void setScaleMode(ScaleMode scaleMode) {
		switch (scaleMode) {
		case Level:
			this.scaleMode = ScaleMode.Level;
			this.levelEnable = true;
			break;
		case MapScale:
			this.scaleMode = ScaleMode.MapScale;
			this.levelEnable = false;
			break;
		case RealLength:
			this.scaleMode = ScaleMode.RealLength;
			this.levelEnable = false;
		default:
			break;
		}
		invalidate();
	}

	public ScaleMode getScaleMode() {
		return this.scaleMode;
	}

}
