/*
 * Drives the client side of the progression system: it keeps the last stats and XP gain received
 * for the local player, draws them as a HUD layer and as a full-screen skill overview, and tints
 * the fog while bloodlust runs. install wires a stats receiver, a per-tick listener and two fog
 * listeners. The receiver refreshes the shared static state, the tick listener counts down timers
 * and reacts to the key bindings, and the HUD and screen read that state each frame. Changing the
 * expedition mode is a round trip: a request starts a pending countdown, which ends when stats
 * arrive with a different option or when the countdown runs out.
 */
package hu.belnevik.aoa;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Arrays;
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
import net.minecraft.util.Mth;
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
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds only static state and handlers, and subscribes to client-side events for key and overlay
 * registration.
 */
@Mod.EventBusSubscriber(modid = "aoa3", value = Dist.CLIENT)
public final class AoaProgressionClient {
    /**
     * Last stats received for the local player; null until the first packet arrives and cleared
     * again in the tick listener whenever there is no player.
     */
    public static AoaWire.Stats current;
    public static AoaWire.Gain lastGain;
    /**
     * Frames left to show lastGain on the HUD; set to 80 on each gain and counted down once per
     * client tick.
     */
    private static int gainTicks;
    /**
     * Both HUD toggles start hidden and are flipped by the key bindings or the toolbar buttons.
     */
    public static boolean skillsVisible = false;
    public static boolean resourcesVisible = false;
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(AoaLegacy.id("progression"));
    public static final KeyMapping OPEN = new KeyMapping("key.aoa3.progression", 76, CATEGORY);
    public static final KeyMapping RESOURCES = new KeyMapping("key.aoa3.resources", 18, CATEGORY);
    public static final KeyMapping SKILLS = new KeyMapping("key.aoa3.skills", InputConstants.UNKNOWN.getValue(), CATEGORY);

    /**
     * until is a markerTicks deadline; the tick listener discards the display entity once
     * markerTicks reaches it.
     */
    private record Marker(Entity entity, int until) {}
    /**
     * Client tick counter for marker deadlines; unlike the player's tickCount it does not restart
     * when the player entity is recreated.
     */
    private static int markerTicks;
    private static final List<Marker> MARKERS = new ArrayList<>();

    public static void install() {
        // Points the ORE_VIEW hook at markOres, so any code calling that hook makes ores near a
        // player glow on this client.
        AoaLootItems.ORE_VIEW = AoaProgressionClient::markOres;
        AoaWire.clientStatsReceiver(
                stats -> {
                    // Only stats for the local player are accepted.
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player == null || !stats.player().equals(mc.player.getUUID())) return;
                    // A mode change counts as confirmed only while a request is pending or has
                    // just timed out, and only when the incoming option differs from the one saved
                    // in requestExpedition; a late reply still clears the timeout state.
                    if ((expeditionPendingTicks > 0 || expeditionTimedOut)
                            && expeditionOption(stats) != expeditionBefore) {
                        expeditionPendingTicks = 0;
                        expeditionTimedOut = false;
                        mc.player.sendOverlayMessage(Component.translatable(
                                "aoa3.progression.expedition.confirmed", expeditionName(stats)));
                    }
                    current = stats;
                    // The server value replaces the local countdown on every packet, so any drift
                    // from local ticking is corrected each time stats arrive.
                    bloodlustTicks = stats.bloodlustTicks();
                },
                gain -> {
                    lastGain = gain;
                    gainTicks = 80;
                });
        TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
            Minecraft mc = Minecraft.getInstance();
            // With no player, for example after leaving a world, all cached state is dropped so
            // stats, markers and pending requests from one session never carry into the next.
            if (mc.player == null) {
                current = null;
                lastGain = null;
                bloodlustTicks = 0;
                MARKERS.clear();
                expeditionPendingTicks = 0;
                expeditionTimedOut = false;
                return;
            }
            // A marker stays until its deadline or until its entity is removed elsewhere; either
            // way the entity is discarded from the client level and dropped from the list.
            markerTicks++;
            MARKERS.removeIf(marker -> {
                if (markerTicks < marker.until() && !marker.entity().isRemoved()) {
                    return false;
                }
                marker.entity().discard();
                return true;
            });
            if (gainTicks > 0) {
                gainTicks--;
            }
            if (bloodlustTicks > 0) {
                bloodlustTicks--;
            }
            // The pre-decrement turns on the timeout exactly on the tick the counter reaches zero,
            // so a request of 60 ticks times out three seconds later if no differing stats have
            // arrived.
            if (expeditionPendingTicks > 0 && --expeditionPendingTicks == 0) {
                expeditionTimedOut = true;
            }
            // The bindings are only read while no screen is open, so the toggles cannot fire while
            // typing in a screen.
            if (mc.gui.screen() == null) {
                if (OPEN.consumeClick()) {
                    mc.gui.setScreen(new ProgressionScreen());
                }
                if (RESOURCES.consumeClick()) {
                    resourcesVisible = !resourcesVisible;
                }
                if (SKILLS.consumeClick()) {
                    skillsVisible = !skillsVisible;
                }
            }
        });
        // While bloodlust is active the fog is tinted red and pulled in.
        ViewportEvent.ComputeFogColor.BUS.addListener(
                (byte) -127,
                event -> {
                    if (!bloodlustActive()) {
                        return;
                    }
                    // The player's screen effect scale weakens the tint: at scale 1 a red of 0.5
                    // becomes 0.5 + 0.78 * (0.72 - 0.5) ≈ 0.67, and at scale 0 the colour stays
                    // unchanged.
                    float scale = Minecraft.getInstance()
                        .options
                        .screenEffectScale()
                        .get().floatValue();
                    float power = 0.78F * scale;
                    event.setRed(Mth.lerp(power, event.getRed(), 0.72F));
                    event.setGreen(Mth.lerp(power, event.getGreen(), 0.035F));
                    event.setBlue(Mth.lerp(power, event.getBlue(), 0.025F));
                });
        ViewportEvent.RenderFog.BUS.addListener(
                (byte) -127,
                true,
                event -> {
                    // Fog distances are changed only for fog types that BloodlustFog.air accepts,
                    // and the render distance is passed in blocks, which is the chunk count times
                    // 16.
                    if (!bloodlustActive() || !BloodlustFog.air(event.getType())) {
                        return;
                    }
                    BloodlustFog.apply(
                            event.getData(),
                            Minecraft.getInstance().options.getEffectiveRenderDistance() * 16F
                    );
                });
    }

    /**
     * The fog effects need more than a running counter: stats must belong to the local player,
     * both features must be enabled, and the player must be alive, not a spectator and not in
     * instabuild mode.
     */
    private static boolean bloodlustActive() {
        Minecraft mc = Minecraft.getInstance();
        return bloodlustTicks > 0
                && current != null
                && current.skillsEnabled()
                && current.resourcesEnabled()
                && mc.player != null
                && mc.player.isAlive()
                && !mc.player.isSpectator()
                && !mc.player.getAbilities().instabuild
                && current.player().equals(mc.player.getUUID());
    }

    // Only active skills get a card and a HUD slot.
    private static final NativeSkillState.Skill[] ACTIVE_SKILLS =
            Arrays.stream(NativeSkillState.Skill.values())
                    .filter(NativeSkillState.Skill::active)
                    .toArray(NativeSkillState.Skill[]::new);

    private static int bloodlustTicks;
    /**
     * Ticks left to wait for the server to confirm an expedition change; nonzero means a request
     * is in flight.
     */
    private static int expeditionPendingTicks;
    /**
     * Expedition option seen when the request was sent, compared against later stats to spot the
     * change.
     */
    private static int expeditionBefore;
    private static boolean expeditionTimedOut;

    public static int expeditionOption(AoaWire.Stats stats) {
        // floorMod keeps the mode between 0 and 3 for any stored value: 5 gives 1 and -1 gives 3.
        return Math.floorMod(stats.optionals()[NativeSkillState.Skill.EXPEDITION.ordinal()], 4);
    }

    public static Component expeditionName(AoaWire.Stats stats) {
        return Component.translatable(
                "aoa3.progression.expedition.mode." + expeditionOption(stats));
    }

    public static Component hudLabel(boolean skills) {
        boolean visible = skills ? skillsVisible : resourcesVisible;
        // The feature shows as disabled only when stats say so; before any stats arrive the label
        // shows the plain on or off state.
        boolean enabled = current == null
                || !(skills ? !current.skillsEnabled() : !current.resourcesEnabled());
        return Component.translatable(skills ? "aoa3.progression.skill_hud" : "aoa3.progression.resource_hud")
                .copy()
                .append(": ")
                .append(Component.translatable(!enabled
                        ? "aoa3.progression.state.disabled"
                        : visible ? "aoa3.progression.state.on" : "aoa3.progression.state.off"));
    }

    private static void requestExpedition() {
        // Ignored without stats, with skills disabled, or while an earlier request is still
        // pending, so only one change can be in flight.
        if (current == null || !current.skillsEnabled() || expeditionPendingTicks > 0) {
            return;
        }
        expeditionBefore = expeditionOption(current);
        expeditionPendingTicks = 60;
        expeditionTimedOut = false;
        AoaWire.cycleExpedition();
    }

    public static Component expeditionStatus() {
        if (current == null) {
            return Component.translatable("aoa3.progression.waiting");
        }
        if (!current.skillsEnabled()) {
            return Component.translatable("aoa3.progression.expedition.disabled");
        }
        // The second half of the status tells apart a running request, one that timed out, and the
        // idle state.
        return Component.translatable("aoa3.progression.expedition.selected", expeditionName(current))
                .copy()
                .append(" · ")
                .append(Component.translatable(expeditionPendingTicks > 0
                        ? "aoa3.progression.expedition.pending"
                        : expeditionTimedOut
                        ? "aoa3.progression.expedition.timeout"
                        : "aoa3.progression.expedition.conditional"));
    }

    // Marks ores around the player with glowing block displays that are
    // removed again after 75 ticks.
    private static void markOres(Player player) {
        // Ore markers are client-only display entities added to the client level; nothing is
        // spawned on the server.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        TagKey<Block> ores = TagKey.create(Registries.BLOCK, net.minecraft.resources.Identifier.parse("c:ores"));
        // Scans from the truncated coordinate minus 4 up to, but not including, the truncated
        // coordinate plus 4: a player at x = 10.7 scans x = 6 through 13.
        for (int x = (int) (player.getX() - 4); x < (int) (player.getX() + 4); x++) {
            for (int y = (int) (player.getY() - 4); y < (int) (player.getY() + 4); y++) {
                for (int z = (int) (player.getZ() - 4); z < (int) (player.getZ() + 4); z++) {
                    BlockPos position = new BlockPos(x, y, z);
                    BlockState state = mc.level.getBlockState(position);
                    Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    // A block counts as an ore if it is in the c:ores tag or its registry path
                    // ends in "_ore", such as "deepslate_iron_ore".
                    if (!state.is(ores) && !id.getPath().endsWith("_ore")) {
                        continue;
                    }
                    Display.BlockDisplay marker =
                            (Display.BlockDisplay) EntityTypes.BLOCK_DISPLAY.create(
                                    mc.level, EntitySpawnReason.COMMAND);
                    // A failed entity creation stops the whole scan with an exception instead of
                    // skipping that block.
                    if (marker == null) {
                        throw new IllegalStateException("Native ore display allocation failed");
                    }
                    CompoundTag display = new CompoundTag();
                    display.put("block_state", NbtUtils.writeBlockState(state));
                    display.putBoolean("Glowing", true);
                    // The glow colour follows the highest tool-tier tag found, checked from
                    // diamond to iron to stone, with a fallback for ores in none of them.
                    display.putInt(
                            "glow_color_override",
                            state.is(BlockTags.NEEDS_DIAMOND_TOOL)
                                    ? 0xFF9BFF00
                                    : state.is(BlockTags.NEEDS_IRON_TOOL)
                                    ? 0xFFFFFF00
                                    : state.is(BlockTags.NEEDS_STONE_TOOL)
                                    ? 0xFFFF9900
                                    : 0xFFFF0000
                    );
                    // The tag is read through load so the display takes its block state, glow flag
                    // and colour override from it; the position is then set to the block corner.
                    marker.load(TagValueInput.create(ProblemReporter.DISCARDING, mc.level.registryAccess(), display));
                    marker.setPos(x, y, z);
                    marker.setGlowingTag(true);
                    mc.level.addEntity(marker);
                    // Each marker expires 75 client ticks after the scan that created it.
                    MARKERS.add(new Marker(marker, markerTicks + 75));
                }
            }
        }
    }

    /**
     * Registers the three bindings so they show in the controls menu under the progression
     * category.
     */
    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        event.register(OPEN);
        event.register(RESOURCES);
        event.register(SKILLS);
    }

    @SubscribeEvent
    public static void layers(AddGuiOverlayLayersEvent event) {
        // Adds hud as a named overlay layer placed among the listed vanilla layers, so it is drawn
        // every frame the HUD is drawn.
        event.getLayeredDraw().addAbove(
                ForgeLayeredDraw.POST_SLEEP_STACK, AoaLegacy.id("progression"),
                ForgeLayeredDraw.HOTBAR_MESSAGE, (graphics, tracker) -> hud(graphics));
    }

    // Progress within the current level, from 0 to 1.
    public static double fraction(int skill) {
        if (current == null) {
            return 0;
        }
        // Progress is the XP held divided by the XP needed for the next level, clamped to 0..1: 50
        // of 200 gives 0.25.
        return Math.clamp(current.xp()[skill] / LegacyRules.xpForNextLevel(current.levels()[skill]), 0F, 1F);
    }

    // Icons come from the skills sheet; from level 100 on the frame below is used.
    static void icon(GuiGraphicsExtractor graphics, int index, int x, int y, int size) {
        int levels = current.levels()[index];
        // Indexes 0 to 8 use the top frame row and later indexes wrap to column 0 at v = 100;
        // index 11 at level 120 uses u = 100, v = 150.
        int column = index < 9 ? index : index - 9;
        int row = index < 9 ? 0 : 100;
        graphics.blit(RenderPipelines.GUI_TEXTURED,
                AoaLegacy.id("textures/gui/maingui/skills.png"),
                x, y,
                50F * column, row + (levels >= 100 ? 50F : 0F),
                size, size, 50, 50, 450, 240);
    }

    private static void hud(GuiGraphicsExtractor graphics) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without stats for the local player, with the HUD hidden, in spectator
        // mode, or while any screen is open.
        if (current == null || mc.player == null || !current.player().equals(mc.player.getUUID())
                || mc.gui.hud.isHidden() || mc.player.isSpectator() || mc.gui.screen() != null) {
            return;
        }
        int x = 8;
        if (skillsVisible && current.skillsEnabled()) {
            for (int slot = 0; slot < ACTIVE_SKILLS.length; slot++) {
                int index = ACTIVE_SKILLS[slot].ordinal();
                // Five icons per row, 32 pixels apart across and 38 down: slot 7 sits at column 2,
                // row 1, so at (72, 46).
                int sx = x + (slot % 5) * 32;
                int sy = 8 + (slot / 5) * 38;
                icon(graphics, index, sx, sy, 28);
                // Within-level progress bar under every skill icon.
                graphics.fill(sx, sy + 28, sx + 28, sy + 31, 0xC0181818);
                // The filled part is 28 times the fraction, cut down to whole pixels: 0.25 gives 7
                // pixels.
                graphics.fill(sx, sy + 28, sx + (int) (28 * fraction(index)), sy + 31, 0xFF6BB576);
                graphics.text(mc.font, Integer.toString(current.levels()[index]),
                        sx + 10, sy + 14, 0xFFFFFFFF, true);
            }
        }
        // The expedition line has a fixed y position that sits below two rows of icons.
        if (skillsVisible && current.skillsEnabled()) {
            graphics.text(mc.font,
                    Component.translatable("aoa3.progression.expedition.hud", expeditionName(current)),
                    8, 117, 0xFFA9D9B2, true);
        }
        if (resourcesVisible && current.resourcesEnabled()) {
        // Four resource bars below the skill icons, scaled to a maximum of 200.
        String[] names = {"CREATION", "ENERGY", "RAGE", "SOUL"};
        int[] colors = {0xFFA7C65B, 0xFFEAD559, 0xFFCF5555, 0xFF77B5D6};
        for (int index = 0; index < names.length; index++) {
            int y = 130 + index * 19;
            graphics.fill(x, y, x + 155, y + 16, 0xA0141414);
            // A value of 100 fills 155 * 100 / 200 = 77 pixels of the bar.
            graphics.fill(x, y + 13, x + (int) (155F * current.resources()[index] / 200F), y + 16, colors[index]);
            graphics.text(mc.font,
                    Component.translatable("aoa3.resource." + names[index].toLowerCase(Locale.ROOT)),
                    x + 3, y + 2, colors[index], false);
            graphics.text(mc.font, Integer.toString((int) current.resources()[index]),
                    x + 128, y + 2, 0xFFFFFFFF, false);
        }
        // The revenge icon sits to the right of the first bar and appears only while the resource
        // bars are shown.
        if (current.revengeActive()) {
            graphics.blit(RenderPipelines.GUI_TEXTURED,
                    AoaLegacy.id("textures/gui/maingui/resources.png"),
                    x + 160, 130, 100, 90, 25, 25, 50, 50, 400, 590);
        }
        }
        if (bloodlustTicks > 0) {
            // Adding 19 before dividing by 20 rounds up to whole seconds: 21 ticks show 2, 20
            // ticks show 1.
            graphics.text(mc.font,
                    Component.translatable("aoa3.carnage.active", (bloodlustTicks + 19) / 20),
                    8, mc.getWindow().getGuiScaledHeight() - 72, 0xFFFF8989, true);
        }
        if (gainTicks > 0 && lastGain != null) {
            // The gain's skill value indexes the full skill enum and the stats arrays, not
            // ACTIVE_SKILLS.
            NativeSkillState.Skill skill = NativeSkillState.Skill.values()[lastGain.skill()];
            graphics.text(mc.font,
                    Component.translatable("aoa3.skill.gain",
                            Component.translatable("aoa3.skill." + skill.name().toLowerCase(Locale.ROOT)),
                            current.levels()[lastGain.skill()],
                            String.format(Locale.ROOT, "%.1f", lastGain.xp())),
                    8, mc.getWindow().getGuiScaledHeight() - 58,
                    lastGain.levelUp() ? 0xFFFFDF75 : 0xFFDBE5D6, true);
        }
    }
    /**
     * Full-screen overview with one clickable card per active skill, a status box for the
     * expedition mode and a toolbar for the HUD toggles.
     */
    public static final class ProgressionScreen extends Screen {
        /**
         * Cards are stored by slot, matching ACTIVE_SKILLS, so the render pass can look up hover
         * and focus for the card it draws.
         */
        private final Button[] cards = new Button[AoaProgressionClient.ACTIVE_SKILLS.length];
        private Button skillsButton;
        private Button resourcesButton;
        private Button expeditionButton;
        /**
         * Screen to return to on close; null when opened by key, and setting a null screen closes
         * the GUI.
         */
        private final Screen parent;

        public ProgressionScreen() {
            this(null);
        }

        public ProgressionScreen(Screen parent) {
            super(Component.translatable("aoa3.progression.title"));
            this.parent = parent;
        }

        @Override
        public void onClose() {
            Minecraft.getInstance().gui.setScreen(parent);
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        // Card size follows the screen size, three cards per row.
        private int cardWidth() {
            // Width 480 gives min(202, 456 / 3) = 152 pixels per card.
            return Math.min(202, (width - 24) / 3);
        }

        private int rowHeight() {
            // rows is the ceiling of the skill count over three; the available height is shared
            // among them and held between 29 and 53, so with height 300 and 4 rows each row is 189
            // / 4 = 47.
            int rows = (ACTIVE_SKILLS.length + 2) / 3;
            return Math.max(29, Math.min(53, (height - 111) / rows));
        }

        public void openSkill(int index) {
            NativeSkillState.Skill skill = NativeSkillState.Skill.values()[index];
            // Indexes of inactive skills are ignored, so no guide opens for a skill that has no
            // card.
            if (skill.active()) {
                Minecraft.getInstance().gui.setScreen(new SkillGuideScreen(this, skill));
            }
        }

        @Override
        protected void init() {
            int cardWidth = cardWidth();
            int left = (width - cardWidth * 3) / 2;
            int rowHeight = rowHeight();
            for (int slot = 0; slot < ACTIVE_SKILLS.length; slot++) {
                NativeSkillState.Skill skill = ACTIVE_SKILLS[slot];
                // Cards are added with addWidget, so they take clicks and focus but are not drawn
                // by super; extractRenderState paints each card itself.
                cards[slot] = addWidget(Button.builder(
                                SkillGuideScreen.name(skill).copy()
                                        .append(" - ")
                                        .append(Component.translatable("aoa3.guide.details")),
                                button -> openSkill(skill.ordinal()))
                        .bounds(left + (slot % 3) * cardWidth,
                                37 + (slot / 3) * rowHeight,
                                cardWidth - 5, rowHeight - 4)
                        .build());
            }
            // The toolbar uses its own narrower width and is centred again, apart from the card
            // grid.
            int toolbarWidth = Math.min(142, (width - 24) / 3);
            left = (width - toolbarWidth * 3) / 2;
            // The label is rebuilt right after the toggle so the button shows the new state at
            // once.
            skillsButton = addRenderableWidget(Button.builder(hudLabel(true), button -> {
                        skillsVisible = !skillsVisible;
                        button.setMessage(hudLabel(true));
                    })
                    .bounds(left, height - 28, toolbarWidth - 4, 20)
                    .build());
            resourcesButton = addRenderableWidget(Button.builder(hudLabel(false), button -> {
                        resourcesVisible = !resourcesVisible;
                        button.setMessage(hudLabel(false));
                    })
                    .bounds(left + toolbarWidth, height - 28, toolbarWidth - 4, 20)
                    .build());
            expeditionButton = addRenderableWidget(Button.builder(
                            Component.translatable("aoa3.progression.expedition"),
                            button -> requestExpedition())
                    .bounds(left + toolbarWidth * 2, height - 28, toolbarWidth - 4, 20)
                    .build());
            addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                    .bounds(width - 59, 7, 52, 20)
                    .build());
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            // Draws an almost opaque backdrop over the whole world view before anything else.
            graphics.fill(0, 0, width, height, 0xF510151D);
            graphics.centeredText(font, title, width / 2, 8, 0xFFEEE3BE);
            graphics.centeredText(font, Component.translatable("aoa3.guide.open_hint"),
                    width / 2, 23, 0xFFA9B9C7);
            if (current == null) {
                graphics.centeredText(font, Component.translatable("aoa3.progression.waiting"),
                        width / 2, 45, 0xFFCCCCCC);
                // Without stats only the waiting line and the toolbar widgets are drawn; the cards
                // are still present as widgets but not painted.
                super.extractRenderState(graphics, mouseX, mouseY, delta);
                return;
            }
            // Labels are refreshed each frame so changes from incoming stats, such as a feature
            // being disabled, show while the screen is open.
            skillsButton.setMessage(hudLabel(true));
            resourcesButton.setMessage(hudLabel(false));
            // The expedition button stays inactive while a request is pending, matching the guard
            // in requestExpedition.
            expeditionButton.active = current.skillsEnabled() && expeditionPendingTicks == 0;
            // The status box is 606 pixels wide and centred when there is room, otherwise it keeps
            // 8-pixel margins: width 400 gives 8 to 392.
            int statusLeft = Math.max(8, (width - 606) / 2);
            int statusRight = width - statusLeft;
            int statusTop = height - 57;
            graphics.fill(statusLeft, statusTop, statusRight, statusTop + 24, 0xFF26333E);
            graphics.fill(statusLeft, statusTop, statusLeft + 3, statusTop + 24,
                    current.skillsEnabled() ? 0xFF88BA8E : 0xFF9BAFBF);
            Component status = expeditionStatus();
            // The status text is cut to fit inside the box; the hover tooltip below shows it in
            // full along with the hint for the current mode.
            graphics.text(font, font.plainSubstrByWidth(status.getString(), statusRight - statusLeft - 18),
                    statusLeft + 9, statusTop + 8,
                    expeditionTimedOut ? 0xFFFFC884 : 0xFFDCE8DF, false);
            if (mouseX >= statusLeft && mouseX < statusRight
                    && mouseY >= statusTop && mouseY < statusTop + 24) {
                graphics.setTooltipForNextFrame(
                        status.copy().append(" ")
                                .append(Component.translatable("aoa3.progression.expedition.hint."
                                        + expeditionOption(current))),
                        mouseX, mouseY);
            }
            int cardWidth = cardWidth();
            int left = (width - cardWidth * 3) / 2;
            int rowHeight = rowHeight();
            for (int slot = 0; slot < ACTIVE_SKILLS.length; slot++) {
                NativeSkillState.Skill skill = ACTIVE_SKILLS[slot];
                int index = skill.ordinal();
                int cardX = left + (slot % 3) * cardWidth;
                int cardY = 37 + (slot / 3) * rowHeight;
                // A card counts as hovered under the mouse or when it has keyboard focus, so
                // keyboard users get the same highlight and tooltip.
                boolean hovered = cards[slot].isMouseOver(mouseX, mouseY) || cards[slot].isFocused();
                graphics.fill(cardX, cardY, cardX + cardWidth - 5, cardY + rowHeight - 4,
                        hovered ? 0xFF354B56 : 0xFF26333E);
                graphics.fill(cardX, cardY, cardX + 2, cardY + rowHeight - 4,
                        hovered ? 0xFFD8BF77 : 0xFF6BA684);
                // The icon shrinks with short rows, up to at most 31 pixels.
                AoaProgressionClient.icon(graphics, index, cardX + 5, cardY + 2,
                        Math.min(31, rowHeight - 7));
                graphics.text(font, font.plainSubstrByWidth(SkillGuideScreen.name(skill).getString(), cardWidth - 45),
                        cardX + 40, cardY + 3, 0xFFE5EADD, false);
                // The percentage is truncated, not rounded: a fraction of 0.257 shows 25%.
                graphics.text(font,
                        "Lv. " + current.levels()[index] + "   "
                                + (int) (fraction(index) * 100) + "%",
                        cardX + 40, cardY + 15, 0xFFAEBFCE, false);
                // The progress bar needs rows of at least 36 pixels; shorter cards show only the
                // name and level line.
                if (rowHeight >= 36) {
                    graphics.fill(cardX + 40, cardY + rowHeight - 11,
                            cardX + cardWidth - 12, cardY + rowHeight - 8, 0xFF111B23);
                    graphics.fill(cardX + 40, cardY + rowHeight - 11,
                            cardX + 40 + (int) ((cardWidth - 52) * fraction(index)),
                            cardY + rowHeight - 8, 0xFF88BA8E);
                }
                if (hovered) {
                    graphics.setTooltipForNextFrame(
                            Component.translatable("aoa3.skill."
                                            + skill.name().toLowerCase(Locale.ROOT)
                                            + ".description")
                                    .append(" ")
                                    .append(Component.translatable("aoa3.guide.open_hint")),
                            mouseX, mouseY);
                }
            }
            // Called last so the toolbar and done button draw on top of the custom fills.
            super.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }
}
