/*
 * Caches images loaded from resources in one shared static Hashtable keyed by the path as passed
 * in, so repeated loads of a path return the same Image until it is evicted or the table is
 * cleared.
 */
package graphics;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Simple image cache keyed by resource path.
 */
public class ImageStore {

	// images cached by filename
	public static Hashtable images = new Hashtable();

	/*
	 * load image and put it into a hashtable
	 */
	public static Image get(String path) {
		try {
			if (images.containsKey(path))
				return (Image) images.get(path);
			//create image
			Image temp = Image.createImage("/" + path);
			// put it into the hashtable with the filename as the key.
			if (temp != null)
				images.put(path, temp);
			return temp;
		} catch (Exception e) {
			System.out.println("\u9351\u6d2a\u654a\u9365\u5267\u5896\u93c4\ufffd" + path);
			e.printStackTrace();
			// Any failure yields null and caches nothing, so a later call retries the load.
			return null;
		}
	}

	/**
	 * Evict a specific image from the cache.
	 */
	public static void evict(String path) {
		images.remove(path);
	}

	/**
	 * Clear all cached images.
	 */
	public static void clearAll() {
		images.clear();
	}

	/**
	 * Clear the entire cache.
	 */
	public static void clear() {
		images.clear();
	}
}
