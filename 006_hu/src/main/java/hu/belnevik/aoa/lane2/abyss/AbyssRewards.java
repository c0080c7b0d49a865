/*
 * Registers the Abyss sounds, projectile entity types, the Shadow Stalker entity with its
 * attributes, and six loot items, all inside register(); every static RegistryObject below is null
 * until that call runs. The two blaster items spawn BlasterShot entities, and each shot's Flight
 * fixes its gravity, its damage and whether it explodes. The Big Blast gun fires a BigBlastShot,
 * whose damage grows with the target's armour and which then explodes. The staff hands its casting
 * to an externally bound ShadowlordCharges and passes it a one-shot callback that spawns a tamed
 * Stalker. That Stalker discards itself after 250 server ticks.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoASkillTriggers;
import hu.belnevik.aoa.AoaColourCannon;
import hu.belnevik.aoa.AoaDeeplandsGuns;
import hu.belnevik.aoa.AoaDeeplandsMelee;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.LegacyWorldRules;
import hu.belnevik.aoa.hunter.OriginalBossHooks;
import hu.belnevik.aoa.hunter.OriginalHunters;
import hu.belnevik.aoa.hunter.OriginalMobLoot;
import hu.belnevik.aoa.minion.OriginalMinion;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.registries.RegistryObject;

/// Registers the Abyss reward items, their projectiles and the Shadow Stalker minion.
public final class AbyssRewards {
    /**
     * Each player's attack charge as their last attack began; the hit resets the charge before
     * the Illusion Sword's hurtEnemy runs.
     */
    private static final Map<Player, Float> SWING = new WeakHashMap<>();

    private AbyssRewards() {
    }

    /**
     * Pairs each blaster shot's registry path with the gravity it applies per tick. The float
     * literals widen to double, so SHOWER's gravity is close to 0.05 but not exactly 0.05.
     */
    enum Flight {
        ILLUSION("illusion_shot", 0.0D),
        SHOWER("shower_shot", 0.05F),
        WEIGHTED("weighted_shower_shot", 0.1F),
        HEAVY("heavy_shower_shot", 0.2F);

        final String id;
        final double gravity;

        Flight(final String id, final double gravity) {
            this.id = id;
            this.gravity = gravity;
        }
    }

    /**
     * Holds one entity type per Flight, filled by register(). The firing constructor of
     * BlasterShot looks up its type here, so firing before register() has run hits a null entry.
     */
    static final Map<Flight, RegistryObject<EntityType<BlasterShot>>> SHOTS
            = new EnumMap<>(Flight.class);
    static RegistryObject<EntityType<BigBlastShot>> BIG_BLAST_SHOT;
    private static RegistryObject<SoundEvent> ILLUSION;
    private static RegistryObject<SoundEvent> SHOWER;
    static RegistryObject<EntityType<Stalker>> STALKER;
    private static RegistryObject<SoundEvent> STAFF;
    /**
     * Volatile so that use() and appendHoverText see an adapter bound on another thread without
     * locking. Each reader copies it to a local once, so a single call works with one value
     * throughout.
     */
    private static volatile ShadowlordCharges shadowlordCharges;

    /// Supplies the Shadowlord Staff charge behavior. It handles right-clicks
    /// and item-stack tooltips, while the Shadow Stalker summon remains owned
    /// by these Abyss rewards.
    @FunctionalInterface
    public interface ShadowlordCharges {
        /**
         * Staff.use returns whatever this returns. The supplier spawns a Stalker and reports true
         * only on success; it succeeds at most once, only on the thread that called cast, and only
         * before cast returns.
         */
        InteractionResult cast(
            ServerLevel level,
            Player user,
            InteractionHand hand,
            ItemStack stack,
            BooleanSupplier summonShadowStalker);

        /**
         * The default adds no lines, so an adapter needs to implement only cast.
         */
        default void appendTooltip(
            final ItemStack stack,
            final Consumer<Component> lines) {
        }
    }

    /// Registers the Shadowlord Staff's charge behavior. It may be bound only
    /// once; a later registration throws.
    public static synchronized void bindShadowlordCharges(
        final ShadowlordCharges charges) {
        // Together with the synchronized modifier, this check and the assignment below happen as
        // one step, so two concurrent binds can never both succeed.
        if (shadowlordCharges != null) {
            throw new IllegalStateException("Shadowlord Staff charge adapter already bound");
        }
        // Rejecting null keeps the slot from looking unbound after a bind call, which would let a
        // second bind through.
        shadowlordCharges = Objects.requireNonNull(charges);
    }

    /**
     * Everything is registered through suppliers, so nothing is built here. The fields keep only
     * handles, which the registry resolves later.
     */
    public static void register() {
        ILLUSION = AoaSounds.original("item.gun.illusion_smg.fire");
        SHOWER = AoaSounds.original("item.gun.spirit_shower.fire");
        STAFF = AoaSounds.original("item.staff.shadow.cast");
        // Each supplier and each factory lambda captures its own flight, so every registered type
        // builds shots of that Flight only. The flight id serves as both the registration name and
        // the resource key path.
        for (Flight flight : Flight.values()) {
            SHOTS.put(flight, AoaLegacy.ENTITIES.register(flight.id,
                    () -> EntityType.Builder.<BlasterShot>of(
                            (type, level) -> new BlasterShot(type, level, flight),
                                    MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .build(ResourceKey.create(
                                    Registries.ENTITY_TYPE,
                                    AoaLegacy.id(flight.id)))));
        }
        // The cannonball type uses the same hitbox and tracking settings as the blaster shots.
        BIG_BLAST_SHOT = AoaLegacy.ENTITIES.register("abyss_big_blast_cannonball",
                () -> EntityType.Builder.<BigBlastShot>of(BigBlastShot::new,
                                MobCategory.MISC)
                        .sized(0.25F, 0.25F)
                        .clientTrackingRange(8)
                        .updateInterval(1)
                        .build(ResourceKey.create(
                                Registries.ENTITY_TYPE,
                                AoaLegacy.id("abyss_big_blast_cannonball"))));
        AoaLootItems.item("big_blast", p -> new BigBlast(p
                .durability(550).enchantable(8)));
        // The 1.125 by 1.59375 hitbox and the 0.9375 eye height are given in blocks.
        STALKER = AoaLegacy.ENTITIES.register("shadow_stalker",
                () -> EntityType.Builder.of(Stalker::new, MobCategory.CREATURE)
                        .sized(1.125F, 1.59375F).eyeHeight(0.9375F)
                        .clientTrackingRange(8).updateInterval(3)
                        .build(ResourceKey.create(Registries.ENTITY_TYPE,
                                AoaLegacy.id("shadow_stalker"))));
        // STALKER.get() is resolved when the attribute event fires, not during register(). The
        // three values replace the animal defaults: 25 health, 0.30 speed and 15 attack damage.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(
                STALKER.get(),
                TamableAnimal.createAnimalAttributes()
                        .add(Attributes.MAX_HEALTH, 25.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.30D)
                        .add(Attributes.ATTACK_DAMAGE, 15.0D)
                        .build()));
        // The false flag makes this a single-shot Illusion SMG Blaster.
        AoaLootItems.item("illusion_smg", p -> new Blaster(p
                .durability(3240).enchantable(8), false));
        // The true flag selects the shower mode: a three-shot volley, a longer delay and a higher
        // energy cost.
        AoaLootItems.item("spirit_shower", p -> new Blaster(p
                .durability(2870).enchantable(8), true));
        // Both modifiers use ADD_VALUE on the main hand. With the player's default base values, 1
        // + 17.5 gives 18.5 attack damage and 4.0 − 2.4 gives an attack speed of 1.6.
        AoaLootItems.item("illusion_sword", p -> new IllusionSword(p
                .durability(1900).enchantable(10)
                .component(DataComponents.WEAPON, new Weapon(1))
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                                        AoaLegacy.id("illusion_sword_attack_damage"),
                                        17.5D,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                                        AoaLegacy.id("illusion_sword_attack_speed"),
                                        -2.4D,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build())));
        AttackEntityEvent.BUS.addListener(event -> {
            if (event.getEntity().level() instanceof ServerLevel) {
                SWING.put(event.getEntity(), event.getEntity().getAttackStrengthScale(0.000001F));
            }
        });
        // A plain Item with no hit behaviour. It has the same attack speed as the Illusion Sword,
        // 17 added damage and a higher enchantability of 16.
        AoaLootItems.item("bloodstone_sword", p -> new Item(p
                .durability(1800).enchantable(16)
                .component(DataComponents.WEAPON, new Weapon(1))
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                                        AoaLegacy.id("bloodstone_sword_attack_damage"),
                                        17.0D,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                                        AoaLegacy.id("bloodstone_sword_attack_speed"),
                                        -2.4D,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build())));
        // Only the staff declares a repair material, which is magic repair dust.
        AoaLootItems.item("shadowlord_staff", p -> new Staff(p
                .durability(1200).enchantable(8)
                .repairable(AoaLegacy.item("magic_repair_dust"))));
    }

    /// The explosive cannonball fired by the Big Blast.
    static final class BigBlastShot extends AoaDeeplandsGuns.Bullet {
        /**
         * The entity-type factory uses this constructor; it takes no shooter.
         */
        BigBlastShot(
                final EntityType<? extends BigBlastShot> type,
                final Level level) {
            super(type, level);
        }

        /**
         * The firing constructor resolves the registered cannonball type when the shot is fired,
         * so it needs register() to have run first.
         */
        BigBlastShot(
                final ServerLevel level,
                final Player owner,
                final InteractionHand hand) {
            super(BIG_BLAST_SHOT.get(), level, owner, hand, true, 0.0F);
        }

        @Override
        public boolean isCannon() {
            return true;
        }

        @Override
        protected double getDefaultGravity() {
            return 0.05F;
        }

        @Override
        public float impactDamage(
                final Entity target,
                final LivingEntity owner) {
            // Hardcore mode raises the base from 28 to 35. A living target adds 1.5% per armour
            // point: 20 armour in normal mode gives 28 × 1.3 = 36.4. A non-living target takes the
            // plain base.
            final float base = OriginalHunters.HARDCORE.get()
                    ? 35.0F
                    : 28.0F;
            if (target instanceof LivingEntity living) {
                return base * (float) (1.0D
                        + living.getAttributeValue(Attributes.ARMOR) * 0.015D);
            }
            return base;
        }

        @Override
        protected void afterEntityImpact(
                final ServerLevel level,
                final Entity target,
                final LivingEntity owner,
                final boolean canExplode) {
            // The explosion is credited to the owner, so there is none without an owner or when
            // the parent class passes false.
            if (owner == null || !canExplode) {
                return;
            }
            // The stronger-griefing world rule decides whether the power-3 blast breaks blocks
            // (TNT interaction) or only damages entities (NONE). It never starts fires.
            final boolean allowGriefing = level.getGameRules().get(
                    LegacyWorldRules.DO_STRONGER_MOB_GRIEFING.get());
            level.explode(owner, getX(), getY(), getZ(), 3.0F, false,
                    allowGriefing
                            ? Level.ExplosionInteraction.TNT
                            : Level.ExplosionInteraction.NONE);
        }
    }

    /// A cannon that fires a single explosive cannonball.
    private static final class BigBlast extends AoaDeeplandsGuns.Gun {
        BigBlast(final Item.Properties properties) {
            super(properties, true, new AoaDeeplandsGuns.GunProfile(
                    "big_blast", 28.0F, 60, 19.0F, false, 0.0D, true));
        }

        @Override
        protected void spawnProjectiles(
                final ServerLevel level,
                final Player owner,
                final InteractionHand hand,
                final ItemStack stack) {
            // Spawns exactly one cannonball directly in the world for each firing.
            level.addFreshEntity(new BigBlastShot(level, owner, hand));
        }
    }

    /// The Illusion SMG fires single shots; the Spirit Shower fires three
    /// explosive shots with increasing gravity.
    private static final class Blaster extends AoaColourCannon.Cannon {
        /**
         * This flag is the only state, and it decides the delay, the energy cost, the sound and
         * the volley shape.
         */
        private final boolean shower;

        Blaster(final Item.Properties properties, final boolean shower) {
            super(properties);
            this.shower = shower;
        }

        @Override
        protected int firingDelay() {
            // The shower waits 10 between shots against 3 for the SMG, and below it costs 100
            // energy against 7, trading rate for a three-shot explosive volley.
            return shower ? 10 : 3;
        }

        @Override
        protected float baseEnergyCost() {
            return shower ? 100.0F : 7.0F;
        }

        @Override
        protected SoundEvent firingSound() {
            return shower ? SHOWER.get() : ILLUSION.get();
        }

        @Override
        protected AoaColourCannon.Shot shot(
                final ServerLevel level,
                final LivingEntity shooter) {
            // Only the HEAVY shot goes back to the caller. SHOWER and WEIGHTED are added to the
            // world here, so one shower firing makes three shots with gravities of 0.05, 0.1 and
            // 0.2 from the same shooter state.
            if (!shower) {
                return new BlasterShot(level, shooter, Flight.ILLUSION);
            }
            level.addFreshEntity(new BlasterShot(level, shooter, Flight.SHOWER));
            level.addFreshEntity(new BlasterShot(level, shooter, Flight.WEIGHTED));
            return new BlasterShot(level, shooter, Flight.HEAVY);
        }
    }

    /**
     * A colour-cannon shot whose Flight is fixed at construction and decides its gravity, its
     * damage and how it handles hits.
     */
    static final class BlasterShot extends AoaColourCannon.Shot {
        final Flight flight;

        /**
         * The entity-type factory calls this constructor, with the flight captured in register().
         */
        BlasterShot(
                final EntityType<? extends BlasterShot> type,
                final Level level,
                final Flight flight) {
            super(type, level);
            this.flight = flight;
        }

        BlasterShot(
                final ServerLevel level,
                final LivingEntity owner,
                final Flight flight) {
            super(SHOTS.get(flight).get(), level, owner);
            this.flight = flight;
        }

        @Override
        protected int lifespan() {
            // Every flight lives for the same 60, whatever its gravity.
            return 60;
        }

        @Override
        protected double getDefaultGravity() {
            return this.flight.gravity;
        }

        @Override
        protected float impactDamage() {
            // Only illusion shots deal direct impact damage. The other flights handle entity hits
            // in onHit instead.
            return this.flight == Flight.ILLUSION ? 4.0F : 0.0F;
        }

        @Override
        protected void onHit(final HitResult result) {
            // On the client, or with no living owner, the method returns at once and does not
            // discard the shot.
            if (!(level() instanceof ServerLevel level)
                    || !(getOwner() instanceof LivingEntity shooter)) {
                return;
            }
            // Illusion shots use the parent class's default hit handling and never explode.
            if (flight == Flight.ILLUSION) {
                super.onHit(result);
                return;
            }
            // A block hit always counts as spent. An entity hit counts only if AbyssLoot.blaster
            // returns true. Any other result type stays unspent.
            boolean spent = result instanceof BlockHitResult;
            if (result instanceof EntityHitResult hit) {
                spent = AbyssLoot.blaster(
                        level, this, shooter, hit.getEntity(), 0.0F);
            }
            if (spent) {
                final boolean allowGriefing = level.getGameRules().get(
                        LegacyWorldRules.DO_STRONGER_MOB_GRIEFING.get());
                // A spent shot makes a power-2.5 explosion credited to the shooter, with no fire.
                // The same griefing rule as the cannonball decides whether blocks break.
                level.explode(shooter, getX(), getY(), getZ(), 2.5F, false,
                        allowGriefing
                                ? Level.ExplosionInteraction.TNT
                                : Level.ExplosionInteraction.NONE);
            }
            // The shot is removed in every case that reaches this point, so an unspent entity hit
            // removes it without an explosion.
            discard();
        }
    }

    /// On a proc, turns a struck non-boss mob against another nearby enemy
    /// and blinds it.
    private static final class IllusionSword extends Item {
        IllusionSword(final Item.Properties properties) {
            super(properties);
        }

        @Override
        public void hurtEnemy(
                final ItemStack stack,
                final LivingEntity target,
                final LivingEntity attacker) {
            // Only a Mob on the server can be confused. Bosses and entity types with a hunter rule
            // are excluded.
            if (!(target instanceof Mob confused)
                    || !(target.level() instanceof ServerLevel level)
                    || OriginalBossHooks.isBoss(target)
                    || AoASkillTriggers.hunterRule(target.getType()) != null) {
                return;
            }
            // For a player the proc chance scales with the charge kept as the attack began: a
            // half-charged swing with a scale of 0.5 gives 0.1 × 0.5, a 5% chance. Other attackers
            // always roll at 10%.
            final float strength = attacker instanceof Player player
                    ? SWING.getOrDefault(player, 0.0F)
                    : 1.0F;
            if (AoaDeeplandsMelee.PROC_RANDOM.nextFloat()
                    >= 0.1D * strength) {
                return;
            }
            // The search box is the target's box grown by 5 blocks. The target itself is never
            // included, so any single nearby enemy is enough to become the new foe.
            final List<LivingEntity> others = level.getEntitiesOfClass(
                    LivingEntity.class, confused.getBoundingBox().inflate(5.0),
                    nearby -> nearby instanceof Enemy && nearby != confused);
            if (others.isEmpty()) {
                return;
            }
            // The first entity in list order becomes the new foe. Setting both the last attacker
            // and the target makes the mob turn on it. The blindness lasts 60 ticks at amplifier 0,
            // is not ambient and shows particles.
            final LivingEntity other = others.getFirst();
            confused.setLastHurtByMob(other);
            confused.setTarget(other);
            confused.addEffect(new MobEffectInstance(
                    MobEffects.BLINDNESS, 60, 0, false, true));
        }
    }

    /// Summons a Shadow Stalker through the bound charge adapter; the summon
    /// can run at most once per use, on the casting thread.
    private static final class Staff extends Item {
        Staff(final Item.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(
                final Level level,
                final Player player,
                final InteractionHand hand) {
            // The client only reports success; all the casting runs on the server copy.
            if (!(level instanceof ServerLevel serverLevel)) {
                return InteractionResult.SUCCESS;
            }
            final ShadowlordCharges charges = shadowlordCharges;
            if (charges == null) {
                // With no adapter bound, the staff fails and does nothing.
                return InteractionResult.FAIL;
            }
            final ItemStack stack = player.getItemInHand(hand);
            // The caster thread and the one-element flag array let the supplier refuse calls from
            // other threads and calls after the first.
            final Thread caster = Thread.currentThread();
            final boolean[] available = { true };
            try {
                return charges.cast(
                        serverLevel,
                        player,
                        hand,
                        stack,
                        () -> {
                            // The supplier returns false, without summoning, on a foreign thread
                            // or once the flag has been used.
                            if (Thread.currentThread() != caster
                                    || !available[0]) {
                                return false;
                            }
                            // The flag is cleared before summoning, so a nested call made while
                            // summon runs cannot spawn a second Stalker.
                            available[0] = false;
                            return summon(serverLevel, player);
                        });
            } finally {
                // Clearing the flag in finally means a supplier kept by the adapter can never
                // summon after cast returns or throws.
                available[0] = false;
            }
        }

        @Override
        public void appendHoverText(
                final ItemStack stack,
                final Item.TooltipContext context,
                final TooltipDisplay display,
                final Consumer<Component> lines,
                final TooltipFlag flag) {
            // When no adapter is bound, the tooltip gets no extra lines.
            final ShadowlordCharges charges = shadowlordCharges;
            if (charges != null) {
                charges.appendTooltip(stack, lines);
            }
        }

        /**
         * Returns false if the entity cannot be created or the level rejects it. The sound and the
         * used-item stat happen only after a successful spawn. The stalker is tamed before it is
         * added, so it enters the world already owned and at the owner's feet.
         */
        private boolean summon(
                final ServerLevel level,
                final Player owner) {
            final Stalker stalker = STALKER.get().create(level,
                    EntitySpawnReason.MOB_SUMMONED);
            if (stalker == null) {
                return false;
            }
            stalker.tame(owner);
            stalker.setPos(owner.getX(), owner.getY(), owner.getZ());
            if (!level.addFreshEntity(stalker)) {
                return false;
            }
            // A null player means every nearby player hears the cast sound, including the caster.
            level.playSound(null, owner.getX(), owner.getY(),
                    owner.getZ(), STAFF.get(), SoundSource.PLAYERS,
                    1.0F, 1.0F);
            owner.awardStat(Stats.ITEM_USED.get(this));
            return true;
        }
    }

    /// The Shadow Stalker: a tamed minion that hunts enemies and despawns
    /// after 250 ticks.
    static final class Stalker extends OriginalMinion {
        /**
         * Counts the remaining ticks on the server; it is saved and restored through the NBT keys
         * below.
         */
        private int life = 250;

        Stalker(
                final EntityType<? extends Stalker> type,
                final Level level) {
            super(type, level);
            // Starts at the registered max health of 25.
            setHealth(getMaxHealth());
        }

        @Override
        protected void registerGoals() {
            // Lower numbers mean higher priority. Floating comes first, and wandering and looking
            // around come last, after following the owner, melee, leaping and closing in.
            goalSelector.addGoal(1, new FloatGoal(this));
            goalSelector.addGoal(9,
                    new WaterAvoidingRandomStrollGoal(this, 1.0D));
            goalSelector.addGoal(10, new RandomLookAroundGoal(this));
            goalSelector.addGoal(4,
                    new FollowOwnerGoal(this, 1.0D, 30.0F, 100.0F));
            goalSelector.addGoal(5,
                    new LookAtPlayerGoal(this, Player.class, 8.0F));
            goalSelector.addGoal(6,
                    new MeleeAttackGoal(this, 1.5D, true));
            goalSelector.addGoal(7,
                    new LeapAtTargetGoal(this, 0.3F));
            goalSelector.addGoal(8,
                    new MoveTowardsTargetGoal(this, 0.8D, 16.0F));
            // The interval of 0 lets this goal look for a target every tick, with no line-of-sight
            // or reachability requirement. The predicate limits targets to Enemy entities that the
            // owner's hunter rules allow.
            targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                    this, LivingEntity.class, 0, false, false,
                    (target, level) -> target instanceof Enemy
                            && ownerAllowsHunterTarget(target)));
            // After enemies, the stalker targets whatever hurt it, then whatever hurt its owner,
            // then whatever its owner attacked.
            targetSelector.addGoal(2, new HurtByTargetGoal(this));
            targetSelector.addGoal(3, new OwnerHurtByTargetGoal(this));
            targetSelector.addGoal(4, new OwnerHurtTargetGoal(this));
        }

        @Override
        public boolean doHurtTarget(
                final ServerLevel level,
                final Entity target) {
            // Melee hits go through the minion's originalMeleeHit, not the vanilla attack.
            return originalMeleeHit(level, target);
        }

        @Override
        public AgeableMob getBreedOffspring(
                final ServerLevel level,
                final AgeableMob other) {
            // Returning no offspring and accepting no food keep the Stalker from breeding or being
            // fed.
            return null;
        }

        @Override
        public boolean isFood(final ItemStack stack) {
            return false;
        }

        @Override
        protected SoundEvent getAmbientSound() {
            // The Stalker reuses the Distorter's living, hit and death sounds.
            return AbyssActors.sound(
                    AbyssActors.Kind.DISTORTER, "living");
        }

        @Override
        protected SoundEvent getHurtSound(final DamageSource source) {
            return AbyssActors.sound(
                    AbyssActors.Kind.DISTORTER, "hit");
        }

        @Override
        protected SoundEvent getDeathSound() {
            return AbyssActors.sound(
                    AbyssActors.Kind.DISTORTER, "death");
        }

        @Override
        protected void dropFromLootTable(
                final ServerLevel level,
                final DamageSource source,
                final boolean killedByPlayer) {
            // Drops come from the shadow_stalker minion loot table, not from vanilla loot.
            OriginalMobLoot.drop(this, level, source, killedByPlayer,
                    "entities/minions/shadow_stalker", false);
        }

        @Override
        public void tick() {
            super.tick();
            // Only the server counts down. A fresh stalker reaches 0 on its 250th server tick,
            // about 12.5 seconds at 20 ticks per second, and is then discarded.
            if (!level().isClientSide() && --life <= 0) {
                discard();
            }
        }

        @Override
        protected void addAdditionalSaveData(final ValueOutput output) {
            super.addAdditionalSaveData(output);
            // Saving the remaining life keeps a reload from restarting the 250-tick timer.
            output.putInt("AbyssStalkerLife", life);
        }

        @Override
        protected void readAdditionalSaveData(final ValueInput input) {
            super.readAdditionalSaveData(input);
            // A missing key gives full life, and a stored value is clamped to 0..250. A saved 0
            // drops to −1 on the first server tick, so the stalker is discarded right away.
            life = Math.clamp(input.getIntOr("AbyssStalkerLife", 250), 0, 250);
        }
    }
}
