/*
 * Server-side game tests that check the mod's gameplay rules by playing them out. Most tests place
 * a fresh player on a small stone floor with `player`, hand it items, spawn mobs, advance the
 * world with `Game.tick`, and assert exact damage, xp, resource or inventory figures; they then
 * remove their mobs and log the player out. Helpers turn registry names into items, blocks and
 * damage sources, set a skill level, and simulate a right-click on a block face. Tests that need
 * no player build their setup at fixed coordinates far from the player floors.
 */
package hu.belnevik.aoa;

import static org.junit.jupiter.api.Assertions.*;

import hu.belnevik.aoa.hunter.OriginalCrysteviaMobs;
import hu.belnevik.aoa.hunter.OriginalHunters;
import hu.belnevik.aoa.portal.AoaRealmPortals;
import hu.belnevik.aoa.portal.NetherAccess;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import testing.Game;

/** The aoa3 jobs that run from the start: skills, resources, armour, minions, tablets, infusion, staffs, realmstones. */
class AoaTest {
    /**
     * Counts the players built so far; each call to `player` moves the next floor 64 blocks
     * further along -X, so tests never share floors or spawned mobs.
     */
    private static int arena;

    /** A player on a stone floor in an area of its own. */
    private static ServerPlayer player(String name) {
        ServerPlayer player = Game.join(name);
        // First floor centre is at X -6000, the second at -6064, and so on, all at Y 70 and Z
        // 6000.
        BlockPos floor = new BlockPos(-6000 - 64 * arena++, 70, 6000);
        // A 7×7 slab of stone centred on the floor position.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++)
            Game.level().setBlockAndUpdate(floor.offset(x, 0, z), Blocks.STONE.defaultBlockState());
        // Stands the player on the centre of the floor block, one block above it.
        player.teleportTo(floor.getX() + 0.5, floor.getY() + 1, floor.getZ() + 0.5);
        // Marked on the ground from the start so sprint and fall rules see a grounded player
        // without waiting a tick.
        player.setOnGround(true);
        return player;
    }

    private static Item item(String path) { return AoaLegacy.item(path); }

    /** A hit of the damage type from the attacker (both direct and cause). */
    private static net.minecraft.world.damagesource.DamageSource damage(String type, LivingEntity attacker) {
        // Parses the id into a damage type key; `lookupOrThrow` and `getOrThrow` throw if the type
        // is not registered, which fails the test at once.
        var key = net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE, Identifier.parse(type));
        // The attacker is both the direct and the causing entity; a null attacker, as in the dread
        // plague hit, gives a hit from no one.
        return new net.minecraft.world.damagesource.DamageSource(Game.level().registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE).getOrThrow(key), attacker, attacker);
    }

    /**
     * Only works for items that place a block; any other item throws `ClassCastException`.
     */
    private static Block block(String path) { return ((BlockItem) item(path)).getBlock(); }

    private static float xp(ServerPlayer player, NativeSkillState.Skill skill) { return PlayerSkills.read(player, skill).xp(); }

    private static void level(ServerPlayer player, NativeSkillState.Skill skill, int level) {
        // Sets the level with 0 xp toward the next one, so level rules apply at exactly that
        // level.
        PlayerSkills.write(player, skill, new NativeSkillState.Progress(level, 0F));
    }

    /**
     * Puts the stack in the main hand and runs a server right-click on the block's centre, on the
     * given face, as a real click would.
     */
    private static InteractionResult useOn(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    @Test
    void killingAHunterCreatureGivesHunterXpAndTellsTheClient() {
        ServerPlayer player = player("Hunter");
        var connection = player.connection.getConnection();
        // Clears the packets already sent, so the checks below only see packets caused by this
        // kill.
        connection.sent.clear();
        var walker = OriginalHunters.TYPES.get(OriginalHunters.Kind.VOID_WALKER).get().create(Game.level(), EntitySpawnReason.COMMAND);
        walker.setPos(player.getX() + 2, player.getY(), player.getZ());
        Game.level().addFreshEntity(walker);
        float before = xp(player, NativeSkillState.Skill.HUNTER);
        // 1000 damage kills the walker outright, so the kill reward runs within this call.
        walker.hurtServer(Game.level(), player.damageSources().playerAttack(player), 1000F);
        assertTrue(walker.isDeadOrDying());
        // Hunter xp must rise by exactly the kind's `hunterXp`, within 0.001.
        assertEquals(before + OriginalHunters.Kind.VOID_WALKER.hunterXp, xp(player, NativeSkillState.Skill.HUNTER), 1e-3);
        assertTrue(connection.sent.stream().anyMatch(packet -> packet instanceof AoaWire.Gain gain
                && gain.skill() == NativeSkillState.Skill.HUNTER.ordinal()), "gain sent to the player");
        assertTrue(connection.sent.stream().anyMatch(packet -> packet instanceof AoaWire.Stats), "stats synced");
        Game.leave(player);
    }

    @Test
    void sprintingOnTheGroundTrainsExpeditionAndItsLevelSoftensFalls() {
        ServerPlayer player = player("Runner");
        float before = xp(player, NativeSkillState.Skill.EXPEDITION);
        player.setSprinting(true);
        // Both flags are set again before every tick for all 150 ticks, so the whole run counts as
        // sprinting on the ground.
        for (int i = 0; i < 150; i++) {
            player.setOnGround(true);
            player.setSprinting(true);
            Game.tick(1);
        }
        assertTrue(xp(player, NativeSkillState.Skill.EXPEDITION) > before, "expedition xp from sprinting");
        player.setSprinting(false);
        // Level 45: falls hurt 0.8 times as much (12 blocks: 9 -> 7.2, rounded up to 8).
        level(player, NativeSkillState.Skill.EXPEDITION, 45);
        player.setHealth(20F);
        player.causeFallDamage(12, 1F, player.damageSources().fall());
        assertEquals(12F, player.getHealth(), 1e-3);
        Game.leave(player);
    }

    @Test
    void choppingLogsCanPayLoggingXpAndBonusDrops() {
        ServerPlayer player = player("Logger");
        BlockPos log = player.blockPosition().north(2);
        float before = xp(player, NativeSkillState.Skill.LOGGING);
        // Destroying the log removes it, so it is placed again each round; the loop stops at the
        // first xp change or after 400 logs.
        for (int i = 0; i < 400 && xp(player, NativeSkillState.Skill.LOGGING) == before; i++) {
            Game.level().setBlockAndUpdate(log, Blocks.OAK_LOG.defaultBlockState());
            player.gameMode.destroyBlock(log);
        }
        assertTrue(xp(player, NativeSkillState.Skill.LOGGING) > before, "a logging roll within 400 logs");
        Game.leave(player);
    }

    @Test
    void resourcesRegenerateAndCarnageRaisesDamage() {
        ServerPlayer player = player("Berserker");
        float creation = PlayerResources.get(player, PlayerResources.Resource.CREATION);
        float energy = PlayerResources.get(player, PlayerResources.Resource.ENERGY);
        float soul = PlayerResources.get(player, PlayerResources.Resource.SOUL);
        // After 20 ticks each of the three resources must be higher than at the start.
        Game.tick(20);
        assertTrue(PlayerResources.get(player, PlayerResources.Resource.CREATION) > creation);
        assertTrue(PlayerResources.get(player, PlayerResources.Resource.ENERGY) > energy);
        assertTrue(PlayerResources.get(player, PlayerResources.Resource.SOUL) > soul);

        // 200 damage dealt fills the rage meter and starts bloodlust.
        Zombie dummy = Game.spawn(EntityTypes.ZOMBIE, player.blockPosition().east(2));
        // Each round heals the zombie and clears its hurt cooldown, so every 19.5-damage hit lands
        // in full; up to 20 hits (390 damage) are tried, stopping as soon as bloodlust starts.
        for (int i = 0; i < 20 && PlayerResources.bloodlustRemaining(player) == 0; i++) {
            dummy.setHealth(dummy.getMaxHealth());
            // With `invulnerableTime` left at its value from the previous hit, the next hit would
            // be refused and add no rage.
            dummy.invulnerableTime = 0;
            dummy.hurtServer(Game.level(), player.damageSources().playerAttack(player), 19.5F);
        }
        dummy.discard();
        assertTrue(PlayerResources.bloodlustRemaining(player) > 0, "bloodlust running");
        Zombie target = Game.spawn(EntityTypes.ZOMBIE, player.blockPosition().west(2));
        float health = target.getHealth();
        target.hurtServer(Game.level(), player.damageSources().playerAttack(player), 4F);
        float hunter = HunterCombatBonusFactor.of(player);
        // Expected damage is 4 × Hunter factor × (1 + bloodlust bonus); a factor of 1.0 and a
        // bonus of 0.25 would give 4 × 1.0 × 1.25 = 5.
        assertEquals(4F * hunter * (1F + AoaConfig.BLOODLUST_DAMAGE.get().floatValue()), health - target.getHealth(), 1e-3);
        target.discard();
        // Bloodlust resists blows, not absolute damage (hardcore dread plague) nor the void.
        float before = player.getHealth();
        // A 3-damage hit with no attacker must take exactly 3 health, with no bloodlust reduction.
        player.hurtServer(Game.level(), damage("abyssalcraft:dread_absolute", null), 3F);
        assertEquals(3F, before - player.getHealth(), 1e-3);
        before = player.getHealth();
        // 70 blocks below the world's lowest Y is outside the world, so the next tick deals
        // vanilla's 4 out-of-world damage.
        player.teleportTo(player.getX(), Game.level().getMinY() - 70, player.getZ());
        // Clears the hurt cooldown left by the previous hit, so the void damage is not refused.
        player.invulnerableTime = 0;
        Game.tick(1);
        // The full 4 is taken, with no bloodlust reduction.
        assertEquals(4F, before - player.getHealth(), 1e-3);
        Game.leave(player);
    }

    @Test
    void aHeldScytheHitsForItsAttackDamage() {
        ServerPlayer player = player("Reaper");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("luxon_scythe")));
        // One tick lets the held scythe's attributes apply before the attack.
        Game.tick(1);
        Zombie target = Game.spawn(EntityTypes.ZOMBIE, player.blockPosition().east(2));
        player.attack(target);
        // 1 base player damage plus 17.5 from the scythe, times the Hunter factor; with a factor
        // of 1.0 the zombie loses 18.5.
        assertEquals((1F + 17.5F) * HunterCombatBonusFactor.of(player), target.getMaxHealth() - target.getHealth(), 1e-3);
        target.discard();
        Game.leave(player);
    }

    @Test
    void aChargedIllusionSwordHitTurnsItsTargetOnANearbyEnemy() {
        ServerPlayer player = player("Illusionist");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("illusion_sword")));
        // 20 ticks let the attack meter fill, so the swing below is fully charged.
        Game.tick(20);
        Zombie target = Game.spawn(EntityTypes.ZOMBIE, player.blockPosition().east(2));
        Zombie other = Game.spawn(EntityTypes.ZOMBIE, player.blockPosition().east(4));
        // This seed's first roll is 0.049, under the 10% chance of a fully charged swing.
        AoaDeeplandsMelee.PROC_RANDOM.setSeed(4640);
        player.attack(target);
        // The blinded target now attacks the other zombie.
        assertSame(other, target.getTarget());
        assertTrue(target.hasEffect(MobEffects.BLINDNESS));
        target.discard();
        other.discard();
        Game.leave(player);
    }

    @Test
    void aFixedTradersOfferSellsOnce() {
        var trader = Game.spawn(AoaDeeplandsTraders.TYPES.get(AoaDeeplandsTraders.Kind.UNDEAD_HERALD).get(), new BlockPos(-5800, 80, 6200));
        // The trader's first offer; completing it once must use up its stock.
        var offer = trader.getOffers().getFirst();
        // The trade slot tells the merchant of each trade it completes.
        trader.notifyTrade(offer);
        assertTrue(offer.isOutOfStock());
        trader.discard();
    }

    @Test
    void anErebonScytheSetsAlightAnEnemyOnThePlusXMinusZSideOfItsTarget() {
        ServerPlayer player = player("Burner");
        ItemStack scythe = new ItemStack(item("erebon_scythe"));
        player.setItemInHand(InteractionHand.MAIN_HAND, scythe);
        // 40 ticks let the attack meter fill before the strike.
        Game.tick(40);
        Zombie target = Game.spawn(EntityTypes.ZOMBIE, player.blockPosition().east(2));
        // The target is at east 2 and this zombie is at east 3, north 1: one block +X and one
        // block -Z of the target.
        Zombie beside = Game.spawn(EntityTypes.ZOMBIE, player.blockPosition().east(3).north(1));
        assertFalse(beside.isOnFire());
        // The scythe strikes through its left-click hook.
        ((AoaDeeplandsMelee.SubterraneanGreatblade) scythe.getItem()).onLeftClickEntity(scythe, player, target);
        assertTrue(beside.isOnFire(), "an enemy within two blocks of the target burns");
        target.discard();
        beside.discard();
        Game.leave(player);
    }

    @Test
    void aStandingVertebronOrReaverHitLeavesItsTargetsMotionFinite() {
        ServerPlayer player = player("Standstill");
        for (var type : java.util.List.of(OriginalHunters.TYPES.get(OriginalHunters.Kind.VERTEBRON).get(),
                hu.belnevik.aoa.hunter.OriginalImmortallisMobs.TYPES.get(hu.belnevik.aoa.hunter.OriginalImmortallisMobs.Kind.REAVER).get())) {
            var mob = (net.minecraft.world.entity.Mob) Game.spawn(type, player.blockPosition().east(2));
            Zombie target = Game.spawn(EntityTypes.ZOMBIE, player.blockPosition().east(3));
            // With no AI, neither mob moves on its own, and the attacker's motion is zeroed so a
            // standing attacker is the case checked.
            mob.setNoAi(true);
            target.setNoAi(true);
            mob.setDeltaMovement(Vec3.ZERO);
            assertTrue(mob.doHurtTarget(Game.level(), target));
            Vec3 motion = target.getDeltaMovement();
            // Every axis of the target's motion after the hit must be a finite number; the message
            // names the mob type that failed.
            assertTrue(Double.isFinite(motion.x) && Double.isFinite(motion.y) && Double.isFinite(motion.z), type + ": " + motion);
            mob.discard();
            target.discard();
        }
        Game.leave(player);
    }

    @Test
    void hunterMagicLandsOnAMobStillInItsHurtCooldown() {
        ServerPlayer player = player("Magus");
        Zombie target = Game.spawn(EntityTypes.ZOMBIE, player.blockPosition().east(2));
        // The first hit starts the zombie's hurt cooldown.
        assertTrue(target.hurtServer(Game.level(), player.damageSources().playerAttack(player), 4.0F));
        assertFalse(target.hurtServer(Game.level(), player.damageSources().playerAttack(player), 4.0F), "a plain second hit waits out the cooldown");
        float before = target.getHealth();
        // The hunter magic hit must land and lower health while that cooldown is still running.
        assertTrue(hu.belnevik.aoa.hunter.OriginalHunterMagic.hurt(Game.level(), player, player, target, 4.0F));
        assertTrue(target.getHealth() < before);
        target.discard();
        Game.leave(player);
    }

    @Test
    void randomTicksBreakAbyssBulbsLeftOnStone() {
        Block bulb = BuiltInRegistries.BLOCK.getValue(AoaLegacy.id("bulb_stock"));
        java.util.List<BlockPos> bulbs = new java.util.ArrayList<>();
        // 48 bulbs on an 8×6 grid with 2-block spacing at Y 90: X runs 300 to 314 (`i % 8 * 2`)
        // and Z runs 300 to 310 (`i / 8 * 2`).
        for (int i = 0; i < 48; i++) {
            BlockPos pos = new BlockPos(300 + i % 8 * 2, 90, 300 + i / 8 * 2);
            // Flag 2 updates clients but not neighbours, so no neighbour update touches the bulbs
            // when they are placed; only a later random tick can break one.
            Game.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 2);
            Game.level().setBlock(pos, bulb.defaultBlockState(), 2);
            bulbs.add(pos);
        }
        // 1500 ticks give random ticks a chance to reach the bulbs; one bulb turned to air is
        // enough to pass.
        Game.tick(1500);
        assertTrue(bulbs.stream().anyMatch(pos -> Game.level().getBlockState(pos).isAir()), "a random tick found a bulb off its ground");
    }

    @Test
    void aBoulderBombersCannonballsHitAZombie() {
        ServerPlayer player = player("Gunner");
        // A yaw of -90 faces +X, toward the zombie 3 blocks east.
        player.setYRot(-90.0F);
        // Slot 9 is the first main-inventory slot after the hotbar, where the cannonballs are kept
        // as ammunition.
        player.getInventory().setItem(9, new ItemStack(item("cannonball"), 4));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("boulder_bomber")));
        Zombie target = Game.spawn(EntityTypes.ZOMBIE, player.blockPosition().east(3));
        Game.tick(40);
        assertEquals(InteractionResult.SUCCESS, Game.use(player, player.getMainHandItem()));
        // Five ticks give the cannonball time to cross the 3 blocks.
        Game.tick(5);
        assertTrue(target.getHealth() < target.getMaxHealth(), "the cannonball hit");
        target.discard();
        Game.leave(player);
    }

    @Test
    void aPlutonSticklerWhoseTargetGoesAtItsFuseDetonatesOnce() {
        ServerPlayer player = player("Sticker");
        Zombie target = Game.spawn(EntityTypes.ZOMBIE, player.blockPosition().east(3));
        target.setNoAi(true);
        var stuck = hu.belnevik.aoa.hunter.OriginalSticklerEntities.newAttachment(
                hu.belnevik.aoa.hunter.OriginalSticklerKind.PLUTON, Game.level(), player, target);
        Game.level().addFreshEntity(stuck);
        // After 99 ticks the stickler must still be attached, with its fuse not yet done.
        Game.tick(99);
        assertFalse(stuck.isRemoved(), "the fuse is still running");
        int[] blasts = {0};
        // Counts every detonation; the `finally` block removes the listener, so it cannot count
        // blasts from other tests.
        var listener = net.minecraftforge.event.level.ExplosionEvent.Detonate.BUS.addListener(event -> blasts[0]++);
        try {
            // Removing the target while the fuse runs must set the stickler off on the next tick.
            target.discard();
            Game.tick(1);
        } finally {
            net.minecraftforge.event.level.ExplosionEvent.Detonate.BUS.removeListener(listener);
        }
        assertTrue(stuck.isRemoved());
        assertEquals(1, blasts[0], "one blast");
        // Exactly 27 copper coin item entities must lie within 4 blocks of the stickler's box
        // after the blast.
        assertEquals(27, Game.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, stuck.getBoundingBox().inflate(4),
                coin -> coin.getItem().is(item("copper_coin"))).size());
        Game.leave(player);
    }

    @Test
    void aBaronBombWithNoOwnerAroundGoesOffInLava() {
        BlockPos pos = new BlockPos(-5800, 80, 6200);
        var bomb = Game.spawn(BuiltInRegistries.ENTITY_TYPE.getValue(AoaLegacy.id("baron_bomb")), pos);
        Zombie target = Game.spawn(EntityTypes.ZOMBIE, pos.east(2));
        target.setNoAi(true);
        // A bomb with no owner nearby is hurt by lava; the hit must remove it and hurt the zombie
        // 2 blocks away.
        bomb.hurtServer(Game.level(), Game.level().damageSources().lava(), 1F);
        assertTrue(bomb.isRemoved());
        assertTrue(target.getHealth() < target.getMaxHealth(), "the bomb went off");
        target.discard();
    }

    /** The Hunter bonus every player gets against monsters (one percent per level). */
    private static final class HunterCombatBonusFactor {
        /**
         * Reads the effective Hunter level and turns it into the damage multiplier that the tests
         * scale their expected damage by.
         */
        static float of(ServerPlayer player) {
            return hu.belnevik.aoa.hunter.HunterCombatBonus.multiplier(PlayerSkills.effective(player, NativeSkillState.Skill.HUNTER));
        }
    }

    /**
     * Puts all four expedition pieces on at once, which is what counts as the full set.
     */
    private static void wearExpeditionSet(ServerPlayer player) {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(item("expedition_helmet")));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(item("expedition_chestplate")));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(item("expedition_legs")));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(item("expedition_boots")));
    }

    @Test
    void aFullExpeditionSetAtLevelHundredHastensAndHalvesFalls() {
        ServerPlayer player = player("Explorer");
        // Level 100 is set before the pieces go on, because below 100 they come off on the next
        // tick.
        level(player, NativeSkillState.Skill.EXPEDITION, 100);
        wearExpeditionSet(player);
        // One tick lets the set's effects apply.
        Game.tick(1);
        assertTrue(player.hasEffect(MobEffects.SPEED));
        assertTrue(AoaSkillArmor.full(player, NativeSkillState.Skill.EXPEDITION));
        player.setHealth(20F);
        // 13 blocks: 10 damage, times 0.3 for level 100 and 0.5 for the set: 1.5, rounded up to 2.
        player.causeFallDamage(13, 1F, player.damageSources().fall());
        assertEquals(18F, player.getHealth(), 1e-3);
        // Below level 100 the pieces come off.
        level(player, NativeSkillState.Skill.EXPEDITION, 50);
        Game.tick(1);
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        Game.leave(player);
    }

    @Test
    void takingOffAPieceOfTheExpeditionSetEndsItsEndlessEffects() {
        ServerPlayer player = player("Wanderer");
        level(player, NativeSkillState.Skill.EXPEDITION, 100);
        wearExpeditionSet(player);
        Game.tick(1);
        assertTrue(player.hasEffect(MobEffects.SPEED));
        assertTrue(player.hasEffect(MobEffects.WATER_BREATHING));
        // Taking off only the helmet breaks the full set.
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // One tick after the helmet is removed, the speed and water breathing must already be
        // gone.
        Game.tick(1);
        assertFalse(player.hasEffect(MobEffects.SPEED), "speed ends with the set");
        assertFalse(player.hasEffect(MobEffects.WATER_BREATHING), "water breathing ends with the set");
        Game.leave(player);
    }

    @Test
    void aPenguinSlabSummonsATamedPenguinForCreation() {
        ServerPlayer player = player("Summoner");
        // Adds 150 Creation first; one slab costs exactly 120 of it.
        PlayerResources.regenerate(player, PlayerResources.Resource.CREATION, 150F);
        float creation = PlayerResources.get(player, PlayerResources.Resource.CREATION);
        assertEquals(InteractionResult.SUCCESS, Game.use(player, new ItemStack(item("penguin_slab"))));
        // Only penguins within 3 blocks of the player are counted, and there must be exactly one.
        var penguins = Game.level().getEntitiesOfClass(AoaCreation.Penguin.class, player.getBoundingBox().inflate(3));
        assertEquals(1, penguins.size());
        assertTrue(penguins.get(0).isTame());
        assertEquals(creation - 120F, PlayerResources.get(player, PlayerResources.Resource.CREATION), 1e-3);
        assertTrue(player.getMainHandItem().isEmpty(), "slab used up");
        // Without the Creation left, a second slab does nothing.
        assertNotEquals(InteractionResult.SUCCESS, Game.use(player, new ItemStack(item("penguin_slab"))));
        penguins.get(0).discard();
        Game.leave(player);
    }

    @Test
    void aSoulTabletIsPlacedForSoulAndDrainsItWhileItsAreaEffectRuns() {
        ServerPlayer player = player("Tablet");
        // Sets Anima to 20 before the agility tablet is placed.
        level(player, NativeSkillState.Skill.ANIMA, 20);
        PlayerResources.regenerate(player, PlayerResources.Resource.SOUL, 200F);
        float soul = PlayerResources.get(player, PlayerResources.Resource.SOUL);
        // The stone block 2 south of the player, one below its feet; the tablet goes on its top
        // face.
        BlockPos floor = player.blockPosition().below().south(2);
        assertEquals(InteractionResult.SUCCESS, useOn(player, new ItemStack(item("agility_tablet")), floor, Direction.UP));
        var tablets = Game.level().getEntitiesOfClass(SoulTabletEntity.class, new AABB(floor).inflate(2));
        assertEquals(1, tablets.size());
        float placed = PlayerResources.get(player, PlayerResources.Resource.SOUL);
        assertTrue(placed < soul, "placing costs soul");
        Game.tick(10);
        assertTrue(player.hasEffect(MobEffects.SPEED), "agility area effect");
        // Soul after 10 ticks must be below `placed` + 0.1 (10 ticks × 0.01), the level it would
        // reach with only a 0.01 gain per tick.
        assertTrue(PlayerResources.get(player, PlayerResources.Resource.SOUL) < placed + 10 * 0.01F, "the tablet drains soul");
        // Without its floor the tablet drops back as an item.
        Game.level().setBlockAndUpdate(floor, Blocks.AIR.defaultBlockState());
        // After the floor is gone, five ticks pass before the tablet must be removed.
        Game.tick(5);
        assertTrue(tablets.get(0).isRemoved());
        Game.leave(player);
    }

    @Test
    void aTabletLoadedWhileItsOwnerIsAwayKeepsItsOwnerWhenSavedAgain() {
        ServerPlayer owner = player("Absent");
        var type = AoaLegacy.TABLETS.get(TabletRules.Kind.AGILITY).get();
        SoulTabletEntity tablet = type.create(Game.level(), EntitySpawnReason.COMMAND);
        // Records the owner while the owner is online.
        tablet.placeOwner(owner);
        var saved = net.minecraft.world.level.storage.TagValueOutput.createWithContext(net.minecraft.util.ProblemReporter.DISCARDING, Game.level().registryAccess());
        tablet.saveWithoutId(saved);
        // The owner logs out before the saved tablet is loaded again.
        Game.leave(owner);
        // The chunk loads while the owner is offline and is saved again.
        SoulTabletEntity loaded = type.create(Game.level(), EntitySpawnReason.COMMAND);
        loaded.load(net.minecraft.world.level.storage.TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING, Game.level().registryAccess(), saved.buildResult()));
        var again = net.minecraft.world.level.storage.TagValueOutput.createWithContext(net.minecraft.util.ProblemReporter.DISCARDING, Game.level().registryAccess());
        loaded.saveWithoutId(again);
        // The second save must still hold the owner's UUID under `OwnedBy`; a missing key reads as
        // "" and fails the test.
        assertEquals(owner.getUUID().toString(), again.buildResult().getStringOr("OwnedBy", ""));
    }

    @Test
    void aFragmentedAnimaStoneRipensACropForAnimaXp() {
        ServerPlayer player = player("Gardener");
        BlockPos crop = player.blockPosition().north(2);
        // Wheat needs farmland under it to stay in place.
        Game.level().setBlockAndUpdate(crop.below(), Blocks.FARMLAND.defaultBlockState());
        Game.level().setBlockAndUpdate(crop, Blocks.WHEAT.defaultBlockState());
        float before = xp(player, NativeSkillState.Skill.ANIMA);
        // The stone must fully ripen the wheat, give Anima xp, and be used up.
        assertEquals(InteractionResult.SUCCESS, useOn(player, new ItemStack(item("fragmented_anima_stone")), crop, Direction.UP));
        CropBlock wheat = (CropBlock) Blocks.WHEAT;
        assertTrue(wheat.isMaxAge(Game.level().getBlockState(crop)));
        assertTrue(xp(player, NativeSkillState.Skill.ANIMA) > before);
        assertTrue(player.getMainHandItem().isEmpty());
        Game.leave(player);
    }

    @Test
    void theInfusionTableInfusesStonesAndOtherwiseCraftsByRecipe() {
        ServerPlayer player = player("Infuser");
        BlockPos table = player.blockPosition().north(2);
        Game.level().setBlockAndUpdate(table, block("infusion_table").defaultBlockState());
        level(player, NativeSkillState.Skill.INFUSION, 5);
        float before = xp(player, NativeSkillState.Skill.INFUSION);
        // Using a stack of 10 infusion stones on the table at Infusion level 5 must add exactly 80
        // xp.
        useOn(player, new ItemStack(item("glistening_infusion_stone"), 10), table, Direction.SOUTH);
        assertEquals(before + 80F, xp(player, NativeSkillState.Skill.INFUSION), 1e-3);
        ItemStack reward = player.getMainHandItem();
        // The hand then holds either glistening power stones or nothing.
        assertTrue(reward.isEmpty() || reward.is(item("glistening_power_stone")), "stones infused into power stones or nothing");

        // Without a stone the table opens its menu, which crafts by the infusion recipes.
        useOn(player, ItemStack.EMPTY, table, Direction.SOUTH);
        AoaInfusionMenu menu = assertInstanceOf(AoaInfusionMenu.class, player.containerMenu);
        // Input slot 0 takes the base item and slots 1 to 3 take the extras; menu slot 0 shows the
        // result as soon as the inputs match a recipe.
        menu.inputs.setItem(0, new ItemStack(item("stone_bowl")));
        for (int slot = 1; slot <= 3; slot++) menu.inputs.setItem(slot, new ItemStack(Items.DIAMOND));
        assertTrue(menu.getSlot(0).getItem().is(item("diamond_bowl")), "diamond bowl previewed");
        var progress = PlayerSkills.read(player, NativeSkillState.Skill.INFUSION);
        // Shift-clicking the result slot moves the bowl into the inventory and must consume every
        // input.
        ItemStack taken = menu.quickMoveStack(player, 0);
        assertTrue(taken.is(item("diamond_bowl")));
        assertTrue(player.getInventory().countItem(item("diamond_bowl")) > 0);
        assertTrue(menu.inputs.isEmpty(), "inputs used up");
        // Compares the whole progress record, so a change in level or xp both count as recipe xp.
        assertNotEquals(progress, PlayerSkills.read(player, NativeSkillState.Skill.INFUSION), "recipe xp");
        // Closes the menu before the player leaves.
        player.closeContainer();
        Game.leave(player);
    }

    @Test
    void theFireStaffCastsStaffFireballsAndSpendsACharge() {
        ServerPlayer player = player("Pyro");
        // Stone under the zombie's spot 4 blocks south, so it stands level with the player.
        Game.level().setBlockAndUpdate(player.blockPosition().south(4).below(), Blocks.STONE.defaultBlockState());
        Zombie target = Game.spawn(EntityTypes.ZOMBIE, player.blockPosition().south(4));
        // A yaw of 0 faces +Z (south) and a pitch of 0 is level, so the fireball flies straight at
        // the zombie.
        player.setYRot(0F);
        player.setXRot(0F);
        ItemStack staff = new ItemStack(item("fire_staff"));
        assertEquals(InteractionResult.SUCCESS, Game.use(player, staff));
        var fireballs = Game.level().getEntitiesOfClass(SmallFireball.class, player.getBoundingBox().inflate(4));
        assertEquals(1, fireballs.size());
        assertTrue(ElementalStaffs.isStaffFireball(fireballs.get(0)));
        // Remaining charges live in the stack's custom data under `aoa3:staff_charges_remaining`;
        // a missing key reads as -1.
        int charges = staff.get(DataComponents.CUSTOM_DATA).copyTag().getIntOr("aoa3:staff_charges_remaining", -1);
        // One cast must leave the configured fire staff charges minus one.
        assertEquals(AoaConfig.STAFF_CHARGES.get(FiniteStaffCharges.Staff.FIRE).get() - 1, charges);
        // On cooldown the staff does not cast again.
        assertNotEquals(InteractionResult.SUCCESS, Game.use(player, staff));
        float health = target.getHealth();
        // Ten ticks let the fireball cross the 4 blocks and hit.
        Game.tick(10);
        assertTrue(fireballs.get(0).isRemoved(), "the fireball hit");
        assertTrue(target.getHealth() < health, "staff fireball hurts");
        assertTrue(target.isOnFire(), "and sets alight");
        target.discard();
        Game.leave(player);
    }

    /** A chakram enchanted with greed at the level. */
    private static ItemStack greedyChakram(int level) {
        ItemStack chakram = new ItemStack(item("chakram"));
        // Looks up the `greed` enchantment in the registry; `getOrThrow` throws if it is not
        // registered.
        chakram.enchant(Game.level().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                .getOrThrow(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.ENCHANTMENT, AoaLegacy.id("greed"))), level);
        return chakram;
    }

    @Test
    void aThrownChakramFliesAndGreedSpendsOneMorePerThrow() {
        ServerPlayer player = player("Thrower");
        ItemStack chakram = greedyChakram(1);
        // Plain chakrams are the ammunition; greed 1 takes two a throw.
        player.getInventory().setItem(9, new ItemStack(item("chakram"), 4));
        Game.tick(20);
        assertEquals(InteractionResult.SUCCESS, Game.use(player, chakram));
        assertEquals(2, player.getInventory().getItem(9).getCount());
        // Exactly one chakram projectile must be in flight near the player.
        assertEquals(1, Game.level().getEntitiesOfClass(LegacyProjectile.class, player.getBoundingBox().inflate(4)).size());
        Game.leave(player);
    }

    @Test
    void aGreedyThrowFromTwoStacksTakesOnlyWhatItNeeds() {
        ServerPlayer player = player("Juggler");
        ItemStack chakram = greedyChakram(2);
        // Greed 2 takes three a throw: two from the first stack and one from the second.
        player.getInventory().setItem(9, new ItemStack(item("chakram"), 2));
        player.getInventory().setItem(10, new ItemStack(item("chakram"), 4));
        Game.tick(20);
        assertEquals(InteractionResult.SUCCESS, Game.use(player, chakram));
        // The first stack of 2 is emptied before the second stack of 4 is touched.
        assertTrue(player.getInventory().getItem(9).isEmpty());
        assertEquals(3, player.getInventory().getItem(10).getCount());
        Game.leave(player);
    }

    @Test
    void aColourCannonThatRunsOutOfEnergyIsWornByTheShotItFired() {
        ServerPlayer player = player("Gunner");
        // Adds 200 Energy; the 20 ticks after it let the cannon be used.
        PlayerResources.regenerate(player, PlayerResources.Resource.ENERGY, 200F);
        Game.tick(20);
        ItemStack cannon = new ItemStack(item("colour_cannon"));
        Game.use(player, cannon);
        // The cannon fires while held in use, not in one click.
        assertTrue(player.isUsingItem());
        // 200 energy pays for one 110-energy shot at 40 ticks; the next tick finds too little.
        Game.tick(60);
        assertFalse(player.isUsingItem(), "firing stopped for want of energy");
        // The single shot fired wears the cannon by exactly 1 durability.
        assertEquals(1, cannon.getDamageValue());
        Game.leave(player);
    }

    @Test
    void theWornBookGivesABlankRealmstoneAndLavaTurnsItIntoTheNetherRealmstone() {
        ServerPlayer player = player("Reader");
        Game.use(player, new ItemStack(item("worn_book")));
        assertTrue(player.getInventory().countItem(item("blank_realmstone")) > 0);
        // Reading it again gives no second blank.
        Game.use(player, new ItemStack(item("worn_book")));
        // The second reading leaves exactly one blank, the one from the first.
        assertEquals(1, player.getInventory().countItem(item("blank_realmstone")));
        // A blank tossed into lava brings a nether realmstone.
        BlockPos eyes = BlockPos.containing(player.getX(), player.getEyeY() - 0.3, player.getZ());
        Game.level().setBlockAndUpdate(eyes, Blocks.LAVA.defaultBlockState());
        player.drop(new ItemStack(item("blank_realmstone")), false);
        // The lava is cleared straight away; the nether realmstone must already be in the
        // inventory.
        Game.level().setBlockAndUpdate(eyes, Blocks.AIR.defaultBlockState());
        assertTrue(player.getInventory().countItem(item("nether_realmstone")) > 0);
        Game.leave(player);
    }

    @Test
    void anOreMinedDeepTurnsABlankRealmstoneIntoTheDeeplandsOne() {
        ServerPlayer player = player("Delver");
        player.getInventory().add(new ItemStack(item("blank_realmstone")));
        // The same column as the player, down at Y 3.
        BlockPos ore = player.blockPosition().atY(3);
        Game.level().setBlockAndUpdate(ore, Blocks.IRON_ORE.defaultBlockState());
        // Mining the ore at that depth must use the blank in the inventory and give exactly one
        // deeplands realmstone.
        assertTrue(player.gameMode.destroyBlock(ore));
        assertEquals(1, player.getInventory().countItem(item("deeplands_realmstone")));
        assertEquals(0, player.getInventory().countItem(item("blank_realmstone")));
        Game.leave(player);
    }

    /** Builds the 5x6 rune frame with its power rune at the position, spread along X. */
    private static void frame(ServerLevel level, BlockPos power) {
        Block rock = NetherAccess.ANCIENT_ROCK.get();
        String[] runes = {"travel", "reality", "space", "direction"};
        int rune = 0;
        for (BlockPos relative : hu.belnevik.aoa.portal.OriginalPortalFrame.PATTERN) {
            BlockPos at = power.offset(relative);
            if (relative.equals(BlockPos.ZERO)) level.setBlockAndUpdate(at, NetherAccess.RUNES.get("power").get().defaultBlockState());
            else if (relative.getY() == 5 && relative.getX() != 0 && rune < 4 && Math.abs(relative.getX()) <= 2)
                level.setBlockAndUpdate(at, NetherAccess.RUNES.get(runes[rune++]).get().defaultBlockState());
            else level.setBlockAndUpdate(at, rock.defaultBlockState());
        }
    }

    @Test
    void aRealmstoneLightsItsFrameAndThePortalLeadsToTheRealmAndBack() {
        ServerPlayer player = player("Traveller");
        ServerLevel level = Game.level();
        // The frame stands 3 blocks north of the player, so the player clicks its south face.
        BlockPos power = player.blockPosition().north(3);
        frame(level, power);
        var family = AoaRealmPortals.FAMILIES.get("crystevia");
        useOn(player, new ItemStack(item("crystevia_realmstone")), power, Direction.SOUTH);
        // Two blocks above the power rune is inside the frame's opening.
        BlockPos inside = power.above(2);
        assertTrue(level.getBlockState(inside).is(family.portal.get()), "portal lit: " + player.receivedMessages());
        player.teleportTo(inside.getX() + 0.5, inside.getY(), inside.getZ() + 0.5);
        // Two ticks standing in the portal are enough to change dimension.
        Game.tick(2);
        assertEquals(family.world, player.level().dimension(), "standing in the portal takes the player to the realm");
        ServerLevel realm = (ServerLevel) player.level();
        BlockPos arrival = player.blockPosition();
        // Searches the 7×7×7 cube around the arrival point for the first portal block;
        // `orElseThrow` fails the test if there is none, and `immutable` is needed because
        // `betweenClosedStream` reuses one mutable position.
        BlockPos exit = BlockPos.betweenClosedStream(arrival.offset(-3, -3, -3), arrival.offset(3, 3, 3))
                .filter(p -> realm.getBlockState(p).is(family.portal.get())).findFirst().orElseThrow().immutable();
        player.teleportTo(exit.getX() + 0.5, exit.getY(), exit.getZ() + 0.5);
        // Forty ticks inside the exit portal must not send the player back while the cooldown
        // runs.
        Game.tick(40);
        assertEquals(family.world, player.level().dimension(), "no way back while the cooldown is held in the portal");
        // Thirty ticks 10 blocks above the portal, out of it, let the cooldown clear before the
        // player steps back in.
        player.teleportTo(exit.getX() + 0.5, exit.getY() + 10, exit.getZ() + 0.5);
        Game.tick(30);
        player.teleportTo(exit.getX() + 0.5, exit.getY(), exit.getZ() + 0.5);
        Game.tick(2);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        // The return must land within 4 blocks of the original portal's inside.
        assertTrue(player.position().distanceTo(Vec3.atCenterOf(inside)) < 4, "back at the portal it came from");
        Game.leave(player);
    }

    @Test
    void bossStatuesPlayTheirBossSound() {
        ServerPlayer player = player("Collector");
        BlockPos statue = player.blockPosition().north(2);
        Game.level().setBlockAndUpdate(statue, block("kror_statue").defaultBlockState());
        // Counts the sounds the level has played so far, so a new entry shows the statue played
        // one.
        int before = Game.level().playedSounds.size();
        useOn(player, ItemStack.EMPTY, statue, Direction.SOUTH);
        assertTrue(Game.level().playedSounds.size() > before, "statue sound");
        // The newest sound must come from the `aoa3` namespace.
        assertTrue(BuiltInRegistries.SOUND_EVENT.getKey(Game.level().playedSounds.getLast()).getNamespace().equals("aoa3"));
        Game.leave(player);
    }

    @Test
    void aCrysteviaConstructShrugsOffArrows() {
        ServerPlayer player = player("Fletcher");
        player.setYRot(0);
        player.setXRot(0);
        var construct = Game.spawn(OriginalCrysteviaMobs.TYPES.get(OriginalCrysteviaMobs.Kind.MIND).get(), player.blockPosition().south(3));
        construct.setNoAi(true);
        var arrow = new net.minecraft.world.entity.projectile.arrow.Arrow(Game.level(), player, new ItemStack(Items.ARROW), null);
        // Fired level and straight south at speed 3, with no spread, toward the construct 3 blocks
        // away.
        arrow.shootFromRotation(player, 0, 0, 0, 3.0F, 0);
        Game.level().addFreshEntity(arrow);
        Game.tick(5);
        // The construct must keep full health after the arrow.
        assertEquals(construct.getMaxHealth(), construct.getHealth());
        construct.discard();
        Game.leave(player);
    }

    @Test
    void aFlyingBarathosCaveMobKeepsThePathItIsSentOn() {
        var fly = (net.minecraft.world.entity.Mob) Game.spawn(BuiltInRegistries.ENTITY_TYPE.getValue(AoaLegacy.id("tharafly")), new BlockPos(-5800, 80, 6300));
        fly.setNoAi(true);
        // The navigation object must be the same on each call, so a path set on it is not lost.
        assertSame(fly.getNavigation(), fly.getNavigation());
        // A path 10 blocks along +X must be accepted, and must still be in progress with AI off.
        assertTrue(fly.getNavigation().moveTo(-5790, 80, 6300, 1.0));
        assertTrue(fly.getNavigation().isInProgress(), "the path is kept");
        fly.discard();
    }

    @Test
    void theCrystocoreShrugsOffGardenerSeedDarts() {
        ServerPlayer player = player("Gardener");
        player.setYRot(0);
        player.setXRot(0);
        var core = Game.spawn(OriginalCrysteviaMobs.TYPES.get(OriginalCrysteviaMobs.Kind.CRYSTOCORE).get(), player.blockPosition().south(3));
        core.setNoAi(true);
        // Wheat seeds in slot 9 are the gardener's ammunition; one shot takes one, leaving 3.
        player.getInventory().setItem(9, new ItemStack(Items.WHEAT_SEEDS, 4));
        Game.tick(20);
        assertEquals(InteractionResult.SUCCESS, Game.use(player, new ItemStack(item("gardener"))));
        assertEquals(3, player.getInventory().getItem(9).getCount());
        Game.tick(5);
        // The seed dart must leave the crystocore at full health.
        assertEquals(core.getMaxHealth(), core.getHealth());
        core.discard();
        Game.leave(player);
    }

    @Test
    void blasterShotsHurtTheShadowlordWhichShrugsOffMagicButNotAnAnemia() {
        ServerPlayer player = player("Blaster");
        var lord = (net.minecraft.world.entity.Mob) Game.spawn(BuiltInRegistries.ENTITY_TYPE.getValue(AoaLegacy.id("shadowlord")), player.blockPosition().east(3));
        var anemia = Game.spawn(OriginalHunters.TYPES.get(OriginalHunters.Kind.ANEMIA).get(), player.blockPosition().west(3));
        lord.setNoAi(true);
        anemia.setNoAi(true);
        // The shadowlord refuses indirect magic and hunter magic damage but takes blaster damage.
        assertFalse(lord.hurtServer(Game.level(), player.damageSources().indirectMagic(player, player), 4F));
        assertFalse(lord.hurtServer(Game.level(), damage("aoa3:hunter_magic_mob", player), 4F));
        assertTrue(lord.hurtServer(Game.level(), damage("aoa3:blaster", player), 4F));
        // The anemia refuses blaster damage and keeps full health.
        assertFalse(anemia.hurtServer(Game.level(), damage("aoa3:blaster", player), 4F));
        assertEquals(anemia.getMaxHealth(), anemia.getHealth());
        lord.discard();
        anemia.discard();
        Game.leave(player);
    }

    @Test
    void theShadowlordDoesNotBurn() {
        var lord = (net.minecraft.world.entity.Mob) Game.spawn(BuiltInRegistries.ENTITY_TYPE.getValue(AoaLegacy.id("shadowlord")), new BlockPos(-5800, 80, 6100));
        lord.setNoAi(true);
        // Set alight for 20 ticks; after one tick its health must still be at maximum.
        lord.igniteForTicks(20);
        Game.tick(1);
        assertEquals(lord.getMaxHealth(), lord.getHealth());
        lord.discard();
    }
}
