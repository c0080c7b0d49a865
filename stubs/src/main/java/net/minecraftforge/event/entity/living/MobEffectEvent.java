// Stand-in for Forge's MobEffectEvent: something happens to a mob effect on a living entity.
package net.minecraftforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public abstract class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    /** An effect is about to be removed (also once per effect when all are cleared); true keeps it. */
    public static final class Remove extends MobEffectEvent {
        public static final CancellableEventBus<Remove> BUS = CancellableEventBus.create(Remove.class);

        private final Holder<MobEffect> effect;

        public Remove(LivingEntity entity, Holder<MobEffect> effect, MobEffectInstance instance) {
            super(entity, instance);
            this.effect = effect;
        }

        public MobEffect getEffect() { return effect.value(); }
    }
}
