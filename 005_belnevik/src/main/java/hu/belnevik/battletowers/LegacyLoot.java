/*
 * Rolls and places tower chest loot for a floor tier by handing PackLootRules the floor's rules
 * plus two callbacks: resolve turns an entry into a stack factory, and the lambda in roll runs a
 * named loot table. Entries whose item, count limit, bag state or table can't be met are skipped
 * with a one-time warning and are never swapped for something else. fill only writes into a chest
 * that is fully empty.
 */
package hu.belnevik.battletowers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntFunction;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/** Boundary-mapped original tower loot; unavailable optional hooks are skipped, not replaced. */
public final class LegacyLoot {
    /**
     * Keys of warnings already logged, so each distinct key warns only once for the life of the
     * class; the concurrent set keeps add atomic across threads.
     */
    private static final Set<String> NOTED = ConcurrentHashMap.newKeySet();
    private static final System.Logger LOG = System.getLogger("battletowers.packloot");

    private static void note(String key, String message) {
        if (NOTED.add(key)) LOG.log(System.Logger.Level.WARNING, message);
    }

    private static Optional<IntFunction<ItemStack>> resolve(
            PackLootRules.Entry entry) {
        var item = BuiltInRegistries.ITEM.getOptional(entry.id());
        if (item.isEmpty() || item.get() == Items.AIR) {
            note("missing/" + entry.id(), "Optional original tower reward unavailable, skipped without substitution: " + entry.id());
            return Optional.empty();
        }
        ItemStack exemplar = new ItemStack(item.get());
        // Highest count this entry can ask for, e.g. minimum 2 and bound 3 give 4, checked against
        // the item's own stack limit.
        int max = entry.minimum() + entry.bound() - 1;
        if (max > exemplar.getMaxStackSize()) {
            note("count/" + entry.id(), "Original tower reward count exceeds current native stack limit, skipped: "
                    + entry.id() + " max=" + max);
            return Optional.empty();
        }
        // A bag entry is kept only if the item's class name matches exactly, it stacks to 1, it
        // has no container component and its custom data does not set lootbags_generated to true;
        // any mismatch skips the entry.
        if (entry.bagLegacy() != null && (!exemplar.getItem().getClass().getName().equals("hu.belnevik.lootbags.BagItem")
                || exemplar.getMaxStackSize() != 1 || exemplar.has(DataComponents.CONTAINER)
                || exemplar.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBooleanOr("lootbags_generated", false))) {
            note("bag/" + entry.id(), "Unreviewed modern LootBags type/default state, skipped: " + entry.id());
            return Optional.empty();
        }
        // Each call copies the exemplar, so returned stacks never share one instance.
        return Optional.of(count -> exemplar.copyWithCount(count));
    }

    /** Returns the translated loot, partial when optional hooks are unavailable. */
    public static List<ItemStack> roll(ServerLevel level, ChestBlockEntity chest, int floor, int strength, Random random) {
        // Tiers 1..10 map to FLOORS indices 0..9.
        if (floor < 1 || floor > 10) throw new IllegalArgumentException("Original floor tier outside1..10");
        return PackLootRules.roll(PackLootRules.FLOORS.get(floor - 1), strength, random, LegacyLoot::resolve, entry -> {
            var key = ResourceKey.create(Registries.LOOT_TABLE, entry.id());
            LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
            // A missing table comes back as the EMPTY instance, so an identity check is enough.
            if (table == LootTable.EMPTY) {
                note("hook/" + entry.id(), "Original tower hook unavailable, skipped without fallback: " + entry.id());
                return List.of();
            }
            // The seed is drawn from the caller's Random, so the table result follows the same
            // random sequence; the origin is the chest block's center.
            return table.getRandomItems(new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(chest.getBlockPos())).create(LootContextParamSets.CHEST), random.nextLong());
        });
    }

    /** New loot is placed only when the chest is empty, into random free slots. */
    public static void fill(ServerLevel level, ChestBlockEntity chest, int floor, int strength, Random random) {
        // Any occupied slot aborts the whole fill, leaving existing contents as they are.
        for (int i = 0; i < chest.getContainerSize(); i++) if (!chest.getItem(i).isEmpty()) {
            note("occupied-chest", "Pre-populated tower chest left untouched by new pack loot");
            return;
        }
        ArrayList<Integer> slots = new ArrayList<>();
        for (int i = 0; i < chest.getContainerSize(); i++) slots.add(i);
        for (ItemStack stack : LegacyLoot.roll(level, chest, floor, strength, random)) {
            if (slots.isEmpty()) break;
            // Removing the chosen index means no slot is used twice; stacks left over once every
            // slot is filled are dropped, e.g. 30 stacks into 27 slots lose the last 3.
            chest.setItem(slots.remove(random.nextInt(slots.size())), stack);
        }
    }

    private LegacyLoot() {}
}
