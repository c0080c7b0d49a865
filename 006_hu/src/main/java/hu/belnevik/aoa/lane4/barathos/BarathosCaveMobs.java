/*
 * Defines eleven Barathos cave monster kinds as a table of size, combat stats, spawn height
 * ceiling and fire immunity. register() turns each row into a deferred entity type, three sound
 * entries, attribute defaults and a spawn rule, and it also adds the loot items these mobs use.
 * TYPES is filled only by register() and is read later by the event listeners, by HiveChunk and by
 * the client renderer setup. register() must therefore run exactly once, before those events fire
 * or any of those readers run.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.hunter.OriginalHunters;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.registries.RegistryObject;

public final class BarathosCaveMobs {
    /**
     * Constructor arguments are, in order: id, hitbox width, height, eye height, max health,
     * attack damage, movement speed, knockback resistance, spawn y ceiling and fire immunity.
     */
    enum Kind {
        ARKBACK("arkback", 3.8F, 3F, 2.4375F, 200D, 14D, .23D, 1D, 256, false),
        ECHODAR("echodar", .75F, .75F, .625F, 50D, 6.5D, .1D, 0D, 20, false),
        EILOSAPIEN("eilosapien", .5F, 1.875F, 1.625F, 80D, 9D, .29D, .1D, 256, false),
        EMPEROR_BEAST("emperor_beast", 1.7F, 6.8F, 5.3125F, 150D, 11D, .329D, 1D, 256, false),
        NOSPIKE("nospike", 1F, 1.25F, 1.0625F, 65D, 8.5D, .329D, .5D, 256, false),
        RAMRADON("ramradon", .875F, 1F, .875F, 68D, 7.5D, .2875D, .1D, 256, false),
        THARAFLY("tharafly", .75F, 1F, .625F, 55D, 6.5D, .1D, 0D, 256, false),
        CRYPTID("cryptid", .875F, 1.0625F, .75F, 55D, 7D, .2875D, 0D, 27, true),
        KEELER("keeler", .6875F, 1.4F, .6875F, 70D, 8D, .2875D, .1D, 50, false),
        PARASECT("parasect", .6F, 1.375F, 1.0625F, 80D, 7.5D, .2875D, .5D, 50, false),
        SQUIGGLER("squiggler", .5625F, 1.6875F, 1.4375F, 76D, 6D, .27D, 1D, 27, true);

        final String id;
        final float width;
        final float height;
        final float eye;
        final double health;
        final double damage;
        final double speed;
        final double knockback;
        /**
         * Exclusive upper bound on spawn y: for example, ECHODAR spawns only below y 20 and
         * CRYPTID only below y 27.
         */
        final int yLimit;
        final boolean fireImmune;

        Kind(String id, float width, float height, float eye, double health, double damage, double speed,
                double knockback, int yLimit, boolean fireImmune) {
            this.id = id;
            this.width = width;
            this.height = height;
            this.eye = eye;
            this.health = health;
            this.damage = damage;
            this.speed = speed;
            this.knockback = knockback;
            this.yLimit = yLimit;
            this.fireImmune = fireImmune;
        }

        /**
         * Loot table path built from the id, e.g. KEELER gives "entities/mobs/barathos/keeler".
         */
        String loot() {
            return "entities/mobs/barathos/" + id;
        }

        /**
         * Only ARKBACK gets armor; this value feeds both the ARMOR attribute and experience().
         */
        double armor() {
            return this == ARKBACK ? 6D : 0D;
        }

        /**
         * Flying kinds get a follow range of 36 instead of 16 in the attribute listener.
         */
        boolean flies() {
            return this == ECHODAR || this == THARAFLY;
        }

        boolean retaliatesOnly() {
            return this == ARKBACK || this == EMPEROR_BEAST;
        }

        /**
         * Render scale read by the client renderer, so ARKBACK and EMPEROR_BEAST draw at double
         * size.
         */
        float scale() {
            return retaliatesOnly() ? 2F : 1F;
        }

        /**
         * Example for ARKBACK: 200 + 6 * 1.75 + 14 * 2 = 238.5, divided by 10 gives 23.85, plus 5
         * gives 28.85, truncated to 28; ECHODAR gives 5 + 63 / 10 = 11.3, so 11.
         */
        int experience() {
            return (int) (5D + (health + armor() * 1.75D + damage * 2D) / 10D);
        }
    }

    /**
     * The EnumMap iterates in enum declaration order, so listeners and renderer registration
     * always visit kinds in that order.
     */
    static final Map<Kind, RegistryObject<EntityType<BarathosCaveMob>>> TYPES = new EnumMap<>(Kind.class);

    /**
     * Keys have the form "mob.<id>.<suffix>"; sound() reads them back with the same format.
     */
    private static final Map<String, RegistryObject<SoundEvent>> SOUNDS = new HashMap<>();

    private BarathosCaveMobs() {
    }

    public static void register() {
        // A second call finds TYPES already filled and throws rather than registering entity types
        // twice.
        if (!TYPES.isEmpty()) {
            throw new IllegalStateException("Duplicate Barathos cave ecology");
        }
        // baron_tokens is registered below, so finding it already present means this setup has run
        // before; ivory, by contrast, is added only if it is missing.
        if (AoaLegacy.CATALOG.containsKey("baron_tokens")) {
            throw new IllegalStateException("Duplicate Baron Tokens");
        }
        if (!AoaLegacy.CATALOG.containsKey("ivory")) {
            AoaLootItems.item("ivory", Item::new);
        }
        AoaLootItems.item("warlock_gem", Item::new);
        AoaLootItems.item("hive_egg", Item::new);
        AoaLootItems.item("hive_chunk", HiveChunk::new);
        AoaLootItems.item("baron_tokens", Item::new);

        for (Kind kind : Kind.values()) {
            // kind is captured by the supplier, which the registry runs later, so the builder
            // always reads that constant's dimensions.
            TYPES.put(kind, AoaLegacy.ENTITIES.register(kind.id, () -> {
                EntityType.Builder<BarathosCaveMob> builder = EntityType.Builder
                        .of((type, level) -> new BarathosCaveMob(type, level, kind), MobCategory.MONSTER)
                        .sized(kind.width, kind.height)
                        .eyeHeight(kind.eye)
                        .clientTrackingRange(8)
                        .updateInterval(1);
                if (kind.fireImmune) {
                    builder.fireImmune();
                }
                return builder.build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(kind.id)));
            }));
            // Every kind gets living, hit and death sounds; the two lines after this loop add the
            // only extra sounds.
            for (String suffix : List.of("living", "hit", "death")) {
                String key = "mob." + kind.id + "." + suffix;
                SOUNDS.put(key, AoaSounds.original(key));
            }
        }
        SOUNDS.put("mob.keeler.revive", AoaSounds.original("mob.keeler.revive"));
        SOUNDS.put("mob.emperor_beast.step", AoaSounds.original("mob.emperor_beast.step"));
        // The listener reads TYPES when the event fires, and registryObject.get() needs the entity
        // types to be registered by then.
        EntityAttributeCreationEvent.BUS.addListener(event -> TYPES.forEach((kind, registryObject) -> event.put(
                registryObject.get(),
                Monster.createMonsterAttributes()
                        .add(Attributes.MAX_HEALTH, kind.health)
                        .add(Attributes.ATTACK_DAMAGE, kind.damage)
                        .add(Attributes.KNOCKBACK_RESISTANCE, kind.knockback)
                        .add(Attributes.MOVEMENT_SPEED, kind.speed)
                        .add(Attributes.ARMOR, kind.armor())
                        .add(Attributes.FOLLOW_RANGE, kind.flies() ? 36D : 16D)
                        .build())));
        // The checks short-circuit in order, so the random draws happen only after difficulty,
        // dimension and height pass. Block light of 0 always passes, since nextInt(8) is at least
        // 0, while block light 7 passes only when the draw returns 7, one time in eight. REPLACE
        // overrides any placement registered earlier for these types.
        SpawnPlacementRegisterEvent.BUS.addListener(event -> TYPES.forEach((kind, registryObject) -> event.register(
                registryObject.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, accessor, reason, pos, source) -> accessor
                        .getDifficulty() != Difficulty.PEACEFUL
                        && accessor.getLevel().dimension().identifier().equals(AoaLegacy.id("barathos"))
                        && pos.getY() < kind.yLimit
                        && source.nextDouble() <= OriginalHunters.SPAWN_FACTOR.get()
                        && accessor.getBrightness(LightLayer.BLOCK, pos) <= source.nextInt(8)
                        && accessor.getBlockState(pos.below()).isValidSpawn(accessor, pos.below(), type),
                SpawnPlacementRegisterEvent.Operation.REPLACE)));
    }

    /**
     * Item that swaps the attacker's held chunk for hive eggs when it hits a tharafly.
     */
    private static final class HiveChunk extends Item {
        HiveChunk(Item.Properties properties) {
            super(properties);
        }

        @Override
        public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            // All four must hold: server side, target of the tharafly type, the very same stack
            // instance in the main hand, and that stack being hive_chunk.
            if (!attacker.level().isClientSide() && target
                    .getType() == TYPES
                            .get(Kind.THARAFLY)
                            .get() && attacker.getMainHandItem() == stack && stack.is(AoaLegacy.item("hive_chunk"))) {
                // The replacement keeps the stack size, so 5 chunks become 5 hive eggs.
                attacker
                        .setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AoaLegacy.item("hive_egg"),
                                stack.getCount()));
            }
        }
    }

    /**
     * The suffix must be one registered above (living, hit, death, or revive and step for keeler
     * and emperor_beast). Any other key makes SOUNDS.get return null, and the chained get() then
     * fails.
     */
    static SoundEvent sound(Kind kind, String suffix) {
        return SOUNDS.get("mob." + kind.id + "." + suffix).get();
    }
}
