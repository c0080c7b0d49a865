/*
 * Posted when a hit is about to land (PortDamageHooks.incoming); a listener cancels it to stop the
 * hurt, or changes the container's damage before the rest of the call uses it.
 */
package dev.torretec.forgeweave.forge.damage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public final class PortIncomingDamageEvent extends MutableEvent {
    public static final CancellableEventBus<PortIncomingDamageEvent> BUS = CancellableEventBus.create(PortIncomingDamageEvent.class);
    private final LivingEntity entity;
    private final DamageContainer container;

    public PortIncomingDamageEvent(LivingEntity entity, DamageContainer container) {
        this.entity = entity;
        this.container = container;
    }

    public LivingEntity getEntity() { return entity; }
    public DamageContainer getContainer() { return container; }
    public DamageSource getSource() { return container.getSource(); }
    public float getAmount() { return container.getNewDamage(); }
    public void setAmount(float amount) { container.setNewDamage(amount); }
}
