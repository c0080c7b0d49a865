/*
 * Registers two gun items, their ammunition item and two bullet entity types, and implements how
 * those guns fire and how the bullets fly and hit. Gun.use validates the hand and attack charge,
 * consumes ammunition from the player's stacks, spawns Bullet entities, then applies cooldown,
 * durability loss, sound and a recoil message. Each Bullet moves itself every tick: it ray-casts
 * blocks, then entities up to the block hit, and resolves impacts in onHit, where damage comes
 * from impactDamage. Damage and attack-speed penalties scale by 1.25 while
 * OriginalHunters.HARDCORE is on, and enchantment levels are read by id through enchant.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalHunters;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.RegistryObject;

public final class AoaDeeplandsGuns {
    /**
     * Both stay null until register runs, so the shooter constructor of Bullet must not be used
     * before then.
     */
    public static RegistryObject<EntityType<Bullet>> LIMONITE;
    public static RegistryObject<EntityType<Bullet>> HEAVY;

    /**
     * Entity types are registered before the guns, which spawn bullets of these types when fired.
     */
    public static void register() {
        LIMONITE = projectile("limonite_bullet");
        HEAVY = projectile("heavy_cannonball");
        AoaLootItems.item("rocker_rifle", p -> new Gun(p.durability(630).enchantable(8), false));
        AoaLootItems.item("boulder_bomber", p -> new Gun(p.durability(475).enchantable(8), true));
        AoaLootItems.item("cannonball", Item::new);
    }

    private static RegistryObject<EntityType<Bullet>> projectile(String s) {
        // Bullets are 0.25-block cubes synced to clients every tick within a tracking range of 8.
        return AoaLegacy.ENTITIES.register(s, () -> EntityType.Builder.of(Bullet::new, MobCategory.MISC).sized(.25f, .25f).clientTrackingRange(8).updateInterval(1).build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(s))));
    }

    /**
     * Looks the enchantment up by id in the level's registry and returns its level on the stack,
     * or 0 if the id is not registered or the stack lacks it.
     */
    public static int enchant(Level l, ItemStack s, String id) {
        return l.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(ResourceKey.create(Registries.ENCHANTMENT, AoaLegacy.id(id)))
                .map(h -> EnchantmentHelper.getItemEnchantmentLevel(h, s)).orElse(0);
    }

    /**
     * Rocker gives 10, or 12.5 in hardcore; cannon gives 18.5, or 23.125.
     */
    public static float damage(boolean cannon) { return (cannon ? 18.5f : 10f) * (OriginalHunters.HARDCORE.get() ? 1.25f : 1f); }
    public static double holster(boolean cannon) { return holster(cannon, OriginalHunters.HARDCORE.get()); }
    /**
     * Worked example for the rocker with hard false: 20/16*10 = 12.5, /55 = 0.2273, under the 0.85
     * cap, so 0.8 + 0.17*0.2273 = 0.8386. The cannon gives 20/62*18.5/55 = 0.1085, so 0.8184. The
     * result never exceeds 0.8 + 0.17*0.85 = 0.9445.
     */
    private static double holster(boolean cannon, boolean hard) { return 0.8 + 0.17 * Math.min((20.0 / (cannon ? 62 : 16)) * (cannon ? 18.5 : 10.0) * (hard ? 1.25 : 1.0) / 55.0, 0.85); }
    public static Item ammo(boolean cannon) { return cannon ? AoaLegacy.item("cannonball") : BuiltInRegistries.ITEM.getValue(Identifier.parse("l2archery:copper_arrow")); }

    /**
     * Returns true without consuming anything for creative players or non-positive amounts.
     */
    public static boolean consumeAmmo(Player player, Item ammunition, int amount) {
        if (amount <= 0 || player.getAbilities().instabuild) return true;
        // Stacks are deduplicated by identity so a held stack that also appears in the inventory
        // is counted and shrunk once; consumption order is main hand, off hand, inventory, then
        // armor.
        List<ItemStack> stacks = new ArrayList<>(); stacks.add(player.getMainHandItem()); stacks.add(player.getOffhandItem());
        for (ItemStack s : player.getInventory()) if (stacks.stream().noneMatch(x -> x == s)) stacks.add(s);
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack e = player.getItemBySlot(s); if (stacks.stream().noneMatch(x -> x == e)) stacks.add(e);
        }
        // The total is checked before any shrinking, so a shortfall leaves every stack untouched.
        if (stacks.stream().filter(x -> x.is(ammunition)).mapToInt(ItemStack::getCount).sum() < amount) return false;
        int need = amount;
        // Example with amount 3: a main-hand stack of 1 is emptied, need drops to 2, and a later
        // inventory stack of 5 is left with 3.
        for (ItemStack s : stacks) if (s.is(ammunition)) { int c = Math.min(need, s.getCount()); s.shrink(c); need -= c; if (need == 0) return true; }
        return false;
    }

    /**
     * originalReturnOrder moves the attack-charge check in Gun.use after the blocking and sniper
     * checks instead of before them.
     */
    public record GunProfile(String holsterId, float baseDamage, int firingDelay, float recoil, boolean crouchZero, double offhandMovement, boolean originalReturnOrder) {
        public GunProfile {
            // A positive firingDelay keeps the division in holster finite.
            if (holsterId == null || holsterId.isEmpty() || firingDelay <= 0) {
                throw new IllegalArgumentException("Invalid gun profile");
            }
        }

        public double holster(boolean hardcore) {
            return 0.8 + 0.17 * Math.min((20.0 / firingDelay) * baseDamage * (hardcore ? 1.25 : 1.0) / 55.0, 0.85);
        }
    }

    public static class Gun extends Item {
        public final boolean cannon; protected final GunProfile profile;
        /**
         * The defaults are the rocker (10 damage, 16-tick delay, recoil 6, zero recoil when
         * crouching) and the boulder cannon (18.5, 62 ticks, recoil 20); neither adds a movement
         * modifier because offhandMovement is 0.
         */
        public Gun(Properties p, boolean c) { this(p, c, new GunProfile(c ? "boulder" : "rocker", c ? 18.5f : 10f, c ? 62 : 16, c ? 20f : 6f, !c, 0.0, false)); }
        protected Gun(Properties p, boolean c, GunProfile profile) { super(p.attributes(modifiers(profile))); cannon = c; this.profile = profile; }
        private static ItemAttributeModifiers modifiers(GunProfile profile) {
            ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
            for (EquipmentSlotGroup s : new EquipmentSlotGroup[]{EquipmentSlotGroup.MAINHAND, EquipmentSlotGroup.OFFHAND}) {
                // The multiplier is negated, so the rocker's 0.8386 cuts attack speed in either
                // hand to about 16% of its total. Items are built with the non-hardcore value;
                // inventoryTick corrects it later.
                b.add(Attributes.ATTACK_SPEED, new AttributeModifier(AoaLegacy.id(profile.holsterId() + "_holster_" + (s == EquipmentSlotGroup.MAINHAND ? "main" : "off")), -profile.holster(false), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), s);
            }
            // Applied only in the off hand and only when the profile gives a nonzero value.
            if (profile.offhandMovement() != 0.0) b.add(Attributes.MOVEMENT_SPEED, new AttributeModifier(AoaLegacy.id("brace_debuff"), profile.offhandMovement(), AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.OFFHAND);
            return b.build();
        }

        // Rewrites the holster modifiers when their amount no longer matches the current hardcore setting.
        @Override
        public final void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
            ItemAttributeModifiers modifiers = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            String prefix = profile.holsterId() + "_holster_";
            double expected = -profile.holster(OriginalHunters.HARDCORE.get());
            // Only modifiers in the aoa3 namespace whose path starts with this gun's holster
            // prefix are compared, so other modifiers on the stack never trigger a rewrite.
            boolean stale = modifiers.modifiers().stream().anyMatch(entry -> entry.modifier().id().getNamespace().equals("aoa3") && entry.modifier().id().getPath().startsWith(prefix) && entry.modifier().amount() != expected);
            if (!stale) return;
            ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
            for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
                AttributeModifier m = entry.modifier();
                // Every entry is copied in its original order with its slot and display; matching
                // holster entries keep their id and operation and only take the new amount.
                if (m.id().getNamespace().equals("aoa3") && m.id().getPath().startsWith(prefix)) m = new AttributeModifier(m.id(), expected, m.operation());
                b.add(entry.attribute(), m, entry.slot(), entry.display());
            }
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, b.build());
        }

        /**
         * Greed adds one round per level, so greed 2 costs 3. Non-cannon guns fall back to
         * limonite_bullet items when the primary ammunition is short; since a failed consumeAmmo
         * shrinks nothing, the cost is never split between the two.
         */
        protected boolean consumeAmmunition(Player player, ItemStack stack) { int n = 1 + enchant(player.level(), stack, "greed"); return consumeAmmo(player, ammo(cannon), n) || (!cannon && consumeAmmo(player, AoaLegacy.item("limonite_bullet"), n)); }
        /**
         * A cannon fires two heavy shots, one lifted by 0.325 and one level; other guns fire a
         * single limonite bullet.
         */
        protected void spawnProjectiles(ServerLevel level, Player player, InteractionHand hand, ItemStack stack) { if (cannon) level.addFreshEntity(new Bullet(level, player, hand, true, .325f)); level.addFreshEntity(new Bullet(level, player, hand, cannon, 0)); }
        protected SoundEvent firingSound() { return (cannon ? AoaSounds.BIG_BLAST : AoaSounds.REVOLVER).get(); }

        @Override
        public final InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // A brace enchantment moves firing to the off hand; firing from the other hand fails.
            InteractionHand required = enchant(level, stack, "brace") > 0 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            // With the default order an incomplete attack charge fails here, before the blocking
            // check can return PASS.
            if (hand != required || (!profile.originalReturnOrder() && player.getAttackStrengthScale(0.0F) < 1.0F)) return InteractionResult.FAIL;
            if (player.isUsingItem() && player.isBlocking()) return InteractionResult.PASS;
            if (hand == InteractionHand.OFF_HAND && player.isShiftKeyDown() && player.getMainHandItem().is(TagKey.create(Registries.ITEM, AoaLegacy.id("legacy_snipers_or_staves")))) return InteractionResult.FAIL;
            if (profile.originalReturnOrder() && player.getAttackStrengthScale(0.0F) < 1.0F) return InteractionResult.FAIL;
            // Clients stop here with PASS after the same checks, so projectiles and ammo use
            // happen only on the server.
            if (!(level instanceof ServerLevel world)) return InteractionResult.PASS;
            // After a failed ammo check the menu is resent so the client drops any ammo changes it
            // predicted.
            if (!consumeAmmunition(player, stack)) { if (player instanceof ServerPlayer sp && sp.connection != null) sp.containerMenu.sendAllDataToRemote(); return InteractionResult.PASS; }
            spawnProjectiles(world, player, hand, stack);
            int delay = profile.firingDelay(); player.awardStat(Stats.ITEM_USED.get(this)); player.getCooldowns().addCooldown(stack, delay); stack.hurtAndBreak(1, player, hand);
            world.playSound(null, player.getX(), player.getY(), player.getZ(), firingSound(), SoundSource.PLAYERS, 1f, 1f);
            // Example: a rocker with control 2 fired while standing gives 6*(1-0.3) = 4.2, and
            // 10.5 from the off hand; crouching zeroes it for the rocker only.
            float base = (profile.crouchZero() && player.isShiftKeyDown() ? 0f : profile.recoil()) * (1f - enchant(level, stack, "control") * .15f);
            if (hand == InteractionHand.OFF_HAND) base *= 2.5f;
            if (player instanceof ServerPlayer sp && sp.connection != null) AoaWire.recoil(sp, base, delay);
            return InteractionResult.SUCCESS;
        }
    }

    public static class Bullet extends ThrowableItemProjectile {
        /**
         * Not saved; rebuilt from the entity type when the type-only constructor runs.
         */
        private boolean cannon;
        /**
         * Counts server ticks since spawn and is saved so the lifetime continues after a reload.
         */
        private int age;
        private InteractionHand hand = InteractionHand.MAIN_HAND;

        public Bullet(EntityType<? extends Bullet> type, Level level) {
            super(type, level);
            // HEAVY is null before register has run, in which case the bullet is treated as
            // non-cannon.
            this.cannon = HEAVY != null && HEAVY.get() == type;
        }

        public Bullet(Level level, LivingEntity shooter, InteractionHand hand, boolean cannon, float lift) {
            this(cannon ? HEAVY.get() : LIMONITE.get(), level, shooter, hand, cannon, lift);
        }

        protected Bullet(EntityType<? extends Bullet> type, Level level, LivingEntity shooter, InteractionHand hand, boolean cannon, float lift) {
            super(type, shooter, level, ItemStack.EMPTY);
            this.hand = hand; this.cannon = cannon;
            double yaw = Math.toRadians(shooter.getYRot()), pitch = Math.toRadians(shooter.getXRot());
            // right is true when the firing hand sits on the shooter's right side: the main hand
            // of a right-handed shooter or the off hand of a left-handed one.
            boolean right = hand == InteractionHand.MAIN_HAND ? shooter.getMainArm() == HumanoidArm.RIGHT : shooter.getMainArm() == HumanoidArm.LEFT;
            // Starts 0.4 blocks to the side of the firing hand and 0.2 below the eyes.
            double side = right ? -1 : 1; setPos(shooter.getX() + side * Math.cos(yaw) * .4, shooter.getEyeY() - .2, shooter.getZ() + side * Math.sin(yaw) * .4);
            // lift is added to the vertical part of the look vector before it is passed to shoot,
            // with speed 3 and inaccuracy 2; the bullet then advances half a tick of motion so it
            // starts clear of the shooter.
            shoot(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch) + lift, Math.cos(yaw) * Math.cos(pitch), 3f, 2f); setPos(position().add(getDeltaMovement().scale(.5)));
        }

        public boolean isCannon() { return cannon; }
        public InteractionHand firedHand() { return hand; }

        protected int lifetimeTicks() { return 120; }
        protected boolean persistFiringState() { return true; }
        protected boolean hasWeaponCallback() { return true; }
        protected boolean nonLivingGunFallback() { return !isCannon(); }
        protected void afterEntityImpact(ServerLevel level, Entity target, LivingEntity shooter, boolean damageDealt) { }
        @Override protected Item getDefaultItem() { return Items.AIR; }
        @Override protected double getDefaultGravity() { return cannon ? .05f : 0; }
        @Override public boolean ignoreExplosion(Explosion e) { return true; }

        @Override
        public void tick() {
            // Only baseTick runs; movement, collision and drag below replace the superclass tick.
            if (isRemoved()) return; baseTick();
            // The age is checked before it increments, so the bullet is discarded on its 122nd
            // server tick.
            if (level() instanceof ServerLevel && age++ > lifetimeTicks()) { discard(); return; }
            Vec3 start = position(), motion = getDeltaMovement(), end = start.add(motion);
            HitResult hit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            Vec3 limit = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
            // The entity search ends at the block hit point, so entities behind a wall are not
            // hit; it skips the owner and widens the swept box by 0.5.
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level(), this, start, limit, getBoundingBox().expandTowards(motion).inflate(.5), e -> e != getOwner() && canHitEntity(e), .3f);
            if (entityHit != null) hit = entityHit;
            // If the Forge impact event returns true, onHit is skipped for this hit.
            if (hit.getType() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) { setPos(hit.getLocation()); onHit(hit); }
            setPos(end); float drag = isInWater() ? .8f : .99f;
            if (isInWater()) for (int i = 0; i < 4; i++) level().addParticle(ParticleTypes.BUBBLE, getX() - motion.x * .25, getY() - motion.y * .25, getZ() - motion.z * .25, motion.x, motion.y, motion.z);
            // Drag is applied before gravity; limonite bullets have zero gravity and slow only
            // through drag, 1% per tick in air and 20% in water.
            setDeltaMovement(motion.scale(drag).add(0, -getDefaultGravity(), 0)); updateRotation();
        }

        protected void onHit(HitResult result) {
            if (!(level() instanceof ServerLevel world)) return;
            if (result instanceof BlockHitResult bh) {
                BlockState state = world.getBlockState(bh.getBlockPos());
                if (world.getGameRules().get(LegacyWorldRules.DESTRUCTIVE_WEAPON_PHYSICS.get())) {
                    float hardness = state.getDestroySpeed(world, bh.getBlockPos());
                    // Negative hardness excludes unbreakable blocks. After breaking, the bullet
                    // keeps flying when a random float exceeds hardness/1.5: always for hardness
                    // 0, 80% of the time at 0.3.
                    if (hardness >= 0 && hardness <= .3f) { if (random.nextBoolean()) world.destroyBlock(bh.getBlockPos(), true, getOwner()); else world.removeBlock(bh.getBlockPos(), false); if (random.nextFloat() > hardness / 1.5f) return; }
                }
                // Non-solid blocks let the bullet pass; solid ones reach the discard below.
                if (!state.isSolid()) return;
            } else if (result instanceof EntityHitResult eh) {
                Entity target = eh.getEntity();
                LivingEntity owner = getOwner() instanceof LivingEntity living ? living : null;
                boolean dealt = false;
                // Non-living targets are hurt directly with the gun damage source only by
                // non-cannon bullets; all other targets go through AoaDamage.dealGunDamage.
                // Without a living owner no damage is dealt.
                if (hasWeaponCallback() && owner != null) dealt = !(target instanceof LivingEntity) && nonLivingGunFallback() ? target.hurtServer(world, AoaDamage.gun(world, this, owner), impactDamage(target, owner)) : AoaDamage.dealGunDamage(world, target, owner, this, impactDamage(target, owner), random);
                // Runs even when owner is null, with dealt false.
                if (hasWeaponCallback()) afterEntityImpact(world, target, owner, dealt);
            }
            discard();
        }

        /**
         * Cannon hits on living targets gain 1.5% per armor point, e.g. armor 20 gives 18.5*1.3 =
         * 24.05. Other bullets gain 10% per shell level of whatever the owner now holds in the
         * firing hand, e.g. shell 3 gives 13.
         */
        public float impactDamage(Entity target, LivingEntity owner) { return AoaDeeplandsGuns.damage(cannon) * (cannon && target instanceof LivingEntity lt ? (float)(1 + lt.getAttributeValue(Attributes.ARMOR) * 1.5 / 100) : cannon ? 1 : 1 + .1f * AoaDeeplandsGuns.enchant(level(), owner.getItemInHand(hand), "shell")); }

        @Override
        protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput o) { super.addAdditionalSaveData(o); if (!persistFiringState()) return; o.putInt("AoAAge", age); o.putBoolean("AoAOffhand", hand == InteractionHand.OFF_HAND); }
        /**
         * Missing keys fall back to age 0 and the main hand.
         */
        @Override
        protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput i) { super.readAdditionalSaveData(i); if (!persistFiringState()) return; age = i.getIntOr("AoAAge", 0); hand = i.getBooleanOr("AoAOffhand", false) ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND; }
    }

    private AoaDeeplandsGuns() { }
}
