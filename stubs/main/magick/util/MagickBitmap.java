package magick.util;

import android.graphics.Bitmap;

import magick.MagickImage;

/**
 * Stand-in for ImageMagick's Java binding (not in the project): turns an image into a Bitmap.
 */
public class MagickBitmap {
	public static Bitmap ToBitmap(MagickImage image) {
		return Bitmap.createBitmap(image.getPixels(), image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
	}
}
