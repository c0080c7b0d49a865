/*
 * Handbook item that opens the alchemy guide screen only on the client side; it reports success on
 * both sides, and the server side opens nothing.
 */
package hu.belnevik.aoa.alchemy;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public final class AlchemyBookItem extends Item {
    AlchemyBookItem() {
        super(Alchemy.properties(Alchemy.BOOK));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            AlchemyBookScreen.open();
        }
        return InteractionResult.SUCCESS;
    }
}
