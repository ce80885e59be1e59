package org.talbevo.lazyloader;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by image URL. The storage is static, so every instance sees what any ImageLoader has
 * loaded; the least recently used bitmaps go once the cache passes a quarter of the heap.
 */
public class MemoryCache {

	private static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private static long size = 0;
	private static final long limit = Runtime.getRuntime().maxMemory() / 4;

	public Bitmap get(String id) {
		return cache.get(id);
	}

	public void put(String id, Bitmap bitmap) {
		synchronized (cache) {
			Bitmap old = cache.put(id, bitmap);
			if (old != null)
				size -= sizeOf(old);
			size += sizeOf(bitmap);
			Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
			while (size > limit && iter.hasNext()) {
				size -= sizeOf(iter.next().getValue());
				iter.remove();
			}
		}
	}

	private static long sizeOf(Bitmap bitmap) {
		return (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
