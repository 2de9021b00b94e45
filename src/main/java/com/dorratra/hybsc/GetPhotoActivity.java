/*
 * Offers a choice between taking a camera photo and picking an existing image, then reports which
 * route was taken back to the caller through the activity result. The camera route writes its
 * picture to the file named by photoName under ConfigInfo.sd_path. The pick route hands back the
 * picker's own result intent. Both routes add a "type" extra set to the matching request code, and
 * every other outcome ends the screen with RESULT_CANCELED.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;

import nick.common.ConfigInfo;

public class GetPhotoActivity extends Activity {
	
	public static final int Type_getLocalPhoto = 101;
	public static final int Type_getPhoto = 102;
	
	
	private ImageView imageView;

	/**
	 * Name of the file the camera writes into; callers may replace it with the "photoName" extra,
	 * as GoodsLoadActivity does with "load.jpg".
	 */
	private String photoName = "temp.jpg";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.get_photo);
		
		imageView = (ImageView) findViewById(R.id.get_photo_imgshow);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("imgshow")) {
			int imgshow = bundle.getInt("imgshow");
			imageView.setImageResource(imgshow);
		}
		
		if (bundle != null && bundle.containsKey("photoName")) {
			photoName = bundle.getString("photoName");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Type_getLocalPhoto:
			if (resultCode == RESULT_OK) {
				// The picker's intent is returned as it came, so the caller can still read the
				// chosen image Uri through getData() next to the added type.
				data.putExtra("type", Type_getLocalPhoto);
				setResult(RESULT_OK, data);
				finish();
				return;
			}
			break;
		case Type_getPhoto:
			if (resultCode == RESULT_OK) {
				// The camera has already saved to the EXTRA_OUTPUT file, so only the type is sent
				// back and the caller reads that file itself.
				Intent intent = new Intent();
				intent.putExtra("type", Type_getPhoto);
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
			break;
		}
		// Reached for any result other than RESULT_OK and for any other request code.
		setResult(RESULT_CANCELED);
		finish();
	}

	public void get_click(View v) {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(ConfigInfo.sd_path);
		// The directory is created first so the camera has a folder to write the output file into.
		if (!dir.exists())
			dir.mkdirs();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(ConfigInfo.sd_path + photoName)));
		startActivityForResult(openCameraIntent, Type_getPhoto);
	}

	public void local_click(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, Type_getLocalPhoto);
	}

	public void cancel_click(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

}
