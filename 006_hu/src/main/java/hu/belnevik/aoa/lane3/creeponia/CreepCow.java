/*
 * The Creep Cow, Creeponia's cow: a plain cow (milk, breeding and drops work as for any cow) whose
 * calves are Creep Cows. It spawns naturally only inside the Creeponia dimension.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.registries.RegistryObject;

public final class CreepCow extends Cow {
    /**
     * Stays null until register() runs, so calling type() any earlier throws a
     * NullPointerException.
     */
    private static RegistryObject<EntityType<CreepCow>> type;

    public CreepCow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }

    public static EntityType<CreepCow> type() { return type.get(); }

    public static void register() {
        // The supplier builds the type only when the registry asks for it, with a 0.9 by 1.4
        // hitbox and eyes at 1.3.
        type = AoaLegacy.ENTITIES.register("creep_cow", () -> EntityType.Builder.<CreepCow>of(CreepCow::new, MobCategory.CREATURE)
                .sized(0.9F, 1.4F).eyeHeight(1.3F).clientTrackingRange(10)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("creep_cow"))));
        // Both listeners call type() only when their event fires, so register() must run before
        // those events are posted; the Creep Cow gets the plain cow attribute set.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(type(), Cow.createAttributes().build()));
        // REPLACE overrides any placement registered earlier for this type, and the check passes
        // only when the level's dimension id equals the creeponia id, so natural spawns fail
        // everywhere else.
        SpawnPlacementRegisterEvent.BUS.addListener(event -> event.register(type(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, accessor, reason, pos, random) -> accessor.getLevel().dimension().identifier().equals(AoaLegacy.id("creeponia")),
                SpawnPlacementRegisterEvent.Operation.REPLACE));
    }

    @Override
    public Cow getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // The partner is never consulted, so the calf's type is this one whatever cow it was bred
        // with.
        return type().create(level, EntitySpawnReason.BREEDING);
    }
}
