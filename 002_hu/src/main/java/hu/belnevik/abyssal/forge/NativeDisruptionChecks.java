/*
 * Runs an in-world self-test suite for the disruption features on the server's overworld. Each
 * named boolean check goes into a shared ordered map, and failures and diagnostics go into lists
 * that are written as pretty JSON under qa. start builds a flat dirt pad and a fake player, runs
 * the immediate checks, and leaves live fixtures behind: a plague-infected cow, a contact cow, a
 * named ghoul and sheep, and a falling fireball. tick must then be called every server tick to
 * judge those fixtures and finish. replay is the alternative entry after a restart and checks the
 * saved fixtures.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;
import com.welvadex.abyssalcraft.api.energy.EnergyEnum;
import com.welvadex.abyssalcraft.api.entity.IDreadEntity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundPlayerLoadedPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.listener.EventListener;

public final class NativeDisruptionChecks {
    /**
     * Insertion order is kept so the report lists checks in the order they ran; a false value
     * marks that check as failed.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * One line per failure, either "key: false" or "key: exception"; passed() requires this list
     * to be empty.
     */
    private static final List<String> errors = new ArrayList<>();
    /**
     * Free-form diagnostics and captured stack traces, serialized alongside the results but never
     * consulted by passed().
     */
    private static final Map<String, Object> details = new LinkedHashMap<>();
    /**
     * Centre of the test area: start lays the floor one block below it, and most queries search
     * boxes inflated around it.
     */
    private static final BlockPos POS = new BlockPos(32, 196, 32);
    /**
     * started is set before any setup work, so callers can tell a run began even if setup throws;
     * done stops tick and marks the report as final.
     */
    private static boolean started, done;
    /**
     * Counts tick() calls since start, not world time; the live checks fire at 80 and 220.
     */
    private static int ticks;
    /**
     * Fake player created in start and removed and nulled when tick finishes, so it is null during
     * replay().
     */
    private static ServerPlayer player;
    /**
     * The four fixture mobs are excluded from clear(), so they survive the cleanup between
     * immediate checks.
     */
    private static NativeCoraliumUndead persistent;
    private static NativeRiskMobs persistentSheep;
    private static Cow infected, contact;
    /**
     * Health of the infected cow right after setup, compared at tick 80 to prove the plague
     * ticked.
     */
    private static float initialHealth;
    /**
     * Dirt count under the pad taken after the falling fireball is spawned; a lower count later
     * means the explosion broke terrain.
     */
    private static int initialBlocks;
    /**
     * The fireball dropped near the pad in start, inspected at tick 80 for removal after impact.
     */
    private static NativeRiskFireball falling;

    /**
     * Runs one test and records its result under key. Any Throwable, including Errors, counts as a
     * failure and also stores the full stack trace under "exception_" + key. A repeated key
     * overwrites its map entry, but errors keeps every line.
     */
    static void check(String key, Test test) {
        try {
            boolean ok = test.get();
            checks.put(key, ok);
            if (!ok) errors.add(key + ": false");
        } catch (Throwable t) {
            checks.put(key, false);
            errors.add(key + ": " + t);
            StringWriter w = new StringWriter();
            t.printStackTrace(new PrintWriter(w));
            details.put("exception_" + key, w.toString());
        }
    }

    /**
     * Stores a diagnostic value; a later call with the same key replaces the earlier value.
     */
    static void detail(String key, Object value) {
        details.put(key, value);
    }

    public static boolean started() {
        return started;
    }

    public static boolean done() {
        return done;
    }

    /**
     * False while the run is still in progress, because it also requires done. Both collections
     * are consulted because a setup failure in start adds only to errors, with no entry in checks.
     */
    public static boolean passed() {
        return done && errors.isEmpty() && !checks.containsValue(false);
    }

    @SuppressWarnings("unchecked")
    static <T extends Entity> T spawn(ServerLevel world, EntityType<T> type, BlockPos pos) {
        T entity = type.create(world, EntitySpawnReason.TRIGGERED);
        if (entity instanceof Mob mob) {
            mob.setNoAi(true);
            mob.setPersistenceRequired();
            mob.getPersistentData().putBoolean("hexxit26_no_infernal", true);
        }
        entity.absSnapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        world.addFreshEntity(entity);
        return entity;
    }

    /**
     * Discards every Mob within 30 blocks of POS except the four fixture fields. While those
     * fields are still null, nothing is spared. Players, clouds and fireballs are not Mobs, so
     * checks that create them discard them explicitly.
     */
    static void clear(ServerLevel world) {
        world.getEntitiesOfClass(Mob.class, new AABB(POS).inflate(30.0),
                m -> m != persistent && m != persistentSheep && m != infected && m != contact)
                .forEach(Entity::discard);
    }

    /**
     * Counts dirt blocks in the 13x13 square at y 195, the floor laid by start, so an untouched
     * pad gives 169. Explosions that remove floor blocks lower the count.
     */
    private static int stoneCount(ServerLevel world) {
        int count = 0;
        for (BlockPos item : BlockPos.betweenClosed(POS.offset(-6, -1, -6), POS.offset(6, -1, 6))) {
            if (world.getBlockState(item).is(Blocks.DIRT))
                count++;
        }
        return count;
    }

    /**
     * Any Throwable during setup ends the run at once: done is set and the report is written, so
     * later tick calls return immediately.
     */
    public static void start(MinecraftServer server) {
        started = true;
        ServerLevel w = server.overworld();
        try {
            // Lays a 33x33 dirt floor at y 195 with clear air up to y 214. UPDATE_CLIENTS updates clients
            // without neighbour updates.
            for (int x = 16; x <= 48; x++) {
                for (int z = 16; z <= 48; z++) {
                    w.setBlock(new BlockPos(x, 195, z), Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                    for (int y = 196; y < 215; y++)
                        w.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            // A name-based UUID gives the same profile on every run; replay() later matches the
            // name FullRiskFixture recorded by the evil sheep.
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(
                    "FullRiskFixture".getBytes(StandardCharsets.UTF_8)), "FullRiskFixture");
            player = new ServerPlayer(server, w, profile, ClientInformation.createDefault());
            // Gives the fake player a server packet listener over a connection with no channel, so
            // code that sends packets to this player has a listener to call.
            player.connection = new ServerGamePacketListenerImpl(server,
                    new Connection(PacketFlow.SERVERBOUND), player, CommonListenerCookie.createInitial(profile, false));
            player.absSnapTo(32.5, 196, 32.5);
            // The player is made invulnerable so disruptions cannot kill it; the wolf check lowers
            // this temporarily.
            player.getAbilities().invulnerable = true;
            w.addNewPlayer(player);
            // Marks the player as having finished loading, as a real client would.
            player.connection.handleAcceptPlayerLoad(new ServerboundPlayerLoadedPacket());

            // Requires exactly 21 catalogue entries, all implemented, and a ready pool for every
            // deity type.
            check("all21_original_actions_and_deity_pools_are_complete", () -> NativeStatueDisruptions.CATALOG.size() == 21
                    && NativeStatueDisruptions.CATALOG.stream().allMatch(NativeStatueDisruptions.Entry::implemented)
                    && Arrays.stream(EnergyEnum.DeityType.values()).allMatch(NativeStatueDisruptions::ready));
            check("approval_gate_opens_only_after_archived_full_suite_and_runtime_dependencies",
                    () -> NativeDisruptionApproval.enabled() && NativeDisruptionApproval.failure().isEmpty());

            for (NativeRiskMobs.Kind kind : NativeRiskMobs.Kind.values()) {
                // The entity is created but never added to the world. SHUB must have attack damage
                // 4 and the other kinds 2. Every kind except SHUB must be fire immune, and a kind
                // is an IDreadEntity exactly when it is a demon kind.
                check("original_hostile_entity_stats_dimensions_" + kind, () -> {
                    NativeRiskMobs mob = NativeRiskMobs.TYPES.get(kind).get().create(w, EntitySpawnReason.TRIGGERED);
                    return mob.getType() != EntityTypes.SHEEP && mob.getType() != EntityTypes.COW
                            && mob.getType() != EntityTypes.PIG && mob.getType() != EntityTypes.CHICKEN
                            && mob.getMaxHealth() == kind.health && mob.getAttributeValue(Attributes.ATTACK_DAMAGE)
                            == (kind == NativeRiskMobs.Kind.SHUB ? 4 : 2)
                            && Math.abs(mob.getBbWidth() - kind.width) < 0.001
                            && Math.abs(mob.getBbHeight() - kind.height) < 0.001
                            && mob.fireImmune() == (kind != NativeRiskMobs.Kind.SHUB) && mob instanceof IDreadEntity
                            == kind.demon();
                });
            }
            check("original_hardcore_hostile_entity_stats", () -> {
                // The previous hardcore setting is restored in finally so later checks see the
                // configured value. With hardcore on, each kind must have double health, and
                // attack damage must be 8 for SHUB and 4 for the rest.
                boolean before = NativeShadowConfig.HARDCORE.get();
                try {
                    NativeShadowConfig.HARDCORE.set(true);
                    for (NativeRiskMobs.Kind k : NativeRiskMobs.Kind.values()) {
                        NativeRiskMobs entity = NativeRiskMobs.TYPES.get(k).get().create(w, EntitySpawnReason.TRIGGERED);
                        if (entity.getMaxHealth() != k.health * 2.0
                                || entity.getAttributeValue(Attributes.ATTACK_DAMAGE)
                                != (k == NativeRiskMobs.Kind.SHUB ? 8 : 4))
                            return false;
                    }
                    return true;
                } finally {
                    NativeShadowConfig.HARDCORE.set(before);
                }
            });

            // With the pad cleared, exactly four evil sheep and four plain Sheep must be found
            // within 30 blocks.
            check("swarmSheep_spawns_four_real_evil_and_four_real_vanilla_sheep", () -> {
                NativeStatueDisruptions.execute("swarmSheep", w, POS, List.of(player));
                List<NativeRiskMobs> evil = w.getEntitiesOfClass(NativeRiskMobs.class,
                        new AABB(POS).inflate(30.0));
                List<Sheep> regular = w.getEntitiesOfClass(Sheep.class, new AABB(POS).inflate(30.0));
                return evil.size() == 4 && evil.stream().allMatch(e -> e.kind() == NativeRiskMobs.Kind.EVIL_SHEEP)
                        && regular.size() == 4;
            });
            // Clearing between checks keeps each count limited to mobs created by the next action.
            clear(w);
            check("spawnShubOffspring_creates_original_real_type", () -> {
                NativeStatueDisruptions.execute("spawnShubOffspring", w, POS, List.of(player));
                List<NativeRiskMobs> all = w.getEntitiesOfClass(NativeRiskMobs.class,
                        new AABB(POS).inflate(30.0));
                return all.size() == 1 && all.getFirst().kind() == NativeRiskMobs.Kind.SHUB;
            });
            clear(w);
            // Four animals of different species share one spot. Afterwards there must be four risk
            // mobs of four distinct kinds and no Animal left in range.
            check("animalCorruption_converts_all_four_original_species", () -> {
                for (EntityType<? extends Animal> type : List.of(EntityTypes.COW, EntityTypes.CHICKEN,
                        EntityTypes.PIG, EntityTypes.SHEEP))
                    spawn(w, type, POS);
                NativeStatueDisruptions.execute("animalCorruption", w, POS, List.of(player));
                List<NativeRiskMobs> all = w.getEntitiesOfClass(NativeRiskMobs.class,
                        new AABB(POS).inflate(30.0));
                return all.size() == 4 && all.stream().map(NativeRiskMobs::kind).distinct().count() == 4
                        && w.getEntitiesOfClass(Animal.class, new AABB(POS).inflate(30.0)).isEmpty();
            });
            clear(w);
            // A horse with age -600 must become a zombie or skeleton horse that keeps the same
            // age.
            check("animalCorruption_horse_preserves_age_and_uses_native_undead_horse", () -> {
                Horse horse = spawn(w, EntityTypes.HORSE, POS);
                horse.setAge(-600);
                NativeAnimalCorruption.apply(w, POS, List.of(player));
                List<AbstractHorse> all = w.getEntitiesOfClass(AbstractHorse.class, new AABB(POS).inflate(30.0));
                return all.size() == 1
                        && (all.getFirst().getType() == EntityTypes.ZOMBIE_HORSE
                        || all.getFirst().getType() == EntityTypes.SKELETON_HORSE)
                        && all.getFirst().getAge() == -600;
            });
            clear(w);
            check("animalCorruption_untames_and_angers_wolf_at_player", () -> {
                Wolf wolf = spawn(w, EntityTypes.WOLF, POS);
                wolf.tame(player);
                // Invulnerability is lifted so the corrupted wolf can take the player as its
                // target; it is restored before the result is returned.
                player.getAbilities().invulnerable = false;
                NativeAnimalCorruption.apply(w, POS, List.of(player));
                details.put("wolf_target", List.of(wolf.isTame(),
                        String.valueOf(wolf.getOwnerReference()), String.valueOf(wolf.getTarget())));
                boolean ok = !wolf.isTame() && wolf.getOwnerReference() == null && wolf.getTarget() == player;
                player.getAbilities().invulnerable = true;
                return ok;
            });
            clear(w);
            // The tamed cat must be removed with exactly one Ocelot within 3 blocks, and the
            // rabbit must turn into the EVIL variant.
            check("animalCorruption_returns_tame_cat_to_wild_ocelot_and_creates_killer_rabbit", () -> {
                Cat cat = spawn(w, EntityTypes.CAT, POS);
                cat.tame(player);
                Rabbit rabbit = spawn(w, EntityTypes.RABBIT, POS);
                NativeAnimalCorruption.apply(w, POS, List.of(player));
                return cat.isRemoved()
                        && w.getEntitiesOfClass(Ocelot.class, new AABB(POS).inflate(3.0)).size() == 1
                        && rabbit.getVariant() == Rabbit.Variant.EVIL;
            });
            clear(w);
            for (NativeRiskMobs.Kind kind : NativeRiskMobs.Kind.values()) {
                // Only evil kinds are sheared. kind.animal selects the expected drop: 0 leather, 1
                // feather, 2 porkchop, anything else white wool. The shear must yield one to three
                // stacks of that item.
                if (kind.evil()) {
                    check("real_shearing_yields_original_drop_and_demonizes_" + kind, () -> {
                        NativeRiskMobs evil = spawn(w, NativeRiskMobs.TYPES.get(kind).get(), POS);
                        List<ItemStack> drops = evil.shearItems(w, SoundSource.PLAYERS, new ItemStack(Items.SHEARS));
                        List<NativeRiskMobs> actual = w.getEntitiesOfClass(NativeRiskMobs.class,
                                new AABB(POS).inflate(2.0));
                        Item expected = switch (kind.animal) {
                            case 0 -> Items.LEATHER;
                            case 1 -> Items.FEATHER;
                            case 2 -> Items.PORKCHOP;
                            default -> Blocks.WOOL.white().asItem();
                        };
                        // The demon kind follows its evil kind four places later in the enum
                        boolean ok = evil.isRemoved() && drops.size() >= 1 && drops.size() <= 3
                                && drops.stream().allMatch(s -> s.is(expected))
                                && actual.size() == 1 && actual.getFirst().kind().ordinal() == kind.ordinal() + 4;
                        // Cleared inside the lambda so the next kind's count within 2 blocks
                        // starts empty.
                        clear(w);
                        return ok;
                    });
                }
            }
            // A generic 1000-point hit must leave a demon cow behind. The same kill credited to a
            // lesser shoggoth must instead raise its food above zero and leave no demon kind.
            check("real_death_event_demonizes_but_Lesser_kill_is_food_without_demon", () -> {
                NativeRiskMobs evil = spawn(w, NativeRiskMobs.TYPES.get(NativeRiskMobs.Kind.EVIL_COW).get(), POS);
                // 1000 damage is far above any listed health, so the hit is lethal.
                evil.hurtServer(w, evil.damageSources().generic(), 1000F);
                boolean death = w.getEntitiesOfClass(NativeRiskMobs.class, new AABB(POS).inflate(2.0))
                        .stream().anyMatch(m -> m.kind() == NativeRiskMobs.Kind.DEMON_COW);
                clear(w);
                evil = spawn(w, NativeRiskMobs.TYPES.get(NativeRiskMobs.Kind.EVIL_COW).get(), POS);
                NativeLesserShoggoth shoggoth = spawn(w, NativeShoggoths.TYPE.get(), POS);
                evil.hurtServer(w, evil.damageSources().mobAttack(shoggoth), 1000F);
                boolean food = shoggoth.food() > 0 && w.getEntitiesOfClass(NativeRiskMobs.class,
                        new AABB(POS).inflate(2.0)).stream().noneMatch(m -> m.kind().demon());
                clear(w);
                return death && food;
            });

            // Spawned mobs must come from the monster pool of the level's natural spawn settings
            check("randomSpawn_and_randomSwarm_use_live_native_weighted_monster_pool", () -> {
                WeightedList<MobSpawnSettings.SpawnerData> pool = w.environmentAttributes()
                        .getValue(EnvironmentAttributes.NATURAL_MOB_SPAWNS, POS)
                        .getMobsToSpawn(MobCategory.MONSTER);
                // An empty pool fails the check outright, rather than letting the membership tests
                // pass vacuously.
                if (pool.isEmpty())
                    return false;
                List<? extends EntityType<?>> eligible = pool.unwrap().stream()
                        .map(e -> e.value().type()).toList();
                // One call with count 1 must add exactly one eligible mob; after clearing, a call
                // with count 4 must add exactly four.
                NativeDisruptionSpawns.random(w, POS, 1);
                List<Mob> one = w.getEntitiesOfClass(Mob.class, new AABB(POS).inflate(30.0));
                boolean single = one.size() == 1 && eligible.contains(one.getFirst().getType());
                clear(w);
                NativeDisruptionSpawns.random(w, POS, 4);
                List<Mob> four = w.getEntitiesOfClass(Mob.class, new AABB(POS).inflate(30.0));
                boolean swarm = four.size() == 4 && four.stream().allMatch(m -> eligible.contains(m.getType()));
                clear(w);
                return single && swarm;
            });

            check("coraliumPotion_is_registered_real_600tick_disease", () -> {
                NativeStatueDisruptions.execute("coraliumPotion", w, POS, List.of(player));
                // The potion disruption must apply the registered plague effect to the player with
                // a duration of exactly 600 ticks.
                return player.hasEffect(NativeCoraliumPlague.holder())
                        && player.getEffect(NativeCoraliumPlague.holder()).getDuration() == 600;
            });
            // Effects are removed so the plague on the player does not carry into later checks.
            player.removeAllEffects();
            check("plague_damage_bypasses_armor_and_respects_original_cadence", () -> {
                Cow cow = spawn(w, EntityTypes.COW, POS);
                // The diamond chestplate shows the damage ignores armour: the full 2.0 must come
                // off health.
                cow.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
                cow.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 600));
                float hp = cow.getHealth();
                // The effect tick is called directly with tickCount 39 and then 40. For example,
                // at 39 health stays unchanged, and at 40 it drops by exactly 2.0.
                cow.tickCount = 39;
                NativeCoraliumPlague.PLAGUE.get().applyEffectTick(w, cow, 0);
                boolean off = cow.getHealth() == hp;
                cow.tickCount = 40;
                NativeCoraliumPlague.PLAGUE.get().applyEffectTick(w, cow, 0);
                boolean hit = cow.getHealth() == hp - 2.0F;
                cow.discard();
                return off && hit;
            });
            check("plague_original_marker_and_Omothol_immunity", () -> {
                NativeCoraliumUndead zombie = NativeCoraliumUndead.ZOMBIE.get().create(w, EntitySpawnReason.TRIGGERED);
                NativeShadowMob shadow = NativeAbyssalPort.SHADOW_TYPES.getFirst().get()
                        .create(w, EntitySpawnReason.TRIGGERED);
                // Neither entity is added to the world. Both must count as immune, and the plague
                // damage source must not hurt the undead zombie.
                return NativeCoraliumPlague.immune(zombie) && NativeCoraliumPlague.immune(shadow)
                        && !zombie.hurtServer(w, NativeCoraliumPlague.damage(w), 2F);
            });
            check("plague_original_contact_transmission_minimum600ticks", () -> {
                Cow attacker = spawn(w, EntityTypes.COW, POS);
                Cow victim = spawn(w, EntityTypes.COW, POS.east());
                attacker.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 100));
                // A one-element array serves as a mutable counter inside the lambda; the listener
                // is removed in finally even if the loop throws.
                int[] events = {0};
                EventListener listener = LivingHurtEvent.BUS.addListener(event -> {
                    if (event.getEntity() == victim)
                        events[0]++;
                });
                try {
                    // Hits of 0.01 repeat until the victim carries the plague, at most 64 times.
                    // Invulnerability and damage cooldown are reset before each hit so every one
                    // is processed.
                    for (int i = 0; i < 64 && !victim.hasEffect(NativeCoraliumPlague.holder()); i++) {
                        victim.setInvulnerableTime(0);
                        victim.damageCooldownTime = 0;
                        victim.hurtServer(w, victim.damageSources().mobAttack(attacker), 0.01F);
                    }
                    details.put("contact_transmission", List.of(events[0], victim.getHealth(),
                            attacker.hasEffect(NativeCoraliumPlague.holder()),
                            NativeCoraliumPlague.immune(victim), victim.getInvulnerableTime(),
                            victim.hasEffect(NativeCoraliumPlague.holder())));
                    // The attacker's effect lasts only 100 ticks, yet the victim must receive
                    // exactly 600, so transmission uses a fixed floor rather than copying the
                    // attacker's duration.
                    boolean ok = victim.hasEffect(NativeCoraliumPlague.holder())
                            && victim.getEffect(NativeCoraliumPlague.holder()).getDuration() == 600;
                    clear(w);
                    return ok;
                } finally {
                    LivingHurtEvent.BUS.removeListener(listener);
                }
            });
            check("plague_death_spawns_original_native_effect_cloud", () -> {
                // The no-clouds setting is forced off for this check and restored in finally.
                boolean before = NativeShoggothConfig.NO_PLAGUE_CLOUDS.get();
                try {
                    NativeShoggothConfig.NO_PLAGUE_CLOUDS.set(false);
                    Cow cow = spawn(w, EntityTypes.COW, POS);
                    cow.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 600));
                    NativeCoraliumPlague.createCloud(w, cow);
                    List<AreaEffectCloud> clouds = w.getEntitiesOfClass(AreaEffectCloud.class,
                            new AABB(POS).inflate(4.0));
                    // Exactly one cloud within 4 blocks, with a duration in the range 100 to 199
                    // and a radius equal to the cow's bounding-box width.
                    boolean ok = clouds.size() == 1 && clouds.getFirst().getDuration() >= 100
                            && clouds.getFirst().getDuration() < 200
                            && Math.abs(clouds.getFirst().getRadius() - cow.getBbWidth()) < 0.001;
                    // Clouds are not Mobs, so clear() alone would leave this one in place.
                    clouds.forEach(Entity::discard);
                    clear(w);
                    return ok;
                } finally {
                    NativeShoggothConfig.NO_PLAGUE_CLOUDS.set(before);
                }
            });
            check("plague_death_converts_actual_native_zombie_and_squid_types", () -> {
                Zombie zombie = EntityTypes.ZOMBIE.create(w, EntitySpawnReason.TRIGGERED);
                zombie.absSnapTo(32.5, 196, 32.5);
                zombie.setBaby(true);
                Entity result = null;
                // convertDeath is retried up to 256 times until it returns an entity. The baby
                // zombie must become the ghoul-zombie type and stay a baby, and the squid must
                // become a NativeCoraliumSquid.
                for (int i = 0; i < 256 && result == null; i++)
                    result = NativeCoraliumPlague.convertDeath(w, zombie);
                boolean z = result instanceof NativeCoraliumUndead undead
                        && undead.getType() == NativeCoraliumUndead.ZOMBIE.get() && undead.isBaby();
                clear(w);
                Squid squid = EntityTypes.SQUID.create(w, EntitySpawnReason.TRIGGERED);
                squid.absSnapTo(32.5, 196, 32.5);
                result = null;
                for (int i = 0; i < 256 && result == null; i++)
                    result = NativeCoraliumPlague.convertDeath(w, squid);
                boolean s = result instanceof NativeCoraliumSquid;
                clear(w);
                return z && s;
            });

            check("antidote_has_exact_ten_doses_and_only_cures_matching_effect", () -> {
                ItemStack antidote = new ItemStack(NativePlagueItems.ANTIDOTE.get());
                player.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 600));
                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100));
                // A new antidote holds 10 doses. After use number i (counting from 0) it must hold
                // 9 - i, so after the first use 9 remain. The tenth use must leave a glass bottle,
                // removing the plague while the weakness stays.
                boolean ok = NativePlagueItems.doses(antidote) == 10;
                for (int i = 0; i < 10; i++) {
                    antidote = antidote.getItem().finishUsingItem(antidote, w, player);
                    if (i < 9)
                        ok &= NativePlagueItems.doses(antidote) == 9 - i;
                }
                ok &= antidote.is(Items.GLASS_BOTTLE) && !player.hasEffect(NativeCoraliumPlague.holder())
                        && player.hasEffect(MobEffects.WEAKNESS);
                player.removeAllEffects();
                return ok;
            });

            check("fireRain_uses_eight_original_positions_native_power1_and_downward_acceleration", () -> {
                // Repeated 128 times to cover random placement. Each ball must sit 10 above POS,
                // with x and z offsets from POS drawn from -2.5, 0 and 2.5 but not both 0, which
                // leaves eight positions. It must also have acceleration 0.1 and a downward
                // velocity.
                for (int i = 0; i < 128; i++) {
                    NativeRiskFireball.rain(w, POS);
                    List<NativeRiskFireball> balls = w.getEntitiesOfClass(NativeRiskFireball.class,
                            new AABB(POS).inflate(16.0));
                    for (NativeRiskFireball ball : balls) {
                        double dx = ball.getX() - POS.getX();
                        double dz = ball.getZ() - POS.getZ();
                        if (ball.getY() != POS.getY() + 10
                                || !List.of(-2.5, 0.0, 2.5).contains(dx)
                                || !List.of(-2.5, 0.0, 2.5).contains(dz) || dx == 0 && dz == 0
                                || ball.accelerationPower != 0.1 || ball.getDeltaMovement().y >= 0)
                            return false;
                    }
                    // Fireballs are not Mobs, so each round's balls are discarded here before the
                    // next round is counted.
                    balls.forEach(Entity::discard);
                }
                return true;
            });
            check("fireball_preflight_denies_block_entities_and_unloaded_chunks", () -> {
                NativeRiskFireball ball = NativeRiskFireball.TYPE.get().create(w, EntitySpawnReason.TRIGGERED);
                ball.absSnapTo(32.5, 204, 32.5);
                // At y 204 over the loaded pad, impact must be allowed. A chest placed next to the
                // ball must deny it, and after the chest is removed, moving to x and z 30000 must
                // deny it as well.
                boolean allowed = ball.impactAllowed();
                BlockPos chest = POS.above(8).east();
                w.setBlock(chest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
                boolean denied = !ball.impactAllowed();
                w.setBlock(chest, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                ball.absSnapTo(30_000, 204, 30_000);
                return allowed && denied && !ball.impactAllowed();
            });
            // Runs the companion check suite with the same fake player while it is still
            // invulnerable.
            NativeDisruptionAdditionalChecks.run(server, player);

            // Max health is raised to 1000 so that 80 ticks of plague damage show up as a loss
            // without reliably killing the cow; the tick-80 check accepts death as well.
            infected = spawn(w, EntityTypes.COW, POS.west(8));
            infected.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
            infected.setHealth(1000);
            infected.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 600));
            initialHealth = infected.getHealth();
            // The contact cow stands one block east of the infected cow, inside spread range for
            // the tick-220 check.
            contact = spawn(w, EntityTypes.COW, POS.west(7));

            // Named entities whose state is checked again after a restart in replay()
            persistent = spawn(w, NativeCoraliumUndead.GHOUL.get(), POS.east(10));
            w.setBlock(POS.east(10).above(5), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            // Baby state, ghoul type 2 and 17 health are the exact values asserted by the save
            // round-trip at tick 220 and after restart in replay().
            persistent.setBaby(true);
            persistent.setGhoulType(2);
            persistent.setHealth(17F);
            persistent.setCustomName(Component.literal("RiskPersistenceGhoul"));

            persistentSheep = spawn(w,
                    NativeRiskMobs.TYPES.get(NativeRiskMobs.Kind.EVIL_SHEEP).get(), POS.south(10));
            // Records the fake player on the sheep; replay() expects this identity to survive as a
            // non-empty UUID and the name FullRiskFixture.
            persistentSheep.recordPlayer(player);
            persistentSheep.setCustomName(Component.literal("RiskPersistenceSheep"));
            NativeDisruptionAdditionalChecks.setupLive(w, player);

            // Starts the freestanding suite, whose completion tick() waits for before finishing.
            NativeFreestandingChecks.start(server);

            // Placed at offset (3, 9, 3) and given a downward push with 0.1 acceleration, so it
            // falls onto the floor that stoneCount measures.
            falling = spawn(w, NativeRiskFireball.TYPE.get(), POS.offset(3, 9, 3));
            falling.accelerationPower = 0.1;
            falling.setDeltaMovement(0, -0.1, 0);
            initialBlocks = stoneCount(w);
        } catch (Throwable t) {
            errors.add("start: " + t);
            done = true;
            write();
        }
    }

    /**
     * Needs start to have succeeded first. It evaluates the live fixtures at fixed tick counts and
     * finishes on the first tick at or after 220 on which the freestanding suite reports done.
     */
    public static void tick(MinecraftServer server) {
        if (done)
            return;
        ServerLevel w = server.overworld();
        ticks++;
        NativeFreestandingChecks.tick(server);
        // The companion suite receives the same tick counter, so its timing stays aligned with
        // these checks.
        NativeDisruptionAdditionalChecks.tickLive(w, player, ticks);
        if (ticks == 80) {
            // By tick 80 the fireball must be removed and the dirt count below its baseline; the
            // details entry records both counts.
            check("actual_fireball_ticks_collide_explode_and_break_real_terrain", () -> {
                details.put("fireball_collision", List.of(falling.isRemoved(), falling.position().toString(),
                        initialBlocks, stoneCount(w)));
                return falling.isRemoved() && stoneCount(w) < initialBlocks;
            });
            check("actual_plague_ticks_damage_native_victim",
                    () -> infected.getHealth() < initialHealth || infected.isDeadOrDying());
        }
        // Put the infected entity on the 200-tick spread cadence of the periodic plague effect
        if (ticks == 220) {
            check("native_periodic_plague_effect_spreads_at_200tick_cadence", () -> {
                // Calls the effect tick up to 128 times until the contact cow is infected, so a
                // chance-based spread still gets enough attempts.
                infected.tickCount = 200;
                for (int i = 0; i < 128 && !contact.hasEffect(NativeCoraliumPlague.holder()); i++)
                    NativeCoraliumPlague.PLAGUE.get().applyEffectTick(w, infected, 0);
                return contact.hasEffect(NativeCoraliumPlague.holder());
            });
        }
        // The ghoul round-trip and the freestanding result are recorded once. The player is
        // removed so it is not kept, done stops later ticks, and the report is written.
        if (ticks >= 220 && NativeFreestandingChecks.done()) {
            check("saved_ghoul_baby_variant_health_roundtrips", () -> {
                // Saves the fixture ghoul into a tag, then loads it into a fresh ghoul that is
                // never added to the world, and compares baby state, type and health.
                TagValueOutput output = TagValueOutput.createWithContext(new ProblemReporter.Collector(),
                        w.registryAccess());
                persistent.saveWithoutId(output);
                NativeCoraliumUndead copy = NativeCoraliumUndead.GHOUL.get().create(w, EntitySpawnReason.TRIGGERED);
                copy.load(TagValueInput.create(new ProblemReporter.Collector(), w.registryAccess(),
                        output.buildResult()));
                return copy.isBaby() && copy.ghoulType() == 2 && copy.getHealth() == 17F;
            });
            check("complete_automatic_freestanding_cycle_pass", NativeFreestandingChecks::passed);
            if (player != null)
                w.removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
            player = null;
            done = true;
            write();
        }
    }

    /**
     * Runs in a later server session in place of start and tick. It finds the fixtures by their
     * custom names within 30 blocks of POS and writes a report holding only this session's checks.
     */
    public static void replay(MinecraftServer server) {
        started = true;
        ServerLevel w = server.overworld();
        NativeFreestandingChecks.replay(server);
        check("actual_JVM_restart_preserves_freestanding_cycle_state", NativeFreestandingChecks::passed);
        // The ghoul must come back after the restart with the name, baby state, type 2 and 17
        // health set in start.
        check("actual_JVM_restart_preserves_real_original_ghoul_entity_state", () -> w
                .getEntitiesOfClass(NativeCoraliumUndead.class, new AABB(POS).inflate(30.0)).stream()
                .anyMatch(e -> e.hasCustomName()
                        && e.getCustomName().getString().equals("RiskPersistenceGhoul")
                        && e.isBaby() && e.ghoulType() == 2 && e.getHealth() == 17F));
        check("actual_JVM_restart_preserves_evil_sheep_killed_player_identity", () -> w
                .getEntitiesOfClass(NativeRiskMobs.class, new AABB(POS).inflate(30.0)).stream()
                .anyMatch(e -> e.hasCustomName()
                        && e.getCustomName().getString().equals("RiskPersistenceSheep")
                        && !e.killedPlayerUUID().isEmpty() && e.killedPlayerName().equals("FullRiskFixture")));
        // replay finishes in one call, so done is set immediately and the report is written.
        done = true;
        write();
    }

    /**
     * Writes the report to qa, adding a "-restart" suffix when the replay system property is true,
     * so a restart run does not overwrite the first report. I/O failures are rethrown unchecked to
     * the caller.
     */
    private static void write() {
        try {
            Files.createDirectories(Path.of("qa"));
            var data = new LinkedHashMap<String, Object>();
            // Taken from a system property and absent unless that property is set.
            data.put("artifact_sha256", System.getProperty("hexxit26.abyssal.shoggoths.artifact"));
            data.put("passed", passed());
            data.put("checks", checks);
            data.put("errors", errors);
            data.put("details", details);
            data.put("freestanding_generation_enabled",
                    NativeDisruptionApproval.enabled());
            Files.writeString(Path.of("qa", "abyssal-disruptions-phase3"
                            + (Boolean.getBoolean("hexxit26.abyssal.shoggoths.replay") ? "-restart" : "") + ".json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @FunctionalInterface
    interface Test {
        boolean get() throws Exception;
    }
}
