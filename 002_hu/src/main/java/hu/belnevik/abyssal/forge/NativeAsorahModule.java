/*
 * Registers the Asorah items, the psdl block with its item, the boss and minion entity types and a
 * recipe serializer, then hooks entity attributes, minion spawn placement and the summoning ritual
 * into Forge events from register. Items, blocks and entities use NativeAbyssalPort's deferred
 * registers, but SERIALIZERS is owned here and attached by register, so register must run exactly
 * once while the mod loads. The ritual is installed only when a server is about to start, because
 * its ingredients are looked up by registry id. BookUpgrade is a 2 by 2 crafting recipe that turns
 * a necronomicon into necronomicon_cor and carries over two of its custom-data keys.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class NativeAsorahModule {
    public static final RegistryObject<Item> EYE = NativeAbyssalPort.ITEMS.register("eoa", () -> new Item(new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("eoa")).stacksTo(1)));
    public static final RegistryObject<Item> CHUNK = NativeAbyssalPort.ITEMS.register("cchunk", () -> new Item(new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("cchunk"))));
    /**
     * Hardness 50 and blast resistance 3000 make psdl very slow to mine and hard to blow up.
     * requiresCorrectToolForDrops means it drops nothing without a proper tool, and noOcclusion
     * keeps neighbouring faces rendered.
     */
    public static final RegistryObject<Block> POWERSTONE = NativeAbyssalPort.BLOCKS.register("psdl", () -> new NativePowerstoneBlock(BlockBehaviour.Properties.of().setId(NativeAbyssalPort.BLOCKS.key("psdl"))
            .strength(50.0F, 3000.0F).requiresCorrectToolForDrops().noOcclusion()));
    /**
     * Shares the psdl id with the block. POWERSTONE.get() runs inside the supplier, so it is
     * resolved only when items are created, which is after block registration.
     */
    public static final RegistryObject<Item> POWERSTONE_ITEM = NativeAbyssalPort.ITEMS.register("psdl", () -> new BlockItem(POWERSTONE.get(), new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("psdl"))));
    /**
     * The boss hitbox is 24 wide by 12 high. It is tracked from 80 chunks away and synced every 3
     * ticks.
     */
    public static final RegistryObject<EntityType<NativeAsorah>> ASORAH = NativeAbyssalPort.ENTITY_TYPES.register(
            "dragonboss", () -> EntityType.Builder.of(NativeAsorah::new, MobCategory.MONSTER).sized(24.0F, 12.0F).fireImmune().clientTrackingRange(80).updateInterval(3)
                    .build(NativeAbyssalPort.ENTITY_TYPES.key("dragonboss")));
    /**
     * The minion uses an 8 by 3 hitbox with the same tracking range and interval.
     */
    public static final RegistryObject<EntityType<NativeSpectralDragon>> SPECTRAL = NativeAbyssalPort.ENTITY_TYPES.register(
            "dragonminion", () -> EntityType.Builder.of(NativeSpectralDragon::new, MobCategory.MONSTER).sized(8.0F, 3.0F).fireImmune().clientTrackingRange(80)
                    .updateInterval(3).build(NativeAbyssalPort.ENTITY_TYPES.key("dragonminion")));
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "abyssalcraft");
    /**
     * Unit codecs mean the recipe carries no data. Any recipe JSON of this type decodes to a fresh
     * BookUpgrade and nothing is written to the network, because all of its behaviour lives in the
     * class.
     */
    public static final RegistryObject<RecipeSerializer<BookUpgrade>> BOOK_RECIPE = SERIALIZERS.register(
            "necronomicon_aw_upgrade", () -> new RecipeSerializer<>(MapCodec.unit(BookUpgrade::new), StreamCodec.unit(new BookUpgrade())));
    public static final Identifier SUMMON = Identifier.parse("abyssalcraft:summon_asorah");
    private static boolean registered;

    private NativeAsorahModule() {}

    /**
     * synchronized together with the registered flag makes a second call throw instead of
     * attaching SERIALIZERS again and adding duplicate listeners.
     */
    public static synchronized void register(FMLJavaModLoadingContext context) {
        if (registered) {
            throw new IllegalStateException("Asorah module registered twice");
        }
        registered = true;
        SERIALIZERS.register(context.getModBusGroup());
        // Both entity types get NativeAsorah's attribute set, built fresh for each put.
        EntityAttributeCreationEvent.BUS.addListener(event -> {
            event.put(ASORAH.get(), NativeAsorah.attributes().build());
            event.put(SPECTRAL.get(), NativeAsorah.attributes().build());
        });
        // REPLACE overrides any placement already registered for the minion, so it spawns on the
        // ground under the monster spawn rules.
        SpawnPlacementRegisterEvent.BUS.addListener(event -> event.register(SPECTRAL.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE));
        // Fires on every server start; the lookup at the top of installRitual keeps repeated
        // starts from registering the ritual twice.
        ServerAboutToStartEvent.BUS.addListener(event -> installRitual());
    }

    public static void installRitual() {
        // An existing summon_asorah ritual is left untouched, so starting a second world in the
        // same session adds nothing.
        if (NativeRitualRegistry.get(SUMMON) != null) {
            return;
        }
        // Seven ingredients in this order: four gold ingots, the transmutation gem (passed with
        // the extra true flag), a coralium bucket and an enchanting table.
        ArrayList ingredients = new ArrayList<>();
        for (int i = 0; i < 4; i++) ingredients.add(NativeRitualIngredients.exact(new ItemStack(Items.GOLD_INGOT)));
        ingredients.add(NativeRitualIngredients.exact(ritualItem("abyssalcraft:transmutationgem"), true));
        ingredients.add(NativeRitualIngredients.exact(new ItemStack(NativeWasteland.CORALIUM_BUCKET.get())));
        ingredients.add(NativeRitualIngredients.exact(new ItemStack(Blocks.ENCHANTING_TABLE)));
        // The summoned entity is identified by the boss type's registry id, read from its built-in
        // holder.
        NativeRitualRegistry.register(NativeRitualDefinition.summoning(new NativeRitualSpec(SUMMON, 1,
                Optional.of(NativeWasteland.DIMENSION), 1_000.0F, ingredients, Optional.empty(), false, true, false),
                ASORAH.get().builtInRegistryHolder().key().identifier()));
    }

    /**
     * Throws when the id is absent, so a missing item fails at once instead of becoming the item
     * registry's default entry.
     */
    private static ItemStack ritualItem(String id) {
        Identifier identifier = Identifier.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(identifier)) throw new IllegalStateException("Missing original Asorah ingredient " + id);
        return new ItemStack(BuiltInRegistries.ITEM.getValue(identifier));
    }

    public static final class BookUpgrade extends CustomRecipe {
        @Override
        public boolean matches(CraftingInput input, Level level) {
            // Only an input of exactly 2 by 2 can match; both placements of the book are then
            // tried.
            if (input.width() != 2 || input.height() != 2) return false;
            return shape(input, false) || shape(input, true);
        }

        // The necronomicon sits in one of the bottom slots; every other slot holds wasteland skin.
        private static boolean shape(CraftingInput input, boolean swap) {
            // All four cells are checked, and named rejects empty stacks, so every cell must be
            // filled. With swap false the book must be at (1,1); with swap true it must be at
            // (0,1).
            for (int y = 0; y < 2; y++) for (int x = 0; x < 2; x++) {
                boolean core = y == 1 && x == (swap ? 0 : 1);
                if (!named(input.getItem(x, y), core ? "necronomicon" : "skin_abyssalwasteland")) return false;
            }
            return true;
        }

        @Override
        public ItemStack assemble(CraftingInput input) {
            // The result item is looked up on every assemble, so a missing necronomicon_cor throws
            // here.
            ItemStack result = ritualItem("abyssalcraft:necronomicon_cor");
            for (ItemStack stack : input.items()) {
                if (!named(stack, "necronomicon")) continue;
                // Works on a copy of the book's custom data, so the input stack is not modified.
                CompoundTag saved = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                CompoundTag preserved = new CompoundTag();
                // Only owner and PotEnergy are kept, each deep-copied. For example, a book holding
                // owner, PotEnergy and any other key gives a result with only the first two.
                for (String key : List.of("owner", "PotEnergy")) if (saved.contains(key)) preserved.put(key, saved.get(key).copy());
                // If neither key is present, the result keeps its default components instead of
                // receiving an empty custom-data tag.
                if (!preserved.isEmpty()) result.set(DataComponents.CUSTOM_DATA, CustomData.of(preserved));
                // Only the first necronomicon found is used; matches already allows only one.
                break;
            }
            return result;
        }

        private static boolean named(ItemStack stack, String path) {
            // Compares the stack's registry id with abyssalcraft:<path>; an empty stack never
            // matches.
            return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(Identifier.parse("abyssalcraft:" + path));
        }

        @Override
        public RecipeSerializer<BookUpgrade> getSerializer() {
            return BOOK_RECIPE.get();
        }
    }
}
