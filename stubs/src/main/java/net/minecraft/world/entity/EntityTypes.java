// Stand-in for Minecraft's EntityTypes: the vanilla entity types, registered on first use of the class.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class EntityTypes {
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = EntityType.ITEM;
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = EntityType.PLAYER;
    public static final EntityType<net.minecraft.world.entity.animal.squid.Squid> SQUID = EntityType.SQUID;
    public static final EntityType<net.minecraft.world.entity.monster.zombie.Zombie> ZOMBIE = EntityType.ZOMBIE;
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = register("block_display", EntityType.Builder.<Display.BlockDisplay>of(Display.BlockDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = register("text_display", EntityType.Builder.<Display.TextDisplay>of(Display.TextDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F));
    /**
     * No type here sets an eye height except the husk, so each one's eyes sit at 0.85 of its
     * height; the cow's 1.4 gives 1.19, where vanilla sets 1.3 for the cow.
     */
    public static final EntityType<net.minecraft.world.entity.animal.cow.Cow> COW = register("cow", EntityType.Builder.of(net.minecraft.world.entity.animal.cow.Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<net.minecraft.world.entity.vehicle.boat.Boat> OAK_BOAT = register("oak_boat", EntityType.Builder.<net.minecraft.world.entity.vehicle.boat.Boat>of(net.minecraft.world.entity.vehicle.boat.Boat::new, MobCategory.MISC).sized(1.375F, 0.5625F));
    public static final EntityType<net.minecraft.world.entity.animal.pig.Pig> PIG = register("pig", EntityType.Builder.of(net.minecraft.world.entity.animal.pig.Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
    public static final EntityType<net.minecraft.world.entity.animal.sheep.Sheep> SHEEP = register("sheep", EntityType.Builder.of(net.minecraft.world.entity.animal.sheep.Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F));
    public static final EntityType<net.minecraft.world.entity.animal.chicken.Chicken> CHICKEN = register("chicken", EntityType.Builder.of(net.minecraft.world.entity.animal.chicken.Chicken::new, MobCategory.CREATURE).sized(0.4F, 0.7F));
    public static final EntityType<net.minecraft.world.entity.animal.golem.IronGolem> IRON_GOLEM = register("iron_golem", EntityType.Builder.of(net.minecraft.world.entity.animal.golem.IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F));
    public static final EntityType<net.minecraft.world.entity.animal.wolf.Wolf> WOLF = register("wolf", EntityType.Builder.of(net.minecraft.world.entity.animal.wolf.Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F));
    public static final EntityType<net.minecraft.world.entity.animal.rabbit.Rabbit> RABBIT = register("rabbit", EntityType.Builder.of(net.minecraft.world.entity.animal.rabbit.Rabbit::new, MobCategory.CREATURE).sized(0.4F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.animal.feline.Ocelot> OCELOT = register("ocelot", EntityType.Builder.of(net.minecraft.world.entity.animal.feline.Ocelot::new, MobCategory.CREATURE).sized(0.6F, 0.7F));
    public static final EntityType<net.minecraft.world.entity.animal.feline.Cat> CAT = register("cat", EntityType.Builder.of(net.minecraft.world.entity.animal.feline.Cat::new, MobCategory.CREATURE).sized(0.6F, 0.7F));
    public static final EntityType<net.minecraft.world.entity.animal.equine.Horse> HORSE = register("horse", EntityType.Builder.of(net.minecraft.world.entity.animal.equine.Horse::new, MobCategory.CREATURE).sized(1.4F, 1.6F));
    /**
     * Both undead horses are built with Horse::new, so they create plain horses, where vanilla
     * gives them their own ZombieHorse and SkeletonHorse classes.
     */
    public static final EntityType<net.minecraft.world.entity.animal.equine.Horse> ZOMBIE_HORSE = register("zombie_horse", EntityType.Builder.of(net.minecraft.world.entity.animal.equine.Horse::new, MobCategory.CREATURE).sized(1.4F, 1.6F));
    public static final EntityType<net.minecraft.world.entity.animal.equine.Horse> SKELETON_HORSE = register("skeleton_horse", EntityType.Builder.of(net.minecraft.world.entity.animal.equine.Horse::new, MobCategory.CREATURE).sized(1.4F, 1.6F));
    public static final EntityType<net.minecraft.world.entity.boss.wither.WitherBoss> WITHER = register("wither", EntityType.Builder.of(net.minecraft.world.entity.boss.wither.WitherBoss::new, MobCategory.MONSTER).sized(0.9F, 3.5F).fireImmune());
    public static final EntityType<net.minecraft.world.entity.boss.enderdragon.EnderDragon> ENDER_DRAGON = register("ender_dragon", EntityType.Builder.of(net.minecraft.world.entity.boss.enderdragon.EnderDragon::new, MobCategory.MONSTER).sized(16.0F, 8.0F).fireImmune());
    /**
     * No type in this stub sets a tracking range or update interval, so every one keeps 5 and 3;
     * vanilla sets its own for many types, such as the arrow's 4 and 20.
     */
    public static final EntityType<net.minecraft.world.entity.projectile.arrow.Arrow> ARROW = register("arrow", EntityType.Builder.of(net.minecraft.world.entity.projectile.arrow.Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.item.PrimedTnt> TNT = register("tnt", EntityType.Builder.<net.minecraft.world.entity.item.PrimedTnt>of(net.minecraft.world.entity.item.PrimedTnt::new, MobCategory.MISC).sized(0.98F, 0.98F).fireImmune());
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", EntityType.Builder.of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));

    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud", EntityType.Builder.<AreaEffectCloud>of(AreaEffectCloud::new, MobCategory.MISC).sized(6.0F, 0.5F));

    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", EntityType.Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));

    private EntityTypes() {}

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
    public static final EntityType<net.minecraft.world.entity.monster.Creeper> CREEPER = register("creeper", EntityType.Builder.<net.minecraft.world.entity.monster.Creeper>of(net.minecraft.world.entity.monster.Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));

    /**
     * This stub does not mark the wither skeleton fireImmune, unlike vanilla, so fireImmune()
     * reports false for it.
     */
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.WitherSkeleton> WITHER_SKELETON = register("wither_skeleton", EntityType.Builder.<net.minecraft.world.entity.monster.skeleton.WitherSkeleton>of(net.minecraft.world.entity.monster.skeleton.WitherSkeleton::new, MobCategory.MONSTER).sized(0.7F, 2.4F));
    public static final EntityType<net.minecraft.world.entity.monster.warden.Warden> WARDEN = register("warden", EntityType.Builder.<net.minecraft.world.entity.monster.warden.Warden>of(net.minecraft.world.entity.monster.warden.Warden::new, MobCategory.MONSTER).sized(0.9F, 2.9F));
    public static final EntityType<net.minecraft.world.entity.monster.zombie.Husk> HUSK = register("husk", EntityType.Builder.<net.minecraft.world.entity.monster.zombie.Husk>of(net.minecraft.world.entity.monster.zombie.Husk::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F));
    public static final EntityType<net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball> SMALL_FIREBALL = register("small_fireball", EntityType.Builder.<net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball>of(net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
}
