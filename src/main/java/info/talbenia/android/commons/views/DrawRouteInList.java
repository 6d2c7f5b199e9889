/*
 * Draws a vertical route marker: an upper segment from the top edge to the centre, a lower segment
 * from the centre to the bottom, and a point marker at the centre. reDraw stores all style state
 * in fields and invalidates. onDraw reads those fields and reuses the Paint and Path objects that
 * init creates once in every constructor.
 */
package info.talbenia.android.commons.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import info.talbenia.android.R;

@SuppressLint("DrawAllocation")
public class DrawRouteInList extends View {

	public enum PointType {
		A, B, DEFAULT, CLEAR
	}

	/**
	 * CLEAR has no branch in the switch in onDraw, so it draws the segments with no centre marker.
	 */
	private PointType pointType = PointType.DEFAULT;



	/**
	 * Sizes are in canvas pixels. line_w is the stroke width of the segments. In DEFAULT mode,
	 * radius_main and radius leave a ring 7 pixels thick.
	 */
	private int line_w = 13;
	private int radius = 8;
	private int radius_main = 15;

	private boolean isFill = false;
	private boolean isDottedIn = true;
	private boolean isDottedOut = true;
	private boolean isLineIn = true;
	private boolean isLineOut = true;
	private Paint pMain;
	private Paint pWhite;

	private Path path;
	private Resources res;
	/**
	 * color paints the lower segment and the marker, and colorIn paints the upper segment. Both
	 * stay 0, which is fully transparent, until reDraw sets them.
	 */
	private int color;
	private int colorIn;

    public void reDraw(PointType _pointType, int color, int colorIn, boolean isFill, boolean isDottedIn, boolean isDottedOut, boolean isLineIn, boolean isLineOut) {
        this.pointType = _pointType;
        this.color = color;
        this.colorIn = colorIn;
        this.isFill = isFill;
        this.isDottedIn = isDottedIn;
        this.isDottedOut = isDottedOut;
        this.isLineIn = isLineIn;
        this.isLineOut = isLineOut;
        // Only schedules a later onDraw, so the new state shows on the next frame.
        invalidate();
    }

    private Paint pLine;

	public DrawRouteInList(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		pMain = new Paint();
		pWhite = new Paint();
		pLine = new Paint();
		path = new Path();
		res = getResources();
	}



	@Override
	protected void onDraw(Canvas canvas) {
		pMain.setColor(color);
		pMain.setStrokeWidth(line_w);
		// Each value is divided as an int before it becomes a float. For a 45x120 view, x is 22, y
		// is 60, dashes are 20 long and gaps are 10.
		int h = getMeasuredHeight();
		float x = getMeasuredWidth()/2;
		float y = h / 2;
		float dashLenght = h/6;
		float dashSpaces = h/12;



			if (isLineIn){
				if (isDottedIn) {
					pLine.setColor(colorIn);
					pLine.setStyle(Paint.Style.STROKE);
					pLine.setPathEffect(new DashPathEffect(new float[]{dashLenght, dashSpaces}, 0));
					pLine.setStrokeWidth(line_w);
					// The shared path is cleared first so the previous segment is not drawn again.
					path.reset();
					path.moveTo(x, 0);
					path.lineTo(x, y);
					canvas.drawPath(path, pLine);
				} else {
					pLine.setColor(colorIn);
					pLine.setPathEffect(null);
					pLine.setStrokeWidth(line_w);
					canvas.drawLine(x, 0, x, y, pLine);
				}
			}
			if (isLineOut){
				if (isDottedOut) {
					pLine.setColor(color);
					pLine.setStyle(Paint.Style.STROKE);
					pLine.setPathEffect(new DashPathEffect(new float[]{dashLenght, dashSpaces}, 0));
					pLine.setStrokeWidth(line_w);
					path.reset();
					path.moveTo(x, y);
					path.lineTo(x, h);
					canvas.drawPath(path, pLine);
				} else {
					pLine.setColor(color);
					pLine.setPathEffect(null);
					pLine.setStrokeWidth(line_w);
					canvas.drawLine(x, y, x, h, pLine);
				}
			}

		switch (pointType){
			case DEFAULT:
				canvas.drawCircle(x, y, radius_main, pMain);
				// pWhite keeps the default fill style, so the white circle covers the middle and
				// leaves a coloured ring.
				if (!isFill){
					pWhite.setColor(Color.WHITE);
					pWhite.setStrokeWidth(line_w);
					canvas.drawCircle(x, y, radius, pWhite);
				}
				break;

			case A:
				// The bitmap's top-left corner is placed at the centre point.
				canvas.drawBitmap(BitmapFactory.decodeResource(res, R.drawable.ic_point_a), x, y, pMain);
				break;

			case B:
				canvas.drawBitmap(BitmapFactory.decodeResource(res, R.drawable.ic_point_b), x, y, pMain);
				break;
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public DrawRouteInList(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public DrawRouteInList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

}
