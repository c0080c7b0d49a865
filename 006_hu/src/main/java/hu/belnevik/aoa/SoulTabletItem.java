/*
 * Places a soul tablet on the top face of a sturdy block. The server checks the player's anima
 * level, builds the entity at the clicked point, checks that the spot is clear, charges soul, and
 * only then spawns the tablet and uses up the item. Each failed check ends the process before
 * anything is spawned or charged.
 */
package hu.belnevik.aoa;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

public final class SoulTabletItem extends Item {
    private final TabletRules.Kind kind;

    public SoulTabletItem(Properties properties, TabletRules.Kind kind) {
        // Caps stack size at 1 whatever properties are passed in.
        super(properties.stacksTo(1));
        this.kind = kind;
    }

    public TabletRules.Kind kind() {
        return kind;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos position = context.getClickedPos();
        Player player = context.getPlayer();
        BlockState state = level.getBlockState(position);
        // Checked on both sides; a player-less use, a side or bottom face, or a weak top face
        // returns FAIL.
        if (player == null || context.getClickedFace() != Direction.UP
                || !state.isFaceSturdy(level, position, Direction.UP)) {
            return InteractionResult.FAIL;
        }
        if (level instanceof ServerLevel serverLevel) {
            int anima = PlayerSkills.effectiveAnima(player);
            // Creative players skip the level check but still pay the soul cost below.
            if (!player.getAbilities().instabuild && anima < kind.level) {
                player.sendOverlayMessage(Component.translatable("aoa3.tablet.level", kind.level));
                return InteractionResult.PASS;
            }
            SoulTabletEntity tablet = new SoulTabletEntity(AoaLegacy.TABLETS.get(kind).get(), serverLevel);
            tablet.placeOwner(player);
            // Top of the block's collision shape, so the tablet sits on shapes lower than a full
            // block; a non-finite value falls back to 0.
            double bottom = state.getCollisionShape(level, position).max(Direction.Axis.Y);
            if (!Double.isFinite(bottom)) {
                bottom = 0.0;
            }
            Vec3 click = context.getClickLocation();
            tablet.setPos(click.x, position.getY() + bottom, click.z);
            tablet.setYRot(player.getYRot());
            tablet.setXRot(player.getXRot());
            // Checked before charging, so a blocked spot costs nothing.
            if (!serverLevel.isUnobstructed(tablet, Shapes.create(tablet.getBoundingBox()))) {
                return InteractionResult.PASS;
            }
            // For AGILITY at anima 17: 15 × (1 − 16/200) = 13.8, or 6.9 with full anima armor.
            float cost = kind.placementCost(anima, PlayerResources.fullAnimaArmor(player));
            if (!PlayerResources.consume(player, PlayerResources.Resource.SOUL, cost, false)) {
                return InteractionResult.PASS;
            }
            serverLevel.addFreshEntity(tablet);
            if (!player.getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
