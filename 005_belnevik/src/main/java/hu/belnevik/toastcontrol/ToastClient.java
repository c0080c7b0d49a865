/*
 * Connects the toast control to Forge on the client. It builds the config spec from the initial
 * settings, holds the settings and the resolved class blacklist in volatile statics, and swaps in
 * BetterToastManager. Config events rebuild the settings and reconfigure the manager on the client
 * thread. Tick events reinstall the manager if needed and advance toast counters, and a key
 * binding clears all toasts.
 */
package hu.belnevik.toastcontrol;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.AdvancementToast;
import net.minecraft.client.gui.components.toasts.RecipeToast;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.components.toasts.TutorialToast;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ToastClient {
    public static final Logger LOG = LogManager.getLogger("toastcontrol");
    /**
     * Starts from the legacy toastcontrol.cfg when it is readable. spec() reads this field and
     * fills VALUES, so both must stay declared before SPEC.
     */
    public static volatile ToastSettings settings = legacyDefaults();
    private static volatile Set<Class<?>> blacklist = Set.of();

    /**
     * Holds each config key's spec entry in insertion order, which is the order load reads them
     * back.
     */
    private static final Map<String, ForgeConfigSpec.ConfigValue<?>> VALUES = new LinkedHashMap<>();
    public static final ForgeConfigSpec SPEC = spec();

    private static final KeyMapping CLEAR = new KeyMapping("key.toastcontrol.clear", 13,
        KeyMapping.Category.register(Identifier.parse("toastcontrol:category")));

    private ToastClient() {}

    private static ToastSettings legacyDefaults() {
        try {
            return ToastSettings.readLegacy(FMLPaths.CONFIGDIR.get().resolve("toastcontrol.cfg"));
        } catch (Exception exception) {
            LOG.error("Cannot read original toastcontrol.cfg; preserving the exact pack defaults", exception);
            return ToastSettings.packDefaults();
        }
    }

    private static ForgeConfigSpec spec() {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("toast types");

        // Each value's type picks the entry kind. Booleans stay booleans, and integers are
        // unbounded except Max Toasts Shown, which is limited to 1..7. Anything else becomes a
        // list of strings that defaults to the current blacklist.
        for (Map.Entry<String, Object> e : settings.values().entrySet()) {
            String name = e.getKey();
            Object value = e.getValue();

            ForgeConfigSpec.ConfigValue<?> config;
            if (value instanceof Boolean b) config = builder.define(name, b);
            else if (value instanceof Integer i) config = builder.defineInRange(name, i,
                name.equals("Max Toasts Shown") ? 1 : Integer.MIN_VALUE,
                name.equals("Max Toasts Shown") ? 7 : Integer.MAX_VALUE);
            else config = builder.defineList(name, settings.blacklist(), v -> v instanceof String);

            VALUES.put(name, config);
        }

        builder.pop();
        return builder.build();
    }

    public static void register(FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.CLIENT, SPEC, "toastcontrol-client.toml");

        ModConfigEvent.Loading.getBus(context.getModBusGroup()).addListener(event -> load());
        ModConfigEvent.Reloading.getBus(context.getModBusGroup()).addListener(event -> load());
        // enqueueWork defers the manager swap to the main client thread after setup.
        FMLClientSetupEvent.getBus(context.getModBusGroup()).addListener(event -> event.enqueueWork(ToastClient::install));
        RegisterKeyMappingsEvent.BUS.addListener(event -> event.register(CLEAR));
        InputEvent.Key.BUS.addListener(event -> {
            if (CLEAR.isDown() && CLEAR.consumeClick()) Minecraft.getInstance().gui.toastManager().clear();
        });

        // Both tick halves call phase, so forcedCounter rises by two per client tick.
        TickEvent.ClientTickEvent.Pre.BUS.addListener(event -> phase());
        TickEvent.ClientTickEvent.Post.BUS.addListener(event -> phase());
        // Resolves the blacklist from the initial settings before any config load event arrives.
        resolveBlacklist();
    }

    private static void install() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.gui == null) return;
        ToastManager current = minecraft.gui.toastManager();
        // The instanceof check makes the swap happen once. If another manager later takes its
        // place, the next tick's phase call wraps it again.
        if (current != null && !(current instanceof BetterToastManager))
            minecraft.gui.toastManager = new BetterToastManager(minecraft, current);
    }

    private static void phase() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.gui == null) return;
        install();
        if (minecraft.gui.toastManager() instanceof BetterToastManager manager) manager.clientPhase();
    }

    public static void load() {
        Map<String, Object> values = new LinkedHashMap<>();
        VALUES.forEach((name, value) -> values.put(name, value.get()));
        // Settings are swapped as one volatile reference, and then the blacklist is re-resolved
        // from them.
        settings = ToastSettings.fromValues(values);
        resolveBlacklist();

        Minecraft minecraft = Minecraft.getInstance();
        // Reconfiguring is posted through minecraft.execute, so the slot set is replaced on the
        // client thread.
        if (minecraft != null) minecraft.execute(() -> {
            if (minecraft.gui.toastManager() instanceof BetterToastManager manager) manager.reconfigure();
        });
        LOG.info("Toast control config reloaded.");
    }

    private static void resolveBlacklist() {
        Set<Class<?>> classes = new HashSet<>();
        for (String name : settings.blacklist()) {
            try {
                // initialize=false loads the class without running its static initialisers. A name
                // that cannot be found is logged and left out.
                classes.add(Class.forName(name, false, ToastClient.class.getClassLoader()));
            } catch (ClassNotFoundException exception) {
                LOG.error("Invalid class string provided to toast control: {}", name);
            }
        }
        // Published as an immutable copy through the volatile field.
        blacklist = Set.copyOf(classes);
    }

    /**
     * log=true also prints the toast's class when printClasses is on. The queue filter passes true
     * and the per-frame now-playing check passes false.
     */
    public static boolean blocked(Toast toast, boolean log) {
        ToastPolicy.Family family = ToastPolicy.family(toast.getClass(), AdvancementToast.class, RecipeToast.class,
            SystemToast.class, TutorialToast.class);

        return log ? ToastPolicy.loggedBlocked(settings, family, toast.getClass(), blacklist, LOG::info)
            : ToastPolicy.blocked(settings, family, toast.getClass(), blacklist);
    }
}
