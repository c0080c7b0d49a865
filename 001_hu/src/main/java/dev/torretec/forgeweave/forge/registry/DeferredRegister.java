/*
 * Wraps Forge's DeferredRegister so registrations return DeferredHolder subclasses and are
 * remembered in order in entries. Callers create a register, call register(name, ...) for each
 * object, then attach it to a bus group so Forge runs the suppliers during registration. The
 * Items, Blocks and DataComponents subclasses add shortcuts that build properties carrying the
 * registry key before constructing the object. Aliases added with addAlias are applied to the
 * Forge registry when its RegisterEvent fires.
 */
package dev.torretec.forgeweave.forge.registry;

import dev.torretec.forgeweave.forge.PortBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

public class DeferredRegister<B> {
    protected final net.minecraftforge.registries.DeferredRegister<B> nativeRegister;
    protected final String namespace;
    /**
     * Maps old id to new id in insertion order, so aliases are applied in the order added. A
     * repeated "from" id keeps only its latest target.
     */
    private final Map<Identifier, Identifier> aliases = new LinkedHashMap<>();
    public void addAlias(Identifier from, Identifier to) { aliases.put(from, to); }
    /**
     * Every holder returned by any register overload, in call order. Subclasses add to it directly
     * when they return their own holder types.
     */
    protected final List<DeferredHolder<B, ? extends B>> entries = new ArrayList<>();

    protected DeferredRegister(ResourceKey<? extends Registry<B>> key, String namespace) {
        this.namespace = namespace;
        nativeRegister = net.minecraftforge.registries.DeferredRegister.create(key, namespace);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String namespace) { return new DeferredRegister<>(key, namespace); }
    public static Items createItems(String namespace) { return new Items(namespace); }
    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }
    public static DataComponents createDataComponents(ResourceKey<? extends Registry<DataComponentType<?>>> key, String namespace) { return new DataComponents(key, namespace); }

    /**
     * The supplier is not called here. Forge calls it when the registry is filled, and the
     * returned holder stays unbound until then.
     */
    public <T extends B> DeferredHolder<B, T> register(String name, Supplier<? extends T> supplier) {
        DeferredHolder<B, T> ref = new DeferredHolder<>(nativeRegister.register(name, supplier));
        entries.add(ref);
        return ref;
    }

    /**
     * Passes the full id to the factory: name "ruby" in namespace "forgeweave" yields
     * "forgeweave:ruby".
     */
    public <T extends B> DeferredHolder<B, T> register(String name, Function<Identifier, ? extends T> factory) {
        return register(name, () -> factory.apply(Identifier.fromNamespaceAndPath(namespace, name)));
    }

    /**
     * Aliases must be added before this registry's RegisterEvent fires, since the listener reads
     * the map only at that point.
     */
    public void register(BusGroup group) {
        nativeRegister.register(group);
        RegisterEvent.getBus(group).addListener(event -> {
            // RegisterEvent fires for every registry, so the key check limits alias work to this
            // register's own registry.
            if (!aliases.isEmpty() && event.getRegistryKey().equals(getRegistryKey())) {
                ForgeRegistry<B> registry = RegistryManager.ACTIVE.getRegistry(getRegistryKey());
                // Aliases need a Forge-managed registry, so a registry unknown to RegistryManager
                // throws here instead of silently dropping them.
                if (registry == null) throw new IllegalStateException("Alias requires Forge registry: " + getRegistryKey());
                aliases.forEach(registry::addAlias);
            }
        });
    }

    public void register(PortBus bus) { register(bus.group()); }
    public ResourceKey<B> key(String name) { return nativeRegister.key(name); }
    public ResourceKey<B> getKey(String name) { return key(name); }
    public ResourceKey<? extends Registry<B>> getRegistryKey() { return nativeRegister.getRegistryKey(); }
    public String getNamespace() { return namespace; }
    /**
     * A read-only view backed by the live list, so later registrations still show up in it.
     */
    public Collection<DeferredHolder<B, ? extends B>> getEntries() { return Collections.unmodifiableList(entries); }

    public static final class Items extends DeferredRegister<Item> {
        Items(String namespace) { super(Registries.ITEM, namespace); }
        /**
         * Same steps as the base register, but wraps the result in DeferredItem so the covariant
         * return keeps the item helpers. The Function overload below routes back here.
         */
        @Override public <T extends Item> DeferredItem<T> register(String name, Supplier<? extends T> supplier) { DeferredItem<T> ref = new DeferredItem<>(nativeRegister.register(name, supplier)); entries.add(ref); return ref; }
        @Override public <T extends Item> DeferredItem<T> register(String name, Function<Identifier, ? extends T> factory) { return register(name, () -> factory.apply(Identifier.fromNamespaceAndPath(namespace, name))); }
        public <T extends Item> DeferredItem<T> registerItem(String name, Function<Item.Properties, ? extends T> factory) { return registerItem(name, factory, Item.Properties::new); }
        /**
         * Properties are built inside the supplier, so both they and the factory run at
         * registration time. setId attaches this register's key for the name before the item is
         * made.
         */
        public <T extends Item> DeferredItem<T> registerItem(String name, Function<Item.Properties, ? extends T> factory, Supplier<Item.Properties> properties) { return register(name, () -> factory.apply(properties.get().setId(key(name)))); }
        public DeferredItem<Item> registerSimpleItem(String name) { return registerItem(name, Item::new); }
        public DeferredItem<Item> registerSimpleItem(String name, Supplier<Item.Properties> properties) { return registerItem(name, Item::new, properties); }
        /**
         * The block supplier is resolved only when the item is created, so the block must be
         * registered by then.
         */
        public DeferredItem<BlockItem> registerSimpleBlockItem(String name, Supplier<? extends Block> block) { return registerItem(name, p -> new BlockItem(block.get(), p)); }
    }

    public static final class Blocks extends DeferredRegister<Block> {
        Blocks(String namespace) { super(Registries.BLOCK, namespace); }
        /**
         * Mirrors Items.register but returns DeferredBlock, so callers get an ItemLike.
         */
        @Override public <T extends Block> DeferredBlock<T> register(String name, Supplier<? extends T> supplier) { DeferredBlock<T> ref = new DeferredBlock<>(nativeRegister.register(name, supplier)); entries.add(ref); return ref; }
        @Override public <T extends Block> DeferredBlock<T> register(String name, Function<Identifier, ? extends T> factory) { return register(name, () -> factory.apply(Identifier.fromNamespaceAndPath(namespace, name))); }
        /**
         * As with items, properties receive the block key via setId inside the deferred supplier.
         */
        public <T extends Block> DeferredBlock<T> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends T> factory, Supplier<BlockBehaviour.Properties> properties) { return register(name, () -> factory.apply(properties.get().setId(key(name)))); }
        public DeferredBlock<Block> registerSimpleBlock(String name, Supplier<BlockBehaviour.Properties> properties) { return registerBlock(name, Block::new, properties); }
    }

    public static final class DataComponents extends DeferredRegister<DataComponentType<?>> {
        DataComponents(ResourceKey<? extends Registry<DataComponentType<?>>> key, String namespace) { super(key, namespace); }
        /**
         * Hands the factory a fresh builder and registers the built type. The factory configures
         * the builder before build runs, at registration time.
         */
        public <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> registerComponentType(String name, UnaryOperator<DataComponentType.Builder<T>> factory) { return register(name, () -> factory.apply(DataComponentType.builder()).build()); }
    }
}
