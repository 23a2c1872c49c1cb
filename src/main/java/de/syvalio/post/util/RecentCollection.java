package de.syvalio.post.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The most recently used entries, newest first. Adding an entry again moves it to the front; the
 * oldest entries beyond the limit are dropped.
 */
public class RecentCollection<E> implements Iterable<E> {
    private static final int MAX_SIZE = 10;

    private final LinkedList<E> entries = new LinkedList<>();

    public synchronized void add(E entry) {
        entries.remove(entry);
        entries.addFirst(entry);
        while (entries.size() > MAX_SIZE) {
            entries.removeLast();
        }
    }

    /**
     * Iterates over a copy, so adding while iterating is safe.
     */
    @Override
    public synchronized Iterator<E> iterator() {
        return new LinkedList<>(entries).iterator();
    }
}
