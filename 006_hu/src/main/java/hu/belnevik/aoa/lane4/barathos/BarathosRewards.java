/*
 * Registers the Barathos reward items and blocks. It adds three plain loot items unless the
 * catalog already holds them, two boss statues that each pair a block with a block item, a
 * four-piece armor set sharing one material, and a greatblade with fixed main-hand modifiers, then
 * hands off to BaronSniper. The greatblade reuses the parent melee attack. After a successful,
 * well-charged server-side hit, it spends one grenade from the player's ammo to fire a grenade
 * projectile, costing the blade one durability.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaBossTrophies;
import hu.belnevik.aoa.AoaDeeplandsGuns;
import hu.belnevik.aoa.AoaDeeplandsMelee;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.LegacyProjectile;
import hu.belnevik.aoa.LegacyRules;
import hu.belnevik.aoa.hunter.OriginalHunters;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.RegistryObject;

final class BarathosRewards {
    private BarathosRewards() {}

    static void register() {
        // An id already present in AoaLegacy.CATALOG is skipped, so only ids missing from the
        // catalog get a plain Item here.
        for (String id : new String[] {
                "enchanted_gunpowder", "torn_cloth", "sapphire" }) {
            if (!AoaLegacy.CATALOG.containsKey(id)) AoaLootItems.item(id, Item::new);
        }
        // The sound is passed as a lambda, so BarathosBosses.sound is only called when the statue
        // needs it, not while this method runs.
        statue("baroness_statue",
                () -> BarathosBosses.sound("mob.ariel.living"));
        statue("hive_king_statue",
                () -> BarathosBosses.sound("mob.hive_king.living"));
        // The arguments are durability 150, per-piece defense (boots 4, leggings 6, chestplate 9,
        // helmet 3), enchantment value 10, the equip sound, toughness 3, knockback resistance 0,
        // the item tag used for repairs and the equipment asset key.
        ArmorMaterial material = new ArmorMaterial(150, Map.of(
                ArmorType.BOOTS, 4, ArmorType.LEGGINGS, 6,
                ArmorType.CHESTPLATE, 9, ArmorType.HELMET, 3), 10,
                SoundEvents.ARMOR_EQUIP_GENERIC, 3, 0,
                TagKey.create(Registries.ITEM,
                        AoaLegacy.id("baron_armor_repair_disabled")),
                ResourceKey.create(EquipmentAssets.ROOT_ID,
                        AoaLegacy.id("baron")));
        for (ArmorType type : new ArmorType[] {
                ArmorType.HELMET, ArmorType.CHESTPLATE, ArmorType.LEGGINGS,
                ArmorType.BOOTS }) {
            // Leggings are named "legs" and the other pieces take the type's name, giving
            // baron_helmet, baron_chestplate, baron_legs and baron_boots.
            AoaLootItems.item("baron_" + (type == ArmorType.LEGGINGS
                            ? "legs" : type.getName()),
                    props -> new Item(props.humanoidArmor(material, type)));
        }
        // The blade has 1,200 durability and enchantability 8, is repaired with magic_repair_dust,
        // and carries the modifiers from bladeAttributes.
        AoaLootItems.item("baron_greatblade", props -> new Greatblade(props
                .durability(1_200).enchantable(8)
                .repairable(AoaLegacy.item("magic_repair_dust"))
                .attributes(bladeAttributes())));
        BaronSniper.register();
    }

    /**
     * Registers a statue block and a block item under the same name, so the item stands in for the
     * block.
     */
    private static void statue(String name, Supplier<SoundEvent> sound) {
        // The same id feeds both the registry entry and the block's setId key, so the two always
        // agree.
        Identifier id = AoaLegacy.id(name);
        // Hardness 25 and blast resistance 1,200, with stone sounds; noOcclusion keeps the statue
        // from hiding the faces of neighbouring blocks.
        RegistryObject<Block> block = AoaLegacy.BLOCKS.register(name,
                () -> new AoaBossTrophies.Statue(BlockBehaviour.Properties.of()
                        .setId(ResourceKey.create(Registries.BLOCK, id))
                        .strength(25, 1_200).sound(SoundType.STONE)
                        .requiresCorrectToolForDrops().noOcclusion(), sound));
        // block.get() sits inside the item factory, so the block must already be registered when
        // that factory runs.
        AoaLootItems.item(name, props -> new BlockItem(block.get(), props));
    }

    /**
     * All three apply only in the main hand. From the vanilla player bases of 1 damage, 4 attack
     * speed and 3 reach, they give 20.5 damage, 0.76 attacks per second and 5 blocks of entity
     * reach.
     */
    private static ItemAttributeModifiers bladeAttributes() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        modifier("damage", 19.5), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        modifier("speed", -3.24), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE,
                        modifier("reach", 2), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    private static AttributeModifier modifier(String path, double amount) {
        // Each modifier gets its own id (for example baron_greatblade_damage), so the three never
        // replace one another. ADD_VALUE adds the amount to the attribute's base value.
        return new AttributeModifier(AoaLegacy.id("baron_greatblade_" + path),
                amount, AttributeModifier.Operation.ADD_VALUE);
    }

    private static final class Greatblade
            extends AoaDeeplandsMelee.SubterraneanGreatblade {
        Greatblade(Item.Properties properties) { super(properties); }

        /**
         * In HARDCORE the damage is 24.375, which is 1.25 times the normal 19.5. The normal value
         * matches the attack-damage modifier in bladeAttributes.
         */
        @Override protected double weaponDamage() {
            return OriginalHunters.HARDCORE.get() ? 24.375 : 19.5;
        }

        /**
         * Returns false only when the parent attack refused the hit. Otherwise it returns true
         * whether or not a grenade was fired.
         */
        @Override public boolean attackEntity(ItemStack stack, Entity target,
                LivingEntity attacker, float strength) {
            if (!super.attackEntity(stack, target, attacker, strength))
                return false;
            // The && chain runs cheapest checks first and consumes ammo last, so a grenade is only
            // spent when the attacker is a player on a server level whose swing is charged past
            // 0.75.
            if (attacker instanceof Player player
                    && attacker.level() instanceof ServerLevel level
                    && player.getAttackStrengthScale(0) > 0.75F
                    && AoaDeeplandsGuns.consumeAmmo(player,
                    AoaLegacy.item("grenade"), 1)) {
                // The projectile is spawned with the player as shooter and the main hand as its
                // source.
                level.addFreshEntity(new LegacyProjectile(level, player,
                        LegacyRules.Shot.GRENADE,
                        InteractionHand.MAIN_HAND));
                // The grenade shot costs one durability, on top of any wear the parent attack
                // applies.
                stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            }
            return true;
        }
    }
}
