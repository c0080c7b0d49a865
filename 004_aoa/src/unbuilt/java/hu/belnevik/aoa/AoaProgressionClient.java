/*
 * Runs the client side of skill and resource progression. install stores a receiver that keeps the
 * latest stats snapshot and the most recent XP gain, and adds a per-tick handler that clears state
 * when there is no player, expires ore markers and turns key presses into the screen or HUD
 * toggles. The HUD layer and ProgressionScreen both read the shared static current snapshot, so
 * they draw nothing, or a waiting message, until one has arrived. markOres is exposed through
 * AoaLootItems.ORE_VIEW and spawns glowing block displays that the tick handler discards later.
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
     * Latest snapshot, null until the first one arrives and reset whenever the client has no
     * player; every reader checks for null first.
     */
    public static AoaWire.Stats current;
    public static AoaWire.Gain lastGain;
    /**
     * Countdown for the gain message, set to 80 on each gain and lowered once per client tick, so
     * a message shows for about 80 ticks.
     */
    private static int gainTicks;
    /**
     * Both HUD toggles are flipped by the key bindings and by the screen buttons, and keep their
     * value while screens open and close.
     */
    public static boolean skillsVisible = false;
    public static boolean resourcesVisible = false;
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(AoaLegacy.id("progression"));
    public static final KeyMapping OPEN = new KeyMapping("key.aoa3.progression", InputConstants.KEY_L, CATEGORY);
    public static final KeyMapping RESOURCES = new KeyMapping("key.aoa3.resources", 18, CATEGORY);
    /**
     * Has no default key, so until the user binds one the skill HUD can only be toggled from the
     * screen.
     */
    public static final KeyMapping SKILLS = new KeyMapping("key.aoa3.skills", InputConstants.UNKNOWN.getValue(), CATEGORY);
    /**
     * Pairs a spawned display with the client tick count at which it expires.
     */
    private record Marker(Entity entity, int until) {}
    private static final List<Marker> MARKERS = new ArrayList<>();
    /**
     * Client tick counter used for marker expiry; unlike the player's tickCount it does not restart
     * when the player entity is replaced.
     */
    private static int clientTicks;

    public static void install() {
        AoaLootItems.ORE_VIEW = AoaProgressionClient::markOres;
        AoaWire.clientStatsReceiver(
                stats -> current = stats,
                gain -> {
                    lastGain = gain;
                    gainTicks = 80;
                });
        TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
            Minecraft minecraft = Minecraft.getInstance();
            clientTicks++;
            // Without a player (menu or disconnect) the snapshot, gain and marker list are
            // dropped, so a later world does not show stale values.
            if (minecraft.player == null) {
                current = null;
                lastGain = null;
                MARKERS.clear();
                return;
            }
            MARKERS.removeIf(marker -> {
                // Expiry compares against the client tick counter, the same counter used when the
                // marker was made; markers whose entity is already removed are also dropped.
                if (clientTicks >= marker.until() || marker.entity().isRemoved()) {
                    marker.entity().discard();
                    return true;
                }
                return false;
            });
            if (gainTicks > 0) {
                gainTicks--;
            }
            // Key clicks are only acted on while no screen is open.
            if (minecraft.gui.screen() == null) {
                if (OPEN.consumeClick()) {
                    minecraft.gui.setScreen(new ProgressionScreen());
                }
                if (RESOURCES.consumeClick()) {
                    resourcesVisible = !resourcesVisible;
                }
                if (SKILLS.consumeClick()) {
                    skillsVisible = !skillsVisible;
                }
            }
        });
    }
    private static void markOres(Player player) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        // A block counts as ore if it is in the c:ores tag or its registry path ends in "_ore",
        // which also catches blocks missing from the tag.
        TagKey<Block> ores = TagKey.create(Registries.BLOCK, Identifier.parse("c:ores"));
        // Each axis runs from (int)(pos - 4) up to but excluding (int)(pos + 4), 8 blocks and 512
        // positions in all. The casts truncate toward zero: X 10.7 gives 6..13, while X -10.7
        // gives -14..-7.
        for (int x = (int) (player.getX() - 4); x < (int) (player.getX() + 4); x++) {
            for (int y = (int) (player.getY() - 4); y < (int) (player.getY() + 4); y++) {
                for (int z = (int) (player.getZ() - 4); z < (int) (player.getZ() + 4); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = minecraft.level.getBlockState(pos);
                    Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    if (state.is(ores) || id.getPath().endsWith("_ore")) {
                        // The display is created in and added to the client level only, so it
                        // exists just for this player.
                        Display.BlockDisplay display = EntityTypes.BLOCK_DISPLAY.create(minecraft.level, EntitySpawnReason.COMMAND);
                        if (display == null) {
                            throw new IllegalStateException("Native ore display allocation failed");
                        }
                        CompoundTag data = new CompoundTag();
                        data.put("block_state", NbtUtils.writeBlockState(state));
                        data.putBoolean("Glowing", true);
                        // Tool tiers are checked from highest to lowest (diamond, iron, stone),
                        // and any other ore gets the last colour.
                        data.putInt("glow_color_override",
                                state.is(BlockTags.NEEDS_DIAMOND_TOOL) ? -6553856 :
                                        state.is(BlockTags.NEEDS_IRON_TOOL) ? -256 :
                                                state.is(BlockTags.NEEDS_STONE_TOOL) ? -26368 : -65536);
                        // Loading the tag applies the block state and glow fields, and the
                        // position and glowing flag are then set directly on the entity.
                        display.load(TagValueInput.create(ProblemReporter.DISCARDING, minecraft.level.registryAccess(), data));
                        display.setPos(x, y, z);
                        display.setGlowingTag(true);
                        minecraft.level.addEntity(display);
                        // Marker lives 75 client ticks.
                        MARKERS.add(new Marker(display, clientTicks + 75));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        event.register(OPEN);
        event.register(RESOURCES);
        event.register(SKILLS);
    }

    @SubscribeEvent
    public static void layers(AddGuiOverlayLayersEvent event) {
        // Registers hud as an overlay layer under the progression id, placed relative to the two
        // named vanilla layers.
        event.getLayeredDraw().addAbove(ForgeLayeredDraw.POST_SLEEP_STACK, AoaLegacy.id("progression"), ForgeLayeredDraw.HOTBAR_MESSAGE, (graphics, delta) -> hud(graphics));
    }

    /**
     * Progress toward the next level as the stored XP divided by LegacyRules.xpForNextLevel for
     * the current level, clamped to 0..1; returns 0 when there is no snapshot.
     */
    public static double fraction(int skill) {
        if (current == null) {
            return 0.0f;
        }
        return Math.clamp(current.xp()[skill] / LegacyRules.xpForNextLevel(current.levels()[skill]), 0.0f, 1.0f);
    }

    /**
     * The sheet is 450x240 with 50-pixel cells: skills 0–8 use the band at v 0 and 9–14 the band
     * at v 100, each moved down 50 once the level reaches 100. For skill 11 at level 100 this
     * gives u 100, v 150. Expects current to be non-null.
     */
    private static void icon(GuiGraphicsExtractor graphics, int skill, int x, int y, int size) {
        int level = current.levels()[skill];
        int horizontal = (skill < 9 ? skill : (skill - 9)) * 50;
        int vertical = (skill < 9 ? 0 : 100) + (level >= 100 ? 50 : 0);
        graphics.blit(RenderPipelines.GUI_TEXTURED, AoaLegacy.id("textures/gui/maingui/skills.png"), x, y, horizontal, vertical, size, size, 50, 50, 450, 240);
    }

    private static void hud(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // Draws only for a snapshot that belongs to the local player, while the HUD is shown, the
        // player is not spectating and no screen is open.
        if (current == null || minecraft.player == null || !current.player().equals(minecraft.player.getUUID()) || minecraft.gui.hud.isHidden() || minecraft.player.isSpectator() || minecraft.gui.screen() != null) {
            return;
        }
        int x = 8;
        if (skillsVisible && current.skillsEnabled()) {
            // Five columns 32 pixels apart and rows 38 apart: skill 7 lands in column 2, row 1, at
            // ix 72 and iy 46.
            for (int skill = 0; skill < 15; skill++) {
                int ix = x + skill % 5 * 32;
                int iy = 8 + skill / 5 * 38;
                icon(graphics, skill, ix, iy, 28);
                graphics.fill(ix, iy + 28, ix + 28, iy + 31, -1072162792);
                // The bar fill is 28 pixels times the progress fraction, truncated, drawn over the
                // dark track above it.
                graphics.fill(ix, iy + 28, ix + (int) (28 * fraction(skill)), iy + 31, -9718410);
                graphics.text(minecraft.font, Integer.toString(current.levels()[skill]), ix + 10, iy + 14, -1, true);
            }
        }
        if (resourcesVisible && current.resourcesEnabled()) {
            String[] names = {"CREATION", "ENERGY", "RAGE", "SOUL"};
            int[] colors = {-5781925, -1387175, -3189419, -8931882};
            for (int resource = 0; resource < 4; resource++) {
                // Resource rows start at y 130, below the three skill rows, which end at 8 + 2*38
                // + 31 = 115.
                int y = 130 + resource * 19;
                graphics.fill(x, y, x + 155, y + 16, -1609296876);
                // The fill scales against 200, so 200 covers the full 155 pixels and 100 gives
                // (int) 77.5 = 77.
                graphics.fill(x, y + 13, x + (int) (155 * current.resources()[resource] / 200f), y + 16, colors[resource]);
                graphics.text(minecraft.font, Component.translatable("aoa3.resource." + names[resource].toLowerCase(Locale.ROOT)), x + 3, y + 2, colors[resource], false);
                graphics.text(minecraft.font, Integer.toString((int) current.resources()[resource]), x + 128, y + 2, -1, false);
            }
            if (current.revengeActive()) {
                graphics.blit(RenderPipelines.GUI_TEXTURED, AoaLegacy.id("textures/gui/maingui/resources.png"), x + 160, 130, 100f, 90f, 25, 25, 50, 50, 400, 590);
            }
        }
        if (gainTicks > 0 && lastGain != null) {
            // The gain's skill index is an ordinal of NativeSkillState.Skill. The level shown
            // comes from the current snapshot, the XP is formatted to one decimal place, and a
            // level-up uses a different colour. The text sits 58 scaled pixels above the bottom of
            // the window.
            NativeSkillState.Skill skill = NativeSkillState.Skill.values()[lastGain.skill()];
            graphics.text(minecraft.font, Component.translatable("aoa3.skill.gain", Component.translatable("aoa3.skill." + skill.name().toLowerCase(Locale.ROOT)), current.levels()[lastGain.skill()], String.format(Locale.ROOT, "%.1f", lastGain.xp())), 8, minecraft.getWindow().getGuiScaledHeight() - 58, lastGain.levelUp() ? -8331 : -2365994, true);
        }
    }

    /**
     * Full-screen skill overview that does not pause the game, with buttons for the two HUD
     * toggles, expedition cycling and closing.
     */
    public static final class ProgressionScreen extends Screen {
        public ProgressionScreen() {
            super(Component.translatable("aoa3.progression.title"));
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        protected void init() {
            // Three 135-wide buttons along the bottom at offsets -220, -80 and +60 from centre
            // leave 5-pixel gaps; Done sits in the top-right corner.
            int center = width / 2;
            addRenderableWidget(Button.builder(Component.translatable("aoa3.progression.skill_hud"), button -> skillsVisible = !skillsVisible).bounds(center - 220, height - 30, 135, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("aoa3.progression.resource_hud"), button -> resourcesVisible = !resourcesVisible).bounds(center - 80, height - 30, 135, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("aoa3.progression.expedition"), button -> AoaWire.cycleExpedition()).bounds(center + 60, height - 30, 135, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> Minecraft.getInstance().gui.setScreen(null)).bounds(width - 74, 8, 66, 20).build());
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float frameTime) {
            graphics.fill(0, 0, width, height, -266855132);
            graphics.centeredText(font, title, width / 2, 12, -1777723);
            // Without a snapshot only the waiting text and the widgets are drawn.
            if (current == null) {
                graphics.centeredText(font, Component.translatable("aoa3.progression.waiting"), width / 2, 40, -3355444);
                super.extractRenderState(graphics, mouseX, mouseY, frameTime);
                return;
            }
            // The cell is at most 195 wide, otherwise a third of width minus 30, and left centres
            // the three columns; the row height is (height - 80) / 5 clamped to 36..51. At 480x280
            // this gives cell 150, left 15 and row 40.
            int cell = Math.min(195, (width - 30) / 3);
            int left = (width - cell * 3) / 2;
            int row = Math.max(36, Math.min(51, (height - 80) / 5));
            for (int index = 0; index < 15; index++) {
                int x = left + index % 3 * cell;
                int y = 38 + (index / 3) * row;
                graphics.fill(x, y, x + cell - 6, y + row - 5, -14077381);
                icon(graphics, index, x + 4, y + 2, 28);
                NativeSkillState.Skill skill = NativeSkillState.Skill.values()[index];
                graphics.text(font, Component.translatable("aoa3.skill." + skill.name().toLowerCase(Locale.ROOT)), x + 37, y + 3, -1840929, false);
                graphics.text(font, "Lv. " + current.levels()[index] + "   " + (int) (fraction(index) * 100) + "%", x + 37, y + 16, -5456949, false);
                graphics.fill(x + 36, y + 29, x + cell - 12, y + 32, -15723753);
                graphics.fill(x + 36, y + 29, x + 36 + (int) ((cell - 48) * fraction(index)), y + 32, -9196687);
                // The hover test uses the same bounds as the filled cell box.
                if (mouseX >= x && mouseX < x + cell - 6 && mouseY >= y && mouseY < y + row - 5) {
                    graphics.setTooltipForNextFrame(Component.translatable("aoa3.skill." + skill.name().toLowerCase(Locale.ROOT) + ".description"), mouseX, mouseY);
                }
            }
            // Called last so the buttons are drawn over the grid.
            super.extractRenderState(graphics, mouseX, mouseY, frameTime);
        }
    }
}
