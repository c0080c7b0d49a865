// Stand-in for Minecraft's ItemEntity: a dropped item stack lying in the level (despawns after 5 minutes).
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private float health = 5.0F;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(item);
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack item) { this.item = item; }

    public int getAge() { return age; }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    public boolean hasPickUpDelay() { return pickupDelay > 0; }

    @Override public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        if (++age >= lifespan || item.isEmpty()) discard();
    }

    /** An item resistant to the damage (its DAMAGE_RESISTANT component) is not hurt. */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        var resistant = item.get(net.minecraft.core.component.DataComponents.DAMAGE_RESISTANT);
        if (resistant != null && resistant.isResistantTo(source)) return false;
        health -= amount;
        if (health <= 0.0F) discard();
        return true;
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
    }
    /** Ticks the item lies before it despawns (6000 unless set). */
    public int lifespan = 6000;

    private java.util.UUID target;

    /** Only this player may pick the item up (null: anyone). */
    public void setTarget(java.util.UUID target) { this.target = target; }

    public java.util.UUID getTarget() { return target; }

    /** Nobody may ever pick this item up. */
    public void setNeverPickUp() { setPickUpDelay(32767); }

    /** A player touching the item on the server picks up what fits, once the delay is over (and if it is the target). */
    @Override public void playerTouch(net.minecraft.world.entity.player.Player player) {
        if (level().isClientSide() || pickupDelay > 0 || target != null && !target.equals(player.getUUID())) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }
}
