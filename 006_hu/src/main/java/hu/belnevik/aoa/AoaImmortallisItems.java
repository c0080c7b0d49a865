/*
 * Registers the Immortallis loot items, plain currency and coin items plus the return crystal. The
 * crystal is held like food; when the use finishes on the server inside the immortallis dimension
 * it resets the player's tributes, takes progress coins 1 to 4, uses up one crystal unless the
 * player is in creative mode, moves the player to fixed coordinates and syncs the skills.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalImmortallisMessages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

public final class AoaImmortallisItems {
    public static final class ReturnCrystal extends Item {
        public ReturnCrystal(Properties p) { super(p); }
        /**
         * Holding lasts 32 ticks, the same as eating, before finishUsingItem runs.
         */
        @Override public int getUseDuration(ItemStack stack, LivingEntity user) { return 32; }
        @Override public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.EAT; }
        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // use only starts the hold; all effects wait for finishUsingItem.
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
            // Runs only on the server and only for players; anyone else gets the stack back
            // unchanged.
            if (!level.isClientSide() && user instanceof Player player) {
                if (!level.dimension().identifier().equals(AoaLegacy.id("immortallis"))) {
                    OriginalImmortallisMessages.send(player, "message.feedback.item.returnCrystal.wrongDim");
                } else {
                    PlayerSkills.resetTributes(player);
                    // Coins 1 to 4 are taken, and coin 0 never is; the result of consumeOne is
                    // ignored, so missing coins do not stop the return.
                    for (int i = 1; i <= 4; i++) consumeOne(player, AoaLegacy.item("progress_coin" + i));
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    // teleportTo is used when the player has a live connection; otherwise the
                    // position is set directly.
                    if (player instanceof ServerPlayer sp && sp.connection != null) sp.teleportTo(-5, 20, 3);
                    else player.setPos(-5, 20, 3);
                    // Sends the reset tribute state to the client.
                    if (player instanceof ServerPlayer sp) PlayerSkills.sync(sp);
                }
            }
            return stack;
        }
    }

    /** Consumes one of the given item from the player. */
    public static boolean consumeOne(Player player, Item ammo) {
        // Reuses the ammo consumer with a count of 1 and passes its success flag through.
        return AoaDeeplandsGuns.consumeAmmo(player, ammo, 1);
    }

    public static void register() {
        for (String name : new String[]{"impure_gold", "pure_gold", "dungeon_tokens", "progress_coin0", "progress_coin1", "progress_coin2", "progress_coin3", "progress_coin4"})
            AoaLootItems.item(name, Item::new);
        AoaLootItems.item("return_crystal", ReturnCrystal::new);
    }

    private AoaImmortallisItems() {}
}
