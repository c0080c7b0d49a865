// Stand-in for Minecraft's CriteriaTriggers: the vanilla advancement triggers the pack fires.
package net.minecraft.advancements.triggers;

public final class CriteriaTriggers {
    /** A player summoned an entity (ritual, golem); records who summoned what. */
    public static final SummonedEntityTrigger SUMMONED_ENTITY = new SummonedEntityTrigger();
    public static final InventoryChangeTrigger INVENTORY_CHANGED = new InventoryChangeTrigger();
    public static final PlayerTrigger LOCATION = new PlayerTrigger();
    public static final KilledTrigger PLAYER_KILLED_ENTITY = new KilledTrigger();
    public static final KilledTrigger ENTITY_KILLED_PLAYER = new KilledTrigger();
    public static final EntityHurtPlayerTrigger ENTITY_HURT_PLAYER = new EntityHurtPlayerTrigger();
    public static final PlayerHurtEntityTrigger PLAYER_HURT_ENTITY = new PlayerHurtEntityTrigger();
    public static final TameAnimalTrigger TAME_ANIMAL = new TameAnimalTrigger();

    private CriteriaTriggers() {}

}
