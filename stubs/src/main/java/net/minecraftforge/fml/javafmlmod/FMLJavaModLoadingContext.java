// Stand-in for Forge's FMLJavaModLoadingContext: what a mod's constructor gets from the loader
// (its bus group, config registration, extension points). get() answers while the mod is built.
package net.minecraftforge.fml.javafmlmod;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public final class FMLJavaModLoadingContext {
    private static final ThreadLocal<FMLJavaModLoadingContext> CURRENT = new ThreadLocal<>();

    private final String modId;
    private final BusGroup group;
    private final Map<Class<?>, Supplier<?>> extensionPoints = new LinkedHashMap<>();

    public FMLJavaModLoadingContext(String modId, BusGroup group) {
        this.modId = modId;
        this.group = group;
    }

    public static FMLJavaModLoadingContext get() {
        FMLJavaModLoadingContext context = CURRENT.get();
        if (context == null) throw new IllegalStateException("No mod is being constructed on this thread");
        return context;
    }

    /** Set by the loader around a mod's construction; null clears it. */
    public static void setCurrent(FMLJavaModLoadingContext context) {
        if (context == null) CURRENT.remove();
        else CURRENT.set(context);
    }

    public String getModId() {
        return modId;
    }

    public BusGroup getModBusGroup() {
        return group;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ConfigTracker.track(new ModConfig(type, spec, modId, fileName), group);
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase() + ".toml");
    }

    public <T> void registerExtensionPoint(Class<? extends T> point, Supplier<? extends T> extension) {
        extensionPoints.put(point, extension);
    }

    public Map<Class<?>, Supplier<?>> extensionPoints() {
        return extensionPoints;
    }
}
