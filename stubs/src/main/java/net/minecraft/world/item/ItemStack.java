// Stand-in for Minecraft's ItemStack: an item, a count and its data components (damage,
// enchantments, ...), with the use and durability paths that delegate to the item.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack implements ItemInstance {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(net.minecraft.core.Holder<Item> item) {
        this(item.value());
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, null);
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this(item == null ? Holder.direct(null) : BuiltInRegistries.ITEM.wrapAsHolder(item), count,
                item == null ? null : net.minecraft.core.component.PatchedDataComponentMap.fromPatch(
                        net.minecraft.core.component.DataComponentMap.of(item.components()), patch(item, components != null ? components : item.components())));
    }

    /** The constructor every stack is built through: the item's holder, the count and its components (the item's defaults with changes). */
    public ItemStack(Holder<Item> item, int count, net.minecraft.core.component.PatchedDataComponentMap components) {
        this.item = item.value();
        this.count = count;
        this.components = new LinkedHashMap<>();
        if (components != null) for (DataComponentType<?> type : components.keySet()) this.components.put(type, components.get(type));
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        // The copy starts with no pop time, unlike Minecraft, whose copy carries the pop time
        // over.
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(net.minecraft.core.HolderSet<Item> items) { return items.contains(BuiltInRegistries.ITEM.wrapAsHolder(getItem())); }

    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag); }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public boolean isStackable() { return getMaxStackSize() > 1 && !isDamageableItem(); }

    /**
     * An unbreakable component is not checked here, unlike Minecraft, where it makes the stack
     * non-damageable.
     */
    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }

    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    public boolean isEnchanted() { return !getOrDefault(net.minecraft.core.component.DataComponents.ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY).keySet().isEmpty(); }

    /**
     * Sends a stack over the wire: count (0 for empty), item id, then each component that differs
     * from the item's defaults (integer, boolean, text, chat-text and custom-data values; any other
     * kind of component cannot be sent and throws).
     */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buf, stack) -> {
                // The item goes out as its id text, and each changed component goes out as one of
                // five tagged value kinds. Minecraft instead writes the item's registry id and
                // encodes each component with that type's own stream codec.
                buf.writeVarInt(stack.getCount());
                if (stack.isEmpty()) return;
                buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
                Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();
                stack.components.forEach((type, value) -> {
                    if (!Objects.equals(stack.item.components().get(type), value)) patch.put(type, value);
                });
                stack.item.components().keySet().forEach(type -> {
                    if (!stack.components.containsKey(type)) patch.put(type, null);
                });
                buf.writeVarInt(patch.size());
                patch.forEach((type, value) -> {
                    buf.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
                    switch (value) {
                        case null -> buf.writeByte(0);
                        case Integer number -> { buf.writeByte(1); buf.writeVarInt(number); }
                        case Boolean flag -> { buf.writeByte(2); buf.writeBoolean(flag); }
                        case String text -> { buf.writeByte(3); buf.writeUtf(text); }
                        case net.minecraft.network.chat.Component text -> {
                            buf.writeByte(4);
                            net.minecraft.network.chat.ComponentSerialization.STREAM_CODEC.encode(buf, text);
                        }
                        case net.minecraft.world.item.component.CustomData data -> { buf.writeByte(5); buf.writeNbt(data.copyTag()); }
                        default -> throw new IllegalStateException("No stream codec for component " + type);
                    }
                });
            }, buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.parse(buf.readUtf())), count);
                for (int i = buf.readVarInt(); i > 0; i--) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(net.minecraft.resources.Identifier.parse(buf.readUtf()));
                    switch (buf.readByte()) {
                        case 0 -> stack.components.remove(type);
                        case 1 -> stack.components.put(type, buf.readVarInt());
                        case 2 -> stack.components.put(type, buf.readBoolean());
                        case 3 -> stack.components.put(type, buf.readUtf());
                        case 5 -> stack.components.put(type, net.minecraft.world.item.component.CustomData.of((net.minecraft.nbt.CompoundTag) buf.readNbt()));
                        default -> stack.components.put(type, net.minecraft.network.chat.ComponentSerialization.STREAM_CODEC.decode(buf));
                    }
                }
                return stack;
            });

    /**
     * Saves a stack as {id, count, components}; components are those that differ from the item's
     * defaults, with integer, boolean, text and chat-text values (others cannot be saved: error).
     */
    public static final com.mojang.serialization.Codec<ItemStack> CODEC = new com.mojang.serialization.Codec<>() {
        @Override
        public <T> com.mojang.serialization.DataResult<T> encode(ItemStack stack, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
            Map<String, T> map = new LinkedHashMap<>();
            map.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
            map.put("count", ops.createInt(stack.getCount()));
            Map<String, T> saved = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
                if (stack.item != null && Objects.equals(stack.item.components().get(entry.getKey()), entry.getValue())) continue;
                String name = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey()).toString();
                switch (entry.getValue()) {
                    case Integer number -> saved.put(name, ops.createInt(number));
                    case Boolean flag -> saved.put(name, ops.createBoolean(flag));
                    case String text -> saved.put(name, ops.createString(text));
                    // Chat text is saved as its plain string, which drops its style, and it loads
                    // back as a String. Minecraft saves it with the component codec.
                    case net.minecraft.network.chat.Component text -> saved.put(name, ops.createString(text.getString()));
                    default -> {
                        @SuppressWarnings("unchecked")
                        var codec = (com.mojang.serialization.Codec<Object>) entry.getKey().codec();
                        if (codec == null) return com.mojang.serialization.DataResult.error(() -> "No codec for component " + name);
                        var value = codec.encodeStart(ops, entry.getValue());
                        if (value.isError()) return com.mojang.serialization.DataResult.error(() -> "Component " + name + ": " + value);
                        saved.put(name, value.getOrThrow());
                    }
                }
            }
            if (!saved.isEmpty()) map.put("components", ops.createMap(saved));
            return com.mojang.serialization.DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> com.mojang.serialization.DataResult<com.mojang.datafixers.util.Pair<ItemStack, T>> decode(
                com.mojang.serialization.DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                String id = map.containsKey("id") ? ops.getStringValue(map.get("id")).result().orElse("") : "";
                Item item = BuiltInRegistries.ITEM.getOptional(net.minecraft.resources.Identifier.parse(id)).orElse(null);
                if (item == null) return com.mojang.serialization.DataResult.error(() -> "Unknown item " + id);
                // Any count is accepted here, unlike Minecraft, whose codec accepts only counts
                // from 1 to 99.
                int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).result().orElse(1).intValue() : 1;
                ItemStack stack = new ItemStack(item, count);
                if (map.containsKey("components")) ops.getMap(map.get("components")).result().ifPresent(saved -> saved.forEach((name, value) -> {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(net.minecraft.resources.Identifier.parse(name));
                    if (type != null && type.codec() != null) {
                        type.codec().parse(ops, value).result().ifPresent(read -> stack.components.put(type, read));
                        return;
                    }
                    Object read = ops.getNumberValue(value).result().map(n -> (Object) n.intValue())
                            .or(() -> ops.getBooleanValue(value).result().map(b -> (Object) b))
                            .orElseGet(() -> ops.getStringValue(value).result().orElse(null));
                    if (type != null && read != null) stack.components.put(type, read);
                }));
                return com.mojang.serialization.DataResult.success(com.mojang.datafixers.util.Pair.of(stack, input));
            });
        }
    };

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /**
     * Always true in this stub; Minecraft returns false for a non-empty stack whose item needs
     * feature flags that are not enabled.
     */
    public boolean isItemEnabled(net.minecraft.world.flag.FeatureFlagSet features) { return true; }

    /** The components as an unchangeable map. */
    public net.minecraft.core.component.DataComponentMap immutableComponents() {
        return getComponents();
    }

    public net.minecraft.core.component.DataComponentMap getComponents() {
        return net.minecraft.core.component.DataComponentMap.of(components);
    }

    private int popTime;

    /** Ticks left of the pick-up bounce shown in the hotbar. */
    public int getPopTime() { return popTime; }

    public void setPopTime(int popTime) { this.popTime = popTime; }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components));
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        mutable.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
    }

    /** Wears the stack by amount (not for players with infinite materials); a worn-out stack breaks. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // No enchantment such as Unbreaking lowers the amount here, unlike Minecraft, where an
        // enchantment can reduce the wear or cancel it.
        if (!isDamageableItem() || amount <= 0 || entity instanceof Player p && p.hasInfiniteMaterials()) return;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            shrink(1);
            if (getCount() <= 0 && entity.getItemBySlot(slot) == this) entity.setItemSlot(slot, EMPTY);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        hurtAndBreak(amount, entity, hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
    }

    /**
     * Uses the item on a block. On the server, as Forge's place hook does, blocks the use set at the
     * clicked position or beside the clicked face count as placed by the player: each posts
     * BlockEvent.EntityPlaceEvent, and a cancelled one puts the old block back and fails the use.
     */
    public InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (level.isClientSide() || player == null) return getItem().useOn(context);
        net.minecraft.core.BlockPos clicked = context.getClickedPos();
        // Only the clicked block and the one beside the clicked face are checked. Forge records
        // every block the use sets, posts an event for each one, and restores all of them when an
        // event is cancelled.
        net.minecraft.core.BlockPos[] positions = {clicked, clicked.relative(context.getClickedFace())};
        net.minecraft.world.level.block.state.BlockState[] before = {level.getBlockState(positions[0]), level.getBlockState(positions[1])};
        InteractionResult result = getItem().useOn(context);
        for (int i = 0; i < positions.length; i++) {
            net.minecraft.world.level.block.state.BlockState now = level.getBlockState(positions[i]);
            if (now == before[i] || now.isAir()) continue;
            var event = new net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent(
                    net.minecraftforge.common.util.BlockSnapshot.create(level.dimension(), level, positions[i]),
                    level.getBlockState(positions[i].relative(context.getClickedFace().getOpposite())), player);
            if (net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent.BUS.post(event)) {
                level.setBlock(positions[i], before[i], net.minecraft.world.level.block.Block.UPDATE_ALL);
                return InteractionResult.FAIL;
            }
        }
        return result;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    /** One tick of using this stack: the item's hook. */
    public void onUseTick(Level level, LivingEntity entity, int remainingTicks) {
        getItem().onUseTick(level, entity, this, remainingTicks);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public ItemUseAnimation getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    /** A melee hit with this stack landed: the item's hook, then the weapon's durability cost; true (a weapon use). */
    public boolean hurtEnemy(LivingEntity target, LivingEntity attacker) {
        getItem().hurtEnemy(this, target, attacker);
        Weapon weapon = get(DataComponents.WEAPON);
        if (weapon != null) hurtAndBreak(weapon.itemDamagePerAttack(), attacker, EquipmentSlot.MAINHAND);
        return true;
    }

    @Override public String toString() {
        return getCount() + " " + getItem();
    }

    /** A stack or the empty stack (saved as an empty map). */
    public static final com.mojang.serialization.Codec<ItemStack> OPTIONAL_CODEC = new com.mojang.serialization.Codec<>() {
        @Override
        public <T> com.mojang.serialization.DataResult<T> encode(ItemStack stack, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
            return stack.isEmpty() ? com.mojang.serialization.DataResult.success(ops.createMap(Map.of())) : CODEC.encode(stack, ops, prefix);
        }

        @Override
        public <T> com.mojang.serialization.DataResult<com.mojang.datafixers.util.Pair<ItemStack, T>> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
            boolean empty = ops.getMap(input).result().map(Map::isEmpty).orElse(false);
            return empty ? com.mojang.serialization.DataResult.success(com.mojang.datafixers.util.Pair.of(EMPTY, input)) : CODEC.decode(ops, input);
        }
    };
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;

    @Override public Holder<Item> typeHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()); }

    /** The custom name, or the item's translated name. */
    public net.minecraft.network.chat.Component getHoverName() {
        net.minecraft.network.chat.Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) return name;
        return getItem().getName(this);
    }

    /** Drawn with the enchantment glint: the override if set, else when enchanted. */
    public boolean hasFoil() {
        Boolean override = get(net.minecraft.core.component.DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        // The item's isFoil hook is never called here; Minecraft falls back to that hook, not to
        // the enchantments directly.
        return override != null ? override : !getOrDefault(net.minecraft.core.component.DataComponents.ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY).keySet().isEmpty();
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : Objects.hash(stack.getItem(), stack.components);
    }

    /** The components that differ from the item's defaults. */
    public net.minecraft.core.component.DataComponentPatch getComponentsPatch() {
        return isEmpty() ? net.minecraft.core.component.DataComponentPatch.EMPTY : patch(item, components);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static net.minecraft.core.component.DataComponentPatch patch(Item item, Map<DataComponentType<?>, Object> components) {
        var patch = net.minecraft.core.component.DataComponentPatch.builder();
        components.forEach((type, value) -> {
            if (!Objects.equals(item.components().get(type), value)) patch.set((DataComponentType) type, value);
        });
        item.components().keySet().forEach(type -> { if (!components.containsKey(type)) patch.remove(type); });
        return patch.build();
    }

    /** Sets the components to the item's defaults changed by the patch. */
    public void restorePatch(net.minecraft.core.component.DataComponentPatch patch) {
        if (isEmpty()) return;
        components.clear();
        components.putAll(item.components());
        applyComponents(patch);
    }

    public void applyComponents(net.minecraft.core.component.DataComponentPatch patch) {
        for (var change : patch.entrySet()) {
            if (change.getValue().isPresent()) components.put(change.getKey(), change.getValue().get());
            else components.remove(change.getKey());
        }
    }

    private net.minecraftforge.common.capabilities.CapabilityDispatcher capabilities;

    /** Forge capabilities, gathered from AttachCapabilitiesEvent on first use. */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> capability, net.minecraft.core.Direction side) {
        if (capabilities == null) capabilities = net.minecraftforge.common.capabilities.CapabilityDispatcher.gather(
                new net.minecraftforge.event.AttachCapabilitiesEvent.ItemStacks(this), net.minecraftforge.event.AttachCapabilitiesEvent.ItemStacks.BUS);
        return capabilities.getCapability(capability, side);
    }

    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> capability) {
        return getCapability(capability, null);
    }

    public boolean is(Holder<Item> item) { return getItem() == item.value(); }

    /** Mining speed against the state: the item's own rule (tools use their tool component). */
    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) { return getItem().getDestroySpeed(this, state); }

    /** Whether the stack repairs this one (its repairable component). */
    public boolean isValidRepairItem(ItemStack repair) {
        net.minecraft.world.item.enchantment.Repairable repairable = get(DataComponents.REPAIRABLE);
        return repairable != null && repairable.isValidRepairItem(repair);
    }

    /**
     * Enchantments do not raise the rarity here. In Minecraft an enchanted common or uncommon
     * stack shows as rare, and an enchanted rare one as epic.
     */
    public net.minecraft.world.item.Rarity getRarity() { return getOrDefault(DataComponents.RARITY, net.minecraft.world.item.Rarity.COMMON); }

    /** Each attribute modifier that applies in the slot. */
    public void forEachModifier(EquipmentSlot slot, java.util.function.BiConsumer<Holder<net.minecraft.world.entity.ai.attributes.Attribute>,
            net.minecraft.world.entity.ai.attributes.AttributeModifier> action) {
        // Only the stack's own attribute-modifier component is read; Minecraft's forEachModifier
        // also passes each modifier that the stack's enchantments grant.
        var modifiers = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
        for (var entry : modifiers.modifiers()) if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
    }

    /** Applies the component changes; a stack whose damage exceeds its maximum is rejected. */
    public void applyComponentsAndValidate(net.minecraft.core.component.DataComponentPatch patch) {
        applyComponents(patch);
        if (isDamageableItem() && getOrDefault(DataComponents.DAMAGE, 0) > getMaxDamage()) throw new IllegalStateException("Item damage out of range");
    }
    /** Uses up count items, unless the entity has infinite materials. */
    public void consume(int count, net.minecraft.world.entity.LivingEntity entity) { if (!(entity instanceof net.minecraft.world.entity.player.Player player && player.hasInfiniteMaterials())) shrink(count); }
    /** A copy of this stack's data on another item with the given count. */
    public ItemStack transmuteCopy(net.minecraft.world.level.ItemLike item, int count) { ItemStack copy = new ItemStack(item, count); copy.applyComponents(getComponentsPatch()); return copy; }

    /** Forge: what stays in the crafting grid after this stack is used, or null. */
    public ItemStackTemplate getCraftingRemainder() { return isEmpty() ? null : getItem().getCraftingRemainder(this); }

    public boolean isCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) { return !isEmpty() && getItem().isCorrectToolForDrops(this, state); }

    /** After a player crafted this many of the stack's item (items may react; none do by default). */
    public void onCraftedBy(net.minecraft.world.entity.player.Player player, int amount) {}
}
