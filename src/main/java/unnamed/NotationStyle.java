/*
 * Base for a named music notation style. Subclasses supply layout metrics, and the final methods
 * turn the style name into drawable resource names and render those drawables as tinted bitmaps.
 * Each bitmap method builds a name such as "rest_" + name + "_quarter", resolves it through
 * AppHelper.getResourceId and passes it to renderDrawable. Equality and toString depend only on
 * name.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zalberio.musictheory.NoteValue;

public abstract class NotationStyle {
    public final String name;

    public NotationStyle(String name) {
        this.name = name;
    }

    public static Bitmap renderDrawable(Context context, int drawableId, int width, int height, int color) {
        // mutate gives this drawable its own state, so the color filter set next doesn't reach
        // other users of the same resource.
        Drawable drawable = DrawableCompat.wrap(ResourceManagerInternal.get().getDrawable(context, drawableId)).mutate();
        // SRC_ATOP keeps the drawable's alpha but paints its visible pixels in color.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap, so the drawable is stretched to width by height.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public abstract float getTsNumeratorDown();

    public abstract float getTsDenominatorDown();

    public abstract float getAscent();

    public abstract float getBaseline();

    public abstract float getBeamThickness();

    public abstract float getBottomPadding();

    public abstract float getDescent();

    public abstract float getStemOffsetX(int i);

    public abstract float getFlagOffset(NoteValue noteValue);

    public final Bitmap getFlagBitmap(Context context, int beams, int color, int width, int height) {
        // 8, 16 and 32 map to eighth, sixteenth and thirty_second. For example 16 gives "flag_" +
        // name + "_sixteenth". Any other count leaves the suffix empty.
        String beamName = beams != 8 ? beams != 16 ? beams != 32 ? "" : "thirty_second" : "sixteenth" : "eighth";
        return renderDrawable(context, AppHelper.getResourceId("flag_" + name + "_" + beamName, "drawable"), width, height, color);
    }

    public abstract float getWidth();

    public abstract float getLeftPadding();

    public abstract float getNoteheadHeight();

    public abstract float getNoteheadWidth();

    public final Bitmap getNoteHeadBitmap(Context context, int type, int color, int width, int height) {
        // 1 selects whole, 2 selects half, and any other value falls back to quarter.
        String typeName = type != 1 ? type != 2 ? "quarter" : "half" : "whole";
        return renderDrawable(context, AppHelper.getResourceId("note_head_" + name + "_" + typeName, "drawable"), width, height, color);
    }

    public abstract float getRightPadding();

    public final Bitmap getRestBitmap(Context context, int duration, int color, int width, int height) {
        // The powers of two from 1 to 32 map to whole through thirty_second; any other duration
        // leaves an empty suffix.
        String restName = duration != 1 ? duration != 2 ? duration != 4 ? duration != 8 ? duration != 16 ? duration != 32 ? "" : "thirty_second" : "sixteenth" : "eighth" : "quarter" : "half" : "whole";
        return renderDrawable(context, AppHelper.getResourceId("rest_" + name + "_" + restName, "drawable"), width, height, color);
    }

    public abstract float getMixedMeterOffset();

    public abstract float getDotSpacing(NoteValue noteValue);

    public abstract float getDoubleDotSpacing();

    public final Bitmap getSymbolBitmap(Context context, String name, int color, int width, int height) {
        // The symbol name comes first and the style name last, the reverse of the other lookups.
        return renderDrawable(context, AppHelper.getResourceId(name + "_" + this.name, "drawable"), width, height, color);
    }

    public final Bitmap getTimeSignatureBitmap(Context context, int numerator, int color, int width, int height) {
        return renderDrawable(context, AppHelper.getResourceId("time_signature_" + name + "_" + numerator, "drawable"), width, height, color);
    }

    public abstract float getTopPadding();

    public abstract float getTupletHeight();

    public abstract float getTupletWidth();

    public final Typeface getTupletsTypeface(Context context) {
        AssetManager assets = context.getAssets();
        String n = name;
        // Capitalises the first letter, so a name "abc" loads "fonts/AbcTuplets.ttf". An empty
        // name makes substring throw StringIndexOutOfBoundsException.
        return Typeface.createFromAsset(assets, "fonts/" + n.substring(0, 1).toUpperCase() + n.substring(1) + "Tuplets.ttf");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass means two different subclasses with the same name are never equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return name.equals(((NotationStyle) obj).name);
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
