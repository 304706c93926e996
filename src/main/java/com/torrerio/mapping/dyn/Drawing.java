/*
 * Projects the geographic coordinates of dynamic map elements to screen pixels in one batch, then
 * draws each element onto an Android Canvas according to its type, and finally draws name labels.
 * convertElementPoints must run before drawElement, because every draw method reads the element's
 * pixel points. The draw methods record an anchor in pixelX/pixelY, and computeNameAlign falls
 * back to that anchor, so drawNames should follow drawElement. One Paint is shared and reset at
 * the start of each draw, and the alpha set through setAlpha replaces every style alpha once it
 * has been set.
 */
package com.torrerio.mapping.dyn;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;

import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.mapping.Map;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 执行动态元素的绘制。动态元素的绘制点其实是地理坐标，但是绘制时要转为屏幕像素位置，所以这里是先转换，然后执行绘制。
 */
class Drawing{
	/**
	 * Provides the projection (convertToPiexl, mapToPixel) and the scale; dispose sets it to null.
	 */
	Map map;
	/**
	 * Shared by all element draw methods. Each one calls reset first so that a shader, stroke or
	 * path effect from the previous element does not carry over.
	 */
	Paint paint;
	Matrix matrix;
	
	/**
	 * Once setAlpha has been called, every element draw uses the alpha field instead of the
	 * style's alpha; nothing shown clears the flag again.
	 */
	private boolean alphaOverridden = false;
	private int alpha = 255;
	/**
	 * Map scale captured at the end of the last conversion that ran against a valid map.
	 */
	private double lastScale = 0;
	private Rect clipBounds = new Rect(-100, -100, -100, -100);
	private Point tempPixel = new Point();
	private Point2D tempMapPoint = new Point2D();
	
	public Drawing(Map map){
		this.map = map;
		paint = new Paint();
		matrix = new Matrix();
	}
	
	/**
	 * After this, paint and map are null, so drawing or converting with this instance would throw
	 * a NullPointerException.
	 */
	public void dispose(){
		
		if(paint != null){
			paint.reset();
			paint = null;
		}
		if(matrix != null){
			matrix.reset();
			matrix = null;
		}
		if(clipBounds != null){
			clipBounds = null;
		}
		map = null;
	}
	
	public void setAlpha(int alpha){
		this.alpha = alpha;
		this.alphaOverridden = true;
	}
	
	public int getAlpha(){
		return this.alpha;
	}


	/**
	 * 将传进来的数组转换为屏幕像素，以用于绘制。
	 * @param elements 需要转换像素坐标的几何元素数组。
	 */
	public void convertElementPoints(List<DynamicElement> elements){
		// Works in two passes so that the whole batch costs one projection call. The first pass
		// flattens every element's coordinates into geoPoints and records in sourcePoints how many
		// each element contributed. The second pass walks the projected list with a running index.
		// Example: a point followed by a three-vertex line gives sourcePoints [1,3]; projected
		// indexes 0 go to the point's slot 0 and indexes 1 to 3 go to the line's slots 0 to 2.
		int count = elements.size();

		List<Integer> sourcePoints = new ArrayList<Integer>();
		Point2Ds geoPoints = new Point2Ds();
		
		//准备地理坐标，专门用于做投影的
		for(int i = 0 ; i < count ; i++){
			DynamicElement element = elements.get(i);
			switch(element.getType()){
			// These types contribute only their first geo point, even when they hold more, so
			// their pixel vector gets a single entry.
			case POINT:
			case LineChar:
			case PieChart:
			case BarChart:
			case TEXT:
				sourcePoints.add(1);//一个点元素，只有一个坐标点
				geoPoints.add(element.getGeoPoints().getItem(0));
				break;
			default:
				int size = element.getGeoPoints().getCount();
				sourcePoints.add(size);
				for(int m = 0 ; m < size ; m++){
					geoPoints.add(element.getGeoPoints().getItem(m));
				}
			}
		}
		
		//计算出所有坐标投影后数组，该数组的每个位置的顺序需要与geoPoints中的顺序一一对应。
		if(InternalMap.isValid(map)){
			ArrayList<Point> projectPoints = map.convertToPiexl(geoPoints);
			int index = 0;
			Point point = null;
			for(int i = 0 ; i < count ; i++){
				DynamicElement element = elements.get(i);
				int size = sourcePoints.get(i);
				for(int m = 0 ; m < size ; m++){
					point = projectPoints.get(index);
					element.getPixelPoints().setPoint(m, point);
					index ++;
				}
			}
		}else{
			return;
		}
		
		//获取当前地图比例尺
		lastScale = map.getScale();
	}
	
	public void drawElement(Canvas canvas, DynamicElement element){
		if(element == null){
			return;
		}
		
		//按元素类型的序号分派绘制
		int type = element.getType().ordinal();
		switch(type){
		case 0:
			drawPointElement(canvas, (DynamicPoint)element);
			break;
		case 1:
			drawCircleElement(canvas, (DynamicCircle)element);
			break;
		case 2:
			drawLineElement(canvas, (DynamicLine)element);
			break;
		case 3:
			drawPolygonElement(canvas, (DynamicPolygon)element);
			break;
		case 4:
			drawTextElement(canvas, (DynamicText)element);
			break;
		case 8:
			drawPolymerizerElement(canvas, (DynamicPolymerizer)element);
			break;
		default:
			if(element instanceof DynamicChart){
				drawChartElement(canvas, (DynamicChart)element);
			}
		}
	}
	
	private void drawPointElement(Canvas canvas,DynamicPoint point){
		paint.reset();
		Bitmap img = null;
		DynamicStyle style = point.getStyle();
		int alpha = style.getAlpha();
		alpha = this.alphaOverridden? this.alpha : alpha;
		paint.setAlpha(alpha);
		paint.setAntiAlias(true);
		
		img = style.getBackground();
		Point pixel = point.getPixelPoints().get(0);
		if(img!=null){
			int width = img.getWidth();
			int height = img.getHeight();
			// Top-left corner that centres the bitmap on the anchor; width/2 is integer division,
			// so odd sizes lose half a pixel.
			float x = pixel.getX() - width/2;
			float y = pixel.getY() - height/2;
			float angle = style.getAngle();
			float scale = style.getScale();
			canvas.save();
			// Rotation and scale pivot on the anchor pixel, so the image turns and grows in place.
			// The save/restore pair keeps the transform from leaking to later elements.
			canvas.rotate(angle, pixel.getX(), pixel.getY());
			canvas.scale(scale, scale, pixel.getX(), pixel.getY());
			//设置抗锯齿
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true );
			if(width!=0&&height!=0){
				float offsetx=((DynamicPoint)point).getOffsetX();
				float offsety=((DynamicPoint)point).getOffsetY();
				DynamicAlignment enumType=((DynamicPoint)point).getAlignment();
				// Each case starts from the centred position. Example: a 40x20 bitmap at anchor
				// (100,100) starts at (80,90); LEFT_TOP adds 20 and 10, putting the top-left
				// corner on the anchor plus offsets. The Y offset is subtracted, so a positive
				// offset moves the image up.
				switch (enumType) {
				case LEFT_TOP:
					x=x+width/2+offsetx;
					y=y+height/2-offsety;
					break;
				case TOP:
					x=x+offsetx;
					y=y+height/2-offsety;
					break;
				case RIGHT_TOP:
					x=x-width/2+offsetx;
					y=y+height/2-offsety;
					break;
				case LEFT:
					x=x+width/2+offsetx;
					y=y-offsety;
					break;
				case RIGHT:
					x=x-width/2+offsetx;
					y=y-offsety;
					break;
				case LEFT_BOTTOM:
					x=x+width/2+offsetx;
					y=y-height/2-offsety;
					break;
				case BOTTOM:
					x=x+offsetx;
					y=y-height/2-offsety;
					break;
				case RIGHT_BOTTOM:
					x=x-width/2+offsetx;
					y=y-height/2-offsety;
					break;
				case CENTER:
					x=x+offsetx;
					y=y-offsety;
					break;
				default:
					//其它对齐方式不绘制
					canvas.restore();
					return;
				}
				canvas.drawBitmap(img, x, y, paint);
			}
			else{
				// A bitmap with a zero dimension skips alignment and offsets and is drawn at the
				// centred position.
				canvas.drawBitmap(img, x, y, paint);
			}
			
			canvas.restore();
		}else{
			// Without a background bitmap the point is a filled circle whose diameter is the style
			// size. The anchor is stored in pixelX/pixelY for label placement.
			paint.setColor(style.getPointColor());
			alpha = style.getAlpha();
			alpha = this.alphaOverridden? this.alpha : alpha;
			paint.setAlpha(alpha);
			
			canvas.save();
			canvas.rotate(style.getAngle(), pixel.getX(), pixel.getY());
			canvas.scale(style.getScale(), style.getScale(), pixel.getX(), pixel.getY());
			
			//设置抗锯齿
			paint.setAntiAlias(true);
			//直接画圆
			float x = pixel.getX();
			float y = pixel.getY();
			float size = style.getSize() / 2.0f;
			point.pixelX = x;
			point.pixelY = y;
			
			canvas.drawCircle(x, y, size, paint);
			canvas.restore();
		}
	}
	
	private void drawCircleElement(Canvas canvas,DynamicCircle circle){
		paint.reset();
		Bitmap img = null;
		DynamicStyle style = circle.getStyle();
		int alpha = style.getAlpha();
		alpha = this.alphaOverridden? this.alpha : alpha;
		paint.setAlpha(alpha);
		paint.setAntiAlias(true);
		
		img = style.getBackground();
		Point pixel = circle.getPixelPoints().get(0);
		if(img!=null){
			int width = img.getWidth();
			int height = img.getHeight();
			float x = pixel.getX() - width/2;
			float y = pixel.getY() - height/2;
			float angle = style.getAngle();
			float scale = style.getScale();
			canvas.save();
			canvas.rotate(angle, pixel.getX(), pixel.getY());
			canvas.scale(scale, scale, pixel.getX(), pixel.getY());
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true );
			if(width!=0&&height!=0){
				canvas.drawBitmap(img, x, y, paint);
			}
			
			canvas.restore();
		}else{
			
			paint.setColor(style.getBackColor());
			alpha = style.getAlpha();
			alpha = this.alphaOverridden? this.alpha : alpha;
			paint.setAlpha(alpha);
			canvas.save();
			canvas.rotate(style.getAngle(), pixel.getX(), pixel.getY());
			canvas.scale(style.getScale(), style.getScale(), pixel.getX(), pixel.getY());
			
			//设置抗锯齿
			paint.setAntiAlias(true);
			float x = pixel.getX();
			float y = pixel.getY();
			circle.pixelX = x;
			circle.pixelY = y;
			// Converts the map-unit radius to pixels by projecting the bounds centre and a point
			// one radius to its east, then taking the absolute x difference. Example: if they map
			// to x=200 and x=260, the radius is 60 px. The circle is centred on the element's
			// pixel point, not on this projected centre.
			Point2D point2D0=circle.getBounds().getCenter();
			Point2D point2D1=new Point2D(point2D0);
			point2D1.setX(point2D1.getX() + circle.getRadius());
			Point pixel0=map.mapToPixel(point2D0);
			Point pixel1=this.map.mapToPixel(point2D1);
			float size = Math.abs(pixel1.getX() - pixel0.getX());//半径对应的像素长度
			canvas.drawCircle(x, y, size, paint);

			// Reset clears the fill colour before the outline is drawn in the line colour, with
			// the style size as stroke width.
			paint.reset();
			paint.setColor(style.getLineColor());
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(style.getSize());

			alpha = style.getAlpha();
			alpha = this.alphaOverridden? this.alpha : alpha;
			paint.setAlpha(alpha);
			paint.setAntiAlias(true);
			canvas.drawCircle(x, y, size, paint);
			
			canvas.restore();
		}
	}
	
	private void drawLineElement(Canvas canvas, DynamicLine line){
		DynamicStyle style = line.getStyle();
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(style.getSize());
		//设置抗锯齿
		paint.setAntiAlias(true);
		PathEffect pathEffect = style.getPathEffect();
		if(pathEffect != null){
			paint.setPathEffect(pathEffect);
		}
		Bitmap background=style.getBackground();
		// A background bitmap becomes a repeating shader and takes the place of the line colour.
		if(background!=null){
			//注意这里的两个Tile参数，设置都成CLAMP后才是stretch，否则是repeat。
			BitmapShader shader = new BitmapShader(background, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			paint.setShader(shader);
		}
		else{
			paint.setColor(style.getLineColor());
		}
		int alpha = style.getAlpha();
		alpha = this.alphaOverridden? this.alpha : alpha;
		paint.setAlpha(alpha);
		
		int count = line.getGeoPoints().getCount();
		// An element with no coordinates draws nothing. Only the shared paint has been changed at
		// this point, and no canvas save has happened.
		if(count <= 0){
			return;
		}
		// Rotation and scale pivot on the projected centre of the bounds rather than on a vertex.
		// That centre is also stored as the label anchor.
		Point2D point2d=line.getBounds().getCenter();
		Point pixel = this.map.mapToPixel(point2d);
		Vector<Point> projects = line.getPixelPoints();
		
		float angle = style.getAngle();
		float scale = style.getScale();
		line.pixelX = pixel.getX();
		line.pixelY = pixel.getY();
		canvas.save();

		canvas.rotate(angle, pixel.getX(), pixel.getY());
		canvas.scale(scale, scale, pixel.getX(), pixel.getY());

		//平移动画
		if(line.getAnimator()!=null && line.getAnimator().getType() == 3)
		{
			TranslateAnimator translateAnimator = (TranslateAnimator)line.getAnimator();
			if (translateAnimator!=null && line.getAnimator().isAnimating())
			{
				
				tempMapPoint.setX(point2d.getX() + translateAnimator.getOffsetX());
				tempMapPoint.setY(point2d.getY() + translateAnimator.getOffsetY());
				tempPixel = this.map.mapToPixel(tempMapPoint);
				canvas.translate(tempPixel.getX() - pixel.getX(), tempPixel.getY() - pixel.getY());
			}
		}

		//设置抗锯齿
		paint.setAntiAlias(true);
		// A single vertex is drawn as a dot whose size follows the stroke width.
		if(count == 1){
			canvas.drawPoint(projects.get(0).getX(), projects.get(0).getY(), paint);
		}
		else{//画直线
			
			Path path = new Path();
			// getPart holds the vertex count of each part, consumed in order from the flat pixel
			// list. Example: parts [3,2] use vertices 0 to 2, then index advances to 3 and the
			// second part uses 3 and 4.
			ArrayList<Integer> eachCount = line.getPart();
			int iCount = eachCount.size();
			int index = 0;
			for(int i = 0 ; i < iCount ; i++){
				path.moveTo(projects.get(index).getX(), projects.get(index).getY());
				
				int size = eachCount.get(i);
				for(int m = 1 ; m < size ;m++){
					index++;
					path.lineTo(projects.get(index).getX(), projects.get(index).getY());
				}
				index++;//递进到下一个开始的位置
				canvas.drawPath(path, paint);
			}
		}
		canvas.restore();
	}
	
	/**
	 * Chooses the shape by vertex count: one vertex draws a dot and two draw a segment, both in
	 * the line colour or the background shader. Three or more draw each part as a closed path,
	 * filled with the back colour or the shader, then outlined in the line colour.
	 */
	private void drawPolygonElement(Canvas canvas, DynamicPolygon polygon){
		DynamicStyle style = polygon.getStyle();
		
		int count = polygon.getGeoPoints().getCount();
		if(count <= 0){
			return;
		}
		Point2D point2d=polygon.getBounds().getCenter();
		Point pixel = this.map.mapToPixel(point2d);
		Vector<Point> projects = polygon.getPixelPoints();
		
		float angle = style.getAngle();
		float scale = style.getScale();
		polygon.pixelX = pixel.getX();
		polygon.pixelY = pixel.getY();
		canvas.save();
		canvas.rotate(angle, pixel.getX(), pixel.getY());
		canvas.scale(scale, scale, pixel.getX(), pixel.getY());
		
		//平移动画
		if(polygon.getAnimator()!=null && polygon.getAnimator().getType() == 3 )
		{
			TranslateAnimator translateAnimator = (TranslateAnimator)polygon.getAnimator();
			if (translateAnimator !=null && polygon.getAnimator().isAnimating())
			{
				tempMapPoint.setX(point2d.getX() + translateAnimator.getOffsetX());
				tempMapPoint.setY(point2d.getY() + translateAnimator.getOffsetY());
				tempPixel = this.map.mapToPixel(tempMapPoint);
				canvas.translate(tempPixel.getX() - pixel.getX(), tempPixel.getY() - pixel.getY());
				
			}
		}
		//设置抗锯齿
		paint.setAntiAlias(true);
		if(count == 1){
			//画点
			paint.reset();
			paint.setStyle(Paint.Style.FILL);	
			paint.setAntiAlias(true);
			
			Bitmap background=style.getBackground();
			if(background!=null){
				BitmapShader shader = new BitmapShader(background, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setShader(shader);
			} else{
				paint.setColor(style.getLineColor());
			}
			int alpha = style.getAlpha();
			alpha = this.alphaOverridden? this.alpha : alpha;
			paint.setAlpha(alpha);
			canvas.drawPoint(projects.get(0).getX(), projects.get(0).getY(), paint);
		}else if(count == 2){
			paint.reset();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			Bitmap background=style.getBackground();
			if(background!=null){
				BitmapShader shader = new BitmapShader(background, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setShader(shader);
			}
			else{
				paint.setColor(style.getLineColor());
			}
			int alpha = style.getAlpha();
			alpha = this.alphaOverridden? this.alpha : alpha;
			paint.setAlpha(alpha);
			canvas.drawLine(projects.get(0).getX(), projects.get(0).getY(), 
					projects.get(1).getX(), projects.get(1).getY(), paint);
		}
		else{//多边形面域绘制
			Path path = new Path();
			ArrayList<Integer> eachCount = polygon.getPart();
			int iCount = eachCount.size();
			int index = 0;
			for(int i = 0 ; i < iCount ; i++){
				path.moveTo(projects.get(index).getX(), projects.get(index).getY());
				
				int size = eachCount.get(i);
				for(int m = 1 ; m < size ;m++){
					index++;
					path.lineTo(projects.get(index).getX(), projects.get(index).getY());
				}
				index++;//递进到下一个开始的位置
				// Closing the contour joins the last vertex back to the first before the fill and
				// the outline are drawn.
				path.close();//封闭
				
				paint.reset();
				paint.setStyle(Paint.Style.FILL);			
				paint.setAntiAlias(true);
				Bitmap background=style.getBackground();
				if(background!=null){
					BitmapShader shader = new BitmapShader(background, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					paint.setShader(shader);
				}
				else{
					paint.setColor(style.getBackColor());
				}
				int alpha = style.getAlpha();
				alpha = this.alphaOverridden? this.alpha : alpha;
				paint.setAlpha(alpha);
				
				canvas.drawPath(path, paint);
				
				paint.reset();
				paint.setColor(style.getLineColor());
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(style.getSize());
				
				alpha = style.getAlpha();
				alpha = this.alphaOverridden? this.alpha : alpha;
				paint.setAlpha(alpha);
				paint.setAntiAlias(true);
				canvas.drawPath(path, paint);
			}
		}
		canvas.restore();
	}
	
	private void drawTextElement(Canvas canvas,DynamicText text){
		DynamicStyle style = text.getStyle();
		String value = text.getText();
		Point point = text.getPixelPoints().get(0);
		// Null or empty text returns before the paint or canvas is touched, so pixelX/pixelY keep
		// their old values.
		if(value == null){
			return;
		}
		if(value.isEmpty()){
			return;
		}
		
		paint.reset();
		paint.setColor(style.getTextColor());
		float textSize=style.getSize();
		// Sizes below 5 are replaced by 20; the y coordinate passed to drawText is the text
		// baseline.
		if(textSize < 5){
			textSize = 20;//给一个默认值，不然看不见
		}
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		int alpha = style.getAlpha();
		alpha = this.alphaOverridden? this.alpha : alpha;
		paint.setAlpha(alpha);

		float angle = style.getAngle();
		float scale = style.getScale();
		canvas.save();
		canvas.rotate(angle, point.getX(), point.getY());
		canvas.scale(scale, scale, point.getX(), point.getY());

		canvas.drawText(value, point.getX(), point.getY(), paint);
		text.pixelX = point.getX();
		text.pixelY = point.getY();
		canvas.restore();
	}
	/**
	 * Draws a cluster marker: a white 3-px ring and a red fill at alpha 160, both with a fixed 30
	 * px radius, then the count in white at size 25. The count text must parse as a decimal
	 * integer, or Integer.valueOf throws NumberFormatException.
	 */
	private void drawPolymerizerElement(Canvas canvas,DynamicPolymerizer polymerizer){
		String value = polymerizer.getCountText();
		Point point = polymerizer.getPixelPoints().get(0);
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(0xFFFFFFFF);
		paint.setAntiAlias(true);
		canvas.drawCircle(point.getX(), point.getY(), 30, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFF0000);
		paint.setAlpha(160);
		canvas.drawCircle(point.getX(), point.getY(), 30, paint);
		TextPaint imgPaint=new TextPaint();
		imgPaint.setTextSize(25);
		Rect rect=new Rect();
		imgPaint.getTextBounds(value, 0, value.length()-1, rect);
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(25);
		paint.setAlpha(255);
		//按数字位数把文字向左移
		int dx =0;
		dx = point.getX()-4;
		int digit = Integer.valueOf(value);
		digit /= 10;
		while(digit != 0){
			dx -= 8;
			digit /= 10;
		}
		int dy = point.getY()+7;
		canvas.drawText(value, dx, dy, paint);
	}
	
	private void drawChartElement(Canvas canvas,DynamicChart chart){
		paint.reset();
		// The chart draws itself around its anchor pixel with the freshly reset shared paint.
		Point point=chart.getPixelPoints().get(0);
		chart.draw(canvas,point.getX(),point.getY(),paint);		
	}
	
	/**
	 * 绘制elements所有元素的标签。
	 * @param canvas 绘制用的画布
	 * @param elements 要绘制标签的element数组。
	 * @param imageWithText 是否直接绘制标签
	 */
	void drawNames(Canvas canvas,List<DynamicElement> elements, boolean imageWithText){
		
		// Labels are drawn with a local Paint, so the shared paint is left as it was. Their alpha
		// is the alpha field, which is 255 unless setAlpha was called, and never the style alpha.
		// An element is labelled when imageWithText is true or its showName flag is set, as long
		// as its name is not empty.
		if(elements == null){
			return;
		}
		
		int count = elements.size();
		Paint paint = new Paint();
		float[] xy = new float[2];
		for(int i = 0 ; i < count ; i++){
			DynamicElement element = elements.get(i);
			if(imageWithText||element.showName){
				if(element.name == null || element.name.isEmpty()){
					continue;
				}
				
				paint.setTextSize(element.nameTextSize);
				paint.setColor(element.nameColor);
				Paint.Align align = computeNameAlign(xy, element);//算出名称应该平移的参数，及文字的对齐方式
				paint.setTextAlign(align);
				paint.setAntiAlias(true);
				paint.setAlpha(this.alpha);
				
				canvas.save();
				canvas.drawText(element.name, xy[0], xy[1], paint);
				canvas.restore();
			}
		}
	}
	
	/**
	 * 计算标注的标示点，以及标注相对于点的位置。
	 * @param xy 偏移量的结果
	 * @param element 当前指定标注的element。
	 * @return 文字对齐方式，默认为居中。
	 */
	private Paint.Align computeNameAlign(float[] xy, DynamicElement element){
		
		// Fills xy with the label position and returns the text alignment. The base is the
		// projected name position or, when the element has none, the anchor recorded during
		// drawing. That base is first raised by a padding of half the style size plus 2. Example:
		// style size 10 gives padding 7; TOP at (100,100) gives y = 93 - 7 = 86, centred on x.
		Paint.Align align = Paint.Align.CENTER;
		if(element == null || xy == null ){
			return align;
		}
		
		Paint paint = new Paint();
		paint.setTextSize(element.nameTextSize);
		paint.setColor(element.nameColor);
		paint.setAntiAlias(true);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Full text height; ascent is negative, so descent minus ascent is positive. Half of it is
		// added for LEFT, RIGHT and CENTER to lower the baseline.
		float h = (float)(fm.descent - fm.ascent);
		
		Point2D name;
		name = element.getNamePosition();
		Point pixel = null;
		if(name!=null){
			pixel = map.mapToPixel(name);
		}
		float padding = element.getStyle().getSize() / 2.0f + 2.0f;
		
		//如果像点元素这样，像素点为空，则说明实际绘制点，此时就用它实际绘制点的像素值来处理
		if(pixel == null){
			xy[0] = element.pixelX;
			xy[1] = element.pixelY - padding;
		}else{
			xy[0] = pixel.getX();
			xy[1] = pixel.getY() - padding;//有一个padding
		}
		
		switch(element.nameAlignment){
		case LEFT_TOP:
			xy[0] -= padding;
			xy[1] -= padding;
			align = Paint.Align.LEFT;
			break;
		case TOP:
			xy[1] -= padding;
			break;
		case RIGHT_TOP:
			xy[0] -= padding;
			xy[1] -= padding;
			align = Paint.Align.RIGHT;
			break;
		case LEFT:
			xy[1] += h/2;
			align = Paint.Align.LEFT;
			break;
		case RIGHT:
			xy[1] += h/2;
			align = Paint.Align.RIGHT;
			break;
		case LEFT_BOTTOM:
			xy[0] += padding;
			xy[1] += padding;
			align = Paint.Align.LEFT;
			break;
		case BOTTOM:
			xy[1] += padding;
			break;
		case RIGHT_BOTTOM:
			xy[0] += padding;
			xy[1] += padding;
			align = Paint.Align.RIGHT;
			break;
		case CENTER:
			xy[1] += h/2;
			break;

		}

		// The X offset is added and the Y offset is subtracted, so a positive Y offset moves the
		// label up.
		xy[0] += element.getNameOffsetX();
		xy[1] -= element.getNameOffsetY();
		
		return align;
	}
}
