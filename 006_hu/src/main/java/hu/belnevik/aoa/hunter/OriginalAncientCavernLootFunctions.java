/*
 * Registers a loot function under "set_random_metadata" that swaps a dropped log or leaf block for
 * one of four vanilla variants chosen at random. Its codec accepts only an empty variant list or
 * one of two fixed four-item lists, so a data file with any other domain fails to decode. At roll
 * time the dropped item must already belong to the chosen list.
 */
package hu.belnevik.aoa.hunter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import hu.belnevik.aoa.AoaSkillLoot;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Loot function that swaps a log or leaf drop for a random variant from its original four-item domain. */
public final class OriginalAncientCavernLootFunctions {
    /**
     * Guard so the codec is put into AoaSkillLoot.FUNCTIONS only once; a second register call
     * throws.
     */
    private static boolean registered;
    public static void register() {
        if (registered) throw new IllegalStateException("Original metadata function registered twice");
        registered = true;
        AoaSkillLoot.FUNCTIONS.register("set_random_metadata", () -> MetadataVariant.CODEC);
    }

    public static final class MetadataVariant extends LootItemConditionalFunction {
        private static final List<Item> LOGS = List.of(Items.OAK_LOG, Items.SPRUCE_LOG, Items.BIRCH_LOG, Items.JUNGLE_LOG);
        private static final List<Item> LEAVES = List.of(Items.OAK_LEAVES, Items.SPRUCE_LEAVES, Items.BIRCH_LEAVES, Items.JUNGLE_LEAVES);
        /**
         * The list is decoded by registry names and compared with List.equals, so order matters.
         * Only an empty list, oak/spruce/birch/jungle logs, or the same four leaves in that order
         * are accepted; anything else is a decode error.
         */
        private static final Codec<List<Item>> DOMAIN = BuiltInRegistries.ITEM.byNameCodec().listOf().validate(values -> values.isEmpty() || values.equals(LOGS) || values.equals(LEAVES)
                ? DataResult.success(values) : DataResult.error(() -> "Unsupported original SEARCH subtype domain; requires exact original4 log/leaf variants"));
        /**
         * Adds the usual loot conditions plus an optional "variants" field that defaults to an
         * empty list, which makes the function a no-op.
         */
        public static final MapCodec<MetadataVariant> CODEC = RecordCodecBuilder.mapCodec(instance -> commonFields(instance)
                .and(DOMAIN.optionalFieldOf("variants", List.of()).forGetter(f -> f.variants))
                .apply(instance, MetadataVariant::new));
        private final List<Item> variants;
        /**
         * Stores an immutable copy, so the list cannot change after decoding.
         */
        private MetadataVariant(Optional<Holder<LootItemCondition>> conditions, List<Item> variants) { super(conditions); this.variants = List.copyOf(variants); }
        @Override public MapCodec<MetadataVariant> codec() { return CODEC; }
        @Override protected ItemStack run(ItemStack item, LootContext context) {
            // An empty domain returns the stack untouched.
            if (variants.isEmpty()) return item;
            // The source item must be one of the variants. An oak log passed through the leaves
            // domain throws instead of converting.
            if (!variants.contains(item.getItem())) throw new IllegalStateException("Metadata subtype domain does not match source loot item");
            // Picks a uniform index 0..3 and keeps the count and other stack data. Three oak logs
            // with nextInt returning 2 become three birch logs.
            return item.transmuteCopy(variants.get(context.getRandom().nextInt(variants.size())), item.getCount());
        }
    }
    private OriginalAncientCavernLootFunctions() {}
}
