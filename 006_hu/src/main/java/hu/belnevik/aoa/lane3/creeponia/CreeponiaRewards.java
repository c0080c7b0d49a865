/*
 * Registers Creeponia's reward content: material items, two loot boxes, three creep statue
 * trophies, the Concussion Staff, the Creepified Sword and the four Omni armour pieces, together
 * with the event listeners those items rely on. The sword works in two steps: an attack listener
 * stores the swing in ATTACKS, and the sword's post-hit hook removes that record and checks it
 * before it may spawn a minion. The staff spends charges only through the single StaffCharges
 * callback set by bindStaffCharges, and until that is set every cast fails. Loot boxes check
 * boxAvailable before they roll their loot table.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoAUtilityBlocks;
import hu.belnevik.aoa.AoaBossTrophies;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.LegacyWorldRules;
import hu.belnevik.aoa.NativeSkillState;
import hu.belnevik.aoa.PlayerSkills;
import hu.belnevik.aoa.hunter.OriginalBossHooks;
import hu.belnevik.aoa.lane3.Lane3TerrainBlocks;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.registries.RegistryObject;

public final class CreeponiaRewards {
    /**
     * Set once by bindStaffCharges and read by Staff.use; while it is null every staff use returns
     * FAIL.
     */
    private static StaffCharges staffCharges;

    /**
     * Only one owner may be bound: a second call throws IllegalStateException, and a null argument
     * throws from requireNonNull without replacing the current owner.
     */
    public static synchronized void bindStaffCharges(StaffCharges charges) {
        if (staffCharges != null) throw new IllegalStateException("Duplicate Concussion Staff charge owner");
        staffCharges = Objects.requireNonNull(charges);
    }

    /**
     * Returns whether a charge was spent for this player and staff; on false the cast stops before
     * any sound, cooldown or explosion.
     */
    @FunctionalInterface
    public interface StaffCharges { boolean consume(ServerPlayer player, ItemStack staff); }
    /**
     * Every id here must exist in the item registry, or boxAvailable reports the weapons case as
     * unavailable.
     */
    private static final String[] WEAPON_REFERENCES = {
            "goo_ball", "hellfire", "holly_arrow", "limonite_bullet", "metal_slug",
            "pop_shot", "spreadshot", "vulkram"
    };
    private static final String[] TREASURE_REFERENCES = {
            "holly_top_petals", "tea", "utopian_boots", "utopian_chestplate",
            "utopian_helmet", "utopian_legs"
    };
    /**
     * Holds the last sword swing per player, from the attack event until postHurtEnemy removes it;
     * weak keys let a player that is otherwise unreferenced drop out of the map.
     */
    private static final WeakHashMap<Player, Attack> ATTACKS = new WeakHashMap<>();
    private static RegistryObject<SoundEvent> staffCast;

    private CreeponiaRewards() {
    }

    public static void register() {
        for (String id : List.of("explosive_gems", "enchanted_gunpowder", "discharge_capsule")) {
            // Registers every id except enchanted_gunpowder when the legacy catalog already holds
            // that id, so explosive_gems and discharge_capsule are always registered.
            if (!id.equals("enchanted_gunpowder") || !AoaLegacy.CATALOG.containsKey(id)) {
                Lane3TerrainBlocks.registerMaterial(id);
            }
        }
        Lane3TerrainBlocks.registerMaterial("rune_box");
        // Each Box keeps its own id, which picks both its loot table and the reference list that
        // boxAvailable checks.
        for (String id : List.of("weapons_case", "treasure_box")) AoaLootItems.item(id, property -> new Box(property, id));
        for (String id : List.of("creep_statue", "gold_creep_statue", "ornate_creep_statue")) {
            Lane3TerrainBlocks.register(
                    id,
                    BlockBehaviour.Properties.of()
                            .strength(25F, 1200F)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .noOcclusion(),
                    property -> new AoaBossTrophies.Statue(
                            property,
                            () -> CreeponiaCombat.sound("mob.creepoid.living")));
        }
        staffCast = AoaSounds.original("item.staff.concussion.cast");
        // The sound must be looked up before the staff can be used, because Staff.use calls
        // staffCast.get().
        AoaLootItems.item("concussion_staff", property -> new Staff(property.durability(1150).enchantable(8)
                .repairable(AoaLegacy.item("magic_repair_dust"))));
        AoaLootItems.item("creepified_sword", property -> new Sword(property.durability(2000).enchantable(10)
                .repairable(AoaLegacy.item("magic_repair_dust")).component(DataComponents.WEAPON, new Weapon(1))
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(AoaLegacy.id("creepified_damage"), 13.5, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED, new AttributeModifier(AoaLegacy.id("creepified_speed"), -2.4, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                        .build())));
        // Records a swing only on the server and only with a Sword in the main hand, storing the
        // target, the game tick and the attack charge read before the hit resets it.
        AttackEntityEvent.BUS.addListener(event -> {
            Player player = event.getEntity();
            if (player.level() instanceof ServerLevel level && player.getMainHandItem().getItem() instanceof Sword) {
                ATTACKS.put(player, new Attack(event.getTarget(), level.getGameTime(), player.getAttackStrengthScale(0F)));
            }
        });
        // Runs last, after the staff and sword are set up, and adds the Omni items and their two
        // damage listeners.
        registerOmni();
    }

    private static void registerOmni() {
        var material = new ArmorMaterial(50, Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6,
                ArmorType.CHESTPLATE, 8, ArmorType.HELMET, 3), 10, SoundEvents.ARMOR_EQUIP_GENERIC,
                3F, 0F, TagKey.create(Registries.ITEM, AoaLegacy.id("omni_repair_materials")),
                ResourceKey.create(EquipmentAssets.ROOT_ID, AoaLegacy.id("omni")));
        for (ArmorType type : List.of(ArmorType.HELMET, ArmorType.CHESTPLATE, ArmorType.LEGGINGS, ArmorType.BOOTS)) {
            // LEGGINGS becomes "legs", so the ids are omni_helmet, omni_chestplate, omni_legs and
            // omni_boots.
            String id = "omni_" + (type == ArmorType.LEGGINGS ? "legs" : type.getName());
            AoaLootItems.item(id, property -> new Omni(property.humanoidArmor(material, type)));
        }
        LivingHurtEvent.BUS.addListener(event -> {
            // Applies only when a ServerPlayer's explosion hurts a non-player entity.
            if (!(event.getEntity() instanceof Player) && event.getSource().is(DamageTypeTags.IS_EXPLOSION)
                    && event.getSource().getEntity() instanceof ServerPlayer player) {
                int pieces = pieces(player);
                // One to three Omni pieces add 10% each; with two pieces a 10 damage blast deals
                // 10 × 1.2 = 12. A full set of four gets no bonus here and uses the melee
                // explosion below.
                if (pieces > 0 && pieces < 4) event.setAmount(event.getAmount() * (1F + 0.1F * pieces));
            }
        });
        LivingDamageEvent.BUS.addListener(event -> {
            // Fires only for a full four-piece set, and only when the player takes melee damage.
            if (event.getEntity() instanceof ServerPlayer player && OriginalBossHooks.isMeleeDamage(event.getSource()) && pieces(player) == 4) {
                ServerLevel level = player.level();
                // The world rule decides whether the 1.75 power blast breaks blocks (TNT) or
                // leaves them alone (NONE).
                boolean blocks = level.getGameRules().get(LegacyWorldRules.DESTRUCTIVE_WEAPON_PHYSICS.get());
                BlockPos position = player.blockPosition();
                level.explode(player, position.getX(), position.getY(), position.getZ(), 1.75F, false,
                        blocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
            }
        });
    }

    /**
     * Counts Omni items in the head, chest, legs and feet slots, so the result is always 0 to 4.
     */
    private static int pieces(Player player) {
        int count = 0;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            if (player.getItemBySlot(slot).getItem() instanceof Omni) count++;
        }
        return count;
    }

    private static final class Omni extends Item {
        Omni(Properties properties) {
            super(properties);
        }
    }

    /**
     * True only when every referenced item is registered and the box's loot table resolves to
     * something other than LootTable.EMPTY. An unknown id checks no references and depends on the
     * table alone.
     */
    static boolean boxAvailable(ServerLevel level, String id) {
        String[] references = switch (id) {
            case "weapons_case" -> WEAPON_REFERENCES;
            case "treasure_box" -> TREASURE_REFERENCES;
            default -> new String[0];
        };
        for (String reference : references) {
            if (!BuiltInRegistries.ITEM.containsKey(AoaLegacy.id(reference))) return false;
        }
        return table(level, id) != LootTable.EMPTY;
    }

    /**
     * Looks up the table "items/<id>" under the legacy namespace from the server's reloadable
     * registries on every call, so reloaded tables are picked up.
     */
    private static LootTable table(ServerLevel level, String id) {
        return level.getServer().reloadableRegistries().getLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, AoaLegacy.id("items/" + id)));
    }

    private static final class Box extends Item {
        final String id;

        Box(Properties properties, String id) {
            super(properties);
            this.id = id;
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            // On the client or without a server player the method returns PASS, so only the server
            // opens boxes.
            if (!(context.getLevel() instanceof ServerLevel level) || !(context.getPlayer() instanceof ServerPlayer player)) return InteractionResult.PASS;
            if (!boxAvailable(level, id)) {
                // An unavailable box is kept and the player gets the realm-unavailable message.
                player.sendSystemMessage(Component.translatable("aoa3.portal.realm_unavailable"));
                return InteractionResult.FAIL;
            }
            int haul = PlayerSkills.effective(player, NativeSkillState.Skill.HAULING);
            int rolls = switch (id) {
                // The treasure box rolls more times as hauling skill rises, 1 to 8 rolls. For
                // example, haul 30 fails the 10 and 25 thresholds and meets 40 at index 2, giving
                // 3 rolls, while haul 96 exceeds all seven thresholds and gives 8.
                case "treasure_box" -> band(haul, new int[] { 10, 25, 40, 55, 70, 85, 95 }, new int[] { 1, 2, 3, 4, 5, 6, 7, 8 });
                default -> 1;
            };
            LootParams parameters = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, player.position())
                    .withOptionalParameter(LootContextParams.THIS_ENTITY, player)
                    .withLuck(player.getLuck())
                    .create(LootContextParamSets.CHEST);
            // The box is used up before the rolls are given out, and creative-mode players keep
            // it.
            if (!player.getAbilities().instabuild) context.getItemInHand().shrink(1);
            for (int roll = 0; roll < rolls; roll++) {
                // Each roll asks for a fresh random set of items from the same parameters, and
                // every stack goes to the player through AoAUtilityBlocks.give.
                for (ItemStack stack : table(level, id).getRandomItems(parameters)) AoAUtilityBlocks.give(player, stack);
            }
            return InteractionResult.SUCCESS;
        }
    }

    // Output of the first threshold not below the value, or the last output past all thresholds.
    private static int band(int value, int[] thresholds, int[] outputs) {
        for (int index = 0; index < thresholds.length; index++) {
            if (value <= thresholds[index]) return outputs[index];
        }
        return outputs[thresholds.length];
    }

    private record Attack(Entity target, long tick, float charge) {
    }

    private static final class Staff extends Item {
        Staff(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // On the client the method reports SUCCESS so the hand animation plays, and all
            // effects run on the server.
            if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer user)) return InteractionResult.SUCCESS;
            var targets = server.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(8),
                    target -> target instanceof Enemy);
            // With no Enemy within 8 blocks of the player's box the staff fails without spending a
            // charge.
            if (targets.isEmpty()) return InteractionResult.FAIL;
            ItemStack staff = player.getItemInHand(hand);
            // A charge is spent only after targets were found, and everything below happens only
            // when consume returns true.
            if (staffCharges == null || !staffCharges.consume(user, staff)) return InteractionResult.FAIL;
            server.playSound(null, player.getX(), player.getY(), player.getZ(), staffCast.get(), SoundSource.PLAYERS, 1F, 1F);
            // Gives the staff a 12-tick cooldown.
            player.getCooldowns().addCooldown(staff, 12);
            boolean blocks = server.getGameRules().get(LegacyWorldRules.DESTRUCTIVE_WEAPON_PHYSICS.get());
            for (LivingEntity target : targets) {
                // Throws each target away from the player at three times their offset: a target 4
                // blocks east gets 12 blocks per tick of eastward velocity. syncVelocity sends the
                // new motion to clients.
                target.setDeltaMovement(target.position().subtract(player.position()).scale(3));
                target.syncVelocity = true;
                // The blast is centred half a block above the target's head and credited to the
                // player, and the world rule decides whether it breaks blocks.
                server.explode(player, target.getX(), target.getY() + target.getBbHeight() + 0.5D, target.getZ(),
                        2.3F, false, blocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
                // Slowness at amplifier 10 for 25 ticks, marked as ambient and with particles
                // shown.
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 25, 10, true, true));
            }
            return InteractionResult.SUCCESS;
        }
    }

    private static final class Sword extends Item {
        Sword(Properties properties) {
            super(properties);
        }

        @Override
        public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            if (!(attacker.level() instanceof ServerLevel level)) return;
            if (attacker instanceof Player player) {
                // The stored swing is removed on every hit, so a record is used at most once and
                // does not carry over to later hits.
                Attack attack = ATTACKS.remove(player);
                // The proc needs the recorded target, the same game tick and a charge above 0.75,
                // so weak swings and hits that were not swings never spawn a minion. Attackers
                // that are not players skip this check.
                if (attack == null || attack.target() != target || attack.tick() != level.getGameTime() || attack.charge() <= 0.75F) return;
            }
            // One chance in ten per qualifying hit.
            if (attacker.getRandom().nextInt(10) == 0) CreepifiedMinion.spawn(level, attacker, target);
        }
    }
}
