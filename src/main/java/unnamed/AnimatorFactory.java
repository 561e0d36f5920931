/*
 * Builds an ObjectAnimator that drives a property along a Path; with a null converter, the
 * property must take PointF values.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.util.Property;

public abstract class AnimatorFactory {
    public static <T, V> ObjectAnimator createPathAnimator(T target, Property<T, V> propertyX, Path path) {
        return ObjectAnimator.ofObject(target, propertyX, null, path);
    }
}
