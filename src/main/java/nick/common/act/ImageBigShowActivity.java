/*
 * Full-screen image viewer. It shows either a network image from photoUrl through Universal Image
 * Loader or, when no URL is given, a local file named by photoName under ConfigInfo.sd_path. A
 * loaded network image that is wider than it is tall is handed to ImageBigShowHorizontalActivity,
 * and this screen closes once that one returns. Tapping the image closes the screen only after
 * _canOp is set, which happens when a local image is shown or a network image turns out not to be
 * landscape.
 */
package nick.common.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorratra.hybsc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import nick.common.ConfigInfo;
import nick.common.util.ImageUtils;
import nick.common.util.TxtUtils;

public class ImageBigShowActivity extends Activity {

	private Bitmap _baseBitmap = null;
	private String _photoName = "";
	private String _photoUrl = "";
	/**
	 * Gates img_click; it stays false while loading, if a network load fails, and for landscape
	 * images that are forwarded.
	 */
	private boolean _canOp = false;

	/**
	 * Matched in onActivityResult to close this screen after the landscape viewer returns.
	 */
	private static final int RequestCode_to_ImageBigShowHorizontalActivity = 109;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_big_show);

		// 初始化网络图片加载器
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		imageLoader.init(configuration);
		// Empty URIs show the launcher icon, and loaded images are cached on disk.
		displayImageOptions = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.ic_launcher)
						.cacheOnDisk(true).build();

		Bundle data = getIntent().getExtras();
		if (data != null) {
			if (data.containsKey("photoName")) {
				_photoName = data.getString("photoName");
			}
			if (data.containsKey("photoUrl")) {
				_photoUrl = data.getString("photoUrl");
			}
		}

		initView();

		// Loading is posted 100 ms later on the main thread. initView has already found
		// showImageView by then, and mHandler is a field initialized at construction, so it exists
		// here.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (TxtUtils.isEmpty(_photoUrl)) {
					flushImg();
				} else {
					imageLoader.displayImage(_photoUrl, showImageView,
							displayImageOptions, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									resetShowImageView();
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				}
			}
		}, 100);
	}

	private void resetShowImageView() {
		System.out.println("resetShowImageView---->");
		Drawable drawable = showImageView.getDrawable();
		// The intrinsic size of the displayed drawable decides orientation. For example, 1200x800
		// is forwarded to the horizontal viewer, while 800x800 or 800x1200 stays here.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width > height) {// 如果是横图，就转到横图展示页
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intentClipping = new Intent(
							ImageBigShowActivity.this,
							ImageBigShowHorizontalActivity.class);
					intentClipping.putExtra("photoUrl",_photoUrl);
					ImageBigShowActivity.this.startActivityForResult(
							intentClipping,
							RequestCode_to_ImageBigShowHorizontalActivity);
				}
			}, 100);
		} else {
			// Square and portrait network images close on tap; flushImg enables this for local
			// images.
			_canOp = true;
		}
	}

	private ImageView showImageView;

	public ImageLoader imageLoader;
	public DisplayImageOptions displayImageOptions;

	private void flushImg() {
		// sd_path and photoName are joined with no separator added.
		String path = ConfigInfo.sd_path + _photoName;
		_baseBitmap = ImageUtils.createBitmap(path);
		if (_baseBitmap != null) {
			// A nonzero angle from ImageUtils is applied by rotating the bitmap, which replaces
			// _baseBitmap.
			int degreee = ImageUtils.getBitmapDegree(path);// 读取图片角度
			if (degreee != 0) {// 旋转图片
				_baseBitmap = ImageUtils.rotateBitmap(_baseBitmap, degreee);
			}
		}
		// A null bitmap, from a failed decode, shows a fallback drawable instead of leaving the
		// view empty.
		if (_baseBitmap == null) {
			showImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.welcome_1));
		} else {
			showImageView.setImageBitmap(_baseBitmap);
		}
		// The local path enables tap-to-close even when the fallback drawable is shown.
		_canOp = true;
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	/**
	 * 初始化
	 */
	private void initView() {
		showImageView = (ImageView) findViewById(R.id.image_big_show_PinchImageView);
	}

	public void img_click(View v) {
		if(_canOp){
			finish();
		}
	}

	/**
	 * Activity回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code from the horizontal viewer closes this screen, so leaving that screen
		// also leaves this one.
		switch (requestCode) {
		case RequestCode_to_ImageBigShowHorizontalActivity:
			finish();
			break;
		}
	}
}
