/*
 * Events that let listeners work with a shared DamageContainer during damage handling. Pre is
 * mutable: its damage setter writes through to the container, and the hooks read the container
 * again after posting. Post is a record holding the entity and the same container, posted once
 * damage has been applied. Each event type has its own bus.
 */
package dev.torretec.forgeweave.forge.damage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;
import net.minecraftforge.eventbus.api.event.RecordEvent;

/** Damage events viewing the shared mutable damage container. */
public final class PortDamageEvent {
    public static final class Pre extends MutableEvent {
        public static final EventBus<Pre> BUS = EventBus.create(Pre.class);
        private final LivingEntity entity;
        private final DamageContainer container;

        public Pre(LivingEntity entity, DamageContainer container) {
            this.entity = entity;
            this.container = container;
        }

        public LivingEntity getEntity() { return entity; }
        public DamageContainer getContainer() { return container; }
        public DamageSource getSource() { return container.getSource(); }
        public float getNewDamage() { return container.getNewDamage(); }
        /**
         * Writes to the shared container, so the change is seen by whoever posted the event and
         * reads the container afterwards.
         */
        public void setNewDamage(float amount) { container.setNewDamage(amount); }
    }

    /**
     * The record components are named like getters, so the generated accessors are getEntity() and
     * getContainer().
     */
    public record Post(LivingEntity getEntity, DamageContainer getContainer)
            implements RecordEvent {
        public static final EventBus<Post> BUS = EventBus.create(Post.class);
        public DamageSource getSource() { return getContainer.getSource(); }
    }

    private PortDamageEvent() {}
}
