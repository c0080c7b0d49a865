// Stand-in for Minecraft's Player: inventory, abilities, hunger and item cooldowns; attacking and
// dropping items post Forge's AttackEntityEvent and ItemTossEvent; each tick posts PlayerTickEvent.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Prediction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    /** Closes the open menu (its carried stack goes back) and returns to the inventory menu. */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        return drop(stack, throwRandomly, Prediction.SERVER_ONLY);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Component getName() { return Component.literal(gameProfile.name()); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    /** A player's attributes: the living ones plus attack, luck and reach. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, 1.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.1)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.LUCK)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    public FoodData getFoodData() { return foodData; }

    public double blockInteractionRange() { return getAttributes().hasAttribute(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE) ? getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE) : 4.5; }

    public double entityInteractionRange() { return getAttributes().hasAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ENTITY_INTERACTION_RANGE) ? getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ENTITY_INTERACTION_RANGE) : 3.0; }

    /** Whether the box is within entity reach (plus the extra distance), measured from the eyes. */
    public boolean isWithinEntityInteractionRange(net.minecraft.world.phys.AABB box, double extra) {
        double range = entityInteractionRange() + extra;
        net.minecraft.world.phys.Vec3 eyes = getEyePosition();
        double dx = Math.max(box.minX - eyes.x, Math.max(0.0, eyes.x - box.maxX));
        double dy = Math.max(box.minY - eyes.y, Math.max(0.0, eyes.y - box.maxY));
        double dz = Math.max(box.minZ - eyes.z, Math.max(0.0, eyes.z - box.maxZ));
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    /** Experience needed from this level to the next (vanilla's curve). */
    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Adds (or with a negative amount, takes) experience points, moving through levels. */
    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, Math.min(totalExperience + points, Integer.MAX_VALUE));
        while (experienceProgress < 0.0F) {
            float missing = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0F + missing / getXpNeededForNextLevel();
            } else {
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    public boolean isCreative() { return abilities.instabuild; }

    /** The player's game mode (survival unless a server player says otherwise). */
    public net.minecraft.world.level.GameType gameMode() { return net.minecraft.world.level.GameType.SURVIVAL; }

    public void causeFoodExhaustion(float amount) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(amount);
    }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setSelectedItem(stack);
        else super.setItemSlot(slot, stack);
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(DamageTypes.FELL_OUT_OF_WORLD)) return false;
        return super.hurtServer(level, source, amount);
    }

    /** A melee attack: AttackEntityEvent (cancellable), the attack charge reset, then a hit for ATTACK_DAMAGE (with the held item's modifiers) and the weapon's hooks. */
    public void attack(Entity target) {
        if (AttackEntityEvent.BUS.post(new AttackEntityEvent(this, target))) return;
        resetAttackStrengthTicker();
        if (!(level() instanceof ServerLevel server)) return;
        ItemStack weapon = getMainHandItem();
        float damage = (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        if (target.hurtServer(server, damageSources().playerAttack(this), damage) && target instanceof LivingEntity living) {
            setLastHurtMob(living);
            if (!weapon.isEmpty()) weapon.hurtEnemy(living, this);
        }
        causeFoodExhaustion(0.1F);
    }

    /**
     * Throws the stack out in front of the player as an item entity. ItemTossEvent may cancel it;
     * then null is returned and nothing lands.
     */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        if (throwRandomly) {
            float power = random.nextFloat() * 0.5F;
            double angle = random.nextFloat() * Math.PI * 2;
            entity.setDeltaMovement(-Math.sin(angle) * power, 0.2, Math.cos(angle) * power);
        } else {
            entity.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        }
        if (ItemTossEvent.BUS.post(new ItemTossEvent(entity, this))) return null;
        addDrop(entity);
        return entity;
    }

    /** Whether the rider asks to get off its vehicle: sneaking. */
    protected boolean wantsToStopRiding() { return isShiftKeyDown(); }

    @Override public void tick() {
        TickEvent.PlayerTickEvent.Pre.BUS.post(new TickEvent.PlayerTickEvent.Pre(this));
        super.tick();
        if (isPassenger() && wantsToStopRiding()) {
            stopRiding();
            setShiftKeyDown(false);
        }
        cooldowns.tick();
        attackStrengthTicker++;
        if (!level().isClientSide()) foodData.tick();
        TickEvent.PlayerTickEvent.Post.BUS.post(new TickEvent.PlayerTickEvent.Post(this));
    }

    @Override protected void tickDeath() {
        deathTime++;
    }

    /** Opens a menu; only a server player does (the client waits for the server). */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        return java.util.OptionalInt.empty();
    }

    /** Wakes the player (the stand-in keeps no sleep timer). */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevel) { stopSleeping(); }
    private final java.util.Map<net.minecraft.stats.Stat<?>, Integer> stats = new java.util.HashMap<>();
    public void awardStat(net.minecraft.stats.Stat<?> stat) { awardStat(stat, 1); }
    public void awardStat(net.minecraft.stats.Stat<?> stat, int amount) { stats.merge(stat, amount, Integer::sum); }
    public int getStat(net.minecraft.stats.Stat<?> stat) { return stats.getOrDefault(stat, 0); }
    private int attackStrengthTicker;
    public float getCurrentItemAttackStrengthDelay() { double speed = getAttributes().hasAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED) ? getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED) : 4.0; return (float) (1.0 / speed * 20.0); }
    /** How charged the next attack is, 0 to 1, from the ticks since the last swing. */
    public float getAttackStrengthScale(float partialTick) { return net.minecraft.util.Mth.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F); }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }
    public float getLuck() { return getAttributes().hasAttribute(net.minecraft.world.entity.ai.attributes.Attributes.LUCK) ? (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.LUCK) : 0.0F; }
    @Override public boolean isSpectator() { return false; }
    public net.minecraft.world.entity.HumanoidArm getMainArm() { return net.minecraft.world.entity.HumanoidArm.RIGHT; }
    public boolean canHarmPlayer(Player other) { return true; }
    public void sendOverlayMessage(net.minecraft.network.chat.Component message) { displayClientMessage(message, true); }
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) { sendSystemMessage(message); }
    public void sendSystemMessage(net.minecraft.network.chat.Component message) {}
    /** The weapon's ammunition: a supported stack in a hand (off hand first), else the first in the inventory; arrows for infinite materials. */
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem shooter)) return ItemStack.EMPTY;
        for (var hand : java.util.List.of(net.minecraft.world.InteractionHand.OFF_HAND, net.minecraft.world.InteractionHand.MAIN_HAND))
            if (shooter.getSupportedHeldProjectiles().test(getItemInHand(hand))) return getItemInHand(hand);
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) if (shooter.getAllSupportedProjectiles().test(inventory.getItem(slot))) return inventory.getItem(slot);
        return hasInfiniteMaterials() ? new ItemStack(net.minecraft.world.item.Items.ARROW) : ItemStack.EMPTY;
    }

    /** Whether the block drops for this player: it needs no tool, or the held one is right for it. */
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /** Whether the player may use the item on that block face (building allowed). */
    public boolean mayUseItemAt(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face, ItemStack stack) { return getAbilities().mayBuild; }

    /** Without keepInventory a dying player drops everything it carries. */
    @Override
    protected void dropEquipment(ServerLevel level) {
        if (!level.getGameRules().get(net.minecraft.world.level.gamerules.GameRules.KEEP_INVENTORY)) inventory.dropAll();
    }

    private ItemStack openedItemGui = ItemStack.EMPTY;

    /** Opens the screen an item shows (a written book): the client is told to show it. */
    public void openItemGui(ItemStack stack, net.minecraft.world.InteractionHand hand) { openedItemGui = stack; }

    /** The item whose screen was opened last (what the client was asked to show). */
    public ItemStack getOpenedItemGui() { return openedItemGui; }

    /** A player's health loss: LivingDamageEvent, then the damage type's exhaustion and the loss. */
    @Override
    protected void actuallyHurt(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        amount = net.minecraftforge.common.ForgeHooks.onLivingDamage(this, source, amount);
        if (amount <= 0.0F) return;
        causeFoodExhaustion(source.getFoodExhaustion());
        setHealth(getHealth() - amount);
    }
}
