package nick.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

	/** The picture at full size, or null when the file cannot be read or decoded **/
	public static Bitmap createBitmap(String path) {
		if (path == null || !new File(path).exists())
			return null;
		return BitmapFactory.decodeFile(path);
	}

	/** The clockwise angle (0, 90, 180, 270) that the EXIF orientation asks for **/
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				degree = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				degree = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				degree = 270;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/** A new bitmap turned clockwise by degree **/
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

}
