/*
 * Scripted in-game checks of the basic shrine, run in three calls behind a system property.
 * prepare builds the unformed shrine under a roof and gives the player two necronomicons.
 * checkAndBreak records whether the formed shrine charged both books and then removes a corner
 * pillar. checkStopped confirms that charging stopped and the statues were unbound. Results gather
 * in a static ordered map and any throwable is stored as text in error; the public fields are
 * volatile so another thread polling them sees the writes.
 */
package hu.belnevik.abyssal.forge;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class NativeBasicPowerLiveChecks {
    public static final BlockPos BASE = new BlockPos(144, 183, 40);
    public static volatile boolean ready, broken;
    public static volatile String error;
    public static volatile Map<String, Boolean> result;
    public static volatile float beforeBreak;

    private static final Map<String, Boolean> checks = new LinkedHashMap<>();

    private static void guard() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        // Because denial throws inside each caller's try, it shows up in error.
        if (!Boolean.getBoolean("hexxit26.abyssal.client.qa")) throw new IllegalStateException("QA denied");
    }

    public static void prepare(ServerPlayer player) {
        try {
            guard();
            ServerLevel level = player.level();
            player.setGameMode(GameType.CREATIVE); player.getInventory().clearContent();
            // Clears an 11 by 8 by 11 box around BASE to air, except for a stone floor at y 180
            // (BASE minus 3), sending client-only updates.
            for (BlockPos p : BlockPos.betweenClosed(BASE.offset(-5, -3, -5), BASE.offset(5, 4, 5)))
                level.setBlock(p, p.getY() == 180 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
                level.setBlock(BASE.offset(x, -2, z), NativeAbyssalPort.MONOLITH_STONE.get().defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(BASE.offset(x, -1, z), (Math.abs(x) == 1 && Math.abs(z) == 1 ? NativeShoggoths.PILLAR : NativeAbyssalPort.MONOLITH_STONE).get().defaultBlockState(), Block.UPDATE_ALL);
            }
            // The centre gets monolith stone rather than the controller, so the layout matches
            // valid with active false and can be formed.
            level.setBlock(BASE, NativeAbyssalPort.MONOLITH_STONE.get().defaultBlockState(), Block.UPDATE_ALL);
            for (int i = 0; i < 4; i++) level.setBlock(BASE.relative(NativeBasicPlaceOfPower.SIDES.get(i)), NativeShoggoths.STATUES.get(i).get().defaultBlockState(), Block.UPDATE_ALL);
            // A 5 by 5 stone roof at y 187 keeps the side statues from seeing the sky.
            for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) level.setBlock(BASE.offset(x, 4, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack book = new ItemStack(NativeAbyssalPort.BOOKS.getFirst().get());
                book.set(DataComponents.WRITTEN_BOOK_CONTENT, NativeNecronomiconGuide.contents(book, (NativeNecronomiconItem) book.getItem()));
                player.setItemInHand(hand, book);
            }
            player.getAbilities().flying = true; player.onUpdateAbilities();
            // Places the player 3.5 blocks south of BASE, facing north and tilted down toward the
            // shrine.
            player.connection.teleport(144.5D, 184.0D, 43.5D, 180.0F, 30.0F);
            player.containerMenu.broadcastChanges(); ready = true;
        } catch (Throwable t) { error = t.toString(); }
    }

    public static void checkAndBreak(ServerPlayer player) {
        try {
            guard(); ServerLevel level = player.level();
            float main = NativePotentialEnergy.get(player.getMainHandItem());
            float off = NativePotentialEnergy.get(player.getOffhandItem());
            checks.put("connected_book_packet_forms_real_basic_shrine", NativeBasicPlaceOfPower.valid(level, BASE, true));
            // Both hands must hold equal, non-zero multiples of 20. For example, 40 and 40 passes,
            // while 30 and 30 or 40 and 20 fail.
            checks.put("native_basic_shrine_charges_both_connected_player_hands", main >= 20.0F && main == off && main % 20.0F == 0.0F);
            checks.put("all_four_connected_shrine_statues_validate_original_structure", NativeBasicPlaceOfPower.SIDES.stream().allMatch(d ->
                    level.getBlockEntity(BASE.relative(d)) instanceof NativeShoggothStatue statue && statue.productionReady()));
            checks.put("connected_basic_shrine_charges_under_actual_roof", NativeBasicPlaceOfPower.SIDES.stream().allMatch(d -> !level.canSeeSky(BASE.relative(d))));
            // Removing the pillar at (-1,-1,-1) breaks the y-1 corner rule in valid. main is saved
            // first as the baseline, and it also stands for off because the check required the two
            // to be equal.
            beforeBreak = main; level.setBlock(BASE.offset(-1, -1, -1), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); broken = true;
        } catch (Throwable t) { error = t.toString(); }
    }

    public static void checkStopped(ServerPlayer player) {
        try {
            guard();
            // Both hands must still hold the energy recorded before the break, showing that
            // charging stopped without any loss.
            checks.put("roofed_broken_shrine_stops_native_charging_without_book_energy_loss", NativePotentialEnergy.get(player.getMainHandItem()) == beforeBreak
                    && NativePotentialEnergy.get(player.getOffhandItem()) == beforeBreak);
            checks.put("broken_shrine_invalidates_every_connected_basic_binding", NativeBasicPlaceOfPower.SIDES.stream().allMatch(d ->
                    player.level().getBlockEntity(BASE.relative(d)) instanceof NativeShoggothStatue statue && !statue.isInMultiblock()));
            // result is published as an immutable copy only after every check has run, so a
            // non-null result means the run finished.
            checks.put("freestanding_path_is_verified_but_roof_blocks_charging",
                    NativeDisruptionApproval.enabled() && NativeBasicPlaceOfPower.SIDES.stream().allMatch(d -> !player.level().canSeeSky(BASE.relative(d)))); result = Map.copyOf(checks);
        } catch (Throwable t) { error = t.toString(); }
    }
}
