/*
 * Right-click hammer with two modes chosen by the leap flag. One flings the player along their
 * look direction; the other sets off an explosion centred on the player that breaks no blocks.
 * Both run on the server only, after the offhand check, and outside creative mode cost hunger, a
 * cooldown and durability. Melee hits on a blocking player disable the blocking item. Custom
 * mining rules make it act like a diamond pickaxe that also breaks glass, ice and pumpkins
 * quickly.
 */
package hu.belnevik.dungeontactics;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class MasterHammer extends Item {
    /**
     * Block tag in this mod's namespace naming extra blocks that are mined at full speed.
     */
    private static final TagKey<Block> GLASS = TagKey.create(Registries.BLOCK,
            DungeonTacticsWeapons.id("hammer_glass"));
    private final boolean leap;

    MasterHammer(Properties properties, boolean leap) {
        super(properties);
        this.leap = leap;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack offhand = player.getOffhandItem();
        // An offhand shield-like item, bow, sword or digging tool stops the ability on both client
        // and server.
        if (!offhand.isEmpty() && (offhand.has(DataComponents.BLOCKS_ATTACKS) || offhand.is(Items.BOW)
                || offhand.is(ItemTags.SWORDS) || offhand.is(ItemTags.PICKAXES)
                || offhand.is(ItemTags.AXES) || offhand.is(ItemTags.SHOVELS))) {
            return InteractionResult.FAIL;
        }
        // The client only reports success; movement, explosion and costs happen on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ItemStack stack = player.getItemInHand(hand);
        player.swing(hand, SwingAnimation.DEFAULT, true);
        if (leap) {
            double[] motion = LegacyWeaponRules.leap(player.getYRot(), player.getXRot());
            player.setDeltaMovement(new Vec3(motion[0], motion[1], motion[2]));
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(player));
            }
        } else {
            // Fire Aspect on the hammer makes the explosion leave fire.
            boolean fire = EnchantmentHelper.getItemEnchantmentLevel(
                    level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.FIRE_ASPECT),
                    stack
            ) > 0;
            // Power 3 with ExplosionInteraction.NONE hurts entities without breaking blocks.
            level.explode(player, player.getX(), player.getY(), player.getZ(), 3F, fire,
                    Level.ExplosionInteraction.NONE);
        }
        if (!player.getAbilities().instabuild) {
            player.causeFoodExhaustion(0.3F);
            player.getCooldowns().addCooldown(stack, leap ? 40 : 60);
            stack.hurtAndBreak(1, player, hand);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        super.hurtEnemy(stack, target, attacker);
        // Only player targets on the server are affected; getItemBlockingWith gives null when the
        // target is not blocking, and an item without BLOCKS_ATTACKS is not disabled, though its
        // use is still stopped.
        if (target instanceof Player && target.level() instanceof ServerLevel serverLevel) {
            ItemStack blocking = target.getItemBlockingWith();
            BlocksAttacks component = blocking == null
                    ? null
                    : blocking.get(DataComponents.BLOCKS_ATTACKS);
            if (component != null) component.disable(serverLevel, target, 5F, blocking);
            target.stopUsingItem();
        }
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // && binds before ||, so this means pickaxe-mineable blocks within diamond tier, or
        // gravel.
        return state.is(BlockTags.MINEABLE_WITH_PICKAXE) && !state.is(BlockTags.INCORRECT_FOR_DIAMOND_TOOL)
                || state.is(Blocks.GRAVEL);
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // Gravel can be mined with a shovel but passes the first test, so it mines at 8 rather
        // than 0.5; other shovel or axe blocks get 0.5 and anything unlisted gets 1.5.
        if (isCorrectToolForDrops(stack, state) || state.is(GLASS) || state.is(BlockTags.ICE)
                || state.is(Blocks.PUMPKIN) || state.is(Blocks.CARVED_PUMPKIN)
                || state.is(Blocks.JACK_O_LANTERN)) {
            return 8F;
        }
        if (state.is(BlockTags.MINEABLE_WITH_SHOVEL) || state.is(BlockTags.MINEABLE_WITH_AXE)) return 0.5F;
        return 1.5F;
    }

}
