/*
 * Connects the client side to Forge by seeding a config spec from legacy or default values and
 * mirroring it into the volatile settings record. The settings then gate the HUD overlays, tooltip
 * food icons and a debug line. Synced values from the server arrive through receive and are
 * written into the local player's food data. Tooltip drawing spans two calls: the Pre event is
 * stored per graphics object, and afterTooltip takes it back to reuse its font and mouse position.
 */
package hu.belnevik.appleskin;

import com.mojang.blaze3d.platform.InputConstants;

import hu.belnevik.appleskin.mixin.FoodDataAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector2ic;

public final class AppleSkinClient {
    private static final Logger LOG = LogManager.getLogger("appleskin");
    /**
     * This is initialized before SPEC in declaration order, so spec() can use the legacy values as
     * config defaults. load() replaces it once the config is read.
     */
    public static volatile AppleSettings settings = legacyDefaults();
    /**
     * Filled by spec() in the same order as CONFIG_KEYS and AppleSettings.KEYS. toggle and load
     * rely on that index alignment.
     */
    private static final List<ForgeConfigSpec.BooleanValue> VALUES = new ArrayList<>();
    public static final List<String> CONFIG_KEYS = List.of(
            "showFoodValuesInTooltip",
            "alwaysShowFoodValuesInTooltip",
            "showSaturationHudOverlay",
            "showFoodValuesHudOverlay",
            "showFoodExhaustionHudUnderlay",
            "showFoodStatsInDebugOverlay");
    public static final ForgeConfigSpec SPEC = spec();
    public static final OverlayModel.Pulse PULSE = new OverlayModel.Pulse();
    /**
     * Weak keys let an entry disappear with its graphics object if afterTooltip never consumes it.
     */
    private static final Map<GuiGraphicsExtractor, RenderTooltipEvent.Pre> TOOLTIP_EVENTS = new WeakHashMap<>();

    public static volatile long saturationMessages;
    public static volatile long exhaustionMessages;

    private static AppleSettings legacyDefaults() {
        try {
            return AppleSettings.readLegacy(FMLPaths.CONFIGDIR.get().resolve("appleskin.cfg"));
        } catch (Exception exception) {
            LOG.error("Cannot read legacy appleskin.cfg; keeping exact pack defaults", exception);
            return AppleSettings.packDefaults();
        }
    }

    private static ForgeConfigSpec spec() {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("client");
        for (int i = 0; i < 6; i++) {
            String key = CONFIG_KEYS.get(i);
            boolean value = settings.values().get(i);
            VALUES.add(builder.define(key, value));
        }
        builder.pop();
        return builder.build();
    }

    public static void register(FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.CLIENT, SPEC, "appleskin-client.toml");
        // Both the initial load and later file reloads rebuild settings from the spec values.
        ModConfigEvent.Loading.getBus(context.getModBusGroup()).addListener(event -> load());
        ModConfigEvent.Reloading.getBus(context.getModBusGroup()).addListener(event -> load());
        context.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(AppleConfigScreen::new));

        TickEvent.ClientTickEvent.Post.BUS.addListener(event -> PULSE.tick());
        // Remembers each tooltip's Pre event so afterTooltip can reuse its font and coordinates.
        RenderTooltipEvent.Pre.BUS.addListener(event -> TOOLTIP_EVENTS.put(event.getGraphics(), event));
        AppleSync.clientReceiver(AppleSkinClient::receive);
    }

    public static void load() {
        settings = AppleSettings.from(VALUES.stream().map(ForgeConfigSpec.ConfigValue::get).toList());
    }

    public static void toggle(int index) {
        ForgeConfigSpec.BooleanValue value = VALUES.get(index);
        // Flips the stored value and writes the file. It then reloads, so settings matches at once
        // without waiting for a reload event.
        value.set(!value.get());
        SPEC.save();
        load();
    }

    /** Applies a synced value: type 2 is saturation, type 1 is exhaustion. */
    public static void receive(int type, float value) {
        Minecraft minecraft = Minecraft.getInstance();
        // Packets that arrive while no local player exists are dropped.
        if (minecraft.player == null) {
            return;
        }
        if (type == SyncState.SATURATION) {
            minecraft.player.getFoodData().setSaturation(value);
            saturationMessages++;
        } else if (type == SyncState.EXHAUSTION) {
            ((FoodDataAccess) minecraft.player.getFoodData()).appleskin$setExhaustion(value);
            exhaustionMessages++;
        }
    }

    public static void underlay(GuiGraphicsExtractor graphics, Player player, int top, int left) {
        if (settings.exhaustion()) {
            OverlayModel.exhaustion(new NativeCanvas(graphics), AppleSync.exhaustion(player.getFoodData()),
                    FoodQueries.maximumExhaustion(player), left, top);
        }
    }

    public static void overlay(GuiGraphicsExtractor graphics, Player player, int top, int left) {
        // Skips all work when neither the saturation overlay nor the held-food overlay is enabled.
        if (!settings.heldFood() && !settings.saturation()) {
            return;
        }

        FoodData data = player.getFoodData();
        NativeCanvas canvas = new NativeCanvas(graphics);

        if (settings.saturation()) {
            // Draws current saturation from zero at full opacity, independent of any held food.
            OverlayModel.saturation(canvas, 0.0F, data.getSaturationLevel(), left, top, 1.0F);
        }

        // Uses the main-hand item when it yields food values, otherwise the offhand item.
        ItemStack held = FoodQueries.held(player);
        FoodQueries.Values values = FoodQueries.query(held, player);
        if (settings.heldFood() && values != null) {
            OverlayModel.hunger(canvas, values.modified().hunger(), data.getFoodLevel(), left, top,
                    PULSE.alpha(), player.hasEffect(MobEffects.HUNGER));
            if (settings.saturation()) {
                // The predicted saturation is drawn on top of the current level and fades with the
                // same pulse alpha as the hunger preview.
                OverlayModel.saturation(canvas,
                        OverlayModel.predictedSaturation(data.getFoodLevel(), data.getSaturationLevel(), values.modified()),
                        data.getSaturationLevel(), left, top, PULSE.alpha());
            }
        } else {
            // The pulse resets on every frame in which no held-food preview is drawn.
            PULSE.reset();
        }
    }

    public static void afterTooltip(GuiGraphicsExtractor graphics, Font font, List<ClientTooltipComponent> elements,
            ClientTooltipPositioner positioner, boolean hasTitle, ItemStack stack) {
        // Removing the entry consumes it, so each Pre event feeds at most one afterTooltip call. A
        // null result means no Pre event was stored for this graphics object.
        RenderTooltipEvent.Pre event = TOOLTIP_EVENTS.remove(graphics);
        if (event == null || stack.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui.screen() == null || minecraft.player == null) {
            return;
        }
        // 225 and 229 are the left and right Shift keys
        if (!settings.showTooltip(InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229))) {
            return;
        }
        FoodQueries.Values values = FoodQueries.query(stack, minecraft.player);
        if (values == null) {
            return;
        }

        int width = 0;
        // Height starts at -2, except for a titled tooltip with more than one line. For example,
        // three lines of heights 12, 10 and 10 give 32 with a title and 30 without.
        int height = hasTitle && elements.size() != 1 ? 0 : -2;
        for (ClientTooltipComponent element : elements) {
            // Width is measured with the event's font, while height uses the passed font.
            width = Math.max(width, element.getWidth(event.getFont()));
            height += element.getHeight(font);
        }
        // Asks the positioner for the tooltip's corner using the event's mouse position and the
        // measured size.
        Vector2ic position = positioner.positionTooltip(graphics.guiWidth(), graphics.guiHeight(),
                event.getX(), event.getY(), width, height);
        OverlayModel.tooltip(new NativeCanvas(graphics), values.base(), values.modified(),
                position.x(), position.y(), width, height, graphics.guiHeight());
    }

    public static String debugLine() {
        Minecraft minecraft = Minecraft.getInstance();
        // Returns null, meaning no extra line, when the debug setting is off, there is no player,
        // or the debug overlay is hidden.
        if (!settings.debug() || minecraft.player == null || !minecraft.debugEntries.isOverlayVisible()) {
            return null;
        }
        FoodData food = minecraft.player.getFoodData();
        return OverlayModel.debug(food.getFoodLevel(), food.getSaturationLevel(),
                AppleSync.exhaustion(food), FoodQueries.maximumExhaustion(minecraft.player));
    }

    /**
     * Maps OverlayModel drawing calls onto the game's GUI graphics, choosing between the modern
     * icon sheet and the legacy food strip.
     */
    public static final class NativeCanvas implements OverlayModel.Canvas {
        private static final Identifier ICONS = Identifier.parse("appleskin:textures/icons.png");
        private static final Identifier FOOD = Identifier.parse("appleskin:textures/legacy_food.png");
        /** Original icon u coordinates, mapped to 9-pixel columns of the legacy food texture. */
        private static final int[] OLD_U = {16, 34, 52, 61, 88, 97, 106, 115, 124, 133};
        private final GuiGraphicsExtractor g;

        public NativeCanvas(GuiGraphicsExtractor g) {
            this.g = g;
        }

        @Override
        public void blit(boolean modern, int x, int y, int u, int v, int width, int height, float alpha) {
            // Alpha is clamped to 0..1 and placed in the top byte of a white tint. For example,
            // alpha 0.5 gives 127 and a tint of 0x7FFFFFFF.
            int tint = (((int) (Math.clamp(alpha, 0.0F, 1.0F) * 255.0F)) << 24) | 0x00ffffff;
            if (modern) {
                g.blit(RenderPipelines.GUI_TEXTURED, ICONS, x, y, u, v, width, height, 256, 256, tint);
            } else {
                int column = -1;
                // Finds the column whose original u equals the requested u. For example, u 52
                // gives column 2, which is drawn from x 18 of the 90 by 9 strip.
                for (int i = 0; i < OLD_U.length; i++) {
                    if (OLD_U[i] == u) {
                        column = i;
                    }
                }
                // Only 9 by 9 glyphs at v 27 with a listed u can be remapped; anything else
                // throws.
                if (column < 0 || v != 27 || width != 9 || height != 9) {
                    throw new IllegalArgumentException("Unmapped original food glyph " + u + "," + v);
                }
                g.blit(RenderPipelines.GUI_TEXTURED, FOOD, x, y, column * 9, 0.0F, width, height, 90, 9, tint);
            }
        }

        @Override
        public void fill(int x1, int y1, int x2, int y2, int color) {
            g.fill(x1, y1, x2, y2, color);
        }

        @Override
        public int textWidth(String text) {
            return text == null ? 0 : Minecraft.getInstance().font.width(text);
        }

        @Override
        public void text(String text, int x, int y, float scale, int color) {
            // The scale is pushed and popped around the draw so it does not carry into later
            // drawing. As a result, x and y are in scaled units.
            g.pose().pushMatrix();
            g.pose().scale(scale, scale);
            g.text(Minecraft.getInstance().font, text, x, y, color, true);
            g.pose().popMatrix();
        }
    }

    private AppleSkinClient() {
    }
}
