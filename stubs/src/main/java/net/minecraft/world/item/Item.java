// Stand-in for Minecraft's Item: an item kind with default data components and the use hooks
// (use, using ticks, release, finish) that subclasses override.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike, net.minecraftforge.common.extensions.IForgeItem {
    /** The block item of each block (filled when block items are made). */
    public static final Map<net.minecraft.world.level.block.Block, Item> BY_BLOCK = new java.util.HashMap<>();

    private final Map<DataComponentType<?>, Object> components;

    /** Delayed components are made from the static registries (the stand-in has no reloadable ones at item creation). */
    private static final net.minecraft.core.HolderLookup.Provider STATIC_LOOKUP = new net.minecraft.core.HolderLookup.Provider() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override public <E> java.util.Optional<net.minecraft.core.Registry<E>> lookup(ResourceKey<? extends net.minecraft.core.Registry<? extends E>> key) {
            return java.util.Optional.of((net.minecraft.core.Registry<E>) (net.minecraft.core.Registry) BuiltInRegistries.registry((ResourceKey) key));
        }
    };

    public Item(Properties properties) {
        Objects.requireNonNull(properties.id, "Item id not set");
        LinkedHashMap<DataComponentType<?>, Object> all = new LinkedHashMap<>(properties.components);
        properties.delayed.forEach((type, factory) -> all.put(type, factory.apply(STATIC_LOOKUP)));
        this.components = Collections.unmodifiableMap(all);
        this.craftingRemainder = properties.craftingRemainder;
        this.spawnEggType = properties.spawnEggType;
    }

    private final Item craftingRemainder;
    private final net.minecraft.world.entity.EntityType<?> spawnEggType;

    /** The prototype components every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    public Holder<Item> builtInRegistryHolder() {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    @Override public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** Using the item in the air: a consumable is eaten or drunk; else nothing. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        net.minecraft.world.item.component.Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.startConsuming(player, stack, hand) : InteractionResult.PASS;
    }

    /** Used on a block (after the block itself did not take the use). */
    public InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return InteractionResult.PASS;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        net.minecraft.world.item.component.Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.onConsume(level, entity, stack) : stack;
    }

    /** Called when the user lets go early; true when the release did something. */
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return false;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        net.minecraft.world.item.component.Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.consumeTicks() : 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    /** Whether the stack's tool component lets the block drop. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        var tool = stack.get(net.minecraft.core.component.DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    /** How fast the stack mines the block: its tool component's speed, else 1. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        var tool = stack.get(net.minecraft.core.component.DataComponents.TOOL);
        return tool == null ? 1.0F : tool.getMiningSpeed(state);
    }

    /** Forge: whether an enchanted book may be applied to this stack. */
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        return true;
    }

    /** What a tooltip is built with: the registries, if any. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        net.minecraft.core.HolderLookup.Provider registries();
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, net.minecraft.world.item.component.TooltipDisplay display,
                                java.util.function.Consumer<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) {
    }

    /** Forge: whether the enchanting table may put the enchantment on this item. */
    public boolean canApplyAtEnchantingTable(ItemStack stack, Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment) {
        return enchantment.value().isPrimaryItem(stack);
    }

    /** Forge: client-side render hooks of this item (nothing is drawn by the stand-in). */
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {
    }

    @Override public String toString() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private ResourceKey<Item> id;

        public Properties() {
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        private final Map<DataComponentType<?>, java.util.function.Function<net.minecraft.core.HolderLookup.Provider, ?>> delayed = new LinkedHashMap<>();

        /** A component made once the registries exist (kept here; the stand-in does not resolve it). */
        public <T> Properties delayedComponent(DataComponentType<T> type, java.util.function.Function<net.minecraft.core.HolderLookup.Provider, T> factory) {
            delayed.put(type, factory);
            return this;
        }

        public Properties stacksTo(int max) {
            return component(DataComponents.MAX_STACK_SIZE, max);
        }

        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        public Properties repairable(net.minecraft.tags.TagKey<Item> tag) {
            return component(DataComponents.REPAIRABLE, new Repairable(BuiltInRegistries.ITEM.getOrThrow(tag)));
        }

        /** Worn in the slot, without being swapped in by using it. */
        public Properties equippableUnswappable(net.minecraft.world.entity.EquipmentSlot slot) {
            return component(DataComponents.EQUIPPABLE, net.minecraft.world.item.equipment.Equippable.builder(slot).setSwappable(false).build());
        }

        public Properties repairable(Item item) {
            return component(DataComponents.REPAIRABLE, new Repairable(HolderSet.direct(BuiltInRegistries.ITEM.wrapAsHolder(item))));
        }

        public Properties food(net.minecraft.world.food.FoodProperties food, net.minecraft.world.item.component.Consumable consumable) {
            component(DataComponents.FOOD, food);
            return component(DataComponents.CONSUMABLE, consumable);
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties jukeboxPlayable(ResourceKey<JukeboxSong> song) {
            return component(DataComponents.JUKEBOX_PLAYABLE, new JukeboxPlayable(new JukeboxPlayable.EitherHolder(song))).stacksTo(1);
        }

        public Properties enchantable(int value) {
            return component(DataComponents.ENCHANTABLE, new net.minecraft.world.item.enchantment.Enchantable(value));
        }

        public Properties attributes(net.minecraft.world.item.component.ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        /** Food eaten the default way (1.6 seconds). */
        public Properties food(net.minecraft.world.food.FoodProperties food) {
            return food(food, net.minecraft.world.item.component.Consumables.DEFAULT_FOOD);
        }

        /** Block items take their name from the block; names are not resolved here, so nothing is stored. */
        public Properties useBlockDescriptionPrefix() {
            return this;
        }

        /** Armour of this material for the given slot: its durability, worn in that slot, repaired by the material. */
        public Properties humanoidArmor(net.minecraft.world.item.equipment.ArmorMaterial material, net.minecraft.world.item.equipment.ArmorType type) {
            durability(material.durability() * switch (type) { case HELMET -> 11; case CHESTPLATE -> 16; case LEGGINGS -> 15; default -> 13; });
            enchantable(material.enchantmentValue());
            return component(DataComponents.EQUIPPABLE, new net.minecraft.world.item.equipment.Equippable(switch (type) {
                case HELMET -> net.minecraft.world.entity.EquipmentSlot.HEAD;
                case CHESTPLATE -> net.minecraft.world.entity.EquipmentSlot.CHEST;
                case LEGGINGS -> net.minecraft.world.entity.EquipmentSlot.LEGS;
                case BOOTS -> net.minecraft.world.entity.EquipmentSlot.FEET;
                case BODY -> net.minecraft.world.entity.EquipmentSlot.BODY;
            }));
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE);
        }

        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE);
        }

        public Properties shovel(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, net.minecraft.tags.BlockTags.MINEABLE_WITH_SHOVEL);
        }

        public Properties hoe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, net.minecraft.tags.BlockTags.MINEABLE_WITH_HOE);
        }

        /** A mining tool: denies drops for the material's incorrect blocks, mines its kind's blocks at the material's speed. */
        private Properties tool(ToolMaterial material, net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> mineable) {
            durability(material.durability());
            enchantable(material.enchantmentValue());
            var blocks = BuiltInRegistries.BLOCK;
            return component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(java.util.List.of(
                    net.minecraft.world.item.component.Tool.Rule.deniesDrops(blocks.getOrThrow(material.incorrectBlocksForDrops())),
                    net.minecraft.world.item.component.Tool.Rule.minesAndDrops(blocks.getOrThrow(mineable), material.speed())), 1.0F, 1, true));
        }

        /** A sword-like weapon of this material: its durability and one durability point per hit. */
        private Item craftingRemainder;
        private net.minecraft.world.entity.EntityType<?> spawnEggType;

        /** The item left in the grid after crafting with this one (a bucket, say). */
        public Properties craftRemainder(Item item) { craftingRemainder = item; return this; }

        /** Makes the item a spawn egg of the type. */
        public Properties spawnEgg(net.minecraft.world.entity.EntityType<?> type) { spawnEggType = type; return this; }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            durability(material.durability());
            return component(DataComponents.WEAPON, new Weapon(1, 0.0F));
        }
    }

    /** Whether the item may go inside container items (bundles, shulker boxes). */
    public boolean canFitInsideContainerItems() {
        return true;
    }

    /** The item's own crafting remainder (without looking at a stack), or null for none. */
    public ItemStackTemplate getCraftingRemainder() {
        return craftingRemainder == null ? null : new ItemStackTemplate(craftingRemainder);
    }

    /** The entity type a spawn egg item makes, or null. */
    public net.minecraft.world.entity.EntityType<?> getSpawnEggType() { return spawnEggType; }
    /** Called after this item hit an entity in melee. */
    public void postHurtEnemy(ItemStack stack, net.minecraft.world.entity.LivingEntity target, net.minecraft.world.entity.LivingEntity attacker) {}

    /** Using the item on a living entity (nothing happens unless an item says so). */
    public net.minecraft.world.InteractionResult interactLivingEntity(ItemStack stack, net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Where the player looks, up to their block reach, stopping at blocks (and fluids when asked). */
    protected static net.minecraft.world.phys.BlockHitResult getPlayerPOVHitResult(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.level.ClipContext.Fluid fluid) {
        var eye = player.getEyePosition();
        var end = eye.add(player.getLookAngle().scale(5.0));
        return level.clip(new net.minecraft.world.level.ClipContext(eye, end, net.minecraft.world.level.ClipContext.Block.OUTLINE, fluid, player));
    }

    /** Each tick the stack spends in an entity's inventory, on the server. */
    public void inventoryTick(ItemStack stack, net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.Entity entity, net.minecraft.world.entity.EquipmentSlot slot) {}

    /** After the item broke a block; true when the item counted the use. */
    public boolean mineBlock(ItemStack stack, Level level, net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos, LivingEntity miner) { return false; }

    /** Whether the item may break the block at all. */
    public boolean canDestroyBlock(ItemStack stack, net.minecraft.world.level.block.state.BlockState state, Level level, net.minecraft.core.BlockPos pos, LivingEntity miner) { return true; }

    /** Each tick while the item is being used. */
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {}

    /** Forge hook before a player's attack with this item; true cancels the attack. */
    public boolean onLeftClickEntity(ItemStack stack, Player player, net.minecraft.world.entity.Entity entity) { return false; }

    /** The item's translated name (item.<ns>.<path>, or block.<ns>.<path> for a block item). */
    public net.minecraft.network.chat.Component getName(ItemStack stack) {
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(this);
        return net.minecraft.network.chat.Component.translatable(id.toLanguageKey(this instanceof BlockItem ? "block" : "item"));
    }
}
