/*
 * Client-side copy of the server's loot catalog. receive collects the numbered frames of one
 * generation in index order; when the last frame of a generation arrives, the config parts are
 * joined, validated and decoded, and the rows and config are published together with a new
 * revision, then changed runs. Frames out of order are refused and drop the partial generation, so
 * nothing partial is ever published; frames of the generation already published change nothing.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

final class SnapshotCache {
    static volatile NativeConfig.State configuration;
    static volatile long revision;
    static volatile List<LootSnapshot.Row> rows = List.of();
    static Runnable changed = () -> { };
    private static long published;
    private static List<LootSnapshot.Packet> pending;

    static synchronized void clear() {
        configuration = null;
        revision = 0L;
        rows = List.of();
        published = 0L;
        pending = null;
    }

    static void receive(LootSnapshot.Packet packet) {
        synchronized (SnapshotCache.class) {
            if (packet.generation() == published) return;
            if (packet.index() == 0) {
                pending = new ArrayList<>();
            } else if (pending == null || pending.get(0).generation() != packet.generation()
                    || pending.get(0).batches() != packet.batches() || pending.size() != packet.index()) {
                pending = null;
                throw new IllegalArgumentException("Catalog frame out of order");
            }
            pending.add(packet);
            if (pending.size() < packet.batches()) return;
            List<LootSnapshot.Packet> frames = pending;
            pending = null;
            var config = new StringBuilder();
            var all = new ArrayList<LootSnapshot.Row>();
            for (LootSnapshot.Packet frame : frames) {
                config.append(frame.config());
                all.addAll(frame.rows());
            }
            var json = JsonParser.parseString(config.toString()).getAsJsonObject();
            ConfigFiles.validate(json);
            configuration = NativeConfig.decode(json);
            rows = List.copyOf(all);
            published = packet.generation();
            revision++;
        }
        changed.run();
    }

    static BagDefinition rule(BagDefinition base) {
        NativeConfig.State state = configuration;
        return state == null ? base : state.bags().getOrDefault(base.id(), base);
    }

    private SnapshotCache() {
    }
}
