/*
 * Client side of the progression system. It receives skill and resource stats from AoaWire, keeps
 * the latest snapshot in static fields, and draws it both as an overlay HUD layer and as a full
 * progression screen with one card per skill. install must run once to hook up the stats receiver,
 * the ore view and a client tick listener. That listener ages the gain popup, the expedition
 * request timer and the ore markers, and turns key presses into opening the screen or toggling the
 * HUD. Expedition changes use a request and confirm handshake: requestExpedition records the
 * current mode and starts a timer, and acceptStats confirms the change when a snapshot arrives
 * with a different mode.
 */
package hu.belnevik.aoa;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aoa3", value = Dist.CLIENT)
public final class AoaProgressionClient {
    /**
     * Latest snapshot for the local player only, since acceptStats drops stats for any other UUID.
     * It is null until the first snapshot and is reset to null whenever there is no player, and
     * every renderer here checks for that before reading it.
     */
    public static AoaWire.Stats current;
    public static AoaWire.Gain lastGain;
    /**
     * Ticks left for the gain line. Each gain sets it to 80 and the tick listener decrements it,
     * so a gain shows for about four seconds and a newer gain restarts the count.
     */
    private static int gainTicks;
    /**
     * Toggled by the keys and the screen buttons. The HUD also needs the server to enable each
     * part, so a true flag alone draws nothing.
     */
    public static boolean skillsVisible = false;
    public static boolean resourcesVisible = false;
    /**
     * Pairs a client-only display entity with the markerClock value at which it expires.
     */
    private record Marker(Entity e, int until) {}
    /**
     * Client tick count kept by the tick listener, so marker lifetimes survive a new player entity.
     */
    private static int markerClock;
    /**
     * Filled only by markOres and emptied by the tick listener, which discards each entity as it
     * drops it from the list.
     */
    private static final List<Marker> MARKERS = new ArrayList<>();
    private static final KeyMapping.Category CATEGORY =
        KeyMapping.Category.register(AoaLegacy.id("progression"));
    public static final KeyMapping OPEN = new KeyMapping("key.aoa3.progression", InputConstants.KEY_L, CATEGORY);
    public static final KeyMapping RESOURCES = new KeyMapping("key.aoa3.resources", 18, CATEGORY);
    /**
     * SKILLS starts unbound, so the skill HUD is toggled through the screen button until the
     * player assigns a key.
     */
    public static final KeyMapping SKILLS = new KeyMapping("key.aoa3.skills", InputConstants.UNKNOWN.getValue(), CATEGORY);

    /**
     * Must be called once at client setup, because it adds the tick listener by hand. Calling it
     * again would add a second listener and run every countdown twice per tick.
     */
    public static void install() {
        AoaLootItems.ORE_VIEW = AoaProgressionClient::markOres;
        AoaWire.clientStatsReceiver(
            AoaProgressionClient::acceptStats,
            gain -> { lastGain = gain; gainTicks = 80; }
        );
        TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
            Minecraft minecraft = Minecraft.getInstance();
            // With no player, every piece of session state is reset, so a later world starts
            // without stale stats, markers or a pending expedition request.
            if (minecraft.player == null) {
                current = null;
                lastGain = null;
                MARKERS.clear();
                expeditionPendingTicks = 0;
                expeditionTimedOut = false;
                return;
            }
            // Markers expire on markerClock, the same clock markOres used to set until.
            // An entity that is already removed is dropped too, and discard runs in either case
            // before the marker leaves the list.
            markerClock++;
            MARKERS.removeIf(marker -> {
                if (markerClock >= marker.until() || marker.e().isRemoved()) { marker.e().discard(); return true; }
                return false;
            });
            if (gainTicks > 0) gainTicks--;
            // The pre-decrement sets timedOut on exactly the tick the counter reaches zero: a
            // request that starts at 60 times out after 60 ticks unless acceptStats clears it
            // first.
            if (expeditionPendingTicks > 0 && --expeditionPendingTicks == 0) expeditionTimedOut = true;
            // Returning before consumeClick means no key acts while any screen is open, including
            // ProgressionScreen itself.
            if (minecraft.gui.screen() != null) return;
            if (OPEN.consumeClick()) minecraft.gui.setScreen(new ProgressionScreen());
            if (RESOURCES.consumeClick()) resourcesVisible = !resourcesVisible;
            if (SKILLS.consumeClick()) skillsVisible = !skillsVisible;
        });
    }

    /**
     * Forge calls these through the EventBusSubscriber annotation, unlike the tick listener, which
     * install adds by hand.
     */
    @SubscribeEvent public static void keys(RegisterKeyMappingsEvent event) { event.register(OPEN); event.register(RESOURCES); event.register(SKILLS); }
    @SubscribeEvent public static void layers(AddGuiOverlayLayersEvent event) {
        // The HUD is drawn as its own layer, placed relative to Forge's named layers. hud returns
        // early in every case where it has nothing to show.
        event.getLayeredDraw().addAbove(ForgeLayeredDraw.POST_SLEEP_STACK,
            AoaLegacy.id("progression"), ForgeLayeredDraw.HOTBAR_MESSAGE,
            (gui, delta) -> hud(gui));
    }

    /**
     * Full-screen view of all 15 skills, plus toggles for both HUD parts and the expedition mode.
     * It does not pause the game, so the tick listener keeps running the expedition timer while
     * the screen is open.
     */
    public static final class ProgressionScreen extends Screen {
        private final Button[] cards = new Button[15];
        private Button skillsButton;
        private Button resourcesButton;
        private Button expeditionButton;
        private final Screen parent;
        /**
         * A null parent makes onClose close the screen entirely.
         */
        public ProgressionScreen() { this(null); }
        public ProgressionScreen(Screen parent) {
            super(Component.translatable("aoa3.progression.title"));
            this.parent = parent;
        }
        @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
        @Override public boolean isPauseScreen() { return false; }

        /**
         * Width of each of the three columns, capped at 202. At width 640, (640 - 24) / 3 = 205,
         * so the cards are 202 wide.
         */
        private int cardWidth() { return Math.min(202, (width - 24) / 3); }
        /**
         * Height of each of the five rows, clamped to 29..53. At height 360, (360 - 111) / 5 = 49;
         * at height 200 the result 17 is raised to 29.
         */
        private int rowHeight() { return Math.max(29, Math.min(53, (height - 111) / 5)); }

        /**
         * The index is a Skill ordinal, so card order follows the enum order.
         */
        public void openSkill(int index) {
            Minecraft.getInstance().gui.setScreen(new SkillGuideScreen(this,
                NativeSkillState.Skill.values()[index]));
        }

        @Override protected void init() {
            int cardWidth = cardWidth();
            int left = (width - cardWidth * 3) / 2;
            int rowHeight = rowHeight();
            for (int index = 0; index < 15; index++) {
                final int skillIndex = index;
                // addWidget, not addRenderableWidget: the cards take clicks and focus, but super
                // never draws them. extractRenderState paints each card itself at the same bounds;
                // for example, index 4 sits in column 1, row 1.
                cards[index] = addWidget(Button.builder(
                    SkillGuideScreen.name(NativeSkillState.Skill.values()[index]).copy()
                        .append(" - ").append(Component.translatable("aoa3.guide.details")),
                    button -> openSkill(skillIndex))
                    .bounds(left + index % 3 * cardWidth, 37 + index / 3 * rowHeight,
                        cardWidth - 5, rowHeight - 4)
                    .build());
            }
            // The three bottom buttons share one width capped at 142 and are centred as a group.
            // Each is 4 px narrower than its slot to leave a gap between them.
            int buttonWidth = Math.min(142, (width - 24) / 3);
            int buttonLeft = (width - buttonWidth * 3) / 2;
            // Each toggle rewrites its own label at once. extractRenderState also refreshes both
            // labels every frame, so changes to the server's enabled flags show up.
            skillsButton = addRenderableWidget(Button.builder(hudLabel(true), button -> {
                skillsVisible = !skillsVisible;
                button.setMessage(hudLabel(true));
            }).bounds(buttonLeft, height - 28, buttonWidth - 4, 20).build());
            resourcesButton = addRenderableWidget(Button.builder(hudLabel(false), button -> {
                resourcesVisible = !resourcesVisible;
                button.setMessage(hudLabel(false));
            }).bounds(buttonLeft + buttonWidth, height - 28, buttonWidth - 4, 20).build());
            expeditionButton = addRenderableWidget(Button.builder(
                Component.translatable("aoa3.progression.expedition"),
                button -> requestExpedition())
                .bounds(buttonLeft + buttonWidth * 2, height - 28, buttonWidth - 4, 20)
                .build());
            addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                button -> onClose()).bounds(width - 59, 7, 52, 20).build());
        }

        @Override public void extractRenderState(
            GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta
        ) {
            graphics.fill(0, 0, width, height, 0xF510151D);
            graphics.centeredText(font, title, width / 2, 8, 0xFFEEE3BE);
            graphics.centeredText(font, Component.translatable("aoa3.guide.open_hint"),
                width / 2, 23, 0xFFA9B9C7);
            // Without stats, only the waiting text and the widgets are drawn, because every card
            // reads current.
            if (current == null) {
                graphics.centeredText(font, Component.translatable("aoa3.progression.waiting"),
                    width / 2, 45, 0xFFCCCCCC); super.extractRenderState(graphics, mouseX, mouseY, delta); return;
            }
            skillsButton.setMessage(hudLabel(true)); resourcesButton.setMessage(hudLabel(false));
            // The button stays inactive while a request is pending, matching the guard in
            // requestExpedition.
            expeditionButton.active = current.skillsEnabled() && expeditionPendingTicks == 0;
            // The status strip is at most 606 px wide and centred, but keeps an 8 px margin on
            // narrow windows. It sits at height - 57, between the card grid and the bottom
            // buttons.
            int left = Math.max(8, (width - 606) / 2), right = width - left, statusTop = height - 57;
            graphics.fill(left, statusTop, right, statusTop + 24, 0xFF26333E);
            graphics.fill(left, statusTop, left + 3, statusTop + 24,
                current.skillsEnabled() ? 0xFF88BA8E : 0xFF9BAFBF);
            Component status = expeditionStatus();
            graphics.text(font, font.plainSubstrByWidth(status.getString(), right - left - 18),
                left + 9, statusTop + 8, expeditionTimedOut ? 0xFFFFC884 : 0xFFDCE8DF, false);
            // Hover test on the strip. The tooltip adds a hint keyed by the current mode number, 0
            // to 3.
            if (mouseX >= left && mouseX < right && mouseY >= statusTop && mouseY < statusTop + 24) {
                graphics.setTooltipForNextFrame(status.copy().append(" ").append(Component.translatable(
                    "aoa3.progression.expedition.hint." + expeditionOption(current))), mouseX, mouseY);
            }
            int cardWidth = cardWidth();
            int left2 = (width - cardWidth * 3) / 2;
            int rowHeight = rowHeight();
            for (int index = 0; index < 15; index++) {
                // Same grid formula as init, so the painted rectangles line up with the undrawn
                // card buttons.
                int x = left2 + index % 3 * cardWidth, top = 37 + index / 3 * rowHeight;
                // A card is highlighted when hovered or when it has keyboard focus.
                boolean active = cards[index].isMouseOver(mouseX, mouseY) || cards[index].isFocused();
                graphics.fill(x, top, x + cardWidth - 5, top + rowHeight - 4,
                    active ? 0xFF354B56 : 0xFF26333E);
                graphics.fill(x, top, x + 2, top + rowHeight - 4,
                    active ? 0xFFD8BF77 : 0xFF6BA684);
                // The icon shrinks with short rows: a row height of 29 gives a 22 px icon, while
                // 38 or more gives the 31 px cap.
                icon(graphics, index, x + 5, top + 2, Math.min(31, rowHeight - 7));
                Component name = SkillGuideScreen.name(NativeSkillState.Skill.values()[index]);
                graphics.text(font, font.plainSubstrByWidth(name.getString(), cardWidth - 45),
                    x + 40, top + 3, 0xFFE5EADD, false);
                // The percentage is the fraction truncated, so 0.257 shows as 25%.
                graphics.text(font, "Lv. " + current.levels()[index] + "   "
                    + (int) (fraction(index) * 100) + "%", x + 40, top + 15, 0xFFAEBFCE, false);
                // The progress bar sits 11 px above the card's bottom edge. With a row height of
                // 29 it would start at top + 18, inside the level line drawn at top + 15, so short
                // rows leave it out.
                if (rowHeight >= 36) {
                    graphics.fill(x + 40, top + rowHeight - 11, x + cardWidth - 12,
                        top + rowHeight - 8, 0xFF111B23);
                    graphics.fill(x + 40, top + rowHeight - 11,
                        x + 40 + (int) ((cardWidth - 52) * fraction(index)),
                        top + rowHeight - 8, 0xFF88BA8E);
                }
                if (active) graphics.setTooltipForNextFrame(Component.translatable(
                    "aoa3.skill." + NativeSkillState.Skill.values()[index]
                        .name().toLowerCase(Locale.ROOT) + ".description").append(" ")
                    .append(Component.translatable("aoa3.guide.open_hint")), mouseX, mouseY);
            }
            super.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }

    /**
     * Progress toward the next level, clamped to 0..1 for bar widths and percentages; it returns 0
     * before any stats arrive. For example, 50 xp against a requirement of 200 gives 0.25, and xp
     * above the requirement still gives 1.
     */
    public static double fraction(int index) {
        if (current == null) return 0;
        return Math.clamp(current.xp()[index] / LegacyRules.xpForNextLevel(current.levels()[index]), 0, 1);
    }

    /**
     * Picks a 50x50 cell from a 450x240 atlas. Slots 0..8 use columns 0..8 in the top band, and
     * slots 9..14 reuse columns 0..5 with a v offset of 100. A level of 100 or more moves down a
     * further 50. For example, slot 10 at level 120 reads u = 50, v = 150. Callers must make sure
     * current is not null.
     */
    static void icon(GuiGraphicsExtractor graphics, int skillSlot, int x, int y, int size) {
        int level = current.levels()[skillSlot];
        int texturePosition = skillSlot < 9 ? skillSlot : skillSlot - 9;
        graphics.blit(RenderPipelines.GUI_TEXTURED,
            AoaLegacy.id("textures/gui/maingui/skills.png"),
            x, y, 50f * texturePosition, (skillSlot < 9 ? 0f : 100f) + (level >= 100 ? 50f : 0f),
            size, size, 50, 50, 450, 240);
    }

    private static void hud(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // Also skips drawing when the snapshot belongs to another player, when the HUD is hidden,
        // or in spectator mode.
        if (current == null || minecraft.player == null
            || !current.player().equals(minecraft.player.getUUID())
            || minecraft.gui.hud.isHidden() || minecraft.player.isSpectator()) return;
        if (minecraft.gui.screen() != null) return;
        int left = 8;
        if (skillsVisible && current.skillsEnabled()) for (int index = 0; index < 15; index++) {
            // Five columns 32 px apart and three rows 38 px apart. The last row's bar ends at y
            // 115, just above the expedition line at 117.
            int x = left + index % 5 * 32, y = 8 + index / 5 * 38;
            icon(graphics, index, x, y, 28);
            graphics.fill(x, y + 28, x + 28, y + 31, 0xC0181818);
            // The bar under each icon spans 28 px at full progress, so a fraction of 0.5 fills 14
            // px.
            graphics.fill(x, y + 28, x + (int) (28 * fraction(index)), y + 31, 0xFF6BB576);
            graphics.text(minecraft.font, Integer.toString(current.levels()[index]), x + 10, y + 14, 0xFFFFFFFF, true);
        }
        if (skillsVisible && current.skillsEnabled()) graphics.text(minecraft.font,
                Component.translatable("aoa3.progression.expedition.hud", expeditionName(current)),
                left, 117, 0xFFA9D9B2, true);
        if (resourcesVisible && current.resourcesEnabled()) {
            // The names only build translation keys; their order must match resources() and the
            // colours array.
            String[] names = {"CREATION", "ENERGY", "RAGE", "SOUL"};
            int[] colours = {0xFFA7C65B, 0xFFEAD559, 0xFFCF5555, 0xFF77B5D6};
            for (int index = 0; index < 4; index++) {
                int y = 130 + index * 19;
                graphics.fill(left, y, left + 155, y + 16, 0xA0141414);
                // The bar width scales a value of 200 to the full 155 px, so a value of 100 fills
                // 77 px.
                graphics.fill(left, y + 13, left + (int) (155 * current.resources()[index] / 200f), y + 16, colours[index]);
                graphics.text(minecraft.font, Component.translatable("aoa3.resource." +
                    names[index].toLowerCase(Locale.ROOT)), left + 3, y + 2, colours[index], false);
                graphics.text(minecraft.font, Integer.toString((int) current.resources()[index]), left + 128, y + 2, 0xFFFFFFFF, false);
            }
        }
        // Revenge indicator taken from the resources atlas.
        if (resourcesVisible && current.resourcesEnabled() && current.revengeActive())
            graphics.blit(RenderPipelines.GUI_TEXTURED,
            AoaLegacy.id("textures/gui/maingui/resources.png"),
            left + 160, 130, 100f, 90f, 25, 25, 50, 50, 400, 590);
        // The line is placed 58 px above the bottom of the scaled window. It reads the level from
        // current rather than from the gain, and uses the brighter colour when levelUp is set.
        if (gainTicks > 0 && lastGain != null) {
            NativeSkillState.Skill skill = NativeSkillState.Skill.values()[lastGain.skill()];
            graphics.text(minecraft.font, Component.translatable("aoa3.skill.gain",
                Component.translatable("aoa3.skill." + skill.name().toLowerCase(Locale.ROOT)),
                current.levels()[lastGain.skill()], String.format(Locale.ROOT, "%.1f", lastGain.xp())),
                8, minecraft.getWindow().getGuiScaledHeight() - 58, lastGain.levelUp() ? 0xFFFFDF75 : 0xFFDBE5D6, true);
        }
    }

    /**
     * Expedition handshake state. Pending counts down from 60 after a request, before holds the
     * mode at the time of the request, and timedOut records that no changed mode arrived in time.
     */
    private static int expeditionPendingTicks;
    private static int expeditionBefore;
    private static boolean expeditionTimedOut;

    public static int expeditionOption(AoaWire.Stats stats) {
        // floorMod keeps the mode in 0..3 even for negative values: -1 maps to 3 and 5 maps to 1.
        return Math.floorMod(stats.optionals()[NativeSkillState.Skill.EXPEDITION.ordinal()], 4);
    }
    public static Component expeditionName(AoaWire.Stats stats) {
        return Component.translatable("aoa3.progression.expedition.mode." + expeditionOption(stats));
    }
    public static Component hudLabel(boolean skills) {
        boolean visible = skills ? skillsVisible : resourcesVisible;
        // With no snapshot yet, both parts count as enabled, so the label shows on or off rather
        // than disabled.
        boolean enabled = current == null || (skills ? current.skillsEnabled() : current.resourcesEnabled());
        return Component.translatable(skills ? "aoa3.progression.skill_hud" : "aoa3.progression.resource_hud")
            .copy().append(": ").append(Component.translatable(!enabled
                ? "aoa3.progression.state.disabled"
                : visible ? "aoa3.progression.state.on" : "aoa3.progression.state.off"));
    }

    private static void acceptStats(AoaWire.Stats incoming) {
        Minecraft minecraft = Minecraft.getInstance();
        // Stats for any other player are ignored entirely, including for the handshake.
        if (minecraft.player == null || !incoming.player().equals(minecraft.player.getUUID())) return;
        // A mode different from expeditionBefore confirms the request, even after a timeout. A
        // snapshot with the same mode leaves the timer running. The comparison uses the incoming
        // stats before current is replaced.
        if ((expeditionPendingTicks > 0 || expeditionTimedOut)
                && expeditionOption(incoming) != expeditionBefore) {
            expeditionPendingTicks = 0; expeditionTimedOut = false;
            minecraft.player.sendOverlayMessage(Component.translatable(
                "aoa3.progression.expedition.confirmed", expeditionName(incoming)));
        }
        current = incoming;
    }
    private static void requestExpedition() {
        // Only one request may be in flight; this early return mirrors the screen button's active
        // flag.
        if (current == null || !current.skillsEnabled() || expeditionPendingTicks > 0) return;
        // The state is set before sending, so any snapshot arriving afterward is compared against
        // the old mode.
        expeditionBefore = expeditionOption(current); expeditionPendingTicks = 60; expeditionTimedOut = false;
        AoaWire.cycleExpedition();
    }
    public static Component expeditionStatus() {
        if (current == null) return Component.translatable("aoa3.progression.waiting");
        if (!current.skillsEnabled()) return Component.translatable("aoa3.progression.expedition.disabled");
        // The status joins the selected mode with one suffix. Pending takes priority over a
        // timeout, and the conditional text shows once neither applies.
        return Component.translatable("aoa3.progression.expedition.selected", expeditionName(current))
            .copy().append(" · ").append(Component.translatable(expeditionPendingTicks > 0
                ? "aoa3.progression.expedition.pending"
                : expeditionTimedOut ? "aoa3.progression.expedition.timeout"
                : "aoa3.progression.expedition.conditional"));
    }

    /**
     * Scans an 8x8x8 box that starts 4 blocks below the player's truncated coordinates on each
     * axis. A block counts as ore if it is in the c:ores tag or its registry path ends in _ore.
     */
    private static void markOres(Player player) {
        // Temporarily highlights nearby ores with glowing client-side block displays.
        Minecraft minecraft=Minecraft.getInstance(); if(minecraft.level==null)return;
        TagKey<Block> ores=TagKey.create(Registries.BLOCK,Identifier.parse("c:ores"));
        for(int x=(int)(player.getX()-4);x<(int)(player.getX()+4);x++)
            for(int y=(int)(player.getY()-4);y<(int)(player.getY()+4);y++)
                for(int z=(int)(player.getZ()-4);z<(int)(player.getZ()+4);z++) {
                    BlockPos position=new BlockPos(x,y,z); BlockState state=minecraft.level.getBlockState(position);
                    Identifier id=BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    if(!(state.is(ores)||id.getPath().endsWith("_ore")))continue;
                    // Each ore gets a new client-side block display that mirrors its state, and
                    // that display is tracked only through MARKERS.
                    Display.BlockDisplay display=EntityTypes.BLOCK_DISPLAY.create(minecraft.level,EntitySpawnReason.COMMAND);
                    if(display==null)throw new IllegalStateException("Native ore display allocation failed");
                    CompoundTag tag=new CompoundTag(); tag.put("block_state",NbtUtils.writeBlockState(state));
                    // The colour follows the first matching tool tier tag, checked from diamond
                    // down to stone. A block in none of those tags gets the last fallback colour.
                    tag.putBoolean("Glowing",true); tag.putInt("glow_color_override",state.is(BlockTags.NEEDS_DIAMOND_TOOL)?0xFF9BFF00:state.is(BlockTags.NEEDS_IRON_TOOL)?0xFFFFFF00:state.is(BlockTags.NEEDS_STONE_TOOL)?0xFFFF9900:0xFFFF0000);
                    // Loading from a tag sets the mirrored block state and the glow settings in
                    // one step. setPos comes afterward, so the loaded data cannot move the
                    // display.
                    display.load(TagValueInput.create(ProblemReporter.DISCARDING,minecraft.level.registryAccess(),tag));
                    display.setPos(x,y,z); display.setGlowingTag(true); minecraft.level.addEntity(display);
                    // The lifetime is 75 ticks on markerClock, the same clock the tick
                    // listener compares against.
                    MARKERS.add(new Marker(display,markerClock+75));
                }
    }
}
