package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.zalberio.completetrainerapps.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the app's pictures off the main thread and keeps the decoded ones in memory.
 *
 * An image is named by a URI: "assets://path" for a file of the assets, "file://path" for a
 * file, or a plain file name for a picture of the assets' drawable folder ("level1.webp" is
 * "assets://drawable/level1.webp"). Screen headers are "flexible_" + screen name + suffix +
 * ".webp", the suffix telling the orientation and size of the screen.
 */
public final class ImageLoader {

	/** Told when the image is on its view (or in memory), or could not be read. */
	public interface LoadCallback {

		void onLoaded();

		void onError();
	}

	private static final String TAG = "ImageLoader";

	private static ImageLoader shared;

	public final LruCache<String, Bitmap> cache;
	public final ExecutorService executor = Executors.newFixedThreadPool(2);
	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageLoader() {
		// An eighth of the memory the app may use, counted in kilobytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			public int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/** Creates the shared loader. */
	public static synchronized void init() {
		if(shared == null) {
			shared = new ImageLoader();
		}
	}

	public static synchronized ImageLoader getShared() {
		init();
		return shared;
	}

	// Names

	/**
	 * "_land" in landscape, then "_sw600dp" on screens at least 600 dp wide in their smallest
	 * width: "_land_sw600dp" for a landscape tablet, "" for a phone held upright.
	 */
	public static String getImageSuffix(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		String suffix = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? "_land" : "";
		if(configuration.smallestScreenWidthDp >= 600) {
			suffix += "_sw600dp";
		}
		return suffix;
	}

	public static String getResolutionSuffix(Context context) {
		return getImageSuffix(context);
	}

	/** The URI of a name: a plain file name is a picture of the assets' drawable folder. */
	public static String toUri(String name) {
		if(name.startsWith("assets://") || name.startsWith("file://")) {
			return name;
		}
		return "assets://drawable/" + name;
	}

	// Loading into views

	public static void loadImage(String name, ImageView view) {
		getShared().fetch(toUri(name), view, false, (LoadCallback) null);
	}

	public static void loadImage(String name, ImageView view, LoadCallback callback) {
		getShared().fetch(toUri(name), view, false, callback);
	}

	public static void loadImage(String name, ImageView view, final ImageCallback callback) {
		getShared().fetch(toUri(name), view, false, new LoadCallback() {
			@Override
			public void onLoaded() {
				callback.onSuccess();
			}

			@Override
			public void onError() {
				callback.onError();
			}
		});
	}

	/** With skipCache, the image is read again even when a copy is in memory. */
	public static void loadImage(String name, ImageView view, boolean skipCache, LoadCallback callback) {
		getShared().fetch(toUri(name), view, skipCache, callback);
	}

	public static void load(String name, ImageView view, boolean skipCache, LoadCallback callback) {
		getShared().fetch(toUri(name), view, skipCache, callback);
	}

	public static void loadAsset(String name, ImageView view) {
		loadImage(name, view);
	}

	public static void loadAssetImage(String name, ImageView view) {
		loadImage(name, view);
	}

	public static void loadUri(String uri, ImageView view) {
		loadImage(uri, view);
	}

	public static void loadInto(String uri, ImageView view) {
		loadImage(uri, view);
	}

	// Preloading

	/** Reads the image into memory, so that showing it later is immediate. */
	public static void preload(String name) {
		getShared().fetch(toUri(name), null, false, (LoadCallback) null);
	}

	/** Reads the image into memory and tells the callback. */
	public static void preload(String name, LoadCallback callback) {
		getShared().fetch(toUri(name), null, false, callback);
	}

	/** Reads the header picture of the named screen into memory. */
	public static void preloadImage(Context context, String screenName) {
		preload("flexible_" + screenName + getImageSuffix(context) + ".webp");
	}

	/** The same as preloadImage, for the screens the user may open next. */
	public static void logScreen(Context context, String screenName) {
		preloadImage(context, screenName);
	}

	/**
	 * Shows the image of uri on view (none for a preload). The view shows the last image asked
	 * for: a load finishing after a later one started for the same view is dropped.
	 */
	public void fetch(final String uri, final ImageView view, final boolean skipCache, final LoadCallback callback) {
		if(view != null) {
			view.setTag(uri);
		}
		Bitmap cached = skipCache ? null : cache.get(uri);
		if(cached != null) {
			deliver(uri, cached, view, callback);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(uri);
				if(bitmap != null) {
					cache.put(uri, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(uri, bitmap, view, callback);
					}
				});
			}
		});
	}

	public void deliver(String uri, Bitmap bitmap, ImageView view, LoadCallback callback) {
		if(view != null && !uri.equals(view.getTag())) {
			// A later load owns this view now.
			return;
		}
		if(bitmap == null) {
			if(callback != null) {
				callback.onError();
			}
			return;
		}
		if(view != null) {
			view.setImageBitmap(bitmap);
		}
		if(callback != null) {
			callback.onLoaded();
		}
	}

	/** The decoded image, or null when it cannot be read. */
	public static Bitmap decode(String uri) {
		try {
			InputStream in;
			if(uri.startsWith("assets://")) {
				in = App.instance.getAssets().open(uri.substring("assets://".length()));
			} else if(uri.startsWith("file://")) {
				in = new java.io.FileInputStream(uri.substring("file://".length()));
			} else {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch(IOException e) {
			Log.w(TAG, "Can't read " + uri + ": " + e);
			return null;
		}
	}
}
