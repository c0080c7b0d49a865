/*
 * Defines and registers a hostile, fire-immune Deeplands mob that trades a deep crystal and a
 * blank realmstone for the realmstone bound at registration. register must run exactly once before
 * anything reads the static fields. It creates the entity type, three sound events and the default
 * attributes, and stores the reward supplier. Each Construct then reads those static fields for
 * its sounds and its trade reward. The hardcore flag is read in every constructor and can raise
 * the base attributes before health is filled.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalDeeplandsMeleeGoal;
import hu.belnevik.aoa.hunter.OriginalHunterTravel;
import hu.belnevik.aoa.hunter.OriginalHunters;
import hu.belnevik.aoa.hunter.OriginalMobLoot;
import hu.belnevik.aoa.minion.OriginalMinion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

public final class AoaCaseConstruct {
    /**
     * Null until register runs, and register's null check on it is also the guard against
     * registering twice.
     */
    public static RegistryObject<EntityType<Construct>> TYPE;
    /**
     * Resolved only when a trade happens, not at registration, and mobInteract rejects it unless
     * it resolves to crystevia_realmstone.
     */
    private static Supplier<Item> realmstone;
    /**
     * Keyed by the short names "living", "hit" and "death", and filled only by register, so every
     * sound lookup depends on register having run first.
     */
    private static final Map<String, RegistryObject<SoundEvent>> SOUNDS = new HashMap<>();

    public static void register(Supplier<Item> stone) {
        // A second call throws before any field is written, so "case_construct" and its sounds are
        // never registered twice.
        if (TYPE != null) throw new IllegalStateException("Duplicate CaseConstruct registration");
        realmstone = Objects.requireNonNull(stone);
        TYPE = AoaLegacy.ENTITIES.register("case_construct",
            () -> EntityType.Builder.of(Construct::new, MobCategory.MONSTER).sized(1.2F, 2.125F).eyeHeight(1.96875F)
                .fireImmune().clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("case_construct"))));
        // Each short key becomes the event id "mob.crystal_construct.<key>", so "hit" is stored
        // under "hit" but registered as "mob.crystal_construct.hit".
        for (String key : List.of("living", "hit", "death")) {
            String event = "mob.crystal_construct." + key;
            SOUNDS.put(key, AoaSounds.SOUNDS.register(event,
                () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id(event))));
        }
        // TYPE.get() is read only when the attribute event fires, after deferred registration has
        // resolved. These are the normal-mode defaults, and the constructor may raise them in
        // hardcore.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(TYPE.get(),
            Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 90).add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.MOVEMENT_SPEED, 0.25).add(Attributes.KNOCKBACK_RESISTANCE, 0.20000000298023224)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.FOLLOW_RANGE, 16).build()));
    }

    public static RegistryObject<SoundEvent> soundHolder(String key) {
        // Throws NullPointerException with this message for any key other than the three
        // registered ones, or for any call before register.
        return Objects.requireNonNull(SOUNDS.get(key), "Original construct sound must be registered exactly once");
    }

    public static final class Construct extends Monster {
        public Construct(EntityType<? extends Construct> type, Level level) {
            super(type, level);
            xpReward = 15;
            // Hardcore raises max health from 90 to 180, attack from 6 to 9 and armor from 2 to
            // 2.5. The setHealth call after this block is what makes a new hardcore construct
            // start at 180 health instead of 90.
            if (OriginalHunters.HARDCORE.get()) {
                getAttribute(Attributes.MAX_HEALTH).setBaseValue(180);
                getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(9);
                getAttribute(Attributes.ARMOR).setBaseValue(2.5);
            }
            setHealth(getMaxHealth());
        }

        /**
         * Lower numbers take precedence: floating comes before the melee attack, and the melee
         * attack comes before returning to the restriction area or wandering. The two look goals
         * share priority 5.
         */
        @Override protected void registerGoals() {
            goalSelector.addGoal(1, new FloatGoal(this));
            goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
            goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1));
            goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1));
            goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8));
            goalSelector.addGoal(5, new RandomLookAroundGoal(this));
            // Tamed OriginalMinion targets rank above anyone who hurt it and above players. The
            // predicate casts each candidate to TamableAnimal and skips untamed minions. Must-see
            // is true and must-reach is false.
            targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false,
                (target, server) -> ((TamableAnimal) target).isTame()));
            targetSelector.addGoal(2, new HurtByTargetGoal(this));
            targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
        }
        @Override public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
            // Fire-tagged damage is refused with false before super runs, on top of fireImmune in
            // the type builder.
            return !source.is(DamageTypeTags.IS_FIRE) && super.hurtServer(level, source, damage);
        }
        @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
            // Falls back to the default interaction on the client, or when the held item is
            // anything but deep_crystal. The deep crystal itself is never consumed.
            if (level().isClientSide() || !BuiltInRegistries.ITEM.getKey(player.getItemInHand(hand).getItem())
                .equals(AoaLegacy.id("deep_crystal"))) return super.mobInteract(player, hand);
            // Creative players get the reward for free; others pay one blank realmstone
            boolean paid = player.getAbilities().instabuild;
            // Scans the whole inventory, takes one item from the first blank_realmstone stack it
            // finds and then stops.
            if (!paid) for (ItemStack stack : player.getInventory())
                if (stack.is(AoaLegacy.item("blank_realmstone"))) { stack.shrink(1); paid = true; break; }
            if (paid) {
                Item item = Objects.requireNonNull(realmstone.get());
                // Throws if the bound supplier resolves to any item other than
                // crystevia_realmstone, so a wrong binding stops here instead of handing out a
                // different item.
                if (!BuiltInRegistries.ITEM.getKey(item).equals(AoaLegacy.id("crystevia_realmstone"))) {
                    throw new IllegalStateException("Original Crystevia reward binding required");
                }
                AoAUtilityBlocks.give(player, new ItemStack(item));
            }
            // SUCCESS is returned even when nothing was paid, so a player holding a deep crystal
            // with no blank realmstone still uses up the interaction and gets no reward.
            return InteractionResult.SUCCESS;
        }
        /**
         * Always spawns alone, never in a group.
         */
        @Override public int getMaxSpawnClusterSize() { return 1; }
        @Override public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
            // Every condition must pass. For the light check, nextInt(8) returns 0 to 7, so block
            // light b passes with chance (8-b)/8: light 0 always passes, light 7 passes one time
            // in eight, and light 8 or more never passes. Brightness and the block below are read
            // through level(), not through the level parameter.
            return getY() < 120 && level.getDifficulty() != Difficulty.PEACEFUL
                && random.nextDouble() <= OriginalHunters.SPAWN_FACTOR.get()
                && level().getBrightness(LightLayer.BLOCK, blockPosition()) <= random.nextInt(8)
                && level().getBlockState(blockPosition().below()).isValidSpawn(level(), blockPosition().below(), getType());
        }
        /**
         * All three sound getters index SOUNDS directly, so they depend on register having filled
         * it.
         */
        @Override protected SoundEvent getAmbientSound() { return SOUNDS.get("living").get(); }
        @Override protected SoundEvent getHurtSound(DamageSource source) { return SOUNDS.get("hit").get(); }
        @Override protected SoundEvent getDeathSound() { return SOUNDS.get("death").get(); }
        @Override public void travel(Vec3 movement) {
            // Movement is handed to OriginalHunterTravel with a false flag and a callback that
            // clears shared flag 7.
            OriginalHunterTravel.travel(this, movement, false, () -> setSharedFlag(7, false));
        }
        @Override public void calculateEntityAnimation(boolean limbVelocity) {
            // Horizontal distance moved since the last tick, multiplied by 4 and capped at 1. For
            // example, 0.1 blocks gives 0.4, and 0.3 blocks gives 1.2, which is capped to 1.
            // Vertical movement plays no part.
            float delta = (float) Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)) * 4;
            walkAnimation.update(Math.min(delta, 1), 0.4F, 1);
        }
        @Override protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean recentlyHit) {
            // Drops go through OriginalMobLoot using this fixed loot-table path instead of the
            // entity type's default table.
            OriginalMobLoot.drop(this, level, source, recentlyHit, "entities/mobs/deeplands/case_construct", true);
        }
    }

    private AoaCaseConstruct() {}
}
