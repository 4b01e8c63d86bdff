/*
 * Static helpers that write bitmaps as lossless PNG files to external storage, and that decode an
 * image file scaled down to roughly fit a given width and height. Both save methods do nothing
 * unless external storage is mounted, and they delete a partly written file when writing fails.
 */
package com.zalvonex.doctor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public final class ImageTools {

	/**
	 * 保存图片全路径
	 * 
	 * @param photoBitmap
	 * @param path
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path) {
		// When storage is not mounted the call returns quietly and writes nothing.
		if (checkSDCardAvailable()) {
			File photoFile = new File(path);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					// PNG is lossless, so the quality argument of 100 does not change the output.
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				// Removes the file left partly written by the failed compress or open.
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 保存图片
	 * 
	 * @param photoBitmap
	 * @param path
	 * @param photoName
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		if (checkSDCardAvailable()) {
			// Here path is the directory and photoName the file inside it; otherwise the steps
			// match the one-argument version.
			File photoFile = new File(path, photoName);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 检查SDCard是否存在
	 * 
	 * @return
	 */
	public static boolean checkSDCardAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	
	/***
	 *：convertToBitmap(String path, int w, int h)
	 *：根据本地路径，处理图片宽、高。
	 */
	public final static Bitmap convertToBitmap(String path, int w, int h) {
		// Scales by the larger of width/w and height/h, but only when the image is larger than the
		// target, and truncates the result to an int for inSampleSize. For example, 3000x2000 into
		// 800x600 gives 3.75 and 3.33, so 3, which decodes to about 1000x667. An image already
		// within bounds keeps scale 0 and decodes at full size.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();

			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeFile(path, opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			float scaleWidth = 0.f, scaleHeight = 0.f;
			if (width > w || height > h) {
				scaleWidth = ((float) width) / w;
				scaleHeight = ((float) height) / h;
			}
			opts.inJustDecodeBounds = false;
			float scale = Math.max(scaleWidth, scaleHeight);
			opts.inSampleSize = (int) scale;
			WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
					BitmapFactory.decodeFile(path, opts));
			// Makes a filtered full-size copy of the decoded bitmap; any exception, including a
			// null decode, is caught and the method returns null.
			bitmap = Bitmap.createBitmap(weak.get(), 0, 0, weak.get()
					.getWidth(), weak.get().getHeight(), null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
