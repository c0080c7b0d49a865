/*
 * Attaches a per-entity store of typed values, keyed by identifier, to every entity through a
 * Forge capability once install has run. define bundles a codec, a default factory and a persist
 * predicate into a Key. get looks the value up in the entity's Store: on first access it decodes
 * the value from the last loaded tag or builds it with the factory, then caches it. On save,
 * cached entries are written over a copy of the loaded tag, so values never read keep their stored
 * form. Entities attached before install get no store, and then store throws.
 */
package dev.torretec.forgeweave.forge;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.AutoRegisterCapability;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public final class EntityData {
	public record Key<T>(Identifier id, Codec<T> codec, Supplier<T> factory, Predicate<T> persist) {}

	private static final Capability<Store> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});
	private static boolean installed;

	/**
	 * The installed flag means repeated calls register only one attach listener, and synchronized
	 * stops two threads from both passing the check.
	 */
	public static synchronized void install() {
		if (installed) return;
		installed = true;
		AttachCapabilitiesEvent.Entities.BUS.addListener(event -> {
			Store store = new Store();
			event.addCapability(Identifier.fromNamespaceAndPath("forgeweave", "entity_data"), store);
			// Invalidates the store's LazyOptional when the entity's capabilities are invalidated;
			// getCapability builds a new one on the next lookup.
			event.addListener(store::invalidate);
		});
	}

	public static <T> Key<T> define(String namespace, String name, Codec<T> codec, Supplier<T> factory, Predicate<T> persist) {
		return new Key<>(Identifier.fromNamespaceAndPath(namespace, name), codec, factory, persist);
	}

	private static Store store(Entity entity) {
		return entity.getCapability(CAPABILITY).orElseThrow(() ->
				new IllegalStateException("Forge entity data capability was not attached"));
	}

	public static <T> T get(Entity entity, Key<T> key) {
		return store(entity).get(key, entity.registryAccess());
	}

	public static boolean has(Entity entity, Key<?> key) {
		Store store = store(entity);
		// Checks the raw saved tag as well as the cache, so a value that was loaded but never read
		// still counts without being decoded.
		return store.entries.containsKey(key.id()) || store.saved.contains(key.id().toString());
	}

	private record Entry<T>(Key<T> key, T value) {
		void save(CompoundTag output, HolderLookup.Provider registries) {
			// When persist rejects the value, its key is also removed from the copy of saved, so
			// the old loaded data is dropped rather than written back.
			if (key.persist().test(value)) {
				output.put(key.id().toString(), key.codec().encodeStart(
						RegistryOps.create(NbtOps.INSTANCE, registries), value).getOrThrow());
			} else {
				output.remove(key.id().toString());
			}
		}
	}

	@AutoRegisterCapability
	public static final class Store implements ICapabilitySerializable<CompoundTag> {
		/**
		 * Decoded values that have been read, by key id; ids missing here are still stored only as
		 * NBT in saved.
		 */
		private final Map<Identifier, Entry<?>> entries = new HashMap<>();
		private CompoundTag saved = new CompoundTag();
		private LazyOptional<Store> value = LazyOptional.of(() -> this);

		private void invalidate() {
			value.invalidate();
		}

		@SuppressWarnings("unchecked")
		private <T> T get(Key<T> key, HolderLookup.Provider registries) {
			Entry<?> found = entries.get(key.id());
			if (found != null) {
				// Keys are compared by identity, so two Keys defined with the same id throw here
				// rather than casting a value to a possibly different type.
				if (found.key() != key) throw new IllegalStateException("Duplicate entity-data definition: " + key.id());
				return (T) found.value();
			}
			// If saved holds this id, the codec parses it with registry-aware ops and a parse
			// failure throws through getOrThrow; otherwise the factory supplies a new default.
			T data = saved.contains(key.id().toString()) ? key.codec().parse(
					RegistryOps.create(NbtOps.INSTANCE, registries), saved.get(key.id().toString())).getOrThrow()
					: key.factory().get();
			entries.put(key.id(), new Entry<>(key, data));
			return data;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
			// After invalidate has run, a fresh LazyOptional is created so later lookups still
			// reach this store.
			if (!value.isPresent()) value = LazyOptional.of(() -> this);
			return CAPABILITY.orEmpty(capability, value);
		}

		@Override
		public CompoundTag serializeNBT(HolderLookup.Provider registries) {
			// Copying leaves saved unchanged, so repeated saves all start from the same loaded
			// data.
			CompoundTag output = saved.copy();
			for (Entry<?> entry : entries.values()) entry.save(output, registries);
			return output;
		}

		@Override
		public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
			// Cached entries are dropped, so later get calls decode from the new tag.
			saved = tag.copy();
			entries.clear();
		}
	}

	private EntityData() {}
}
