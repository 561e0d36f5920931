/*
 * Wraps a Sequence as an Iterable, and every iterator() call builds a new SequenceIterator over
 * that same source.
 */
package unnamed;

import java.util.Iterator;

public final class EventIterable implements Iterable, Marker {
    public final Sequence source;

    public EventIterable(Sequence source) {
        this.source = source;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new SequenceIterator(this.source);
    }
}
