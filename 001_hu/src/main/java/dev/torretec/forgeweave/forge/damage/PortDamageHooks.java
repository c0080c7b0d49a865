/*
 * Keeps a per-thread stack of damage frames so that hooks called deep inside a damage call can
 * find that call's DamageContainer. A caller runs begin, may post the incoming event, and must
 * then call end in the same thread. In between, the armor, magic and health hooks act only when
 * the top frame belongs to the given entity. afterHealth or end posts the Post event, and the
 * posted flag makes sure this happens only once per frame. Nested damage calls push their own
 * frames, and the outer frame becomes visible again when the inner one is popped.
 */
package dev.torretec.forgeweave.forge.damage;

import java.util.ArrayDeque;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Tracks one DamageContainer per nested damage call on the current thread. */
public final class PortDamageHooks {
    /**
     * Per-call state. healthChanged is set by the health hook, and posted keeps the Post event
     * from being sent twice.
     */
    public static final class Frame {
        public final LivingEntity entity;
        public final DamageContainer container;
        public final float initialHealth;
        public boolean healthChanged;
        public boolean posted;

        Frame(LivingEntity entity, DamageSource source, float amount) {
            this.entity = entity;
            // Health is recorded at the start so that end can work out the damage actually dealt.
            this.initialHealth = entity.getHealth();
            this.container = new DamageContainer(source, amount);
        }
    }

    private static final ThreadLocal<ArrayDeque<Frame>> FRAMES =
        ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * Every begin needs a matching end with the same frame, or end throws.
     */
    public static Frame begin(LivingEntity entity, DamageSource source, float original) {
        Frame frame = new Frame(entity, source, original);
        FRAMES.get().push(frame);
        return frame;
    }

    /**
     * Returns the bus's post result unchanged; the caller decides what it means.
     */
    public static boolean incoming(Frame frame) {
        return PortIncomingDamageEvent.BUS.post(
            new PortIncomingDamageEvent(frame.entity, frame.container));
    }

    public static Frame current(LivingEntity entity) {
        Frame frame = FRAMES.get().peek();
        // Only the top frame is checked, so while a nested call for another entity is running, the
        // outer entity's hooks find no frame.
        return frame != null && frame.entity == entity ? frame : null;
    }

    /** Posts the post-damage event if not yet posted, applies the cooldown and pops the frame. */
    public static void end(Frame frame, boolean proceed) {
        try {
            if (proceed && !frame.posted) {
                frame.posted = true;
                // Damage becomes the health actually lost: if initial health was 20 and health is
                // now 14, damage is 6. A heal would give a negative value, which is clamped to 0.
                frame.container.setNewDamage(Math.max(
                    0f, frame.initialHealth - frame.entity.getHealth()));
                PortDamageEvent.Post.BUS.post(
                    new PortDamageEvent.Post(frame.entity, frame.container));
            }
            // The entity's cooldown is overwritten only when the container's ticks differ from 20,
            // and only when proceed is true.
            if (proceed && frame.container.getPostAttackInvulnerabilityTicks() != 20) {
                frame.entity.damageCooldownTime = frame.container.getPostAttackInvulnerabilityTicks();
            }
        } finally {
            // Runs in finally, so the frame is popped even if a listener throws. A different frame
            // on top means begin and end calls were not paired.
            if (FRAMES.get().pop() != frame) {
                throw new IllegalStateException("Unbalanced damage context");
            }
            if (FRAMES.get().isEmpty()) {
                // Once the stack is empty, the thread-local is cleared so the thread no longer
                // holds the empty deque.
                FRAMES.remove();
            }
        }
    }

    public static void afterHealth(LivingEntity entity) {
        Frame frame = current(entity);
        if (frame != null && frame.healthChanged && !frame.posted) {
            frame.posted = true;
            PortDamageEvent.Post.BUS.post(new PortDamageEvent.Post(entity, frame.container));
        }
    }

    public static float armor(LivingEntity entity, float preArmor, float postArmor) {
        Frame frame = current(entity);
        if (frame == null) {
            return postArmor;
        }
        // The damage is reset to the pre-armor value before the armor reduction is recorded. For
        // example, 10 before armor and 6 after records a reduction of 4. The method then returns
        // whatever damage the container reports.
        frame.container.setNewDamage(preArmor);
        frame.container.setReduction(
            DamageContainer.Reduction.ARMOR, preArmor - postArmor);
        return frame.container.getNewDamage();
    }

    public static float magic(LivingEntity entity, float preReduction, float preArmor) {
        Frame frame = current(entity);
        if (frame == null) {
            return preArmor;
        }
        // The damage is set to the pre-armor value before Pre is posted, so listeners start from
        // it, and their changes are returned.
        frame.container.setNewDamage(preArmor);
        PortDamageEvent.Pre.BUS.post(new PortDamageEvent.Pre(entity, frame.container));
        return frame.container.getNewDamage();
    }

    public static void health(LivingEntity entity, float next) {
        Frame frame = current(entity);
        if (frame != null) {
            frame.healthChanged = true;
            // Records the health about to be lost: going from 14 to 10 gives 4, and a rise in
            // health gives 0.
            frame.container.setNewDamage(Math.max(0f, entity.getHealth() - next));
        }
    }

    private PortDamageHooks() {}
}
