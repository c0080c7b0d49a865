/*
 * Implements the Dread Plague mob effect together with the server-side listeners that spread it.
 * While the effect is active it ticks every tick. Every 100 ticks it may infect neighbours and
 * spread the dread biome, and every 200 ticks it awards players an advancement. Outside those
 * checks it deals damage and hunger on the schedule from NativeDreadPlagueRules. Hits from
 * infected attackers pass the plague on, and infected deaths either leave a cloud or splash the
 * effect. Deaths caused by plague damage are queued in PENDING and turned into dread mobs when the
 * server tick ends. register() must run exactly once.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.entity.EntityUtil;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Consumables;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

public final class NativeDreadPlague extends MobEffect {
    /**
     * Registered through NativeCoraliumPlague.EFFECTS rather than a register of its own.
     */
    public static final RegistryObject<MobEffect> PLAGUE = NativeCoraliumPlague.EFFECTS.register("dplague", NativeDreadPlague::new);
    /**
     * A one-per-stack drink that takes 2 seconds to consume; it is the only curative item that
     * getCurativeItems returns.
     */
    public static final RegistryObject<Item> ANTIDOTE = NativeAbyssalPort.ITEMS.register("dread_antidote", () -> new NativeDreadAntidoteItem(new Item.Properties()
            .setId(NativeAbyssalPort.ITEMS.key("dread_antidote"))
            .stacksTo(1)
            .component(DataComponents.CONSUMABLE, Consumables.defaultDrink().consumeSeconds(2F).build())));
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.parse("abyssalcraft:dread"));
    public static final ResourceKey<DamageType> ABSOLUTE_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.parse("abyssalcraft:dread_absolute"));

    private static final Set<String> HELMETS = Set.of("abyssalcraft:dreadiumsamuraihelmet", "abyssalcraft:ethaxiumhelmet");
    /**
     * Keeps the level alongside the victim because drain runs later, outside the death event that
     * supplied it.
     */
    private record Pending(ServerLevel world, LivingEntity victim) {}
    /**
     * Keyed by server identity, so the queue of a stopped server is dropped by reference and never
     * mixes with a later server. The inner LinkedHashMap keeps death order and holds each UUID
     * only once.
     */
    private static final Map<MinecraftServer, Map<UUID, Pending>> PENDING = new IdentityHashMap<>();
    private static boolean registered;

    public NativeDreadPlague() {
        // The integer is the effect colour; deathSpread passes the same value as level-event data.
        super(MobEffectCategory.HARMFUL, 0xAD1313);
    }

    public static Holder<MobEffect> holder() {
        // Throws NoSuchElementException if it is called before the effect has been registered.
        return PLAGUE.getHolder().orElseThrow();
    }

    public static boolean helmet(LivingEntity entity) {
        // An empty head slot yields the air item's id, which is not in HELMETS, so it gives no
        // protection.
        return HELMETS.contains(BuiltInRegistries.ITEM.getKey(entity.getItemBySlot(EquipmentSlot.HEAD).getItem()).toString());
    }

    public static DamageSource damage(ServerLevel world) {
        // The hardcore setting selects the absolute variant. Both keys must exist in the
        // data-driven damage registry, or getOrThrow throws.
        return new DamageSource(world.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(NativeShadowConfig.hardcore() ? ABSOLUTE_DAMAGE : DAMAGE));
    }

    public static MobEffectInstance transmission(MobEffectInstance old, int amplifier) {
        // Duration is at least 600 ticks, while the amplifier comes from the caller rather than
        // from old.
        return new MobEffectInstance(holder(), NativeDreadPlagueRules.transmittedDuration(old.getDuration()), amplifier);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Always returning true makes applyEffectTick run every tick, and that method throttles
        // itself with modulo checks on the victim's tickCount.
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel world, LivingEntity victim, int amplifier) {
        MobEffectInstance plague = victim.getEffect(holder());
        // The check uses the victim's own age, so different entities reach it on different game
        // ticks.
        if (victim.tickCount % 100 == 0) {
            // Infection is attempted on about 70% of these checks and never inside a purged
            // position.
            if (plague != null && victim.getRandom().nextFloat() > 0.3F && !NativeCoraliumPlague.purged(world, victim.blockPosition())) {
                // The query box includes the victim itself, which is why the victim is excluded
                // below. Each neighbour has a 50% chance of being infected.
                for (LivingEntity nearby : world.getEntitiesOfClass(LivingEntity.class, victim.getBoundingBox().inflate(3.0))) {
                    if (nearby.getRandom().nextBoolean() && nearby != victim) {
                        MobEffectInstance old = nearby.getEffect(holder());
                        // A neighbour already at amplifier 1 or higher gets 1. A neighbour at
                        // amplifier 0 upgrades to 1 when nextInt(10) returns 0, and an uninfected
                        // neighbour gets 0.
                        int level = old != null && old.getAmplifier() > 0
                                ? 1
                                : old != null && victim.getRandom().nextInt(10) == 0 ? 1 : 0;
                        nearby.addEffect(transmission(plague, level));
                    }
                }
            }
            // Runs on every 100-tick check, independent of the infection roll above. It requires
            // amplifier above 0 or hardcore mode, unless spreading is disabled.
            if (!NativePlagueCarrierConfig.noSpread() && (amplifier > 0 || NativeShadowConfig.hardcore())) {
                NativeDreadBiomeSpread.spread(world, victim);
            }
        }
        // If the advancement isn't loaded, a diagnostic entry is recorded instead, and its count
        // grows every 200 ticks.
        if (victim instanceof ServerPlayer player && victim.tickCount % 200 == 0) {
            AdvancementHolder advancement = world.getServer().getAdvancements().get(Identifier.parse("abyssalcraft:dread_plague"));
            if (advancement != null) {
                player.getAdvancements().award(advancement, "infected");
            } else {
                NativeDreadPlaguePending.record("missing_original_knowledge_unlock", "dread_plague", victim);
            }
        }
        // Dread entities and wearers of a listed helmet take neither damage nor exhaustion. At
        // amplifier 0 the victim takes 1 damage when tickCount % 25 is 0; at amplifier 1 it also
        // takes damage when the remainder is 1.
        if (!EntityUtil.isEntityDread(victim) && !helmet(victim)) {
            if (NativeDreadPlagueRules.damageTick(victim.tickCount, amplifier)) victim.hurtServer(world, damage(world), 1.0F);
            // Applied every tick: 0.05 exhaustion at amplifier 0 and 0.075 at amplifier 1.
            if (victim instanceof Player player) player.causeFoodExhaustion(NativeDreadPlagueRules.exhaustion(amplifier));
        }
        // Returning true keeps the effect active.
        return true;
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        return List.of(new ItemStack(ANTIDOTE.get()));
    }

    public static synchronized void register(FMLJavaModLoadingContext context) {
        if (registered) throw new IllegalStateException("Dread Plague registration requested twice");
        registered = true;
        // Registers the common config file that backs NativePlagueCarrierConfig.
        context.registerConfig(ModConfig.Type.COMMON, NativePlagueCarrierConfig.SPEC, "abyssalcraft-plagues.toml");
        ServerStartedEvent.BUS.addListener((ServerStartedEvent event) -> EntityUtil.validateConfiguredIDs());
        // Runs after every server tick, so deaths queued during a tick are converted at the end of
        // that same tick.
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> drain(event.server()));
        // Dropping the queue on stop releases the server and the queued entities.
        ServerStoppedEvent.BUS.addListener((ServerStoppedEvent event) -> PENDING.remove(event.getServer()));
        LivingHurtEvent.BUS.addListener((LivingHurtEvent event) -> {
            LivingEntity victim = event.getEntity();
            // Only server levels outside purged positions take part.
            if (!(victim.level() instanceof ServerLevel world) || NativeCoraliumPlague.purged(world, victim.blockPosition())) return;
            // Transmission needs a living attacker that carries the plague, a non-dread victim and
            // a roll above 0.5, which passes about half the time.
            if (event.getSource().getEntity() instanceof LivingEntity attacker && attacker.hasEffect(holder())
                    && !EntityUtil.isEntityDread(victim) && victim.getRandom().nextFloat() > 0.5F) {
                MobEffectInstance old = victim.getEffect(holder());
                // A victim already above amplifier 0 re-applies its own instance, which refreshes
                // its duration to at least 600 ticks. Otherwise it inherits the attacker's
                // amplifier; for example, a victim at 0 hit by an attacker at 1 ends up at 1.
                MobEffectInstance source = old != null && old.getAmplifier() > 0 ? old : attacker.getEffect(holder());
                victim.addEffect(transmission(source, source.getAmplifier()));
            }
        });
        LivingDeathEvent.BUS.addListener((LivingDeathEvent event) -> {
            LivingEntity victim = event.getEntity();
            if (!(victim.level() instanceof ServerLevel world) || NativeCoraliumPlague.purged(world, victim.blockPosition())) return;
            // Every infected death goes through deathSpread. Only deaths from the two plague
            // damage types, of non-dread victims without a listed helmet, are queued for
            // conversion, and putIfAbsent keeps the first entry if the same UUID is queued again.
            if (victim.hasEffect(holder())) {
                deathSpread(world, victim);
                if ((event.getSource().is(DAMAGE) || event.getSource().is(ABSOLUTE_DAMAGE))
                        && !EntityUtil.isEntityDread(victim) && !helmet(victim)) {
                    PENDING.computeIfAbsent(world.getServer(), key -> new LinkedHashMap<>())
                            .putIfAbsent(victim.getUUID(), new Pending(world, victim));
                }
            } else if (EntityUtil.isDreadPlagueCarrier(victim)
                    && !(victim instanceof NativeDemonRiskMob) && !excludedCarrierDimension(world)) {
                createCloud(world, victim);
            }
        });
        // The listener's result is true only when the plague is being removed while the entity is
        // using a milk bucket.
        MobEffectEvent.Remove.BUS.addListener((MobEffectEvent.Remove event) ->
                event.getEffect() == PLAGUE.get() && event.getEntity().getUseItem().is(Items.MILK_BUCKET));
    }

    private static boolean excludedCarrierDimension(ServerLevel level) {
        // Compares the dimension id as a string against a set that is built on every call.
        return Set.of("abyssalcraft:dreadlands", "abyssalcraft:omothol",
                "abyssalcraft:darkrealm", "abyssalcraft:dark_realm").contains(
                level.dimension().identifier().toString());
    }

    public static void deathSpread(ServerLevel world, LivingEntity victim) {
        // About 90% of the time a cloud is attempted, and when clouds are disabled the splash
        // branch always runs. If createCloud refuses because another cloud is nearby, no splash
        // happens either.
        if (victim.getRandom().nextFloat() > 0.1F && !cloudsDisabled()) {
            createCloud(world, victim);
        } else {
            MobEffectInstance plague = victim.getEffect(holder());
            if (plague == null) return;
            // The box reaches 6 blocks horizontally and 2 vertically, and dread entities and
            // potion-immune entities are skipped.
            for (LivingEntity nearby : world.getEntitiesOfClass(LivingEntity.class, victim.getBoundingBox().inflate(6.0, 2.0, 6.0))) {
                if (nearby.isAffectedByPotions() && !EntityUtil.isEntityDread(nearby)) {
                    // For example, a squared distance of 16 is 4 blocks, giving a factor of 0.5,
                    // so a 1200-tick plague becomes 600 ticks.
                    int duration = NativeDreadPlagueRules.splashDuration(victim.distanceToSqr(nearby), plague.getDuration());
                    // Results of 20 ticks or less are not applied.
                    if (duration > 20) {
                        nearby.addEffect(new MobEffectInstance(holder(), duration, plague.getAmplifier(), plague.isAmbient(), plague.isVisible()));
                    }
                }
            }
            world.levelEvent(2002, victim.blockPosition(), 0xAD1313);
        }
    }

    private static boolean cloudsDisabled() {
        return NativeShoggothConfig.SPEC.isLoaded() && NativeShoggothConfig.NO_PLAGUE_CLOUDS.get();
    }

    public static boolean createCloud(ServerLevel world, LivingEntity victim) {
        // At most one cloud is allowed within 3 blocks; the method returns false without spawning
        // when clouds are disabled or one is already present.
        if (cloudsDisabled() || !world.getEntitiesOfClass(AreaEffectCloud.class, victim.getBoundingBox().inflate(3.0)).isEmpty()) return false;
        AreaEffectCloud cloud = new AreaEffectCloud(world, victim.getX(), victim.getY(), victim.getZ());
        // The cloud carries a 600-tick plague at amplifier 0.
        cloud.addEffect(new MobEffectInstance(holder(), 600));
        cloud.setRadius(victim.getBbWidth());
        cloud.setDuration(100 + victim.getRandom().nextInt(100));
        // The radius grows linearly from the victim's width to 3 over the cloud's life. For
        // example, a width of 0.6 and a duration of 150 give 2.4 / 150 = 0.016 per tick; a victim
        // wider than 3 makes the cloud shrink.
        cloud.setRadiusPerTick((3.0F - cloud.getRadius()) / cloud.getDuration());
        return world.addFreshEntity(cloud);
    }

    private static void drain(MinecraftServer server) {
        // Removing the map before iterating means deaths queued during conversion start a fresh
        // map for the next tick.
        Map<UUID, Pending> pending = PENDING.remove(server);
        if (pending == null) return;
        for (Pending item : pending.values()) {
            // Only victims that are still dying and not yet removed are considered, each with a
            // 50% chance; the rest are dropped.
            if (item.victim.isDeadOrDying() && !item.victim.isRemoved() && item.world.getRandom().nextBoolean()) {
                convertDeath(item.world, item.victim);
            }
        }
    }

    public static String conversionTarget(LivingEntity victim) {
        String type = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).toString();
        // The checks are first-match in order, so zombies, skeletons and their subclasses, players
        // and the listed ids all become dreadlings.
        if (victim instanceof Zombie || victim instanceof Skeleton || victim instanceof Player || Set.of(
                "abyssalcraft:abyssalzombie", "abyssalcraft:antiplayer", "abyssalcraft:antiabyssalzombie",
                "abyssalcraft:antizombie", "abyssalcraft:antiskeleton").contains(type)) return "abyssalcraft:dreadling";
        if (type.equals("abyssalcraft:gskeleton")) return "abyssalcraft:dreadguard";
        if (victim instanceof Pig) return "abyssalcraft:demonpig";
        if (victim instanceof Cow) return "abyssalcraft:demoncow";
        if (victim instanceof Chicken) return "abyssalcraft:demonchicken";
        if (victim instanceof Sheep) return "abyssalcraft:demonsheep";
        if (type.equals("abyssalcraft:abygolem")) return "abyssalcraft:dreadgolem";
        // Any victim that matches none of the checks above becomes a dreadspawn.
        return "abyssalcraft:dreadspawn";
    }

    public static Entity convertDeath(ServerLevel world, LivingEntity victim) {
        String target = conversionTarget(victim);
        Identifier id = Identifier.parse(target);
        // If the target isn't registered, a diagnostic entry is recorded, null is returned and the
        // victim is left as it was.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            NativeDreadPlaguePending.record("missing_original_conversion_entity", target, victim);
            return null;
        }
        Entity entity = BuiltInRegistries.ENTITY_TYPE.getValue(id).create(world, EntitySpawnReason.CONVERSION);
        if (!(entity instanceof LivingEntity)) {
            NativeDreadPlaguePending.record("invalid_original_conversion_entity", target, victim);
            return null;
        }
        // The new entity takes the victim's position and rotation.
        entity.absSnapTo(victim.getX(), victim.getY(), victim.getZ(), victim.getYRot(), victim.getXRot());
        // Dreadspawn skips finalizeSpawn and keeps its constructor defaults.
        if (entity instanceof Mob mob && !target.equals("abyssalcraft:dreadspawn")) {
            mob.finalizeSpawn(world, world.getCurrentDifficultyAt(victim.blockPosition()), EntitySpawnReason.CONVERSION, null);
        }
        // If the level rejects the new entity, the victim is left untouched.
        if (!world.addFreshEntity(entity)) {
            NativeDreadPlaguePending.record("native_conversion_spawn_rejected", target, victim);
            return null;
        }
        // Players only lose the effect; other victims are discarded so that the new entity
        // replaces them.
        if (victim instanceof Player) victim.removeEffect(holder());
        else victim.discard();
        return entity;
    }
}
