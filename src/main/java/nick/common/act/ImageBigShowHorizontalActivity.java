/*
 * Shows one photo full screen, either fetched from a URL through the image loader or read from
 * local storage and turned upright from its EXIF rotation. onCreate reads the photoName and
 * photoUrl extras, and initView posts the load 100 ms later. A tap on any view wired to img_click
 * closes the screen, but only once that delayed load has run.
 */
package nick.common.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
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

import nick.common.ConfigInfo;
import nick.common.util.ImageUtils;
import nick.common.util.TxtUtils;

/**
 * 图片查看（左右方向）
 * 
 */
public class ImageBigShowHorizontalActivity extends Activity {

	/** 图片控件 **/
	private ImageView showImageView;

	/** 加载图片核心类 **/
	public ImageLoader imageLoader;
	/** 图片加载工具类配置 **/
	public DisplayImageOptions displayImageOptions;

	/**
	 * Local bitmap decoded by flushImg; it stays null when the file cannot be read, which selects
	 * the fallback drawable.
	 */
	private Bitmap _baseBitmap = null;

	private String _photoName = "";
	private String _photoUrl = "";

	/**
	 * Set true at the end of the delayed load; until then img_click ignores taps.
	 */
	private boolean _canOp = false;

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
		// 去掉标题栏
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.image_big_show);

		// 初始化图片加载工具类
		this.imageLoader = ImageLoader.getInstance();
		// 初始化
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(ImageBigShowHorizontalActivity.this);
		// Configures the shared loader singleton with defaults before any display call below. The
		// options show the launcher icon for an empty URI and keep downloads on disk.
		this.imageLoader.init(configuration);
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisk(true)
				.build();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 需要查看图片名称
			if (bundle.containsKey("photoName")) {
				_photoName = bundle.getString("photoName");
			}

			if (bundle.containsKey("photoUrl")) {
				_photoUrl = bundle.getString("photoUrl");
			}
		}

		initView();
	}

	private void initView() {
		showImageView = (ImageView) findViewById(R.id.image_big_show_PinchImageView);
		mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// An empty URL means the photo is a local file named by photoName, so the
						// URL path is used only when photoUrl was supplied.
						if (TxtUtils.isEmpty(_photoUrl)) {
							flushImg();
						} else {
							imageLoader.displayImage(_photoUrl, showImageView,displayImageOptions);
						}

						_canOp = true;
					}
				}, 100);
	}
	/**
	 * 刷新图片
	 */
	private void flushImg() {
		// The path is the storage root plus the name. When the decoded image carries an EXIF
		// rotation, e.g. 90, the bitmap is replaced by a copy turned that many degrees.
		String path = ConfigInfo.sd_path + _photoName;
		_baseBitmap = ImageUtils.createBitmap(path);
		//旋转图片
		if (_baseBitmap != null) {
			int degree = ImageUtils.getBitmapDegree(path);
			if (degree != 0) {
				_baseBitmap = ImageUtils.rotateBitmap(_baseBitmap, degree);
			}
		}

		if (_baseBitmap == null) {
			showImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.welcome_1));
		} else {
			showImageView.setImageBitmap(_baseBitmap);
		}
	}

	/** 按钮操作 **/
	public void img_click(View view) {

		switch (view.getId()) {
		default:
			if (_canOp) {
				finish();
			}
			break;
		}
	}
}
