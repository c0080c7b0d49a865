/*
 * Collects diagnostic entries for plague branches that could not complete, keyed by the reason and
 * target joined with '|'. Each record call builds a fresh immutable entry with the incremented
 * count and the latest source's details. snapshot returns an immutable copy of all entries in
 * first-seen order.
 */
package hu.belnevik.abyssal.forge;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

/**
 * Aggregated records of unresolved Dread Plague branches, keyed by reason and target.
 * Each new key is logged once; later hits only update its count.
 */
public final class NativeDreadPlaguePending {
    private static final int MAX_KEYS = 128;
    private static final Map<String, Map<String, Object>> ENTRIES = new LinkedHashMap<>();

    public static synchronized void record(String reason, String target, LivingEntity source) {
        String key = reason + '|' + target;
        Map<String, Object> old = ENTRIES.get(key);
        // The count is read back as a Number, so a key seen twice holds a count of 2.
        long count = old == null ? 1 : ((Number) old.get("count")).longValue() + 1;
        LinkedHashMap<String, Object> entry = new LinkedHashMap<>();
        entry.put("reason", reason);
        entry.put("target", target);
        entry.put("count", count);
        if (source != null) {
            entry.put("entity", source.getUUID().toString());
            entry.put("dimension", source.level().dimension().identifier().toString());
            entry.put("position", source.blockPosition().toShortString());
            entry.put("game_time", source.level().getGameTime());
        }
        // Once 128 keys are stored, new keys are logged but not kept. Such a key is logged again
        // on every later call, because no entry for it ever exists.
        if (old != null || ENTRIES.size() < MAX_KEYS) ENTRIES.put(key, Map.copyOf(entry));
        if (old == null) System.getLogger("AbyssalCraft Dread Plague")
                .log(System.Logger.Level.WARNING, "Dread Plague pending original branch: " + entry);
    }

    public static synchronized List<Map<String, Object>> snapshot() {
        return List.copyOf(ENTRIES.values());
    }

    private NativeDreadPlaguePending() {
    }
}
