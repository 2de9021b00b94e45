/*
 * Lets the user crop a stored photo: the file named by the photoName extra is decoded, turned
 * upright from its EXIF orientation and handed to the clip layout, and the crop is written back
 * under that same name. onCreate sets up the header, then 100 ms later loads the bitmap and calls
 * initClipping, which only then wires the confirm button. Confirming saves and returns RESULT_OK;
 * the back button returns RESULT_CANCELED without writing anything.
 */
package nick.common.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorratra.hybsc.R;

import java.io.FileInputStream;
import java.io.IOException;

import nick.common.ConfigInfo;
import nick.common.util.CommonUtils;
import nick.common.view.ClipImageLayout;
import nick.common.view.TopView;

/**
 * 图片裁剪
 * 
 */
public class ImageClippingActivity extends Activity {

	/** 头部显示 **/
	private TopView topView;

	/** 裁剪后的图片存储路径 **/
	private String _photoName = "";

	/**
	 * Crop view, shown once initClipping has given it an image; its clip() result is the bitmap
	 * that gets saved.
	 */
	private ClipImageLayout mClipImageLayout;

	/** 显示图片 **/
	private ImageView mImageView;

	/** 裁剪 **/
	private boolean _isClipping = false;

	/** 图片信息 **/
	private Bitmap _baseBitmap = null;

	private String _title;

	/** 主要处理信息 **/
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.image_clipping);

		// Default title from resources, replaced when the caller passes a title extra.
		this._title = getResources().getString(R.string.image_clipping);

		Bundle bunde = getIntent().getExtras();
		if (bunde != null) {
			if (bunde.containsKey("title")) {
				_title = bunde.getString("title");
			}
			// 裁剪后的图片存储路径
			if (bunde.containsKey("photoName")) {
				_photoName = bunde.getString("photoName");
			}
		}

		initView();

		// 初始化完成后刷新数据
		mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						//获取图片
						String path = ConfigInfo.sd_path + _photoName ;
						_baseBitmap = createBitmap(path);

						//旋转图片
						if (_baseBitmap != null) {
							int degree = readBitmapDegree(path);
							if (degree != 0) {
								_baseBitmap = rotateBitmap(degree, _baseBitmap);
							}
						}

						initClipping();
					}
				}, 100);
	}


	/**
	 * 初始化数据
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.image_clipping_top);
		topView.setTitle(_title);
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.image_clipping_clipImageLayout);

		mImageView = (ImageView) findViewById(R.id.image_clipping_img);
	}

	/**
	 * 图片裁剪初始化
	 */
	private void initClipping() {
		// The confirm action is wired here, after the bitmap load, so clip() runs only once the
		// crop view holds an image. The result overwrites the source file, since loading and
		// saving both use _photoName.
		topView.setRightShow("确定");
		topView.setRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap bitmap = mClipImageLayout.clip();
				CommonUtils.saveBitmapToSdcard(bitmap, _photoName);
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		// A missing or unreadable file falls back to a sample drawable, so the crop view is never
		// left empty.
		if (_baseBitmap == null) {
			mClipImageLayout.setImageDrawable(getResources().getDrawable(
					R.drawable.hand_idcard_demo));
		} else {
			mClipImageLayout.setImageBitmap(_baseBitmap);
		}

		_isClipping = true;
		mImageView.setVisibility(View.GONE);
		mClipImageLayout.setVisibility(View.VISIBLE);
	}

	private Bitmap createBitmap(String path) {

		Bitmap bm = null;

		if (path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at full resolution: sample size 1, and pixels rather than bounds only.
			options.inSampleSize = 1;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;// 同时设置才会有效
			options.inInputShareable = true;// 当系统内存不够时候图片自动被回收

			options.inDither = false;
			options.inPurgeable = true;

			FileInputStream fs = null;

			try {
				// Any IOException, such as a missing file, is printed and leaves bm null; the
				// stream is closed in finally either way.
				fs = new FileInputStream(path);
				bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
						options);

			} catch (IOException e) {
				e.printStackTrace();
			} finally {

				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bm;
	}

	private int readBitmapDegree(String path) {
		int degree = 0;
		
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotation tags map to degrees. Mirrored or transposed
			// orientations and an unreadable file all give 0, which leaves the bitmap unrotated.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				degree = 0;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			degree = 0;
		}
		return degree;
	}

	private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Rotates the full bitmap. createBitmap returns a new bitmap sized to the rotated bounds,
		// so a 400x300 image at 90 degrees comes out 300x400.
		matrix.postRotate(angle);
		Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		return rotaBitmap;
	}

}
