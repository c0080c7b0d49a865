/*
 * The mineralization station of the Barathos landmarks. Using one of its input items on it turns
 * one input into the trade's output (one sapphire into 10 copper coins, one varsium ingot into 8
 * baron tokens), but only trades the bound economy approves go through; until an economy is bound
 * the station trades nothing. Creative players keep their input. Output that does not fit in the
 * inventory drops at the player.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaLegacy;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class BarathosMineralization extends Block {
    /** One input item id turned into n of the output item id, both in the aoa3 namespace. */
    public record Trade(String in, String out, int n) {}

    private static final List<Trade> TRADES = List.of(new Trade("sapphire", "copper_coin", 10),
            new Trade("varsium_ingot", "baron_tokens", 8));
    private static volatile Predicate<Trade> approved;

    public BarathosMineralization(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static void bindApprovedEconomy(Predicate<Trade> economy) {
        approved = Objects.requireNonNull(economy);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        Trade trade = TRADES.stream().filter(candidate -> AoaLegacy.CATALOG.containsKey(candidate.in())
                && stack.is(AoaLegacy.item(candidate.in()))).findFirst().orElse(null);
        if (trade == null) return InteractionResult.PASS;
        if (!(level instanceof ServerLevel)) return InteractionResult.SUCCESS;
        Predicate<Trade> economy = approved;
        if (economy == null || !economy.test(trade)) return InteractionResult.PASS;
        if (!player.getAbilities().instabuild) stack.shrink(1);
        ItemStack output = new ItemStack(AoaLegacy.item(trade.out()), trade.n());
        if (!player.getInventory().add(output)) player.drop(output, false);
        return InteractionResult.SUCCESS;
    }
}
