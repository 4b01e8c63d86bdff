/*
 * Holds one Volley request queue and an ImageLoader whose bitmaps are kept in an in-memory LRU
 * cache keyed by URL. Callers reach both through getInstance, which always binds them to the
 * application context.
 */
package com.zalvonex.doctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/** Volley 请求队列与图片加载单例 */
public class VolleyUtil {
	private static VolleyUtil instance;
	private final Context context;
	private final RequestQueue queue;
	private final ImageLoader imageLoader;

	private VolleyUtil(Context context) {
		this.context = context;
		queue = Volley.newRequestQueue(context);
		// The cap is an eighth of the heap limit in bytes, so a 64 MB limit gives 8 MB. sizeOf
		// counts each bitmap in bytes, so a 100-row bitmap with 400-byte rows costs 40,000.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleyUtil getInstance(Context context) {
		Context app = context.getApplicationContext();
		// When a different application context arrives, the old queue is stopped before a new
		// instance replaces it.
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.queue.stop();
			}
			instance = new VolleyUtil(app);
		}
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		queue.add(request);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
