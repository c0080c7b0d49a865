// Stand-in for Forge's ConfigTracker: every registered config, loaded per type from CONFIGDIR
// (defaults are written for missing or invalid entries), with ModConfigEvent.Loading posted on
// the owning mod's bus group.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public final class ConfigTracker {
    private static final Map<String, ModConfig> FILES = new LinkedHashMap<>();
    private static final Map<ModConfig, BusGroup> GROUPS = new LinkedHashMap<>();

    private ConfigTracker() {}

    public static synchronized void track(ModConfig config, BusGroup group) {
        FILES.put(config.getFileName(), config);
        GROUPS.put(config, group);
    }

    public static synchronized Map<String, ModConfig> fileMap() {
        return Collections.unmodifiableMap(FILES);
    }

    /** Loads every config of this type and posts ModConfigEvent.Loading for each. */
    public static void loadConfigs(ModConfig.Type type) {
        // Configs are read once from CONFIGDIR and no file watcher is set up, so edits on disk
        // never post ModConfigEvent.Reloading; Forge watches the files and reads SERVER configs
        // from the world's serverconfig folder.
        for (ModConfig config : Map.copyOf(FILES).values()) {
            if (config.getType() != type) continue;
            load(config);
            BusGroup group = GROUPS.get(config);
            if (group != null) ModConfigEvent.Loading.getBus(group).post(new ModConfigEvent.Loading(config));
        }
    }

    static void load(ModConfig config) {
        Path file = config.getFullPath();
        CommentedConfig data;
        try {
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    data = TomlFormat.instance().createParser().parse(reader);
                }
            } else {
                data = TomlFormat.newConfig();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config.data = data;
        Runnable save = () -> TomlFormat.instance().createWriter().write(config.data, file, WritingMode.REPLACE);
        if (config.getSpec().acceptConfig(data, save) || !Files.exists(file)) save.run();
    }
}
