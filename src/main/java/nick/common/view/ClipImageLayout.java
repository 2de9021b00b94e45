/*
 * mMatrix holds the picture's placement. fitFrame resets it whenever the picture or the view size
 * changes, so that the picture just covers the frame. Pinch zoom stays between that scale and
 * MAX_ZOOM times it, and checkBounds pulls the picture back after every pan or zoom so no gap
 * shows inside the frame. clip renders through the same matrix, so it returns exactly what the
 * frame shows.
 */
package nick.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 图片裁剪控件：图片上方一个正方形裁剪框，拖动、双指缩放图片，clip()取框内部分
 */
public class ClipImageLayout extends RelativeLayout {

	/** 裁剪框与左右边缘的距离，单位dp **/
	private static final int FRAME_PADDING_DP = 20;
	/** 最大放大倍数（相对刚好铺满裁剪框） **/
	private static final float MAX_ZOOM = 4f;

	private ImageView mImageView;
	/**
	 * Placement of the picture in view coordinates; it only ever gets uniform scales and
	 * translations, so MSCALE_X is the current zoom.
	 */
	private Matrix mMatrix = new Matrix();
	private float mMinScale = 1f;
	private int mFramePadding;
	private Paint mShadePaint = new Paint();
	private Paint mBorderPaint = new Paint();

	private ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;
	private int mLastPointerCount;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFramePadding = (int) (FRAME_PADDING_DP * getResources().getDisplayMetrics().density);
		mShadePaint.setColor(0xaa000000);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);

		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 裁剪框：框外半透明遮罩，框线白色
		View frameView = new View(context) {
			// The four shade bands leave the frame clear: top and bottom span the full width,
			// while left and right cover only the frame's height.
			@Override
			protected void onDraw(Canvas canvas) {
				Rect f = getFrame();
				int w = getWidth();
				int h = getHeight();
				canvas.drawRect(0, 0, w, f.top, mShadePaint);
				canvas.drawRect(0, f.bottom, w, h, mShadePaint);
				canvas.drawRect(0, f.top, f.left, f.bottom, mShadePaint);
				canvas.drawRect(f.right, f.top, w, f.bottom, mShadePaint);
				canvas.drawRect(f, mBorderPaint);
			}
		};
		addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the step so the new zoom stays in [mMinScale, mMinScale * MAX_ZOOM]. With
				// mMinScale 0.5, zoom 1.8 and factor 1.2, the cap is 0.5 * 4 / 1.8 ≈ 1.11, giving
				// a zoom of exactly 2.0.
				factor = Math.max(mMinScale / scale, Math.min(factor, mMinScale * MAX_ZOOM / scale));
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkBounds();
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bm) {
		setImageDrawable(new BitmapDrawable(getResources(), bm));
	}

	public void setImageDrawable(Drawable drawable) {
		mImageView.setImageDrawable(drawable);
		fitFrame();
	}

	/**
	 * 裁剪，返回框内的图片；尚未布局或没有图片时返回null
	 */
	public Bitmap clip() {
		Drawable d = mImageView.getDrawable();
		Rect f = getFrame();
		if (d == null || f.width() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(f.width(), f.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifting by the frame's corner and then applying the on-screen matrix makes the bitmap
		// hold exactly the pixels shown inside the frame.
		canvas.translate(-f.left, -f.top);
		canvas.concat(mImageView.getImageMatrix());
		d.draw(canvas);
		return bitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The frame follows the view size, so the picture is refitted; a picture set before the
		// first layout gets fitted here, because fitFrame skips a zero-sized frame.
		fitFrame();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		int count = event.getPointerCount();
		// The lifting finger is still reported in this event, so it is skipped: two fingers with
		// one lifting give div 1, and the centre becomes the remaining finger.
		int upIndex = (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
		float x = 0;
		float y = 0;
		for (int i = 0; i < count; i++) {
			if (i == upIndex) {
				continue;
			}
			x += event.getX(i);
			y += event.getY(i);
		}
		int div = (upIndex >= 0) ? count - 1 : count;
		x /= div;
		y /= div;
		// A finger put down or lifted moves the centre point; that jump is not a drag.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == mLastPointerCount) {
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			checkBounds();
		}
		mLastX = x;
		mLastY = y;
		// After a pointer-up the next event has one finger fewer, so that is the count the next
		// move is compared to.
		mLastPointerCount = (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) ? count - 1 : count;
		return true;
	}

	/**
	 * 裁剪框：居中的正方形，边长为宽高中较小者减去两侧留白
	 */
	private Rect getFrame() {
		int w = getWidth();
		int h = getHeight();
		// For example, a 1080 x 1920 view with 40 px padding gives size 1000, left 40 and top 460.
		int size = Math.max(Math.min(w, h) - 2 * mFramePadding, 0);
		int left = (w - size) / 2;
		int top = (h - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 图片缩放到刚好铺满裁剪框并居中
	 */
	private void fitFrame() {
		Drawable d = mImageView.getDrawable();
		Rect f = getFrame();
		if (d == null || f.width() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		mMatrix.reset();
		if (dw > 0 && dh > 0) {
			// The larger ratio makes the picture cover the frame: a 2000 x 1500 picture and a 1000
			// px frame give max(0.5, 0.667) = 0.667, so 1333 x 1000, then centred on the frame.
			mMinScale = Math.max((float) f.width() / dw, (float) f.height() / dh);
			mMatrix.postScale(mMinScale, mMinScale);
			mMatrix.postTranslate(f.centerX() - dw * mMinScale / 2, f.centerY() - dh * mMinScale / 2);
		} else {
			// A drawable without its own size (a colour or shape): ImageView stretches it over the
			// whole view and ignores the matrix.
			mMinScale = 1f;
		}
		mImageView.setImageMatrix(mMatrix);
	}

	/**
	 * 图片不得露出裁剪框内的空白
	 */
	private void checkBounds() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return;
		}
		Rect b = d.getBounds();
		RectF r = new RectF(0, 0, b.width(), b.height());
		mMatrix.mapRect(r);
		Rect f = getFrame();
		float dx = 0;
		float dy = 0;
		// One shift per axis suffices: at or above mMinScale the picture is at least as large as
		// the frame, so a gap opens on one side only.
		if (r.left > f.left) {
			dx = f.left - r.left;
		} else if (r.right < f.right) {
			dx = f.right - r.right;
		}
		if (r.top > f.top) {
			dy = f.top - r.top;
		} else if (r.bottom < f.bottom) {
			dy = f.bottom - r.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(mMatrix);
	}
}
