/*
 * Registers the mod's items, its flower block and the gear armor set, opens a two-way "ability"
 * network channel, and routes game events to ability and world-generation handlers. The static
 * block fills ARMOR with one deferred item per family and slot when the class loads, before the
 * constructor runs, so the constructor's binding of ITEMS to the mod bus covers every gear item.
 * On the channel, GearInput travels from client to server and triggers GearAbilities.activate for
 * its sender, and GearVisual travels from server to client and is handed to GearVisualClient.show.
 * Player ticks, cloning and incoming attacks go to GearAbilities, while chunk loads and server
 * ticks go to HexbiscusGenerator.
 */
package hu.belnevik.hexxitgear;

import hu.belnevik.hexxitgear.client.GearClient;
import hu.belnevik.hexxitgear.client.GearVisualClient;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@Mod(HexxitGear.ID)
public final class HexxitGear {
    public static final String ID = "hexxitgear";

    // Items live in a DeferredRegister bound to the mod event bus at construction time.
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, ID);
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, ID);

    /**
     * The supplier runs only when the register fires, and it passes the same name to ITEMS.key as
     * to register, so the item's id matches its registry entry.
     */
    public static final RegistryObject<Item> ESSENCE =
            ITEMS.register("hexical_essence", () -> new Item(new Item.Properties().setId(ITEMS.key("hexical_essence"))));

    public static final RegistryObject<Item> DIAMOND =
            ITEMS.register("hexical_diamond", () -> new Item(new Item.Properties().setId(ITEMS.key("hexical_diamond"))));

    // The world flora: a collisionless, instantly broken plant block owned by this mod.
    public static final RegistryObject<Block> HEXBISCUS =
            BLOCKS.register("hexbiscus", () -> new HexbiscusBlock(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("hexbiscus"))
                    .noCollision()
                    .instabreak()
                    .sound(SoundType.GRASS)));

    // Same id as the block.
    public static final RegistryObject<Item> FLOWER_ITEM =
            ITEMS.register("hexbiscus", () -> new BlockItem(HEXBISCUS.get(), new Item.Properties()
                    .setId(ITEMS.key("hexbiscus"))));

    // The gear items, keyed by their item id (e.g. "tribal_helmet").
    public static final Map<String, RegistryObject<Armor>> ARMOR = new LinkedHashMap<>();

    // Id in this mod's namespace.
    public static Identifier id(String path) {
        // For example, id("ability") gives hexxitgear:ability, which is the channel name used
        // below.
        return Identifier.fromNamespaceAndPath(ID, path);
    }

    /**
     * Both DeferredRegisters must be bound before the mod bus fires its registry events, otherwise
     * none of the queued entries, the gear included, would be created.
     */
    public HexxitGear(FMLJavaModLoadingContext context) {
        ITEMS.register(context.getModBusGroup());
        BLOCKS.register(context.getModBusGroup());
        context.registerConfig(ModConfig.Type.COMMON, HexbiscusConfig.SPEC, "hexxitgear-native.toml");
        // These listeners go on the global Forge buses rather than the mod bus, so flower
        // generation runs on every chunk load and after every server tick.
        ChunkEvent.Load.BUS.addListener(HexbiscusGenerator::loaded);
        TickEvent.ServerTickEvent.Post.BUS.addListener(HexbiscusGenerator::tick);

        // Client and server both build the channel with network protocol version 2, and the two
        // sides must agree on that value.
        channel = ChannelBuilder.named(id("ability")).networkProtocolVersion(2).simpleChannel();
        channel.messageBuilder(GearInput.class, NetworkDirection.PLAY_TO_SERVER)
                .encoder((input, buf) -> GearInput.CODEC.encode(buf, input))
                .decoder(GearInput.CODEC::decode)
                .consumerMainThread((input, payloadContext) -> {
                    // getSender can be null when no player stands behind the context, and in that
                    // case the input is dropped.
                    ServerPlayer sender = payloadContext.getSender();
                    if (sender != null) GearAbilities.activate(sender);
                }).add();
        // This consumer runs on the client's main thread and only forwards the decoded GearVisual
        // to the client-side renderer.
        channel.messageBuilder(GearVisual.class, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((visual, buf) -> GearVisual.CODEC.encode(buf, visual))
                .decoder(GearVisual.CODEC::decode)
                .consumerMainThread((visual, payloadContext) -> GearVisualClient.show(visual)).add();
        channel.build();
        // Post player ticks fire on both logical sides, and the ServerPlayer check limits ability
        // upkeep to the server copy of each player.
        TickEvent.PlayerTickEvent.Post.BUS.addListener(event -> {
            if (event.player() instanceof ServerPlayer sp) GearAbilities.tick(sp);
        });
        PlayerEvent.Clone.BUS.addListener(event -> GearAbilities.clonePlayer(event));
        // Returning true cancels the attack.
        LivingAttackEvent.BUS.addListener(event -> event.getEntity() instanceof ServerPlayer sp
                && GearAbilities.shielding(sp) && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY));

        // Gear enters the Combat tab in ARMOR's insertion order, which is family order and then
        // slot order within each family (for example tribal_helmet, tribal_chest, tribal_legs,
        // tribal_boots).
        BuildCreativeModeTabContentsEvent.BUS.addListener(event -> {
            if (event.getTabKey() == CreativeModeTabs.COMBAT) ARMOR.values().forEach(event::accept);
            if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
                event.accept(ESSENCE);
                event.accept(DIAMOND);
            }
            if (event.getTabKey() == CreativeModeTabs.NATURAL_BLOCKS) event.accept(FLOWER_ITEM);
        });
    }

    // A gear item remembers its family and slot so tooltips and the client helmet model can
    // act on them without a registry lookup.
    public static final class Armor extends Item {
        public final GearRules.Family family;
        public final GearRules.Slot slot;

        public Armor(GearRules.Family family, GearRules.Slot slot, Properties properties) {
            super(properties);
            this.family = family;
            this.slot = slot;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                Consumer<Component> tooltip, TooltipFlag flag) {
            // The key is built from the family name in lower case, for example
            // tooltip.hexxitgear.sage for SAGE, so every slot of a family shows the same line.
            tooltip.accept(Component.translatable(
                    "tooltip.hexxitgear." + family.name().toLowerCase(Locale.ROOT)));
        }

        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            // armorExtension builds a new object on each call, so every gear item gets its own
            // helmet-model cache.
            consumer.accept(GearClient.armorExtension());
        }
    }

    /**
     * This map must stay above the static block, because static initializers run in text order and
     * DEFENSE would otherwise still be null when the materials are built. The BODY entry is never
     * reached by these items, since their slots map only to the four humanoid types.
     */
    private static final Map<ArmorType, Integer> DEFENSE = Map.of(
            ArmorType.HELMET, 3,
            ArmorType.CHESTPLATE, 8,
            ArmorType.LEGGINGS, 6,
            ArmorType.BOOTS, 3,
            ArmorType.BODY, 11
    );

    // Build one material per family and one item per family and slot in one pass. Item ids
    // are "<family>_<slot>" (e.g. "tribal_helmet").
    static {
        for (GearRules.Family family : GearRules.Family.values()) {
            final String name = family.name().toLowerCase(Locale.ROOT);
            final var model = ResourceKey.create(EquipmentAssets.ROOT_ID, id(name));
            // Per family, the material has durability 33, the DEFENSE table, enchantability 10,
            // diamond equip sound, toughness 2.0 and knockback resistance 0, is repaired by items
            // in the hexxitgear:repairs_armor tag, and uses the asset hexxitgear:<family>, all
            // shared by the family's four pieces.
            var material = new ArmorMaterial(33, DEFENSE, 10,
                    SoundEvents.ARMOR_EQUIP_DIAMOND, 2.0F, 0.0F,
                    TagKey.create(Registries.ITEM, id("repairs_armor")), model);
            for (var slot : GearRules.Slot.values()) {
                final String suffix = switch (slot) {
                    case HEAD -> "helmet";
                    case CHEST -> "chest";
                    case LEGS -> "legs";
                    case FEET -> "boots";
                };
                // For example, family SAGE and slot LEGS give "sage_legs".
                final String byName = name + "_" + suffix;
                ArmorType vanillaType = switch (slot) {
                    case HEAD -> ArmorType.HELMET;
                    case CHEST -> ArmorType.CHESTPLATE;
                    case LEGS -> ArmorType.LEGGINGS;
                    case FEET -> ArmorType.BOOTS;
                };
                final EquipmentSlot es = switch (slot) {
                    case HEAD -> EquipmentSlot.HEAD;
                    case CHEST -> EquipmentSlot.CHEST;
                    case LEGS -> EquipmentSlot.LEGS;
                    case FEET -> EquipmentSlot.FEET;
                };
                // The supplier captures family, slot, material, vanillaType and es, so each item is built
                // only when registration fires. Only the helmet uses its own asset (for example
                // hexxitgear:thief_helmet), while the chest, legs and boots share the family
                // asset. With setDamageOnHurt(false), the pieces lose no durability when their
                // wearer is hurt.
                ARMOR.put(byName, ITEMS.register(byName, () -> new Armor(family, slot, new Item.Properties()
                        .setId(ITEMS.key(byName))
                        .humanoidArmor(material, vanillaType)
                        .rarity(Rarity.UNCOMMON)
                        .component(DataComponents.EQUIPPABLE, Equippable.builder(es)
                                .setEquipSound(SoundEvents.ARMOR_EQUIP_DIAMOND)
                                .setAsset(slot == GearRules.Slot.HEAD ? ResourceKey.create(
                                        EquipmentAssets.ROOT_ID, id(name + "_helmet")) : model)
                                .setDamageOnHurt(false)
                                .build()))));
            }
        }
    }

    /**
     * Set only in the constructor and null before it runs; GearClient.key sends activation presses
     * through it.
     */
    public static SimpleChannel channel;
}
