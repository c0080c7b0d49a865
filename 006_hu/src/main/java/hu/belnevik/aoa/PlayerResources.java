/*
 * Keeps four per-player resource pools in memory plus a carnage state for rage and bloodlust. Tick
 * listeners advance a shared server tick counter and regenerate creation, energy and soul toward
 * 200. consume spends pools after the PlayerBuffs cost reduction and pauses energy regeneration.
 * Damage and death hooks feed the carnage state, which supplies rage and bloodlust time, and the
 * bloodlust hooks scale damage dealt and taken. State is created lazily and dropped on logout,
 * clone and server stop.
 */
package hu.belnevik.aoa;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/**
 * Per-player resource pools kept in memory, regenerating over ticks, plus the
 * rage/bloodlust state.
 */
public final class PlayerResources {
    /**
     * Ordinals index State.values: CREATION 0, ENERGY 1, RAGE 2, SOUL 3. playerTick uses these
     * literal indices, so reordering breaks it. Slot 2 is never written because rage lives in the
     * carnage state.
     */
    public enum Resource { CREATION, ENERGY, RAGE, SOUL }

    private static final class State {
        final float[] values = new float[4];
        final CarnageState carnage = new CarnageState();
        /**
         * Server tick from which energy regeneration may resume.
         */
        int nextEnergy;
    }
    private static final Map<Player, State> STATES = new WeakHashMap<>();
    /**
     * Counts server ticks; reset to zero on server stop.
     */
    private static int tick;

    private static State state(Player player) { return STATES.computeIfAbsent(player, p -> new State()); }

    public static float get(Player player, Resource resource) {
        // Rage reads zero whenever the player cannot build rage. With resources disabled, the
        // other pools report a full 200.
        if (resource == Resource.RAGE) return canBuildRage(player) ? state(player).carnage.rage() : 0.0F;
        if (!AoaConfig.RESOURCES.get()) return 200.0F;
        return state(player).values[resource.ordinal()];
    }

    public static void regenerate(Player player, Resource resource, float amount) {
        if (resource == Resource.RAGE) return;
        var state = state(player);
        state.values[resource.ordinal()] = TabletRules.regenerate(
                state.values[resource.ordinal()], PlayerBuffs.regen(player, resource, amount));
    }

    public static boolean consume(Player player, Resource resource, float amount, boolean allowPartial) {
        if (resource == Resource.RAGE) return false;
        if (!AoaConfig.RESOURCES.get() || player.getAbilities().instabuild) return true;
        // Fortitude lowers the amount before both the sufficiency check and the spend.
        amount = PlayerBuffs.cost(player, resource, amount);
        var state = state(player);
        TabletRules.Consumption result = TabletRules.consume(state.values[resource.ordinal()], amount, allowPartial);
        // Only a non-partial request is refused here, with an overlay naming the pool, the amount
        // needed and the amount held; partial requests defer to the TabletRules result.
        if (state.values[resource.ordinal()] < amount && !allowPartial) {
            player.sendOverlayMessage(Component.translatable("aoa3.resource.insufficient",
                    resource.name(), amount, state.values[resource.ordinal()]));
            return false;
        }
        state.values[resource.ordinal()] = result.remaining();
        // Spending energy pauses its regeneration for 50 ticks.
        if (resource == Resource.ENERGY) state.nextEnergy = tick + 50;
        return result.success();
    }

    public static boolean fullAnimaArmor(Player player) {
        // Creative players skip the Anima level 100 check. Everyone needs all four pieces, matched
        // by registry id in slot order.
        if (!player.getAbilities().instabuild && PlayerSkills.effective(player, NativeSkillState.Skill.ANIMA) < 100) return false;
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        String[] names = {"anima_helmet", "anima_chestplate", "anima_legs", "anima_boots"};
        for (int i = 0; i < slots.length; i++)
            if (!BuiltInRegistries.ITEM.getKey(player.getItemBySlot(slots[i]).getItem()).equals(AoaLegacy.id(names[i]))) return false;
        return true;
    }

    private static void playerTick(Player player) {
        if (!(player instanceof ServerPlayer p)) return;
        var state = state(player);
        // Players who cannot build rage lose carnage progress every tick; otherwise carnage
        // decays, and a reported change is synced.
        if (!canBuildRage(p)) state.carnage.clear();
        else if (state.carnage.tick(p.tickCount, AoaConfig.RAGE_DECAY.get().floatValue())) PlayerSkills.sync(p);
        if (player.isSpectator() || !AoaConfig.RESOURCES.get()) return;
        // Energy regenerates below 200 once the pause has passed, or when nextEnergy lies over 60
        // ticks ahead. Example: nextEnergy 150 blocks at tick 100 and resumes at 151; at tick 80
        // it regenerates because 140 < 150.
        if (state.values[1] < 200.0F && (state.nextEnergy < tick || tick + 60 < state.nextEnergy))
            regenerate(player, Resource.ENERGY, 0.32F);
        // Base per-tick rates before regen buffs: energy 0.32, creation 0.033, soul 0.01.
        if (state.values[0] < 200.0F) regenerate(player, Resource.CREATION, 0.033F);
        if (state.values[3] < 200.0F) regenerate(player, Resource.SOUL, 0.01F);
    }

    private static boolean canBuildRage(Player player) {
        return HarvestMechanics.realHarvester(player)
                && player.isAlive() && !player.isSpectator() && !player.getAbilities().instabuild
                && AoaConfig.RESOURCES.get() && AoaConfig.SKILLS.get();
    }

    public static int bloodlustRemaining(Player player) {
        return canBuildRage(player) ? state(player).carnage.remaining(player.tickCount) : 0;
    }

    public static void recordHealthLoss(LivingEntity target, DamageSource source, float amount) {
        // Non-finite or non-positive amounts, armor stands and self-inflicted damage record
        // nothing.
        if (!Float.isFinite(amount) || amount <= 0.0F || target instanceof ArmorStand) return;
        Entity attacker = source.getEntity();
        if (attacker == target) return;
        // A living attacker puts the hit player in combat; a player who deals damage records the
        // amount and syncs on a reported change.
        if (attacker instanceof LivingEntity && target instanceof ServerPlayer p && canBuildRage(p))
            state(p).carnage.combat(p.tickCount);
        if (attacker instanceof ServerPlayer p && canBuildRage(p)
                && state(p).carnage.dealt(p.tickCount, amount)) PlayerSkills.sync(p);
    }

    static void applyBloodlustDamage(LivingHurtEvent event) {
        if (event.getSource().getEntity() instanceof ServerPlayer player && event.getEntity() != player
                && !event.getSource().is(AoaDamage.ABSOLUTE) && bloodlustRemaining(player) > 0) {
            // Example: a config of 0.25 turns 10 damage into 12.5; absolute damage and self-hits
            // are not boosted.
            event.setAmount(event.getAmount() * (1.0F + AoaConfig.BLOODLUST_DAMAGE.get().floatValue()));
        }
    }

    static void applyBloodlustResistance(LivingDamageEvent event) {
        DamageSource source = event.getSource();
        if (event.getEntity() instanceof ServerPlayer player && bloodlustRemaining(player) > 0
                && !source.is(AoaDamage.ABSOLUTE) && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)
                && !source.is(DamageTypeTags.BYPASSES_EFFECTS))
            event.setAmount(event.getAmount() * (1.0F - AoaConfig.BLOODLUST_RESISTANCE.get().floatValue()));
    }

    private static void killed(LivingDeathEvent event) {
        // Only a dead mob killed by a player able to build rage counts.
        if (event.getEntity() instanceof Mob mob && !mob.isAlive()
                && event.getSource().getEntity() instanceof ServerPlayer p && canBuildRage(p)
                && state(p).carnage.killed(p.tickCount)) PlayerSkills.sync(p);
    }

    public static void register() {
        LivingDeathEvent.BUS.addListener((byte) -127, PlayerResources::killed);
        LivingDamageEvent.BUS.addListener((event, cancelled) -> { if (!cancelled) recordHealthLoss(event.getEntity(), event.getSource(), event.getAmount()); });
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> tick++);
        TickEvent.PlayerTickEvent.Post.BUS.addListener(event -> playerTick(event.player()));
        // Logout also drops the player's PlayerBuffs entry.
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(event -> { STATES.remove(event.getEntity()); PlayerBuffs.clear(event.getEntity()); });
        PlayerEvent.Clone.BUS.addListener(event -> STATES.remove(event.getEntity()));
        ServerStoppedEvent.BUS.addListener(event -> { STATES.clear(); tick = 0; });
    }
    private PlayerResources() {}
}
