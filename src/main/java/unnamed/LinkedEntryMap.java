/*
 * Keeps key/value entries in a doubly linked list with a count, walked from head to tail. Every
 * iterator handed out is recorded in a weak map, so removeEntry can tell live iterators about a
 * removed entry before it is unlinked. equals, hashCode and toString all go through iterator, so
 * each of these calls registers one more iterator.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedEntryMap implements Iterable {
    public LinkedEntry head;
    public LinkedEntry tail;
    /**
     * Iterators are weak keys, so ones no longer referenced drop out; only Boolean.FALSE is ever
     * stored as the value.
     */
    public final WeakHashMap iterators = new WeakHashMap();
    public int size = 0;

    /**
     * Linear scan from head calling each stored key's equals with the argument; returns null when
     * nothing matches or the list is empty.
     */
    public LinkedEntry findEntry(Object obj) {
        LinkedEntry linkedEntry = this.head;
        while (linkedEntry != null && !linkedEntry.key.equals(obj)) {
            linkedEntry = linkedEntry.next;
        }
        return linkedEntry;
    }

    /**
     * Returns the removed value, or null when the key is absent, so a stored null value cannot be
     * told apart from a miss.
     */
    public Object removeEntry(Object obj) {
        LinkedEntry linkedEntry = this.findEntry(obj);
        if (linkedEntry == null) {
            return null;
        }
        this.size--;
        // Notification happens before unlinking, while the entry's links still point at its
        // neighbours.
        if (!this.iterators.isEmpty()) {
            // Let the live iterators move past the removed entry
            Iterator iterator = this.iterators.keySet().iterator();
            while (iterator.hasNext()) {
                ((RemovalListener) iterator.next()).onEntryRemoved(linkedEntry);
            }
        }
        // A missing predecessor means the entry was the head, and a missing successor means it was
        // the tail; removing a lone entry leaves both head and tail null.
        LinkedEntry linkedEntry2 = linkedEntry.previous;
        LinkedEntry linkedEntry3 = linkedEntry.next;
        if (linkedEntry2 != null) {
            linkedEntry2.next = linkedEntry3;
        } else {
            this.head = linkedEntry3;
        }

        LinkedEntry linkedEntry4 = linkedEntry.next;
        if (linkedEntry4 != null) {
            linkedEntry4.previous = linkedEntry2;
        } else {
            this.tail = linkedEntry2;
        }
        linkedEntry.next = null;
        linkedEntry.previous = null;
        return linkedEntry.value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedEntryMap)) {
            return false;
        }
        LinkedEntryMap linkedEntryMap = (LinkedEntryMap) obj;
        if (this.size != linkedEntryMap.size) {
            return false;
        }
        // Walks both lists in step, so the same entries in a different order compare unequal.
        Iterator iterator = this.iterator();
        Iterator iterator2 = linkedEntryMap.iterator();
        while (true) {
            EntryIterator entryIterator = (EntryIterator) iterator;
            if (!entryIterator.hasNext()) break;
            EntryIterator entryIterator2 = (EntryIterator) iterator2;
            if (!entryIterator2.hasNext()) break;
            Map.Entry entry = (Map.Entry) entryIterator.next();
            Object next = entryIterator2.next();
            if (entry == null && next != null || entry != null && !entry.equals(next)) {
                return false;
            }
        }
        return !((EntryIterator) iterator).hasNext() && !((EntryIterator) iterator2).hasNext();
    }

    /**
     * Sums the entry hash codes, so entries hashing to 3 and 5 give 8, and an empty map gives 0.
     */
    @Override
    public final int hashCode() {
        Iterator iterator = this.iterator();
        int n = 0;
        while (true) {
            if (!((EntryIterator) iterator).hasNext()) {
                return n;
            }
            n += ((Map.Entry) ((EntryIterator) iterator).next()).hashCode();
        }
    }

    @Override
    public final Iterator iterator() {
        EntryIterator entryIterator = new EntryIterator(this.head, this.tail, 0);
        this.iterators.put(entryIterator, Boolean.FALSE);
        return entryIterator;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("[");
        Iterator iterator = this.iterator();
        while (true) {
            if (!((EntryIterator) iterator).hasNext()) {
                stringBuilder.append("]");
                return stringBuilder.toString();
            }
            stringBuilder.append((((Map.Entry) ((EntryIterator) iterator).next()).toString()));
            // The separator is added only when another entry follows, so there is no trailing
            // comma and an empty map prints "[]".
            if (((EntryIterator) iterator).hasNext()) {
                stringBuilder.append(", ");
            }
        }
    }
}
