/*
 * Item that grants the Greckon reward when used on the original elusive. It accepts the click on
 * the client and leaves the decision and the reward to AoaRealmPortals on the server.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.portal.AoaRealmPortals;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Nightmare Flakes: used on the original elusive, the server hands out the Greckon reward.
 */
public final class AoaNightmareFlakes extends Item {
public AoaNightmareFlakes(final Properties properties) {
super(properties);
}

public static boolean isOriginalTarget(final LivingEntity entity) {
// Both checks must hold: the entity implements the marker interface, and its registered type is
// this mod's elusive.
return entity instanceof OriginalElusiveTarget && BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).equals(AoaLegacy.id("elusive"));
}

@Override
public InteractionResult interactLivingEntity(final ItemStack stack, final Player player, final LivingEntity entity, final InteractionHand hand) {
if (!AoaNightmareFlakes.isOriginalTarget(entity)) return InteractionResult.PASS;
// The client reports success without giving a reward, so the use appears accepted, and the
// server's result is the one that counts.
if (player.level().isClientSide()) return InteractionResult.SUCCESS;
// Returning PASS when no reward is given lets other interaction handling take the click.
return AoaRealmPortals.rewardGreckonFromNightmareFlakes(player, entity, stack) ? InteractionResult.SUCCESS : InteractionResult.PASS;
}

/** Marks entities that count as the original elusive. */
public interface OriginalElusiveTarget {}
}
