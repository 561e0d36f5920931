package unnamed;

import java.util.Iterator;

/**
 * A progression of integer values, iterable over them from `start` to `last` by `step` (sign-aware).
 */
public class IntProgression implements Iterable<Integer>, Marker {
    /**
     * The first element in the progression
     */
    public final int start;
    /**
     * The last element in the progression
     */
    public final int last;
    /**
     * The step of the progression, which can be positive or negative
     */
    public final int step;

    /**
     * Initializes a progression
     * @param start first value of the progression
     * @param end end of the progression
     * @param step step of the progression, must be positive or negative and non-zero
     */
    public IntProgression(int start, int end, int step) {
        if (step == 0) {
            Logger2.fail("Step must be non-zero.");
            throw null;
        }
        // Integer.MIN_VALUE is rejected because toString negates step, and negating MIN_VALUE
        // overflows back to itself.
        if (step == Integer.MIN_VALUE) {
            Logger2.fail("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
            throw null;
        }
        this.start = start;
        // last is the final value actually reached, not end; for example start 1, end 10, step 4
        // gives 1, 5, 9, so last is 9.
        this.last = ProgressionUtil.getProgressionLast(start, end, step);
        this.step = step;
    }

    /**
     * Checks if another object is equal to `this` or no (see {@link Object#equals(Object)})
     */
    @Override public boolean equals(Object other) {
        if (other instanceof IntProgression) {
            // Two empty progressions are equal whatever their start, last and step.
            if (!isEmpty() || !((IntProgression) other).isEmpty()) {
                IntProgression intProgression = (IntProgression) other;
                if (start != intProgression.start || last != intProgression.last || step != intProgression.step) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets a hashcode for the current object (see {@link Object#hashCode()})
     */
    @Override public int hashCode() {
        // Every empty progression hashes to -1, so the hash agrees with equals.
        return isEmpty() ? -1 : (31 * (31 * start + last) + step);
    }

    /**
     * Checks if the progression is empty (contains no elements)
     * @return if the progression has no elements
     */
    public boolean isEmpty() { return step > 0 ? start > last : start < last; }

    /**
     * Returns an iterator for all the elements in this progression
     */
    @Override public final Iterator<Integer> iterator() {
        return new IntProgressionIterator(start, last, step);
    }

    /**
     * Gets a string representation for the progression
     */
    @Override public String toString() {
        return step > 0 ? start + ".." + last + " step " + step : start + " downTo " + last + " step " + (-step);
    }
}
