/*
 * Defines eight Pixon kinds, registers one entity type per kind, and implements the harvestable
 * Pixon mob. register fills TYPES in KINDS order and hooks listeners that give every type the same
 * attributes and a ground spawn rule. It must run before any Pixon is built, because the
 * constructor finds its kind by searching TYPES for its own type. A Pixon takes almost no damage
 * and loses health through harvesting with an InfusionBowl, which checks an Infusion level, rolls
 * a loot table per harvest and sets a random cooldown.
 */
package hu.belnevik.aoa;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.registries.RegistryObject;

/** All harvestable Pixon types. */
public final class AoaPixons {
    /**
     * name forms the entity id "<name>_pixon" and the harvest loot table path; level is the base
     * Infusion level a harvest needs before the bowl's modifier is added.
     */
    public record Kind(String name, int level, int color) {}

    public static final List<Kind> KINDS = List.of(
        new Kind("ambient", 20, 0xffffff),
        new Kind("blooming", 81, 0xc140d7),
        new Kind("glaring", 25, 0x926239),
        new Kind("gleaming", 10, 0x00ffff),
        new Kind("glistening", 1, 0x00ff00),
        new Kind("glowing", 40, 0xff0000),
        new Kind("radiant", 72, 0x000000),
        new Kind("shining", 60, 0xdf9900));
    /**
     * LinkedHashMap keeps KINDS order; the map stays empty until register runs.
     */
    public static final Map<Kind, RegistryObject<EntityType<Pixon>>> TYPES = new LinkedHashMap<>();

    /** Registers every Pixon entity type with its attributes and spawn placement. */
    public static void register() {
        for (Kind kind : KINDS) {
            TYPES.put(kind, AoaLegacy.ENTITIES.register(kind.name() + "_pixon", () -> EntityType.Builder.of(Pixon::new, MobCategory.CREATURE)
                .sized(.9F, 1.3F)
                .eyeHeight(.65F)
                .fireImmune()
                .clientTrackingRange(8)
                .updateInterval(3)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(kind.name() + "_pixon")))));
        }
        // The 44 max health is only the type default; each constructor rerolls the base value.
        EntityAttributeCreationEvent.BUS
            .addListener((EntityAttributeCreationEvent event) -> TYPES.values().forEach(type -> event.put(type.get(), PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 44)
                .add(Attributes.MOVEMENT_SPEED, 0.40000000298023225)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1)
                .build())));
        // REPLACE discards any predicate already set for the type. && binds tighter than ||, so
        // every kind passes in the overworld, and only the shining Pixon passes in the abyss
        // dimension; the spot must also hold no fluid and sit on a block with a solid render
        // shape.
        SpawnPlacementRegisterEvent.BUS.addListener(event -> TYPES.forEach((kind, type) -> event.register(
            type.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (entityType, level, reason, pos, random) -> {
                boolean overworld = level.getLevel().dimension() == Level.OVERWORLD
                    || type.getId().equals(AoaLegacy.id("shining_pixon"))
                    && level.getLevel().dimension().identifier().equals(AoaLegacy.id("abyss"));
                return overworld && level.getFluidState(pos).isEmpty()
                    && level.getBlockState(pos.below()).isSolidRender();
            }, SpawnPlacementRegisterEvent.Operation.REPLACE)));
    }

    public static final class Pixon extends PathfinderMob {
        public final Kind kind;
        public long nextHarvestTick;

        public Pixon(EntityType<? extends Pixon> type, Level level) {
            super(type, level);
            // Matches by identity against the registered types; a type missing from TYPES makes
            // orElseThrow fail construction.
            kind = TYPES.entrySet().stream().filter(entry -> entry.getValue().get() == type)
                .map(Map.Entry::getKey).findFirst().orElseThrow();
            // nextInt(30) gives 0 to 29, so max health is 15 to 44, and the next line starts the
            // mob at full health.
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(15 + random.nextInt(30));
            setHealth(getMaxHealth());
            setPersistenceRequired();
        }

        @Override
        protected void registerGoals() {
            goalSelector.addGoal(0, new FloatGoal(this));
            goalSelector.addGoal(1, new PanicGoal(this, .75));
            goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, .55));
            goalSelector.addGoal(3, new RandomLookAroundGoal(this));
        }

        @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
            // Only damage from falling out of the world gets through; every other source reports
            // no damage, so in this class health otherwise falls only through harvesting.
            return source.is(DamageTypes.FELL_OUT_OF_WORLD) && super.hurtServer(level, source, amount);
        }
        @Override public MobCategory getClassification(boolean sleeping) {
            return sleeping ? MobCategory.AMBIENT : MobCategory.CREATURE;
        }
        @Override public boolean isPushable() { return false; }
        @Override public boolean addEffect(MobEffectInstance effect, Entity source) { return false; }
        @Override public int getMaxSpawnClusterSize() { return 1; }
        @Override public boolean removeWhenFarAway(double distance) { return false; }

        @Override
        protected InteractionResult mobInteract(Player player, InteractionHand hand) {
            var held = player.getItemInHand(hand);
            // Non-bowl items and dead Pixons pass, leaving the click to other handlers.
            if (!(held.getItem() instanceof InfusionBowl bowl) || getHealth() <= 0) return InteractionResult.PASS;
            // The client reports success without acting; all harvesting is decided on the server.
            if (!(level() instanceof ServerLevel server)) return InteractionResult.SUCCESS;
            // During the cooldown the click passes, and nothing is rolled.
            if (server.getGameTime() < nextHarvestTick) return InteractionResult.PASS;
            int harvested = 0;
            // Creative players skip this check. The requirement is kind.level plus the bowl
            // modifier: blooming (81) with a modifier of 0 needs Infusion 81. Below it, only a
            // message is shown, harvested stays 0, and the cooldown is still set.
            if (!player.getAbilities().instabuild && PlayerSkills.effective(player,
                NativeSkillState.Skill.INFUSION) < kind.level + bowl.harvestLevelModifier) {
                player.sendOverlayMessage(Component.translatable("aoa3.infusion.required",
                    kind.level + bowl.harvestLevelModifier));
            } else {
                var table = server.getServer().reloadableRegistries().getLootTable(ResourceKey.create(
                    Registries.LOOT_TABLE, AoaLegacy.id("entities/misc/pixons/" + kind.name + "_pixon_harvest")));
                var params = new LootParams.Builder(server)
                    .withParameter(LootContextParams.ORIGIN, position())
                    .withParameter(LootContextParams.THIS_ENTITY, this)
                    .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player)
                    .create(AoAUtilityBlocks.PLAYER_LOOT_PARAMS);
                // Each pass is one harvest, up to bowl.harvestAmount, and the loop stops early
                // once health reaches 0 or the bowl breaks.
                while (harvested < bowl.harvestAmount && getHealth() > 0 && !held.isEmpty()) {
                    harvested++;
                    if (!player.getAbilities().instabuild) held.hurtAndBreak(1, player, hand);
                    for (var stack : table.getRandomItems(params)) AoAUtilityBlocks.give(player, stack);
                    // A full infusion set rolls the same table a second time per harvest.
                    if (AoASkillTriggers.fullSet(player, "infusion")) {
                        for (var bonus : table.getRandomItems(params)) AoAUtilityBlocks.give(player, bonus);
                    }
                    // -7 + nextInt(6) removes 2 to 7 health per harvest: health 20 with a roll of
                    // 3 leaves 16.
                    setHealth(getHealth() - 7 + random.nextInt(6));
                }
                // The tribute is 4 per harvest and is paid only in the overworld while it is
                // bright outside; 3 harvests give 12.
                if (server.dimension() == Level.OVERWORLD && server.isBrightOutside()) {
                    PlayerSkills.addTribute(player, "LUXON", 4 * harvested);
                }
                // A surviving Pixon records the player as its last attacker.
                if (isAlive()) setLastHurtByMob(player);
                player.awardStat(Stats.ITEM_USED.get(held.getItem()));
                server.playSound(null, blockPosition(), AoaSounds.PIXON_HARVEST.get(), SoundSource.MASTER, 1, 1);
            }
            // A Pixon emptied by harvesting credits the player with the kill; otherwise the next
            // harvest must wait 8 to 39 game ticks.
            if (getHealth() <= 0) player.awardKillScore(this, damageSources().generic());
            else nextHarvestTick = server.getGameTime() + 8 + random.nextInt(32);
            return InteractionResult.SUCCESS;
        }
    }
}
