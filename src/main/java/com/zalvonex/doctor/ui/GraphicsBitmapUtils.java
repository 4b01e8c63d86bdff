/*
 * Static helpers that shrink bitmaps and turn bitmaps or streams into byte arrays. Null input
 * yields null or an empty array rather than an error.
 */
package com.zalvonex.doctor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/** 图片压缩与转字节 */
public class GraphicsBitmapUtils {
	/** 按比例缩小到长边不超过800 */
	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		// Example: 1600x1200 gives 800 / 1600 = 0.5 and a new 800x600 bitmap. Images already
		// within 800 come back as the same object.
		float scale = 800f / Math.max(image.getWidth(), image.getHeight());
		return scale >= 1 ? image : Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
				Math.round(image.getHeight() * scale), true);
	}

	/** 质量压缩到100KB以内 */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 from 100 and stops at 10, so the result can still exceed 100KB. The
		// returned bitmap is decoded from the final JPEG bytes.
		while (baos.size() > 100 * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bm != null) {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}
		return baos.toByteArray();
	}

	public static byte[] Video2Bytes(FileInputStream fis) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (fis != null) {
			try {
				byte[] buf = new byte[8192];
				// Reads the whole stream; on IOException the bytes read so far are returned.
				for (int n; (n = fis.read(buf)) != -1;) {
					baos.write(buf, 0, n);
				}
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return baos.toByteArray();
	}
}
