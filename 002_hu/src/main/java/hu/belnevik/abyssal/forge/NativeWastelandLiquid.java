/*
 * A liquid block that keeps normal liquid behaviour. On the server side, it also gives every
 * living entity inside it Coralium plague for 200 ticks, unless the entity is immune or already
 * has the effect.
 */
package hu.belnevik.abyssal.forge;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

/** Applies Coralium plague to non-immune living entities inside the liquid. */
public final class NativeWastelandLiquid extends LiquidBlock
{
    public NativeWastelandLiquid(Supplier<? extends FlowingFluid> fluid, BlockBehaviour.Properties properties)
    {
        super(fluid, properties);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier mover, boolean movement)
    {
        // The parent runs first so standard liquid effects still apply.
        super.entityInside(state, level, pos, entity, mover, movement);
        // Because of the `hasEffect` check, an active plague is not refreshed while the entity
        // stays in the liquid, so its timer keeps running down. `orElseThrow` fails if the effect
        // holder is not bound.
        if (!level.isClientSide() && entity instanceof LivingEntity living
                && !NativeCoraliumPlague.immune(living) && !living.hasEffect(NativeWasteland.PLAGUE.getHolder().orElseThrow()))
            living.addEffect(new MobEffectInstance(NativeWasteland.PLAGUE.getHolder().orElseThrow(), 200));
    }
}
