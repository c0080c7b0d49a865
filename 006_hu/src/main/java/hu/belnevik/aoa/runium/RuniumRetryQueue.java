/*
 * Keeps at most one entry per key, ordered by due tick and then by insertion, with time counted by
 * the owner's advance calls.
 */
package hu.belnevik.aoa.runium;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/** Bounded queue of keys that become due after a doubling retry delay. */
final class RuniumRetryQueue<K> {
    private static final int FIRST_DELAY = 4;
    private static final int MAX_DELAY = 200;
    private static final int MAX_NOT_FULL_CHECKS = 8;

    record Entry<K>(K key, long due, long order, int delay, int missingChecks) {
    }

    private final int capacity;
    private final Map<K, Entry<K>> byKey = new HashMap<>();
    private final TreeSet<Entry<K>> byTime = new TreeSet<>(Comparator
            .comparingLong(Entry<K>::due)
            .thenComparingLong(Entry<K>::order));
    private long tick;
    private long order;

    RuniumRetryQueue(int capacity) {
        this.capacity = capacity;
    }

    void advance() {
        tick++;
    }

    void enqueue(K key) {
        schedule(key, tick, 0, 0);
    }

    void retry(Entry<K> previous, boolean sourceStillPending) {
        // Only consecutive retries whose source is not pending count as misses; the eighth
        // consecutive miss drops the key.
        int missing = sourceStillPending ? 0 : previous.missingChecks() + 1;
        if (missing >= MAX_NOT_FULL_CHECKS) return;
        // Delays run 4, 8, 16, 32, 64, 128 and then stay at 200 ticks.
        int delay = previous.delay() == 0 ? FIRST_DELAY : Math.min(MAX_DELAY, previous.delay() * 2);
        schedule(previous.key(), tick + delay, delay, missing);
    }

    void cancel(K key) {
        Entry<K> current = byKey.remove(key);
        if (current != null) byTime.remove(current);
    }

    Entry<K> poll() {
        // Returns null until the earliest entry's due tick has been reached.
        if (byTime.isEmpty() || byTime.first().due() > tick) return null;
        Entry<K> entry = byTime.pollFirst();
        byKey.remove(entry.key());
        return entry;
    }

    private void schedule(K key, long due, int delay, int missingChecks) {
        // A full queue or an already present key silently drops the request, so callers cannot
        // tell whether scheduling happened.
        if (byKey.size() >= capacity || byKey.containsKey(key)) return;
        Entry<K> entry = new Entry<>(key, due, order++, delay, missingChecks);
        byKey.put(key, entry);
        byTime.add(entry);
    }
}
