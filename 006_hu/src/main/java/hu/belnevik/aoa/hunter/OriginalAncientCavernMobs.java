/*
 * Registers four Ancient Cavern boss entity types and a projectile, their sounds and base
 * attributes. It also adds a server-start check that each boss's reward items, summon factories
 * and loot tables resolve. register must run once, before registries are frozen. The public
 * RegistryObject fields stay null until then, so the create methods and sound lookups work only
 * after registration. The startup listener throws IllegalStateException on the first missing piece
 * rather than letting a boss spawn with gaps.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaAncientLoot;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaSounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.RegistryObject;

/** Ancient Cavern boss actors with their sounds, attributes and startup loot checks. */
public final class OriginalAncientCavernMobs {
    /**
     * Null until register runs; GOLDORTH being non-null doubles as the registered-twice guard.
     */
    public static RegistryObject<EntityType<OriginalGoldorth>> GOLDORTH;
    public static RegistryObject<EntityType<OriginalHoron>> HORON;
    public static RegistryObject<EntityType<OriginalConiferon>> CONIFERON;
    public static RegistryObject<EntityType<OriginalPenumbra>> PENUMBRA;

    public static RegistryObject<EntityType<OriginalPenumbraShot>> PENUMBRA_SHOT;
    /**
     * Filled by register with the thirteen listed keys; written only there.
     */
    private static final Map<String, RegistryObject<SoundEvent>> SOUNDS = new HashMap<>();
    /**
     * Keys starting with "mob.penumbra." come from OriginalImmortallisMobs, but "music.penumbra"
     * is in this map. Any other unregistered key yields a null entry and fails with
     * NullPointerException.
     */
    public static SoundEvent sound(String source) { return source.startsWith("mob.penumbra.") ? OriginalImmortallisMobs.sound(source) : SOUNDS.get(source).get(); }
    /**
     * Each factory resolves its RegistryObject, so it works only after registration has completed.
     */
    public static OriginalGoldorth createGoldorth(Level level) { return new OriginalGoldorth(GOLDORTH.get(), level); }
    public static OriginalHoron createHoron(Level level) { return new OriginalHoron(HORON.get(), level); }
    public static OriginalConiferon createConiferon(Level level) { return new OriginalConiferon(CONIFERON.get(), level); }
    public static OriginalPenumbra createPenumbra(Level level) { return new OriginalPenumbra(PENUMBRA.get(), level); }
    public static void register() {
        if (GOLDORTH != null) throw new IllegalStateException("Ancient Cavern actors registered twice");
        // Checks the max-health range first, then that the attribute keeps 4000 and 8000
        // unchanged. Coniferon's 4000 base and twice that must not be clamped, so startup fails if
        // they would be.
        OriginalBossAttributes.requireMaxHealthRange();
        if (!(Attributes.MAX_HEALTH.value() instanceof RangedAttribute max) || max.sanitizeValue(4000D) != 4000D || max.sanitizeValue(8000D) != 8000D)
            throw new IllegalStateException("Existing AttributeFix range must accept actual Coniferon4000/8000HP");
        // The thirteen sound keys cover living, hit and death sounds plus music for three bosses,
        // and music only for Penumbra.
        for (var source : List.of("mob.goldorth.living","mob.goldorth.hit","mob.goldorth.death","music.goldorth",
                "mob.horon.living","mob.horon.hit","mob.horon.death","music.horon",
                "mob.coniferon.living","mob.coniferon.hit","mob.coniferon.death","music.coniferon","music.penumbra")) SOUNDS.put(source, AoaSounds.original(source));

        // Sizes are width then height in blocks. A tracking range of 8 chunks and an update
        // interval of 1 tick keep these large bosses synced every tick.
        GOLDORTH = AoaLegacy.ENTITIES.register("goldorth", () -> EntityType.Builder.of(OriginalGoldorth::new, MobCategory.MONSTER)
                .sized(2F, 3F).eyeHeight(2.8125F).clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("goldorth"))));
        HORON = AoaLegacy.ENTITIES.register("horon", () -> EntityType.Builder.of(OriginalHoron::new, MobCategory.MONSTER)
                .sized(1.5F, 2.6875F).eyeHeight(2.28125F).clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("horon"))));
        CONIFERON = AoaLegacy.ENTITIES.register("coniferon", () -> EntityType.Builder.of(OriginalConiferon::new, MobCategory.MONSTER)
                .sized(1.5F, 6.375F).eyeHeight(3.625F).clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("coniferon"))));
        PENUMBRA = AoaLegacy.ENTITIES.register("penumbra", () -> EntityType.Builder.of(OriginalPenumbra::new, MobCategory.MONSTER)
                .sized(0.9F, 3.1875F).eyeHeight(3.0625F).clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("penumbra"))));
        // The projectile is MISC, not MONSTER, so it is not treated as a hostile mob. It is a
        // quarter block wide and gets no attribute set.
        PENUMBRA_SHOT = AoaLegacy.ENTITIES.register("penumbra_shot", () -> EntityType.Builder.of(OriginalPenumbraShot::new, MobCategory.MISC)
                .sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("penumbra_shot"))));
        // Base attributes are supplied through EntityAttributeCreationEvent. An entity type
        // without an entry here has no attribute map.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(PENUMBRA.get(), Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 3000D).add(Attributes.MOVEMENT_SPEED, 0.207D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0D).add(Attributes.ARMOR, 0D).add(Attributes.FOLLOW_RANGE, 24D).build()));
        // Coniferon has the highest health (4000) and damage (25). Goldorth trades damage (17) for
        // speed 0.329 and full knockback resistance.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(CONIFERON.get(), Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 4000D).add(Attributes.ATTACK_DAMAGE, 25D)
                .add(Attributes.MOVEMENT_SPEED, 0.2875D).add(Attributes.KNOCKBACK_RESISTANCE, 0.3D)
                .add(Attributes.ARMOR, 0D).add(Attributes.FOLLOW_RANGE, 16D).build()));
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(HORON.get(), Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 3000D).add(Attributes.ATTACK_DAMAGE, 24D)
                .add(Attributes.MOVEMENT_SPEED, 0.2875D).add(Attributes.KNOCKBACK_RESISTANCE, 0.3D)
                .add(Attributes.ARMOR, 0D).add(Attributes.FOLLOW_RANGE, 16D).build()));
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(GOLDORTH.get(), Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 3000D).add(Attributes.ATTACK_DAMAGE, 17D)
                .add(Attributes.MOVEMENT_SPEED, 0.329D).add(Attributes.KNOCKBACK_RESISTANCE, 1D)
                .add(Attributes.ARMOR, 0D).add(Attributes.FOLLOW_RANGE, 16D).build()));
        // Runs once the server has loaded data packs, since loot tables and item registries are
        // complete only then.
        ServerStartedEvent.BUS.addListener(event -> {
            OriginalConiferon.requireVinesSender();
            // AoaAncientLoot.requiredItem is called for every reward id, grouped per boss; it is
            // expected to fail on the first id that is missing.
            for (String id : List.of("magic_repair_dust","silver_coin","gold_coin","small_skill_crystal","sapphire","ivory","armour_plating","torn_cloth",
                    "glaring_power_stone","life_rune","power_rune","pluton_stickler","pluton_scythe","pluton_banner","goldorth_statue")) AoaAncientLoot.requiredItem(id);
            for (String id : List.of("ambient_power_stone","energy_rune","luxon_stickler","luxon_scythe","luxon_banner","horon_statue")) AoaAncientLoot.requiredItem(id);
            for (String id : List.of("glistening_power_stone","water_rune","selyan_stickler","selyan_scythe","selyan_banner","coniferon_statue")) AoaAncientLoot.requiredItem(id);
            for (String id : List.of("shining_power_stone","erebon_stickler","erebon_scythe","erebon_banner","penumbra_statue")) AoaAncientLoot.requiredItem(id);
            // Every kind in Penumbra's summon order needs a factory in
            // OriginalPenumbraSummons.TYPES, or startup throws naming the kind.
            for (OriginalPenumbraSummons.Kind k : OriginalPenumbra.SUMMON_ORDER) if (!OriginalPenumbraSummons.TYPES.containsKey(k)) throw new IllegalStateException("Missing real Penumbra summon factory " + k);
            // Tables are looked up under the AoaLegacy namespace. A missing table comes back as
            // the shared LootTable.EMPTY instance, so an identity check detects it.
            for (String id : List.of("entities/bosses/goldorth","entities/bosses/horon","entities/bosses/coniferon","entities/bosses/penumbra","misc/rare_table")) {
                LootTable table = event.getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, AoaLegacy.id(id)));
                if (table == LootTable.EMPTY) throw new IllegalStateException("Missing original Goldorth loot table " + id);
            }
        });
    }
    private OriginalAncientCavernMobs() {}
}
