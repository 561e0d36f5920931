package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalberio.completetrainerapps.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Theme attribute, colour, resource, view and file helpers. */
public class ResourceUtils {

	protected ResourceUtils() { }

	// Threads

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** Audio playback is driven from the main thread only; the same check as isMainThread. */
	public static boolean canPlayAudio() {
		return isMainThread();
	}

	// Theme attributes

	/** The colour a theme attribute points at, or 0 when the theme does not set it. */
	public static int getThemeColor(int attr, Context context) {
		TypedValue value = new TypedValue();
		if(!context.getTheme().resolveAttribute(attr, value, true)) {
			return 0;
		}
		if(value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return value.data;
		}
		if(value.resourceId != 0) {
			return ContextCompat.getColor(context, value.resourceId);
		}
		return value.data;
	}

	public static int getAttrColor(int attr, Context context) {
		return getThemeColor(attr, context);
	}

	public static int getAttributeColor(int attr, Context context) {
		return getThemeColor(attr, context);
	}

	public static int getColorAttr(int attr, Context context) {
		return getThemeColor(attr, context);
	}

	public static int resolveColor(int attr, Context context) {
		return getThemeColor(attr, context);
	}

	public static int resolveColorAttr(int attr, Context context) {
		return getThemeColor(attr, context);
	}

	public static int resolveThemeColor(int attr, Context context) {
		return getThemeColor(attr, context);
	}

	/** The same as getThemeColor, arguments the other way round. */
	public static int getColorFromAttr(Context context, int attr) {
		return getThemeColor(attr, context);
	}

	/** The resource (drawable, style...) a theme attribute points at, or 0 when it is not set. */
	public static int getAttrResourceId(int attr, Context context) {
		TypedValue value = new TypedValue();
		if(!context.getTheme().resolveAttribute(attr, value, true)) {
			return 0;
		}
		return value.resourceId;
	}

	public static int getAttributeResourceId(int attr, Context context) {
		return getAttrResourceId(attr, context);
	}

	public static int getResourceIdFromAttr(int attr, Context context) {
		return getAttrResourceId(attr, context);
	}

	public static int resolveAttributeResourceId(int attr, Context context) {
		return getAttrResourceId(attr, context);
	}

	public static int resolveResourceId(int attr, Context context) {
		return getAttrResourceId(attr, context);
	}

	public static int resolveThemeAttr(int attr, Context context) {
		return getAttrResourceId(attr, context);
	}

	public static int resolveThemeAttribute(int attr, Context context) {
		return getAttrResourceId(attr, context);
	}

	public static int resolveDrawableAttr(int attr, Context context) {
		return getAttrResourceId(attr, context);
	}

	// Resources

	/** A float value resource (a dimen item written as a plain number, such as 0.8). */
	public static float getFloat(int id, Context context) {
		TypedValue value = new TypedValue();
		context.getResources().getValue(id, value, true);
		if(value.type == TypedValue.TYPE_FLOAT) {
			return value.getFloat();
		}
		return value.getDimension(context.getResources().getDisplayMetrics());
	}

	public static float getDimensionFloat(int id, Context context) {
		return getFloat(id, context);
	}

	public static float getFloatDimension(int id, Context context) {
		return getFloat(id, context);
	}

	public static float getFloatResource(int id, Context context) {
		return getFloat(id, context);
	}

	/** Density-independent pixels to pixels, rounded. */
	public static int dpToPx(float dp, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	// Numbers

	public static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}

	public static int clampInt(int value, int min, int max) {
		return clamp(value, min, max);
	}

	public static float clampFloat(float value, float min, float max) {
		return value < min ? min : (value > max ? max : value);
	}

	// Colours

	/** Each colour channel times factor, kept within 0..255; alpha is kept. 0.8 darkens. */
	public static int multiplyColor(int color, float factor) {
		int red = Math.min(255, Math.round(Color.red(color) * factor));
		int green = Math.min(255, Math.round(Color.green(color) * factor));
		int blue = Math.min(255, Math.round(Color.blue(color) * factor));
		return Color.argb(Color.alpha(color), red, green, blue);
	}

	public static int scaleColor(int color, float factor) {
		return multiplyColor(color, factor);
	}

	public static int adjustBrightness(int color, float factor) {
		return multiplyColor(color, factor);
	}

	/** "#RRGGBB" for the colour, without alpha. */
	public static String colorToHex(int color) {
		return String.format("#%06X", color & 0xFFFFFF);
	}

	public static String toHexColor(int color) {
		return colorToHex(color);
	}

	public static String colorToHexString(int color) {
		return colorToHex(color);
	}

	/** Tints the image in the colour, keeping its transparency. */
	public static void setTint(ImageView imageView, int color) {
		imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	public static void tint(ImageView imageView, int color) {
		setTint(imageView, color);
	}

	public static void tintView(ImageView imageView, int color) {
		setTint(imageView, color);
	}

	public static void applyTint(ImageView imageView, int color) {
		setTint(imageView, color);
	}

	// Text

	/** Underlines the text, as for a link. */
	public static void applyLinkStyle(TextView textView) {
		textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Breaks a title at spaces into lines of at most lineLength characters (a longer word keeps
	 * a line of its own), and joins whatever is beyond maxLines lines to the last line.
	 */
	public static String formatTitle(int lineLength, int maxLines, String text) {
		String[] words = text.trim().split(" +");
		StringBuilder result = new StringBuilder();
		StringBuilder line = new StringBuilder();
		int lines = 1;
		for(String word : words) {
			if(line.length() > 0 && line.length() + 1 + word.length() > lineLength && lines < maxLines) {
				result.append(line).append('\n');
				line.setLength(0);
				lines++;
			}
			if(line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
		}
		result.append(line);
		return result.toString();
	}

	public static String formatText(int lineLength, int maxLines, String text) {
		return formatTitle(lineLength, maxLines, text);
	}

	public static String decorateTitle(int lineLength, int maxLines, String text) {
		return formatTitle(lineLength, maxLines, text);
	}

	/** Width in pixels of the text drawn at textSize pixels, rounded up. */
	public static int measureTextWidth(Context context, String text, int textSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		return (int) Math.ceil(paint.measureText(text));
	}

	public static int getTextWidth(Context context, String text, int textSize) {
		return measureTextWidth(context, text, textSize);
	}

	// Views

	/** Left, top, right and bottom padding of the view. */
	public static int[] getPadding(View view) {
		return new int[] {view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
	}

	/** Left, top, right and bottom of the view in its window. */
	public static int[] getViewLocation(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return new int[] {location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()};
	}

	/** The top of view measured from the top of ancestor, which must contain it. */
	public static int getRelativeTop(View ancestor, View view) {
		int top = 0;
		View current = view;
		while(current != null && current != ancestor) {
			top += current.getTop();
			Object parent = current.getParent();
			current = parent instanceof View ? (View) parent : null;
		}
		return top;
	}

	// Intents, permissions, network

	public static Intent createViewIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/** Bluetooth devices can be reached: from Android 12 this needs BLUETOOTH_CONNECT. */
	public static boolean isBluetoothPermissionGranted(Context context) {
		if(Build.VERSION.SDK_INT < 31) {
			return true;
		}
		return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
				== PackageManager.PERMISSION_GRANTED;
	}

	/** True when a network connection is up. */
	public static boolean isOnline() {
		ConnectivityManager manager = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// Files and data

	/** Downloads url into the file at path, replacing it. */
	public static void downloadFile(String url, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if(connection.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/** Deletes the file, or the directory with all it holds. */
	public static boolean deleteRecursively(File file) {
		File[] children = file.listFiles();
		if(children != null) {
			for(File child : children) {
				deleteRecursively(child);
			}
		}
		return file.delete();
	}

	/** A mutable copy of the bitmap, or null for a null bitmap. */
	public static Bitmap toMutableBitmap(Bitmap bitmap) {
		if(bitmap == null) {
			return null;
		}
		return bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Encodes a value of the settings store: its UTF-8 bytes combined (exclusive or) with the
	 * key's in turn, then Base64. A null or empty key leaves the value as it is.
	 */
	public static String encrypt(String value, char[] key) {
		if(value == null || key == null || key.length == 0) {
			return value;
		}
		byte[] bytes = xor(value.getBytes(StandardCharsets.UTF_8), key);
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/** The value encrypt encoded. A null or empty key leaves the value as it is. */
	public static String decrypt(String value, char[] key) {
		if(value == null || key == null || key.length == 0) {
			return value;
		}
		byte[] bytes = xor(Base64.decode(value, Base64.NO_WRAP), key);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] bytes, char[] key) {
		byte[] keyBytes = new String(key).getBytes(StandardCharsets.UTF_8);
		for(int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (bytes[i] ^ keyBytes[i % keyBytes.length]);
		}
		return bytes;
	}
}
