// Stand-in for Minecraft's AbstractArrow: a projectile under gravity that hurts what it hits (speed x
// base damage) and sticks in the block it lands on; who may pick it up is its pickup rule.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private boolean inGround;
    protected int inGroundTime;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected abstract ItemStack getDefaultPickupItem();

    /**
     * Always gives a fresh default item and ignores the stack kept from construction, unlike
     * Minecraft, which hands back a copy of that stored stack.
     */
    public ItemStack getPickupItem() { return getDefaultPickupItem().copy(); }

    public void setBaseDamage(double baseDamage) { this.baseDamage = baseDamage; }

    public double getBaseDamage() { return baseDamage; }

    public void setCritArrow(boolean critArrow) { this.critArrow = critArrow; }

    public boolean isCritArrow() { return critArrow; }

    public boolean isInGround() { return inGround; }

    protected void setInGround(boolean inGround) { this.inGround = inGround; }

    @Override public void tick() {
        super.tick();
        // Stays in the ground even if the block is removed, unlike Minecraft, where a stuck arrow
        // falls once its block is gone.
        if (inGround) {
            inGroundTime++;
            if (inGroundTime >= 1200) discard();
            return;
        }
        HitResult hit = findHitOnMove();
        if (hit != null && hit.getType() != HitResult.Type.MISS) onHit(hit);
        if (isRemoved() || inGround) return;
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        // Drag is 0.99 even in water, where Minecraft uses the arrow's water inertia of 0.6.
        motion = motion.scale(0.99);
        if (!isNoGravity()) motion = motion.add(0.0, -0.05, 0.0);
        setDeltaMovement(motion);
    }

    /** Damage is the speed times the base damage, rounded up; a hit living target counts the arrow, takes knockback and post-hit effects. */
    @Override protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        int damage = (int) Math.ceil(Math.clamp(getDeltaMovement().length() * baseDamage, 0.0, Integer.MAX_VALUE));
        if (critArrow) damage += random.nextInt(damage / 2 + 2);
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner == null ? this : owner);
        boolean hurt = level() instanceof ServerLevel server && target.hurtServer(server, source, damage);
        if (hurt && target instanceof LivingEntity living) {
            if (!level().isClientSide()) living.setArrowCount(living.getArrowCount() + 1);
            doKnockback(living, source);
            doPostHurtEffects(living);
        }
        if (hurt) discard();
        else setDeltaMovement(getDeltaMovement().scale(-0.1));
    }

    /** Lands in the block: stops there and stays. */
    @Override protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        Vec3 at = result.getLocation();
        setPos(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);
        setInGround(true);
        setCritArrow(false);
    }

    protected void doKnockback(LivingEntity target, DamageSource source) {
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    /**
     * The stored ammunition, the weapon and inGroundTime are not saved, unlike Minecraft, so a
     * reloaded arrow loses them and its despawn count restarts.
     */
    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putDouble("damage", baseDamage);
        output.putBoolean("crit", critArrow);
        output.putBoolean("inGround", inGround);
        output.putByte("pickup", (byte) pickup.ordinal());
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        baseDamage = input.getDoubleOr("damage", 2.0);
        critArrow = input.getBooleanOr("crit", false);
        inGround = input.getBooleanOr("inGround", false);
        pickup = Pickup.values()[Math.clamp(input.getByteOr("pickup", (byte) 0), 0, 2)];
    }
    private ItemStack pickupItemStack;
    private ItemStack firedFromWeapon = ItemStack.EMPTY;
    /** An arrow shot by the owner from its eyes, remembering the ammunition and the weapon. */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, net.minecraft.world.entity.LivingEntity owner, Level level, ItemStack pickupItem, ItemStack firedFromWeapon) {
        this(type, level);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
        this.pickupItemStack = pickupItem.copy();
        this.firedFromWeapon = firedFromWeapon == null ? ItemStack.EMPTY : firedFromWeapon.copy();
        if (owner instanceof net.minecraft.world.entity.player.Player) pickup = Pickup.ALLOWED;
    }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickupItem, ItemStack firedFromWeapon) {
        this(type, level);
        setPos(x, y, z);
        this.pickupItemStack = pickupItem.copy();
        this.firedFromWeapon = firedFromWeapon == null ? ItemStack.EMPTY : firedFromWeapon.copy();
    }
    public ItemStack getWeaponItem() { return firedFromWeapon; }
}
