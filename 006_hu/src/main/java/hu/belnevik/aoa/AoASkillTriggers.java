/*
 * Holds the Forge listeners that grant skill XP and fire skill perks, and the level-to-value
 * tables they read. register wires player ticks, falls, hurts, deaths, drops and server stop to
 * the static handlers, which read effective levels and award XP or tribute through PlayerSkills.
 * afterHarvestDrops is not wired by register; its caller passes a drop list and uses the returned
 * copy. Shared state is the COUNTS tally, the two pickup blacklists and the Hunter rules, which
 * must be registered before deaths can award Hunter XP.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.HunterCombatBonus;
import hu.belnevik.aoa.portal.AoaRealmPortals;
import hu.belnevik.aoa.portal.AoaRealmRules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/** Event hooks that award skill XP and apply the skill perks. */
public final class AoASkillTriggers {
    /**
     * Tally of how often each award or perk fired, keyed by names such as expedition_awards; it is
     * emptied when the server stops.
     */
    public static final Map<String, LongAdder> COUNTS = new ConcurrentHashMap<>();
    /**
     * Entity type ids listed here never spawn a heart pickup on death; BLOODLUST_BLACKLIST does
     * the same for the Butchery pickup on hit.
     */
    public static final Set<Identifier> HEART_BLACKLIST = new HashSet<>();
    public static final Set<Identifier> BLOODLUST_BLACKLIST = new HashSet<>();

    /**
     * Keyed by EntityType identity and filled only through registerHunter.
     */
    private static final Map<EntityType<?>, HunterRule> HUNTERS = new IdentityHashMap<>();

    private AoASkillTriggers() {
    }

    private static void count(String key) {
        COUNTS.computeIfAbsent(key, unused -> new LongAdder()).increment();
    }

    /**
     * Rejects a level below 1 and NaN, infinite or negative XP, but accepts 0 XP, which died then
     * skips; registering a type twice throws instead of replacing it.
     */
    public static void registerHunter(EntityType<?> type, int requiredLevel, float xp) {
        if (requiredLevel < 1 || !Float.isFinite(xp) || xp < 0) {
            throw new IllegalArgumentException("Invalid original hunter registration");
        }
        if (HUNTERS.putIfAbsent(type, new HunterRule(requiredLevel, xp)) != null) {
            throw new IllegalStateException("Duplicate Hunter creature");
        }
    }

    public static HunterRule hunterRule(EntityType<?> type) {
        return HUNTERS.get(type);
    }

    public record HunterRule(int requiredLevel, float xp) {
    }

    /**
     * Returns the denominator of the first limit at or above the level: level 4 gives 22, level 10
     * gives 45, and level 30 passes the 24 limit and gets 150; levels above 98 fall through to
     * 1300.
     */
    public static int expeditionDenominator(int level) {
        int[] limits = {4, 9, 14, 19, 24, 34, 39, 44, 49, 54, 59, 64, 69, 74, 79, 84, 89, 94, 98};
        int[] denominators = {22, 35, 45, 65, 90, 150, 190, 230, 280, 360, 450, 540, 650, 750, 850, 950, 1000, 1100, 1200};
        for (int index = 0; index < limits.length; index++) {
            if (level <= limits[index]) {
                return denominators[index];
            }
        }
        return 1300;
    }

    /**
     * Level 45 returns 0.80, cutting fall damage by a fifth; level 90 and above stays at 0.30.
     */
    public static float expeditionFallMultiplier(int level) {
        if (level < 10) return 1.0f;
        if (level < 20) return 0.95f;
        if (level < 30) return 0.90f;
        if (level < 40) return 0.85f;
        if (level < 50) return 0.80f;
        if (level < 60) return 0.70f;
        if (level < 70) return 0.60f;
        if (level < 80) return 0.50f;
        if (level < 90) return 0.40f;
        return 0.30f;
    }

    /**
     * Used as a one-in-N roll per log: level 30 gives 20, a 5% chance; level 80 and above gives 9.
     */
    public static int loggingDenominator(int level) {
        return level < 20 ? 25 : level < 40 ? 20 : level < 60 ? 16 : level < 80 ? 12 : 9;
    }

    public static int foragingDenominator(int level) {
        return level < 20 ? 65 : level < 40 ? 55 : level < 60 ? 48 : level < 80 ? 36 : 29;
    }

    /**
     * Upper bounds are inclusive here, unlike the other tables: level 14 gives 1.1 and level 15
     * gives 1.2.
     */
    public static float butcheryMultiplier(int level) {
        return level <= 14 ? 1.1f : level <= 29 ? 1.2f : level <= 49 ? 1.3f
                : level <= 69 ? 1.4f : level <= 89 ? 1.5f : 1.6f;
    }

    /**
     * Each expected id is prefix, underscore and piece, such as foraging_helmet; the first slot
     * holding any other item, or nothing, fails the check.
     */
    public static boolean fullSet(Player player, String prefix) {
        String[] parts = {"helmet", "chestplate", "legs", "boots"};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int index = 0; index < parts.length; index++) {
            Identifier actual = BuiltInRegistries.ITEM.getKey(player.getItemBySlot(slots[index]).getItem());
            if (!actual.equals(AoaLegacy.id(prefix + "_" + parts[index]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The early return also applies to the perks, so even water breathing needs the player on
     * ground and not riding.
     */
    public static void playerTick(Player unknownPlayer) {
        if (!(unknownPlayer instanceof ServerPlayer player)
                || player.isSpectator() || player.getAbilities().instabuild
                || !player.onGround() || player.isPassenger()) {
            return;
        }
        int expedition = PlayerSkills.effective(player, NativeSkillState.Skill.EXPEDITION);
        // Each award is a fixed share of the current level's requirement: at level 10 it is
        // xpForNextLevel(10) divided by 45.
        if (player.isSprinting() && player.tickCount % 140 == 0) {
            PlayerSkills.add(player, NativeSkillState.Skill.EXPEDITION,
                    LegacyRules.xpForNextLevel(expedition) / expeditionDenominator(expedition));
            count("expedition_awards");
        }
        // The stored skill data selects which expedition perk is active.
        int slot = PlayerSkills.skillData(player, NativeSkillState.Skill.EXPEDITION) % 4;
        // Slot 0 has no perk. A perk fires when nextInt(110) is below the level, so level 55
        // succeeds half the time; speed also waits for any existing Speed effect to end.
        if (slot == 1 && player.isSprinting() && player.tickCount % 600 == 0
                && player.getRandom().nextInt(110) < expedition && !player.hasEffect(MobEffects.SPEED)) {
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 80, 4, true, false));
            count("expedition_speed");
        } else if (slot == 2 && player.isSprinting() && player.tickCount % 600 == 0
                && player.getRandom().nextInt(110) < expedition) {
            player.getFoodData().eat(5, 0.3f);
            count("expedition_food");
        } else if (slot == 3 && player.isInWater() && player.tickCount % 500 == 0
                && player.getRandom().nextInt(110) < expedition) {
            player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 400, 0, true, false));
            count("expedition_breath");
        }
    }

    /**
     * Blocks matching here take the foraging branch and never reach the logging check.
     */
    public static boolean isForagingStone(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.BASE_STONE_NETHER)
                || state.is(Blocks.END_STONE)
                || state.is(Blocks.NETHERRACK);
    }

    /**
     * Works on a shallow copy, so the caller's list is unchanged; spectators and creative players
     * get the original list back.
     */
    public static List<ItemStack> afterHarvestDrops(BlockState state, ServerLevel level, BlockPos pos,
                                                    Player unknownPlayer,
                                                    List<ItemStack> drops) {
        if (!(unknownPlayer instanceof ServerPlayer player)
                || player.isSpectator() || player.getAbilities().instabuild) {
            return drops;
        }
        Block block = state.getBlock();
        RandomSource random = player.getRandom();
        List<ItemStack> extra = new ArrayList<>(drops);

        if (isForagingStone(state)) {
            int level0 = PlayerSkills.effective(player, NativeSkillState.Skill.FORAGING);
            // Netherrack must first win a coin flip, halving its chance; a full foraging set rolls
            // the loot table a second time.
            if ((!state.is(Blocks.NETHERRACK) || random.nextBoolean())
                    && random.nextInt(foragingDenominator(level0)) == 0) {
                extra.addAll(originalLoot(player, pos, "skills/foraging/foraging"));
                if (fullSet(player, "foraging")) {
                    extra.addAll(originalLoot(player, pos, "skills/foraging/foraging"));
                }
                // Tribute falls one per ten levels: level 35 adds 11 - 3 = 8 PLUTON.
                if (level.dimension() == Level.OVERWORLD && level.isBrightOutside()) {
                    PlayerSkills.addTribute(player, "PLUTON", 11 - level0 / 10);
                }
                count("foraging_loot");
            }
            return extra;
        }

        if (state.is(BlockTags.LOGS)) {
            int level0 = PlayerSkills.effective(player, NativeSkillState.Skill.LOGGING);
            if (random.nextInt(loggingDenominator(level0)) == 0) {
                // Half of successful rolls copy a log drop, the other half roll the logging loot
                // table.
                if (!random.nextBoolean()) {
                    ItemStack duplicate = ItemStack.EMPTY;
                    for (ItemStack stack : extra) {
                        // Only the first drop of the block's own item is copied, at count 2 above
                        // level 50; XP of level^1.65 times 3, about 421 at level 20, is granted
                        // only when such a drop exists.
                        if (stack.is(block.asItem())) {
                            duplicate = stack.copy();
                            duplicate.setCount(level0 > 50 ? 2 : 1);
                            PlayerSkills.add(player, NativeSkillState.Skill.LOGGING,
                                    (float) Math.pow(level0, 1.65) * 3f);
                            break;
                        }
                    }
                    if (!duplicate.isEmpty()) {
                        extra.add(duplicate);
                        count("logging_duplicate");
                    }
                } else {
                    extra.addAll(originalLoot(player, pos, "skills/logging/logging"));
                    if (fullSet(player, "logging")) {
                        extra.addAll(originalLoot(player, pos, "skills/logging/logging"));
                    }
                    count("logging_loot");
                }
                // Unlike foraging, this tribute needs no daylight.
                if (level.dimension() == Level.OVERWORLD) {
                    PlayerSkills.addTribute(player, "PLUTON", 11 - level0 / 10);
                }
            }
        }
        return extra;
    }

    /**
     * Each call rolls the named table once, with the block center as origin, the player as acting
     * entity and last damaging player, and the player's luck.
     */
    private static List<ItemStack> originalLoot(ServerPlayer player, BlockPos pos, String name) {
        ServerLevel level = player.level();
        ResourceKey<LootTable> key = ResourceKey.create(
                Registries.LOOT_TABLE, AoaLegacy.id(name));
        return level.getServer().reloadableRegistries().getLootTable(key).getRandomItems(
                new LootParams.Builder(level)
                        .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                        .withParameter(LootContextParams.THIS_ENTITY, player)
                        .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player)
                        .withLuck(player.getLuck())
                        .create(AoAUtilityBlocks.PLAYER_LOOT_PARAMS));
    }

    /**
     * The Hunter bonus and bloodlust damage run for every hurt event; the pickup roll then needs a
     * player hitting directly, so projectile, player-on-player and absolute-damage hits are
     * skipped.
     */
    private static void hurt(LivingHurtEvent event) {
        HunterCombatBonus.apply(event);
        PlayerResources.applyBloodlustDamage(event);
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)
                || event.getEntity() instanceof Player
                || event.getSource().getDirectEntity() != player
                || event.getSource().is(AoaDamage.ABSOLUTE)) {
            return;
        }
        if (AoaConfig.SKILLS.get() && player.getRandom().nextInt(30) == 0
                && !BLOODLUST_BLACKLIST.contains(BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()))) {
            AoaPickups.spawnOriginalPickup(player.level(), event.getEntity().blockPosition(),
                    NativeSkillState.Skill.BUTCHERY);
            count("bloodlust_spawned");
        }
    }

    /**
     * Credits the killing player or a tamed animal's player owner; other kills and player deaths
     * are ignored.
     */
    private static void died(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)
                || event.getEntity() instanceof Player) {
            return;
        }
        Entity source = event.getSource().getEntity();
        ServerPlayer player = source instanceof ServerPlayer serverPlayer ? serverPlayer
                : source instanceof TamableAnimal tamable && tamable.getOwner() instanceof ServerPlayer owner
                ? owner : null;
        if (player == null) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // Victims above 1 max health drop a heart pickup one time in 8 if they are Enemy,
        // otherwise one in 24.
        if (victim.getMaxHealth() > 1f
                && victim.getRandom().nextInt(8 * (victim instanceof Enemy ? 1 : 3)) == 0
                && !HEART_BLACKLIST.contains(BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()))) {
            AoaPickups.spawnOriginalPickup(level, victim.blockPosition(), NativeSkillState.Skill.INNERVATION);
            count("heartstone_spawned");
        }
        // Hunter XP goes to the owner even for a pet's kill; requiredLevel is not checked here.
        HunterRule rule = HUNTERS.get(victim.getType());
        if (rule != null && rule.xp() > 0) {
            PlayerSkills.add(player, NativeSkillState.Skill.HUNTER, rule.xp());
            count("hunter_awards");
        }
        // Tribute and the portal hook need the player as killer, not a pet.
        if (source instanceof ServerPlayer && level.dimension() == Level.OVERWORLD && level.isBrightOutside()) {
            PlayerSkills.addTribute(player, "EREBON", 8);
            PlayerSkills.addTribute(player, "LUXON", -8);
        }
        if (source instanceof ServerPlayer killer) {
            AoaRealmPortals.afterOriginalPlayerKill(level, victim, killer);
        }
    }

    /**
     * Multiplying the existing multiplier lets other listeners' changes stack with this one.
     */
    private static void fall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            event.setDamageMultiplier(event.getDamageMultiplier()
                    * expeditionFallMultiplier(PlayerSkills.effective(player, NativeSkillState.Skill.EXPEDITION)));
        }
    }

    /**
     * Each call adds another full set of listeners, so calling it twice would double every award.
     */
    public static void register() {
        TickEvent.PlayerTickEvent.Post.BUS.addListener(event -> playerTick(event.player()));
        LivingFallEvent.BUS.addListener(AoASkillTriggers::fall);
        LivingHurtEvent.BUS.addListener(AoASkillTriggers::hurt);
        LivingDamageEvent.BUS.addListener((byte) -127, PlayerResources::applyBloodlustResistance);
        LivingDeathEvent.BUS.addListener(AoASkillTriggers::died);
        LivingDropsEvent.BUS.addListener(AoaRealmRules::suppressOriginalDrops);
        ServerStoppedEvent.BUS.addListener(event -> COUNTS.clear());
    }
}
