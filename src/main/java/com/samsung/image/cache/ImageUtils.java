package com.samsung.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtils {

	/**
	 * Get the sample size needed to fit an image into the wanted size
	 * @param width image width
	 * @param height image height
	 * @param reqWidth wanted width
	 * @param reqHeight wanted height
	 * @return sample size for decoding the image
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth,
			int reqHeight) {

		int inSampleSize = 1;

		//If target size is large enough, let sample size be 1.
		if (width > reqWidth || height > reqHeight) {
			float wRatio = 0, hRatio = 0;
			
			if(width  > reqWidth)
				wRatio = (float)width / (float)reqWidth;
			if(height > reqHeight)
				hRatio = (float)height / (float)reqHeight;
			
			if(wRatio >= hRatio)
				inSampleSize = (int)wRatio;
			else
				inSampleSize = (int)hRatio;
			
		}
		return inSampleSize;
	}

	/**
	 * rotate bitmap image 
	 * @param bm
	 *            source bitmap
	 * @param angle
	 *            rotate angle
	 * @return the rotated bitmap image
	 */
	public static Bitmap rotateBitmap(Bitmap bm, int angle) {
		if (angle == 0 || bm == null) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(angle, ((float) bm.getWidth()) / 2,
				((float) bm.getHeight()) / 2);

		try {
			Bitmap ret_img = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
			// createBitmap can hand back the source itself; it is only recycled when a new bitmap
			// was made. If memory runs out, the unrotated source is returned.
			if (!bm.equals(ret_img)) {
				bm.recycle();
				bm = ret_img;
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}
		return bm;
	}

	/**
	 * Scale a bitmap down to fit into the given size, keeping its aspect ratio.
	 * @param bit source bitmap
	 * @param w maximum width
	 * @param h maximum height
	 * @return the scaled bitmap, or null if there is no valid source bitmap
	 */
	public static Bitmap scaleBitmap(Bitmap bit, int w, int h) {

		Bitmap ret_bit;
		int bitWid, bitHei;

		if (bit == null) {
			return null;
		}

		bitWid = bit.getWidth();
		bitHei = bit.getHeight();
		ret_bit = bit;

		// Negative sizes give null. Otherwise the side with the smaller scale factor is set to its
		// limit and the other is scaled to match: 400x200 into 100x100 gives 100x50.
		if (bitWid < 0 || bitHei < 0) {
			ret_bit = null;
		} else if (bitWid > w || bitHei > h) {

			float w_percent = (float) w / (float) bitWid;
			float h_percent = (float) h / (float) bitHei;

			if (w_percent <= h_percent) {
				bitWid = w;
				bitHei = (int) ((float) bitHei * w_percent);

			} else {
				bitWid = (int) ((float) bitWid * h_percent);
				bitHei = h;

			}

			ret_bit = Bitmap.createScaledBitmap(bit, bitWid, bitHei, true);
		}
		return ret_bit;
	}

	/**
	 * Decode the assigned file into a Bitmap.
	 * @param path Image fullpath in the device
	 * @param reqWidth wanted width
	 * @param reqHeight wanted height
	 * @param exifRotate if need to calculate EXIF or not
	 * @return a decoded Bitmap of image, or null if the image could not be decoded.
	 */
	public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight, boolean exifRotate)
	{
		BitmapFactory.Options options = readBounds(path);
		if(options == null){
			return null;
		}else{
			int   deg = 0;
			if(exifRotate){
				deg = ImageUtils.readExifRotation(path);
			}
			
			// For 90 or 270 degrees the decoded width and height are swapped before sizing,
			// because rotation swaps them later.
			int sampleSize = (deg == 0 || deg == 180) ? ImageUtils.calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight) : ImageUtils.calculateInSampleSize(options.outHeight, options.outWidth, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			options.inSampleSize       = sampleSize;
			options.inDither = false;// Disable Dithering mode
			options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
			// Ignored on newer platform versions.
			options.inPurgeable = true;
			
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if(exifRotate){
				bitmap = rotateBitmap(bitmap, deg);
			}
			
			return bitmap;
		}
	}
	
	/**
	 * Decode the assigned file into a Bitmap.
	 * @param path Image fullpath in the device
	 * @param options compress options, such as sample size.
	 * @param exifRotate if need to calculate EXIF or not
	 * @return a decoded Bitmap of image.
	 */
	public static Bitmap decodeWithOptions(String path, BitmapFactory.Options options, boolean exifRotate){
		if(!exifRotate){
			return BitmapFactory.decodeFile(path, options);
		}else{
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			int deg = ImageUtils.readExifRotation(path);
			bitmap = ImageUtils.rotateBitmap(bitmap, deg);
			return bitmap;
		}
	}

	/**
	 * Check if a file from the device is an image file or not.
	 * @param path Full path of the file
	 * @return True if the file is an image file, otherwise return false.
	 */
	public static boolean isImageFile(String path){
		if(path == null){
			return false;
		}else{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			
			// The mime type stays null when the decoder cannot recognise the file.
			if(opts.outMimeType == null){
				return false;
			}else{
				return true;
			}
		}
	}
	
	/**
	 * Get bitmap options information
	 * @param path The full path string of a file, such as "/sdcard/test.jpg"
	 * @return BitmapFactory.Options
	 */
	public static BitmapFactory.Options readBounds(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;    //Do not load the bitmap into the memory, only returns size and other properties 		
		// This only fills size and mime fields, so the options object is never null. A missing or
		// unreadable file leaves the sizes at -1.
		BitmapFactory.decodeFile(path, options);
		return options;
	}
	
	/**
	 * Get EXIF information for digital image file
	 * @param imagePath image full path
	 * @return degree of image to be rotated
	 */
	public static int readExifRotation(String imagePath){
		int degree = 0;
		ExifInterface exifInterface;
		try{
			exifInterface = new ExifInterface(imagePath);
		}catch(IOException e){
			e.printStackTrace();
			return degree;
		}if(exifInterface == null){
			return degree;
		}else{
			// Flipped and transposed orientations fall to the default case and give 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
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
					break;
				}
			}
		}
			
		return degree;
	}
	
}
