/*
 * Runs a server-side self-check of the energy bank in a live world and writes the results as JSON.
 * For each of five configurations (the untiered bank and the tiered bank in four tiers) it places
 * a bank, fills it, loads two energy-carrying books and then checks several things. It checks loot
 * capacity and stack size, codec round-trip, real destruction drops, re-placement through
 * setPlacedBy, and item-level clamping. Each named check goes through check, so failures and
 * exceptions are recorded without stopping the run. Results build up in static maps and are
 * summarised into one passed flag.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class NativeEnergyBlockChecks {
    /**
     * Insertion order keeps the report in run order; these are static and cleared at the start of
     * each run.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static final List<String> errors = new ArrayList<>();

    /**
     * A thrown exception counts as a failure and its text is stored, so one broken check never
     * stops the ones after it.
     */
    private static void check(String name, Supplier<Boolean> supplier) {
        try {
            boolean value = supplier.get();
            checks.put(name, value);
            if (!value)
                errors.add(name + ": false");
        } catch (Throwable throwable) {
            checks.put(name, false);
            errors.add(name + ": " + throwable);
        }
    }

    public static void run(MinecraftServer server) {
        checks.clear();
        errors.clear();
        ServerLevel level = server.overworld();
        // Index 0 uses the untiered bank with OVERWORLD; indices 1 to 4 use the tiered bank with
        // the first four NativeEnergyTier constants.
        for (int dimension = 0; dimension < 5; dimension++) {
            int dim = dimension;
            String suffix = dimension == 0 ? "normal"
                : NativeEnergyTier.values()[dimension - 1].getSerializedName();
            NativeEnergyTier tier = dimension == 0
                ? NativeEnergyTier.OVERWORLD : NativeEnergyTier.values()[dimension - 1];
            NativeEnergyBankBlock sourceBlock = (NativeEnergyBankBlock)
                (dimension == 0 ? NativeAbyssalPort.BANK.get() : NativeAbyssalPort.TIERED_BANK.get());
            BlockState placed = sourceBlock.defaultBlockState().setValue(NativeEnergyBankBlock.DIMENSION, tier);
            // Banks sit three blocks apart along x at y 94. For example, index 2 gives (8, 94, 2).
            // This leaves room for the re-placement one block above each.
            BlockPos pos = new BlockPos(2 + dim * 3, 94, 2);
            level.setBlock(pos, placed, Block.UPDATE_ALL);
            NativeEnergyBankEntity bank = (NativeEnergyBankEntity) level.getBlockEntity(pos);
            // Setting the bank 1.25 below capacity makes it neither empty nor full; the later
            // checks compare against this exact float.
            float partial = bank.getMaxEnergy() - 1.25f;
            bank.addEnergy(partial);
            ItemStack book0 = new ItemStack(NativeAbyssalPort.BOOKS.get(0).get());
            // The two books hold 11.25 and 22.5, which the destruction check expects to total
            // 33.75 across the dropped books.
            NativePotentialEnergy.set(book0, 11.25f);
            bank.setItem(0, book0);
            ItemStack book1 = new ItemStack(NativeAbyssalPort.BOOKS.get(0).get());
            NativePotentialEnergy.set(book1, 22.5f);
            bank.setItem(1, book1);

            // Loot is computed directly with a diamond pickaxe and the live entity, without
            // breaking the block; drop is reused by the later checks.
            List<ItemStack> drops = Block.getDrops(placed, level, pos, bank, null,
                new ItemStack(Items.DIAMOND_PICKAXE));
            ItemStack drop = drops.getFirst();
            NativeEnergyBlockItem item = (NativeEnergyBlockItem) drop.getItem();
            check("energy_block_item_capacity_and_stack_" + suffix, () ->
                drop.getMaxStackSize() == 1 && item.getMaxEnergy(drop) == bank.getMaxEnergy());
            check("block_loot_preserves_energy_without_nested_inventory_" + suffix, () ->
                drops.size() == 1 && item.getContainedEnergy(drop) == partial
                    && !drop.has(DataComponents.CONTAINER) && !drop.has(DataComponents.BLOCK_ENTITY_DATA));
            check("energy_block_item_native_codec_" + suffix, () -> {
                RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
                Tag encoded = ItemStack.OPTIONAL_CODEC.encodeStart(ops, drop).getOrThrow();
                ItemStack decoded = ItemStack.OPTIONAL_CODEC.parse(ops, encoded).getOrThrow();
                return ItemStack.matches(decoded, drop) && item.getContainedEnergy(decoded) == partial
                    && item.getMaxEnergy(decoded) == bank.getMaxEnergy();
            });
            check("native_destroy_emits_one_balance_and_two_separate_books_" + suffix, () -> {
                // Existing item entities in the area are cleared first, so only the drops from
                // this destruction are counted.
                AABB area = new AABB(pos).inflate(1.25D);
                for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, area))
                    entity.discard();
                if (!level.destroyBlock(pos, true))
                    return false;
                List<ItemStack> drops2 = level.getEntitiesOfClass(ItemEntity.class, area).stream()
                    .map(ItemEntity::getItem).toList();
                List<ItemStack> blocks = drops2.stream()
                    .filter(stack -> stack.getItem() instanceof NativeEnergyBlockItem).toList();
                List<ItemStack> books = drops2.stream()
                    .filter(stack -> stack.getItem() instanceof NativeNecronomiconItem).toList();
                // Requires exactly three entities: one bank item carrying the partial energy and
                // two single books whose energies total 33.75.
                return drops2.size() == 3 && blocks.size() == 1 && blocks.getFirst().getCount() == 1
                    && NativePotentialEnergy.get(blocks.getFirst()) == partial
                    && books.size() == 2 && books.stream().allMatch(stack -> stack.getCount() == 1)
                    && books.stream().mapToDouble(NativePotentialEnergy::get).sum() == 33.75D;
            });
            check("native_replacement_restores_correct_tier_and_energy_" + suffix, () -> {
                BlockPos target = pos.above();
                // The state comes from the drop's BLOCK_STATE component, or the default state if
                // it has none; setPlacedBy is then called with a null placer to run the placement
                // energy transfer.
                BlockItemStateProperties stateProps = drop.getOrDefault(DataComponents.BLOCK_STATE,
                    BlockItemStateProperties.EMPTY);
                BlockState restored = stateProps.apply(sourceBlock.defaultBlockState());
                level.setBlock(target, restored, Block.UPDATE_ALL);
                sourceBlock.setPlacedBy(level, target, restored, null, drop);
                NativeEnergyBankEntity replacement =
                    (NativeEnergyBankEntity) level.getBlockEntity(target);
                return replacement.getContainedEnergy() == partial
                    && replacement.getMaxEnergy() == bank.getMaxEnergy()
                    && replacement.isEmpty()
                    && restored.getValue(NativeEnergyBankBlock.DIMENSION) == tier;
            });
            check("energy_block_item_transfer_clamps_and_conserves_" + suffix, () -> {
                ItemStack transfer = drop.copy();
                // Both MAX_VALUE calls must clamp: the first empties the copy and the second fills
                // it to capacity. The last condition confirms that changing the copy left drop's
                // energy unchanged.
                item.consumeEnergy(transfer, Float.MAX_VALUE);
                item.addEnergy(transfer, Float.MAX_VALUE);
                float moved = item.consumeEnergy(transfer, 1.25f);
                return moved == 1.25f
                    && item.getContainedEnergy(transfer) == item.getMaxEnergy(transfer) - 1.25f
                    && item.getContainedEnergy(drop) == partial;
            });
        }
        check("illegal_multi_block_energy_stack_rejected_without_mutation", () -> {
            // For a count-2 stack, addEnergy must throw IllegalArgumentException and leave the
            // stack equal to its earlier copy.
            ItemStack illegal = new ItemStack(NativeAbyssalPort.BANK_ITEM.get(), 2);
            ItemStack before = illegal.copy();
            try {
                ((NativeEnergyBlockItem) illegal.getItem()).addEnergy(illegal, 100.0F);
                return false;
            } catch (IllegalArgumentException expected) {
                return ItemStack.matches(before, illegal);
            }
        });

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("checked_at", Instant.now().toString());
        out.put("checks", checks);
        out.put("errors", errors);
        // Passes only when no error text was recorded and no check stored false.
        out.put("passed", errors.isEmpty() && !checks.containsValue(false));
        // These four flags are fixed constants and do not depend on any check result.
        out.put("native_destroy_block_tested", true);
        out.put("placement_callback_tested", true);
        out.put("interactive_player_placement_tested", false);
        out.put("full_abyssalcraft_port_complete", false);
        try {
            // Writes to the qa directory under the working directory; any IO failure is rethrown
            // unchecked.
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/abyssal-energy-block-runtime.json"),
                new GsonBuilder().setPrettyPrinting().create().toJson(out) + "\n");
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    private NativeEnergyBlockChecks() {}
}
