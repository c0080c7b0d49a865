/*
 * Shows a multiblock pattern from a guide page as client-side ghost entities around a spot the
 * player picks, and removes them when called again. The page's multiblock pattern is a list of
 * layers, each a list of row strings, and every character is resolved through the page's mapping.
 * The pattern is aligned so that its '0' marker lands on the origin. The shared display list is
 * the only state: it holds every spawned entity, and whether it is empty decides if the next
 * toggle builds or clears.
 */
package hu.belnevik.legacyguide.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import hu.belnevik.legacyguide.GuideCatalog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class GuideBlueprint {
    /**
     * Display entities currently in the client level; empty means no blueprint is shown.
     */
    private static final List<Entity> displays = new ArrayList<>();
    /**
     * Counted down by one per display and never reset, so displays spawned by later toggles get
     * ids not used before in this session.
     */
    private static int nextEntityId = -1900000;

    public static int activeCount() { return displays.size(); }
    /**
     * Each entity is discarded before the list is emptied, so after this activeCount is 0 and the
     * next toggle builds a fresh blueprint.
     */
    public static void clear() {
        for (Entity entity : displays) {
            entity.discard();
        }
        displays.clear();
    }

    public static void toggle(JsonObject page) {
        // A call while a blueprint is active only removes it; the page argument is then ignored.
        if (!displays.isEmpty()) {
            clear();
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) {
            return;
        }

        // The origin is the block above the one the player looks at within 6 blocks, or, with no
        // block hit, the position 4 blocks ahead in the player's facing direction.
        BlockPos origin = client.player.pick(6, 0, false) instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK
                ? hit.getBlockPos().above()
                : client.player.blockPosition().relative(client.player.getDirection(), 4);

        JsonObject multiblock = page.getAsJsonObject("multiblock");
        JsonArray layers = multiblock.getAsJsonArray("pattern");
        int controlX = 0, controlY = 0, controlZ = 0;

        // Finds the control marker. A later row containing '0' overrides an earlier one, and
        // within a row indexOf takes the first '0'. With no marker the control stays at 0,0,0, so
        // the first character of the top layer's first row sits on the origin.
        for (int y = 0; y < layers.size(); y++) {
            JsonArray rows = layers.get(y).getAsJsonArray();
            for (int z = 0; z < rows.size(); z++) {
                String row = rows.get(z).getAsString();
                int x = row.indexOf('0');
                if (x >= 0) {
                    controlX = x;
                    controlY = y;
                    controlZ = z;
                }
            }
        }

        int placed = 0;
        for (int y = 0; y < layers.size(); y++) {
            JsonArray rows = layers.get(y).getAsJsonArray();
            for (int z = 0; z < rows.size(); z++) {
                String row = rows.get(z).getAsString();
                for (int x = 0; x < row.length(); x++) {
                    // Every single character is a mapping key, including spaces.
                    String symbol = row.substring(x, x + 1);
                    String name = multiblock.getAsJsonObject("mapping").get(symbol).getAsString();
                    // ANY positions accept any block, so they get no display and are not counted.
                    if (name.equals("ANY")) {
                        continue;
                    }
                    // Later layers sit lower. Example: with the control at x=2, y=1, z=2, a symbol
                    // at x=0, y=0, z=2 lands at origin.offset(-2, 1, 0), one block above the
                    // origin.
                    BlockPos target = origin.offset(x - controlX, controlY - y, z - controlZ);
                    // AIR positions get no display. They still count as remaining while the world
                    // has a non-air block there.
                    if (name.equals("AIR")) {
                        if (!client.level.getBlockState(target).isAir()) {
                            placed++;
                        }
                        continue;
                    }

                    // The mapped name passes through GuideCatalog.alias under "items" before
                    // parsing. Names that are not registered blocks are skipped without being
                    // counted.
                    Identifier id = Identifier.parse(GuideCatalog.alias("items", name));
                    if (!BuiltInRegistries.BLOCK.containsKey(id)) {
                        continue;
                    }
                    BlockState state = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
                    // A position already holding the right block needs nothing and is not counted.
                    if (client.level.getBlockState(target).is(state.getBlock())) {
                        continue;
                    }

                    placed++;
                    Entity display;
                    // Blocks whose default state carries a fluid get a floating text label instead
                    // of a block model. Block displays are configured by loading a tag holding the
                    // encoded block state.
                    if (state.getFluidState().isEmpty()) {
                        display = EntityTypes.BLOCK_DISPLAY.create(client.level, EntitySpawnReason.TRIGGERED);
                        CompoundTag tag = new CompoundTag();
                        tag.put("block_state", BlockState.CODEC.encodeStart(NbtOps.INSTANCE, state).getOrThrow());
                        display.load(TagValueInput.create(ProblemReporter.DISCARDING, client.level.registryAccess(), tag));
                    } else {
                        display = EntityTypes.TEXT_DISPLAY.create(client.level, EntitySpawnReason.TRIGGERED);
                        CompoundTag tag = new CompoundTag();
                        Component waterText = Component.translatable("block.minecraft.water").withStyle(ChatFormatting.AQUA);
                        tag.put("text", ComponentSerialization.CODEC.encodeStart(NbtOps.INSTANCE, waterText).getOrThrow());
                        // A center billboard keeps the label turned toward the camera.
                        tag.putString("billboard", "center");
                        display.load(TagValueInput.create(ProblemReporter.DISCARDING, client.level.registryAccess(), tag));
                    }
                    // Each display gets its own negative id before being placed at the block's
                    // minimum corner and added to the level.
                    display.setId(nextEntityId--);
                    display.setPos(target.getX(), target.getY(), target.getZ());
                    client.level.addEntity(display);
                    displays.add(display);
                }
            }
        }

        // The count covers missing blocks plus AIR positions that are still occupied.
        client.player.sendOverlayMessage(Component.literal("Twilight portal blueprint: " + placed + " positions remaining. Reopen the guide to clear."));
    }

    private GuideBlueprint() {
    }
}
