/*
 * Registers a global loot modifier type, add_table, whose instances roll a second loot table into
 * the drops of one target table. The static block queues the codec on a deferred register, which
 * takes effect only once register is called with the mod's bus group. In JSON a modifier has a
 * target identifier and a table key.
 */
package hu.belnevik.hexxit26;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class NativeLoot {
	private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> TYPES =
		DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "hexxit26");
	static { TYPES.register("add_table", () -> AddTable.CODEC); }
	public static void register(final BusGroup bus) { TYPES.register(bus); }

	public record AddTable(Identifier target, ResourceKey<LootTable> extra) implements IGlobalLootModifier {
		/**
		 * The JSON field table is decoded into extra; LootChecks verifies that this codec
		 * round-trips a modifier unchanged.
		 */
		public static final MapCodec<AddTable> CODEC = RecordCodecBuilder.mapCodec(b -> b.group(
			Identifier.CODEC.fieldOf("target").forGetter(AddTable::target),
			LootTable.KEY_CODEC.fieldOf("table").forGetter(AddTable::extra)
		).apply(b, AddTable::new));
		@Override public MapCodec<AddTable> codec() { return CODEC; }
		@Override public ObjectArrayList<ItemStack> apply(final LootTable table,
			final ObjectArrayList<ItemStack> generated, final LootContext context) {
			// Append the extra table's rolls to the target table, never to the extra table itself.
			if (target.equals(table.getLootTableId()) && !target.equals(extra.identifier())) {
				// Looked up from the server on every call and rolled raw with the same context, so
				// the extra items share the kill's parameters and random source.
				final var supplement = context.getLevel().getServer().reloadableRegistries().getLootTable(extra);
				supplement.getRandomItemsRaw(context, generated::add);
			}
			return generated;
		}
	}
	private NativeLoot() {}
}
