/*
 * Defines the coralium plague effect and everything that spreads it or turns its victims into
 * other mobs. While the effect is active it deals damage at a fixed cadence, occasionally passes
 * itself to nearby mobs and awards an advancement to infected players. Forge listeners spread it
 * through hits and deaths. A death by plague damage queues the victim, and the post-tick listener
 * converts the victim into a coralium zombie, ghoul or squid one tick later. The queue and its
 * UUID set are static state shared across servers, so entries are tagged with their level's server
 * and cleared when that server stops.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.entity.EntityUtil;
import com.welvadex.abyssalcraft.api.entity.IOmotholEntity;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class NativeCoraliumPlague extends MobEffect {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "abyssalcraft");
    public static final RegistryObject<MobEffect> PLAGUE = EFFECTS.register("cplague", NativeCoraliumPlague::new);
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE, Identifier.parse("abyssalcraft:coralium"));
    public static final TagKey<EntityType<?>> IMMUNE = TagKey.create(
            Registries.ENTITY_TYPE, Identifier.parse("abyssalcraft:coralium_immune"));
    private static final Set<UUID> ORIGINAL_PLAYER_IMMUNITIES = Set.of(
            UUID.fromString("00000000-0000-4000-8000-000000000001"),
            UUID.fromString("00000000-0000-4000-8000-000000000002"));
    private static final Set<String> ORIGINAL_HELMETS = Set.of(
            "abyssalcraft:corhelmetp", "abyssalcraft:depthshelmet", "abyssalcraft:ethaxiumhelmet");
    // Victims killed by plague damage, converted on the next server tick.
    private record Pending(ServerLevel world, LivingEntity victim) {}

    /**
     * FIFO of dying victims awaiting conversion; filled by the death listener and drained by
     * drainConversions after each server tick.
     */
    private static final ArrayDeque<Pending> PENDING = new ArrayDeque<>();
    /**
     * UUIDs already in PENDING, so a victim reported dead more than once is queued only once;
     * entries leave it when drained or when the server stops.
     */
    private static final Set<UUID> QUEUED = new HashSet<>();

    /**
     * Runs after every server tick and handles only entries whose level belongs to this server,
     * leaving other servers' entries in place. A victim is converted only if it is still dying and
     * not yet removed, so one discarded or revived in between is dropped without conversion.
     */
    static void drainConversions(MinecraftServer server) {
        for (Iterator<Pending> iterator = PENDING.iterator(); iterator.hasNext();) {
            Pending pending = iterator.next();
            if (pending.world().getServer() != server) continue;
            iterator.remove();
            QUEUED.remove(pending.victim().getUUID());
            if (pending.victim().isDeadOrDying() && !pending.victim().isRemoved()) {
                convertDeath(pending.world(), pending.victim());
            }
        }
    }

    public NativeCoraliumPlague() {
        super(MobEffectCategory.HARMFUL, 0x00FFFF);
    }

    public static Holder<MobEffect> holder() {
        // Throws if the deferred register has not yet populated PLAGUE, so this must not be called
        // before effect registration completes.
        return PLAGUE.getHolder().orElseThrow();
    }

    public static boolean immune(LivingEntity entity) {
        return EntityUtil.isEntityCoralium(entity) || entity instanceof IOmotholEntity;
    }

    public static boolean purged(ServerLevel level, BlockPos position) {
        return level.getBiome(position).is(Identifier.parse("abyssalcraft:purged"));
    }

    public static DamageSource damage(ServerLevel level) {
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(DAMAGE));
    }

    public static boolean helmet(LivingEntity entity) {
        // Compares the registry id of the head-slot item as a string, e.g.
        // "abyssalcraft:depthshelmet", against the fixed set; an empty head slot never matches.
        return ORIGINAL_HELMETS.contains(BuiltInRegistries.ITEM.getKey(
                entity.getItemBySlot(EquipmentSlot.HEAD).getItem()).toString());
    }

    public static MobEffectInstance transmission(MobEffectInstance source) {
        // The passed-on effect keeps the source's amplifier and lasts at least 600 ticks: a source
        // with 200 ticks left gives 600, one with 1000 left gives 1000.
        return new MobEffectInstance(holder(), Math.max(600, source.getDuration()),
                source.getAmplifier());
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Returning true makes applyEffectTick run every tick, so the tickCount checks inside it
        // alone set the cadence.
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        // Every 200 ticks: with a 30% roll (nextFloat above 0.7) outside purged biomes, each other
        // living entity within 2 blocks gets a 50% chance of infection.
        if (entity.tickCount % 200 == 0) {
            if (entity.getRandom().nextFloat() > 0.7F && !purged(level, entity.blockPosition())) {
                for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(2))) {
                    if (nearby != entity && nearby.getRandom().nextBoolean()) {
                        nearby.addEffect(transmission(Objects.requireNonNull(entity.getEffect(holder()))));
                    }
                }
            }
            if (entity instanceof ServerPlayer player) {
                AdvancementHolder advancement = level.getServer().getAdvancements().get(
                        Identifier.parse("abyssalcraft:coralium_plague"));
                if (advancement != null) {
                    player.getAdvancements().award(advancement, "infected");
                }
            }
        }
        // Because % binds tighter than >>, this is (tickCount % 40) >> amplifier; amplifier 0
        // hurts only on tick 0 of each 40, amplifier 1 on ticks 0 and 1, amplifier 2 on ticks 0 to
        // 3. Coralium entities and wearers of the listed helmets take no damage.
        if (!immune(entity) && !helmet(entity) && (entity.tickCount % 40 >> amplifier) == 0) {
            entity.hurtServer(level, damage(level), 2.0F);
        }
        // Returning true keeps the effect active.
        return true;
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        return List.of(new ItemStack(NativePlagueItems.ANTIDOTE.get()));
    }

    public static void register() {
        // The mob types the plague can create register together with it.
        NativeCoraliumUndead.register();
        NativeCoraliumSquid.register();
        NativePlagueItems.register();
        // Conversion is deferred to after the tick so it does not run inside the death event
        // itself.
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> drainConversions(event.server()));
        ServerStoppedEvent.BUS.addListener(event -> {
            // Drops only this server's pending entries; QUEUED is cleared entirely, since it holds
            // no server tag.
            PENDING.removeIf(pending -> pending.world().getServer() == event.getServer());
            QUEUED.clear();
        });
        LivingHurtEvent.BUS.addListener(event -> {
            LivingEntity victim = event.getEntity();
            // Hits taken in purged biomes never spread the plague.
            if (!(victim.level() instanceof ServerLevel world) || purged(world, victim.blockPosition())) return;
            if (event.getSource().getEntity() instanceof LivingEntity attacker
                    && attacker.hasEffect(holder()) && !immune(victim) && victim.getRandom().nextFloat() > 0.5F) {
                victim.addEffect(transmission(attacker.getEffect(holder())));
            }
        });
        LivingDeathEvent.BUS.addListener(event -> {
            LivingEntity victim = event.getEntity();
            // Only infected entities dying outside purged biomes spread or convert.
            if (!(victim.level() instanceof ServerLevel world)
                    || !victim.hasEffect(holder()) || purged(world, victim.blockPosition())) return;
            deathSpread(world, victim);
            // Only deaths from the coralium damage type are queued, and QUEUED.add returns false
            // for a UUID already waiting.
            if (event.getSource().is(DAMAGE) && QUEUED.add(victim.getUUID())) {
                PENDING.add(new Pending(world, victim));
            }
        });
        MobEffectEvent.Remove.BUS.addListener(event -> event.getEffect() == PLAGUE.get()
                && event.getEntity().getUseItem().is(Items.MILK_BUCKET));
    }

    static void deathSpread(ServerLevel world, LivingEntity victim) {
        // 90% of deaths leave a cloud; otherwise, or whenever clouds are disabled in config, the
        // plague is applied directly to nearby entities.
        if (victim.getRandom().nextFloat() > 0.1F && !NativeShoggothConfig.NO_PLAGUE_CLOUDS.get()) {
            createCloud(world, victim);
            return;
        }
        MobEffectInstance effect = victim.getEffect(holder());
        if (effect == null) return;
        for (LivingEntity nearby : world.getEntitiesOfClass(LivingEntity.class,
                victim.getBoundingBox().inflate(6, 2, 6))) {
            if (!nearby.isAffectedByPotions() || immune(nearby)) continue;
            double distanceSquared = victim.distanceToSqr(nearby);
            // Squared distance below 32 means under about 5.66 blocks, even though the search box
            // reaches 6 blocks sideways.
            if (distanceSquared >= 32.0) continue;
            // Duration falls off linearly with distance: at 4 blocks with 600 ticks left, (1 -
            // 4/8) * 600 + 0.5 gives 300; durations of 20 ticks or less are skipped.
            int duration = (int) ((1.0 - Math.sqrt(distanceSquared) / 8.0) * effect.getDuration() + 0.5);
            if (duration > 20) {
                nearby.addEffect(new MobEffectInstance(holder(), duration,
                        effect.getAmplifier(), effect.isAmbient(), effect.isVisible()));
            }
        }
        world.levelEvent(2002, victim.blockPosition(), 0xFFFF);
    }

    static void createCloud(ServerLevel world, LivingEntity victim) {
        if (NativeShoggothConfig.NO_PLAGUE_CLOUDS.get()
                || !world.getEntitiesOfClass(AreaEffectCloud.class, victim.getBoundingBox().inflate(3)).isEmpty()) return;
        AreaEffectCloud cloud = new AreaEffectCloud(world, victim.getX(), victim.getY(), victim.getZ());
        cloud.addEffect(new MobEffectInstance(holder(), 600));
        cloud.setRadius(victim.getBbWidth());
        cloud.setDuration(100 + victim.getRandom().nextInt(100));
        // The radius grows from the victim's width to 3 over the cloud's life: width 0.6 and
        // duration 150 give (3 - 0.6) / 150 = 0.016 per tick.
        cloud.setRadiusPerTick((3.0F - cloud.getRadius()) / cloud.getDuration());
        world.addFreshEntity(cloud);
    }

    static Entity convertDeath(ServerLevel world, LivingEntity victim) {
        // Coralium entities never convert, and the result is null whenever no roll succeeds.
        if (immune(victim)) return null;
        if (victim instanceof Zombie) {
            // Zombies in hardcore worlds have a 1 in 10 chance of becoming a ghoul; failing that,
            // 50% on Hard difficulty or 1 in 8 otherwise gives a coralium zombie.
            if (world.getLevelData().isHardcore() && world.getRandom().nextInt(10) == 0) {
                return undead(world, victim, true);
            }
            if ((world.getDifficulty() == Difficulty.HARD && world.getRandom().nextBoolean())
                    || world.getRandom().nextInt(8) == 0) {
                return undead(world, victim, false);
            }
        } else if (victim instanceof Player) {
            // Players use the same odds as zombies but never become ghouls.
            if ((world.getDifficulty() == Difficulty.HARD && world.getRandom().nextBoolean())
                    || world.getRandom().nextInt(8) == 0) {
                return undead(world, victim, false);
            }
        } else if (victim instanceof Squid && world.getRandom().nextBoolean()) {
            NativeCoraliumSquid replacement = NativeCoraliumSquid.TYPE.get()
                    .create(world, EntitySpawnReason.CONVERSION);
            replacement.absSnapTo(victim.getX(), victim.getY(), victim.getZ(),
                    victim.getYRot(), victim.getXRot());
            replacement.finalizeSpawn(world, world.getCurrentDifficultyAt(victim.blockPosition()),
                    EntitySpawnReason.CONVERSION, null);
            // The squid is discarded before its replacement is added.
            victim.discard();
            world.addFreshEntity(replacement);
            return replacement;
        }
        return null;
    }

    static NativeCoraliumUndead undead(ServerLevel world, LivingEntity victim, boolean ghoul) {
        NativeCoraliumUndead replacement = (ghoul ? NativeCoraliumUndead.GHOUL
                : NativeCoraliumUndead.ZOMBIE).get().create(world, EntitySpawnReason.CONVERSION);
        replacement.absSnapTo(victim.getX(), victim.getY(), victim.getZ(), victim.getYRot(), victim.getXRot());
        replacement.finalizeSpawn(world, world.getCurrentDifficultyAt(victim.blockPosition()),
                EntitySpawnReason.CONVERSION, null);
        // Only babyhood is copied from the victim, and ghouls are set to variant 0.
        if (victim.isBaby()) replacement.setBaby(true);
        if (ghoul) replacement.setGhoulType(0);
        // Players cannot be discarded, so a converted player stays in the world as its undead
        // appears beside it.
        if (!(victim instanceof Player)) victim.discard();
        world.addFreshEntity(replacement);
        return replacement;
    }

}
