/*
 * Runs in-world checks that a machine keeps its data across placement and breaking. run builds
 * each machine kind off-world with a named 37-ingot stack in an output slot and fixed credit, then
 * turns it into its portable item. It places that item with a survival-mode player and breaks the
 * block again, recording the item entities already nearby, and adds a dirt block as a control.
 * verify must follow run once the drops have spawned; it compares the new drops against the
 * recorded expectations and then clears the shared pending list.
 */
package hu.belnevik.lootbags;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

final class MachineLifecycleChecks {
    /**
     * kind is the index into blocks, or 3 for the dirt control. before holds the item entities
     * present before breaking, so verify counts only new drops.
     */
    private record Pending(int kind, BlockPos pos, ItemStack expected, Set<ItemEntity> before) {}
    private static final List<Pending> pending = new ArrayList<>();

    static void run(MinecraftServer server) {
        var level = server.overworld();
        var player = new Player(level, new GameProfile(UUID.fromString(
                "12345678-1111-2222-3333-987654321012"), "LootBagBlocksQA")) {
            // Survival mode makes placement consume the held stack, which the placement check
            // tests by expecting an empty hand.
            @Override public GameType gameMode() { return GameType.SURVIVAL; }
        };
        List<Block> blocks = List.of(LootBagsPort.OPENER.get(), LootBagsPort.RECYCLER.get(), LootBagsPort.STORAGE.get());
        for (int index = 0; index < 3; index++) {
            Block block = blocks.get(index);
            var original = new MachineEntity(new BlockPos(0, 100, 0), block.defaultBlockState());
            var dirty = new ItemStack(Items.IRON_INGOT, 37);
            dirty.set(DataComponents.CUSTOM_NAME, Component.literal("one owner"));
            // Uses the output slot for each kind: slot 9 for the opener and slot 1 for the others.
            original.setItem(index == 0 ? 9 : 1, dirty);
            original.fixtureCredit(1234567890L);
            var expected = original.portable();
            // Placements four blocks apart along X (x = 2, 6, 10) keep the three-wide search boxes
            // from area apart, so one machine's drops are never counted for another.
            BlockPos placement = new BlockPos(2 + index * 4, 105, 6);
            level.setBlock(placement.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            player.absSnapTo(placement.getX(), 106.0, placement.getZ() + 1);
            int kind = index;
            RuntimeChecks.check("actual_blockitem_placement_preserves_all_data_" + index, () -> {
                player.setItemInHand(InteractionHand.MAIN_HAND, expected.copy());
                var hit = new BlockHitResult(Vec3.atCenterOf(placement.below()), Direction.UP, placement.below(), false);
                expected.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
                var restored = level.getBlockEntity(placement);
                // Passes only if the placed entity's portable form equals the original's,
                // including slots, credit and custom data, and the hand is empty.
                return restored instanceof MachineEntity entity && ItemStack.matches(expected, entity.portable())
                    && player.getMainHandItem().isEmpty();
            });
            RuntimeChecks.check("actual_destroyblock_removes_machine_" + index, () -> {
                var existing = new HashSet<>(level.getEntitiesOfClass(ItemEntity.class, area(placement)));
                // Drops are enabled. The case is recorded for verify, and this check only requires
                // the block to have become air.
                boolean destroyed = level.destroyBlock(placement, true, player);
                pending.add(new Pending(kind, placement, expected, existing));
                return destroyed && level.getBlockState(placement).isAir();
            });
        }
        // The dirt control must leave exactly one dirt stack when broken, just as each machine
        // must leave exactly its portable stack.
        BlockPos control = new BlockPos(14, 105, 12);
        level.setBlock(control, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        var before = new HashSet<>(level.getEntitiesOfClass(ItemEntity.class, area(control)));
        level.destroyBlock(control, true, player);
        pending.add(new Pending(3, control, new ItemStack(Items.DIRT), before));
    }

    /**
     * The box covers a column three blocks wide around pos over the vertical range -64 to 320, so
     * drops are found at any height.
     */
    private static AABB area(BlockPos pos) { return new AABB(pos.getX() - 1, -64, pos.getZ() - 1,
        pos.getX() + 2, 320, pos.getZ() + 2); }

    static void verify(MinecraftServer server) {
        for (var check : pending) RuntimeChecks.check("actual_deferred_drop_single_owner_" + check.kind(), () -> {
            var after = new ArrayList<>(server.overworld().getEntitiesOfClass(ItemEntity.class, area(check.pos())));
            // Removing the earlier snapshot leaves only the entities that appeared since the
            // break.
            after.removeAll(check.before());
            System.out.println("LOOTBAGS_BREAK_PROOF kind=" + check.kind() + " count=" + after.size()
                + " stacks=" + after.stream().map(entity -> entity.getItem().toString()).toList());
            // Passes only on exactly one new drop matching the expected stack, so a machine that
            // dropped nothing or also dropped its contents separately fails.
            return after.size() == 1 && ItemStack.matches(check.expected(), after.getFirst().getItem());
        });
        // Clearing the list lets a later run/verify pair start fresh instead of rechecking old
        // placements.
        pending.clear();
    }
}
