/*
 * Runs the server-side QA suites for one player and then exercises the backpack end to end,
 * writing qa/backpack-runtime.json. The backpack part fills a 90-slot bag and checks that it
 * survives a codec round-trip, dye crafting, placement as a block, block drops and opening its
 * menu. Each step records a key in the result map as it passes, and the first failing step throws,
 * so the map holds every passed step plus the error. The client QA waits for this report before it
 * starts.
 */
package hu.belnevik.hexxit26;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.ModList;

/** Runs the server-side QA checks and writes the backpack report. */
public final class BackpackChecks {
    /**
     * playerId must belong to an online player; this first lookup tolerates null, but the backpack
     * checks below require the player.
     */
    public static void run(MinecraftServer server, UUID playerId) {
        ServerPlayer qaPlayer = server.getPlayerList().getPlayer(playerId);
        // Readies the player so the following suites run with a creative, full-health, full-air
        // player.
        if (qaPlayer != null) {
            qaPlayer.setGameMode(GameType.CREATIVE);
            qaPlayer.setHealth(qaPlayer.getMaxHealth());
            qaPlayer.setAirSupply(qaPlayer.getMaxAirSupply());
        }
        // The other suites run in this order and outside the try below, so an exception from them
        // ends run before any backpack report is written.
        PortSupportChecks.run(server);
        FluidChecks.run(server);
        ConditionChecks.run(server);
        EntityDataChecks.run(server, playerId);
        // The elite and drawer suites run only when their mods are loaded.
        if (ModList.isLoaded("infernalmobs")) EliteChecks.run(server, playerId);
        if (ModList.isLoaded("storagedrawers")) DrawerChecks.run(server, playerId);
        AugmentChecks.run(server, playerId);
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        try {
            ServerPlayer player = Objects.requireNonNull(server.getPlayerList().getPlayer(playerId));
            ArrayList<ItemStack> items = new ArrayList<>();
            // Counts cycle from 1 to 64 by slot: slot 0 holds 1, slot 63 holds 64, slot 64 wraps
            // to 1, and slot 89 holds 26, which the placed-block check relies on.
            for (int i = 0; i < Hexxit26.SIZE; i++) {
                items.add(new ItemStack(Items.COBBLESTONE, i % 64 + 1));
            }

            // Starts from the bag at index 12 of BAG_ITEMS; dyeing must yield the bag at index 11.
            ItemStack bag = Hexxit26.BAG_ITEMS.get(12).get().getDefaultInstance();
            bag.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
            assertContents(bag, items);
            result.put("ninety_slots", true);

            // Round-trip the filled bag through the registry-aware item codec.
            RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, server.registryAccess());
            Tag encoded = ItemStack.CODEC.encodeStart(ops, bag).getOrThrow();
            ItemStack decoded = ItemStack.CODEC.parse(ops, encoded).getOrThrow();
            assertContents(decoded, items);
            result.put("item_nbt_roundtrip", true);

            // A 2 by 1 grid with the bag first and a blue dye second; the matched recipe must keep
            // all 90 stacks.
            CraftingInput input = CraftingInput.of(2, 1, List.of(
                    bag, new ItemStack(Items.DYE.blue())));
            RecipeHolder<CraftingRecipe> recipe = server.getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, input, player.level()).orElseThrow();
            ItemStack blue = recipe.value().assemble(input);
            assertContents(blue, items);
            if (!blue.is(Hexxit26.BAG_ITEMS.get(11).get())) {
                throw new IllegalStateException("Dye did not produce blue backpack");
            }
            result.put("dye_preserves_all_contents", true);

            // Three blocks along X and one up from the player; flag 3 updates neighbours and
            // clients.
            BlockPos pos = player.blockPosition().offset(3, 1, 0);
            ServerLevel level = player.level();
            Block block = ((Hexxit26.BagItem) blue.getItem()).getBlock();
            level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
            BlockEntity entity = level.getBlockEntity(pos);
            if (!(entity instanceof Hexxit26.BagEntity be)) {
                throw new IllegalStateException("Missing backpack block entity");
            }
            // Copies the item's components, the container included, into the block entity, so slot
            // 89 must then hold the 26 from the fill pattern.
            be.applyComponentsFromItemStack(blue);
            if (be.getItem(89).getCount() != 26) {
                throw new IllegalStateException("Placed backpack lost last slot");
            }
            result.put("placed_block_has_ninety_slots", true);

            // Drops are computed from the placed entity with no tool, and exactly one stack
            // carrying all contents is required.
            List<ItemStack> drops = Block.getDrops(block.defaultBlockState(), level, pos, be, player, ItemStack.EMPTY);
            if (drops.size() != 1) {
                throw new IllegalStateException("Expected exactly one filled backpack drop, got " + drops.size());
            }
            assertContents(drops.getFirst(), items);
            result.put("block_loot_preserves_all_contents", true);

            // Backpacks, shulker boxes and bundles must not be storable inside a backpack.
            if (Hexxit26.canStore(blue)
                    || Hexxit26.canStore(new ItemStack(Items.SHULKER_BOX))
                    || Hexxit26.canStore(new ItemStack(Items.BUNDLE))) {
                throw new IllegalStateException("Nested container accepted");
            }
            result.put("nested_storage_rejected", true);

            // The dyed bag goes into the selected hotbar slot before opening, and the menu must
            // hold 126 slots: 90 bag slots plus 36 player inventory slots.
            player.getInventory().setItem(0, blue);
            player.getInventory().setSelectedSlot(0);
            player.getInventory().add(Hexxit26.GUIDE.get().getDefaultInstance());
            Hexxit26.openItem(player, blue);
            result.put("menu_total_slots", player.containerMenu.slots.size());
            if (player.containerMenu.slots.size() != 126) {
                throw new IllegalStateException("Wrong menu slot count");
            }

            // passed is written last, so any earlier throw leaves it false.
            result.put("passed", true);
            LogUtils.getLogger().info("HEXXIT26_QA_PASS {}", result);
        } catch (Throwable error) {
            // Keeps the step keys already recorded and adds only the error text, not its stack
            // trace.
            result.put("passed", false);
            result.put("error", error.toString());
            LogUtils.getLogger().error("HEXXIT26_QA_FAIL", error);
        } try {
            Path p = Path.of("qa");
            Files.createDirectories(p);
            Files.writeString(p.resolve("backpack-runtime.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(result));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the bag's container into a 90-slot list, treating a missing component as empty, and
     * requires every slot to match in item, components and count; expected needs at least 90
     * entries.
     */
    private static void assertContents(ItemStack bag, List<ItemStack> expected) {
        NonNullList<ItemStack> actual = NonNullList.withSize(Hexxit26.SIZE, ItemStack.EMPTY);
        bag.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(actual);
        for (int i = 0; i < Hexxit26.SIZE; i++) {
            if (!ItemStack.isSameItemSameComponents(actual.get(i), expected.get(i))
                    || actual.get(i).getCount() != expected.get(i).getCount()) {
                throw new IllegalStateException("Contents differ at slot " + i);
            }
        }
    }
}
