/*
 * Runs the server side of worn Hexxit sets: it detects a full matching set, keeps that set's
 * passive effects applied, and drives the activated ability through a timer State saved in the
 * player's persistent data. activate only pays the cost and writes a fresh state. tick, called
 * each server tick, then starts the ability, applies its per-tick behaviour, ends or cancels it
 * and advances the timers. PREVIOUS and OWNED are shared by tick, removePassive and clonePlayer;
 * they remember the last worn set and the effect instances that set placed.
 */
package hu.belnevik.hexxitgear;

import hu.belnevik.hexxit26.mixin.PassiveEffectDurationAccess;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class GearAbilities {
    /**
     * Compound key holding the encoded State; clonePlayer reads the same key from the old player.
     */
    private static final String KEY = "hexxitgear_native_ability";
    /**
     * Flag marking the current Health Boost as the set's own short lease, which lets applyPassive
     * refresh it despite onlyIfAbsent.
     */
    private static final String HEALTH_OWNER = "hexxitgear_scale_health_lease";
    /**
     * Set worn on the previous tick. Because the map is weak, entries go once the player object is
     * otherwise unreferenced.
     */
    private static final Map<ServerPlayer, GearRules.Family> PREVIOUS = new WeakHashMap<>();
    /**
     * The exact effect instances a set placed on each player; removePassive compares them by
     * identity.
     */
    private static final Map<ServerPlayer, Map<Holder<MobEffect>, MobEffectInstance>> OWNED = new WeakHashMap<>();

    /**
     * Any non-Hexxit item leaves its slot out of the map, so fullSet returns empty. Each piece
     * records its item's own slot, so an item worn in another slot also fails.
     */
    public static Optional<GearRules.Family> equipped(ServerPlayer player) {
        var pieces = new EnumMap<GearRules.Slot, GearRules.Piece>(GearRules.Slot.class);
        for (var slot : GearRules.Slot.values()) {
            if (player.getItemBySlot(nativeSlot(slot)).getItem() instanceof HexxitGear.Armor armor) {
                pieces.put(slot, new GearRules.Piece(armor.family, armor.slot));
            }
        }
        return GearRules.fullSet(pieces);
    }

    public static EquipmentSlot nativeSlot(GearRules.Slot slot) {
        return switch (slot) {
            case HEAD -> EquipmentSlot.HEAD;
            case CHEST -> EquipmentSlot.CHEST;
            case LEGS -> EquipmentSlot.LEGS;
            case FEET -> EquipmentSlot.FEET;
        };
    }

    /**
     * A missing key gives an empty compound without the required fields; that, or any invalid
     * value, falls back to IDLE instead of throwing.
     */
    public static GearRules.State state(ServerPlayer player) {
        return GearRules.State.CODEC.parse(
                NbtOps.INSTANCE,
                player.getPersistentData().getCompoundOrEmpty(KEY)
        ).result().orElse(GearRules.State.IDLE);
    }

    /**
     * Encoding cannot fail for a constructed State, because the constructor already rejects
     * unknown families and negative timers.
     */
    private static void write(ServerPlayer player, GearRules.State state) {
        player.getPersistentData().put(KEY, GearRules.State.CODEC.encodeStart(NbtOps.INSTANCE, state).getOrThrow());
    }

    /**
     * Arms the ability without starting it: started is false, and the next tick applies the
     * effects. Checks run in the order cooldown, experience, then food, so only the first failing
     * reason is shown, and creative players pay nothing. Example: a Tribal set with 20 food loses
     * 400 experience and 9 food and gets state (TRIBAL, 300, 1600, false).
     */
    public static void activate(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) return;
        var family = equipped(player);
        if (family.isEmpty()) return;
        var ability = GearRules.ABILITIES.get(family.get());
        var state = state(player);
        if (state.active() > 0 || state.cooldown() > 0) {
            // Names the set that is running or cooling down, which may differ from the set now
            // worn.
            var active = state.family().isEmpty() ? family.get() : GearRules.Family.valueOf(state.family());
            GearFeedback.status(player, active, "cooldown");
            return;
        }
        if (!player.isCreative() && player.totalExperience < ability.xp()) {
            GearFeedback.status(player, family.get(), "needxp");
            return;
        }
        if (!player.isCreative() && player.getFoodData().getFoodLevel() < ability.hunger()) {
            GearFeedback.status(player, family.get(), "needfood");
            return;
        }
        if (!player.isCreative()) {
            player.giveExperiencePoints(-ability.xp());
            player.getFoodData().setFoodLevel(player.getFoodData().getFoodLevel() - ability.hunger());
        }
        state = new GearRules.State(family.get().name(), ability.duration(), ability.cooldown(), false);
        write(player, state);
    }

    /**
     * Old passives are withdrawn before new ones are applied, and both happen before the ability
     * timer. This way a set swap within one tick leaves only the new set tracked.
     */
    public static void tick(ServerPlayer player) {
        migrateLegacyHealth(player);
        var current = equipped(player);
        var previous = PREVIOUS.get(player);
        if (previous != null && current.filter(previous::equals).isEmpty()) removePassive(player, previous);
        current.ifPresentOrElse(family -> {
            PREVIOUS.put(player, family);
            applyPassive(player, family);
        }, () -> PREVIOUS.remove(player));
        var state = state(player);
        if (state.family().isEmpty()) return;
        var family = GearRules.Family.valueOf(state.family());
        if (state.active() > 0) {
            // Dying, or taking off or swapping the set, zeroes the active timer but keeps the
            // cooldown.
            if (!player.isAlive() || current.isEmpty() || current.get() != family) {
                end(player, family);
                state = state.cancel();
            } else if (!state.started()) {
                start(player, family);
                GearFeedback.status(player, family, "activated");
                GearFeedback.visual(player, family, true, 0);
            } else if (family == GearRules.Family.TRIBAL) {
                var center = player.blockPosition();
                for (Mob mob : player.level().getEntitiesOfClass(Mob.class, new AABB(
                        center.getX() - 3,
                        center.getY() - 3,
                        center.getZ() - 3,
                        center.getX() + 3,
                        center.getY() + 3,
                        center.getZ() + 3
                ))) mob.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 3 * 20, 3));
            } else if (family == GearRules.Family.THIEF && player.tickCount - player.getLastHurtMobTimestamp() <= 2) {
                end(player, family);
                state = state.cancel();
            }
            // An active value of 1 is the last active tick, since next() turns it into 0. A
            // cancelled state already holds 0, so end does not run twice. Sage starts with 1, so
            // its start and end share one tick.
            if (state.active() == 1) end(player, family);
            // On the first tick the local state is still unstarted, so only the first visual was
            // sent.
            if (state.started() && state.active() > 0) GearFeedback.visual(player, family, false, state.active());
        }
        // Cooldown counts down only after active reaches 0, so this message fires one tick before
        // the cooldown is 0; the tick after that returns IDLE.
        if (state.active() == 0 && state.cooldown() == 1) GearFeedback.status(player, family, "refreshed");
        write(player, state.next());
    }

    /**
     * True only while a started Scale ability still has ticks left and the full Scale set is worn.
     */
    public static boolean shielding(ServerPlayer player) {
        var state = state(player);
        return state.family().equals("SCALE")
                && state.active() > 0
                && state.started()
                && player.isAlive()
                && equipped(player).filter(GearRules.Family.SCALE::equals).isPresent();
    }

    private static void start(ServerPlayer player, GearRules.Family family) {
        var ability = GearRules.ABILITIES.get(family);
        switch (family) {
            case TRIBAL -> {
                player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, ability.duration(), 2));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, ability.duration(), 2));
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, ability.duration(), 2));
            }
            case THIEF -> {
                // Ambient and visible are false, which hides the particles; end removes these
                // effects if Thief is cut short.
                player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, ability.duration(), 81, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, ability.duration(), 1, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, ability.duration(), 3, false, false));
            }
            case SAGE -> {
                var center = player.blockPosition();
                // The box is a 2-block column at the player's block position, grown by 3.5
                // horizontally and 1 vertically; inArcaneFront then keeps only targets in front.
                var box = new AABB(center.getX(), center.getY(), center.getZ(), center.getX(), center.getY() + 2, center.getZ())
                        .inflate(7.0D / 2, 1, 7.0D / 2);
                for (var entity : player.level().getEntitiesOfClass(LivingEntity.class, box, candidate -> candidate != player && GearRules.inArcaneFront(player.getYRot(), candidate.getX() - player.getX(), candidate.getZ() - player.getZ()))) {
                    entity.setDeltaMovement(entity.getDeltaMovement().add(0.0D, 2.0D, 0.0D));
                    // Affected players are sent their new motion directly.
                    if (entity instanceof ServerPlayer affected) affected.connection.send(new ClientboundSetEntityMotionPacket(affected));
                }
            }
            case SCALE -> {}
        }
    }

    private static void end(ServerPlayer player, GearRules.Family family) {
        // Only abilities of at least 100 ticks announce their end, which excludes Sage's 1 tick.
        if (GearRules.ABILITIES.get(family).duration() >= 5 * 20) GearFeedback.status(player, family, "ended");
        // Only Thief effects are removed, so Tribal effects run their full duration even after a
        // cancel.
        if (family == GearRules.Family.THIEF) {
            player.removeEffect(MobEffects.INVISIBILITY);
            player.removeEffect(MobEffects.SLOWNESS);
            player.removeEffect(MobEffects.STRENGTH);
        }
    }

    private static Holder<MobEffect> effect(String id) {
        return BuiltInRegistries.MOB_EFFECT.get(Identifier.withDefaultNamespace(id)).orElseThrow();
    }

    /**
     * Matches the Health Boost that applyPassive creates: amplifier 4, hidden, with 1 to 60 ticks
     * left.
     */
    private static boolean healthLease(MobEffectInstance instance) {
        return instance != null
                && instance.getAmplifier() == 4
                && !instance.isAmbient()
                && !instance.isVisible()
                && !instance.showIcon()
                && instance.getDuration() > 0
                && instance.getDuration() <= 45 + 15;
    }

    /**
     * Turns a hidden amplifier-4 Health Boost with an extreme duration into a 60-tick lease owned
     * by the set. It clears the flag whenever the current Health Boost is not a lease.
     */
    private static void migrateLegacyHealth(ServerPlayer player) {
        var instance = player.getEffect(MobEffects.HEALTH_BOOST);
        if (instance != null
                && instance.getAmplifier() == 4
                && !instance.isAmbient()
                && !instance.isVisible()
                && !instance.showIcon()
                && instance.getDuration() > 1073741823) {
            ((PassiveEffectDurationAccess) instance).hexxit$setPassiveDuration(45 + 15);
            player.getPersistentData().putBoolean(HEALTH_OWNER, true);
        }
        if (!healthLease(instance)) player.getPersistentData().remove(HEALTH_OWNER);
    }

    /**
     * Re-adds every passive effect each tick with its short duration, so effects lapse soon after
     * the set comes off. onlyIfAbsent effects are skipped while any instance exists, except the
     * set's flagged Health Boost lease. Example: Sage's Absorption lasts 500 ticks and is not
     * renewed until it has gone.
     */
    private static void applyPassive(ServerPlayer player, GearRules.Family family) {
        var owned = OWNED.computeIfAbsent(player, ignored -> new HashMap<>());
        for (var passive : GearRules.effects(family)) {
            var id = effect(passive.id());
            var current = player.getEffect(id);
            boolean healthLease = id.equals(MobEffects.HEALTH_BOOST)
                    && healthLease(current)
                    && player.getPersistentData().getBooleanOr(HEALTH_OWNER, false);
            if (passive.onlyIfAbsent() && current != null && !healthLease) continue;
            boolean previouslyAbsent = current == null;
            player.addEffect(new MobEffectInstance(
                    id,
                    passive.ticks(),
                    passive.amplifier(),
                    false,
                    false
            ));
            if (id.equals(MobEffects.HEALTH_BOOST) && healthLease(player.getEffect(id))) {
                player.getPersistentData().putBoolean(HEALTH_OWNER, true);
            }
            // Track only effects this set added or already owns; effects from other sources stay untracked.
            if (!previouslyAbsent && !owned.containsKey(id)) continue;
            // The instance is re-read after addEffect, so the identity check in removePassive sees
            // what the player actually holds.
            owned.put(id, player.getEffect(id));
        }
    }

    private static void removePassive(ServerPlayer player, GearRules.Family family) {
        // Removing the whole map means a second call finds nothing to do.
        var owned = OWNED.remove(player);
        if (owned == null) return;
        for (var effect : owned.entrySet()) {
            // Only effects still matching the tracked instance are removed. Health Boost is
            // left to expire, and a Thief set only takes back its Night Vision.
            boolean thiefKeeps = family == GearRules.Family.THIEF
                    && !effect.getKey().equals(MobEffects.NIGHT_VISION);
            boolean sharedHealth = effect.getKey().equals(MobEffects.HEALTH_BOOST);
            if (!thiefKeeps && !sharedHealth
                    && player.getEffect(effect.getKey()) == effect.getValue()) {
                player.removeEffect(effect.getKey());
            }
        }
    }

    /**
     * Copies the ability state to the new player with the active phase cancelled but the cooldown
     * kept, then withdraws the old player object's tracked passives.
     */
    public static void clonePlayer(PlayerEvent.Clone event) {
        var exported = event.getOriginal().getPersistentData().getCompoundOrEmpty(KEY);
        var state = GearRules.State.CODEC.parse(NbtOps.INSTANCE, exported)
                .result()
                .orElse(GearRules.State.IDLE);
        if (event.getEntity() instanceof ServerPlayer player) {
            write(player, state.cancel());
        }
        if (event.getOriginal() instanceof ServerPlayer original) {
            removePassive(original, PREVIOUS.get(original));
            PREVIOUS.remove(original);
        }
    }

    private GearAbilities() {}
}
