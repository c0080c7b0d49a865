// Stand-in for Forge's ModConfigEvent: posted on a mod's bus group when its config loads or reloads.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Forge also has an Unloading event; only Loading and Reloading exist here.
 */
public abstract class ModConfigEvent extends MutableEvent {
    private final ModConfig config;

    protected ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() {
        return config;
    }

    public static final class Loading extends ModConfigEvent {
        public Loading(ModConfig config) { super(config); }

        public static EventBus<Loading> getBus(BusGroup group) { return EventBus.create(group, Loading.class); }
    }

    public static final class Reloading extends ModConfigEvent {
        public Reloading(ModConfig config) { super(config); }

        public static EventBus<Reloading> getBus(BusGroup group) { return EventBus.create(group, Reloading.class); }
    }
}
