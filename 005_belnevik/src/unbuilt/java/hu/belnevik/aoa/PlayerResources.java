/*
 * Tracks four resource pools per server player, driven by the listeners that register adds. A
 * server tick counter shared by all players stamps when energy or rage was last spent. Each player
 * tick then refills pools below 200, with energy and rage waiting out a delay after spending.
 * regenerate and consume pass amounts through PlayerBuffs and then TabletRules. With resources
 * disabled in config, get reports 200 and consume always succeeds.
 */
package hu.belnevik.aoa;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class PlayerResources {
    public enum Resource {CREATION, ENERGY, RAGE, SOUL}

    private static final class State {
        /**
         * Indexed by Resource ordinal: CREATION 0, ENERGY 1, RAGE 2, SOUL 3. playerTick uses these
         * indices directly, so the enum order must stay as it is.
         */
        final float[] values = new float[4];
        /**
         * Counter values after which energy and rage regeneration resumes.
         */
        int nextEnergy;
        int nextRage;
    }

    private static final Map<Player, State> STATES = new WeakHashMap<>();
    /**
     * Server ticks counted since start or since the last stop.
     */
    private static int tick;

    private static State state(Player player) {
        return STATES.computeIfAbsent(player, value -> new State());
    }

    public static float get(Player player, Resource resource) {
        // When disabled, every pool reads as 200 and no state is created.
        return AoaConfig.RESOURCES.get() ? state(player).values[resource.ordinal()] : 200;
    }

    public static void regenerate(Player player, Resource resource, float amount) {
        State state = state(player);
        state.values[resource.ordinal()] = TabletRules.regenerate(
            state.values[resource.ordinal()], PlayerBuffs.regen(player, resource, amount));
    }

    public static boolean consume(Player player, Resource resource, float requested, boolean force) {
        // Creative players skip the cost for every resource except rage.
        if (!AoaConfig.RESOURCES.get() || resource != Resource.RAGE && player.getAbilities().instabuild) {
            return true;
        }
        float amount = PlayerBuffs.cost(player, resource, requested);
        State state = state(player);
        // The result is computed first but stored only if the sufficiency check below passes.
        TabletRules.Consumption result = TabletRules.consume(
            state.values[resource.ordinal()], amount, force);
        // Without force, a short pool stays unchanged, and the overlay shows the buffed cost and
        // the current value.
        if (state.values[resource.ordinal()] < amount && !force) {
            player.sendOverlayMessage(Component.translatable(
                "aoa3.resource.insufficient",
                resource.name(),
                amount,
                state.values[resource.ordinal()]
            ));
            return false;
        }
        state.values[resource.ordinal()] = result.remaining();
        if (resource == Resource.ENERGY) {
            // Spending energy delays its regeneration by 50 ticks, and spending rage delays its
            // own by 100.
            state.nextEnergy = tick + 50;
        }
        if (resource == Resource.RAGE) {
            state.nextRage = tick + 100;
        }
        // Even when forced, the caller gets TabletRules' success flag.
        return result.success();
    }

    public static boolean fullAnimaArmor(Player player) {
        // Non-creative players below an effective ANIMA of 100 fail at once; creative players skip
        // the skill check but still need all four pieces.
        if (!player.getAbilities().instabuild
            && PlayerSkills.effective(player, NativeSkillState.Skill.ANIMA) < 100) {
            return false;
        }
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        String[] names = {"anima_helmet", "anima_chestplate", "anima_legs", "anima_boots"};
        for (int index = 0; index < slots.length; index++) {
            // Compares registry ids slot by slot, so any slot holding a different item returns
            // false.
            if (!BuiltInRegistries.ITEM.getKey(player.getItemBySlot(slots[index]).getItem()).equals(AoaLegacy.id(names[index]))) {
                return false;
            }
        }
        return true;
    }

    private static void playerTick(Player player) {
        if (!(player instanceof ServerPlayer) || player.isSpectator() || !AoaConfig.RESOURCES.get()) {
            return;
        }
        State state = state(player);
        // Regeneration also runs when the deadline is more than 60 ticks ahead of the counter, a
        // gap that a normal 50-tick spend never creates.
        if (state.values[1] < 200
            && (state.nextEnergy < tick || tick + 60 < state.nextEnergy)) {
            regenerate(player, Resource.ENERGY, 0.32F);
        }
        if (state.values[0] < 200) {
            regenerate(player, Resource.CREATION, 0.033F);
        }
        if (state.values[2] < 200
            && (state.nextRage < tick || tick + 120 < state.nextRage)) {
            // The rage refill rate comes from the player's Butchery level.
            regenerate(player, Resource.RAGE,
                TabletRules.butcheryRegen(
                    PlayerSkills.read(player, NativeSkillState.Skill.BUTCHERY).level()));
        }
        if (state.values[3] < 200) {
            regenerate(player, Resource.SOUL, 0.01F);
        }
    }

    public static void register() {
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> tick++);
        TickEvent.PlayerTickEvent.Post.BUS.addListener(event -> playerTick(event.player()));
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(event -> {
            STATES.remove(event.getEntity());
            PlayerBuffs.clear(event.getEntity());
        });
        // A clone drops the resource state so the new player object starts with fresh pools; its
        // buffs are left alone here.
        PlayerEvent.Clone.BUS.addListener(event -> STATES.remove(event.getEntity()));
        ServerStoppedEvent.BUS.addListener(event -> {
            // Clearing the state together with the counter keeps deadlines from an earlier run
            // from carrying over.
            STATES.clear();
            tick = 0;
        });
    }

    private PlayerResources() {
    }
}
