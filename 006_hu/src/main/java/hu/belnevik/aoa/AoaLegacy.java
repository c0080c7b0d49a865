/*
 * Registers the mod's shared item, block, entity and creative-tab registers and fills them with
 * base content: metals, throwable and gun weapons, soul tablets, a pickaxe and a notes book. The
 * static block runs at class initialisation, before the constructor, so its catalog entries exist
 * before any content class is wired up. The constructor then asks each content class to register,
 * binds callbacks between classes, and attaches the deferred registers and configs to the mod bus.
 * CATALOG is shared state read by name lookups and by the creative tab. Client-only setup is
 * loaded last, and only on a physical client.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.alchemy.Alchemy;
import hu.belnevik.aoa.ancientcavern.AoaAncientCavernRealm;
import hu.belnevik.aoa.collectorgear.CollectorMeteorStaff;
import hu.belnevik.aoa.collectorgear.CollectorVulcammer;
import hu.belnevik.aoa.collectorgear.CollectorVulcanes;
import hu.belnevik.aoa.crystevia.AoaCrysteviaRealm;
import hu.belnevik.aoa.deeplands.DeeplandsBlocks;
import hu.belnevik.aoa.deeplands.DeeplandsFeatureRegistration;
import hu.belnevik.aoa.dimension.AoaDeeplandsRealm;
import hu.belnevik.aoa.hunter.OriginalAncientCavernLootFunctions;
import hu.belnevik.aoa.hunter.OriginalAncientCavernMobs;
import hu.belnevik.aoa.hunter.OriginalAncientCavernScythes;
import hu.belnevik.aoa.hunter.OriginalAncientTributeMobs;
import hu.belnevik.aoa.hunter.OriginalConiferon;
import hu.belnevik.aoa.hunter.OriginalCrysteviaMobs;
import hu.belnevik.aoa.hunter.OriginalDeeplandsMobs;
import hu.belnevik.aoa.hunter.OriginalFlowerface;
import hu.belnevik.aoa.hunter.OriginalHunterParticles;
import hu.belnevik.aoa.hunter.OriginalHunters;
import hu.belnevik.aoa.hunter.OriginalImmortallisMobs;
import hu.belnevik.aoa.hunter.OriginalLuxonStickler;
import hu.belnevik.aoa.hunter.OriginalLuxonSticklerEntities;
import hu.belnevik.aoa.hunter.OriginalPenumbraSummons;
import hu.belnevik.aoa.hunter.OriginalSticklerEntities;
import hu.belnevik.aoa.hunter.OriginalSticklerGun;
import hu.belnevik.aoa.immortallis.AoaImmortallisRealm;
import hu.belnevik.aoa.lane1.precasia.weapon.PrecasiaHollyRecovery;
import hu.belnevik.aoa.lane2.abyss.AbyssActors;
import hu.belnevik.aoa.lane2.abyss.AbyssChunkGenerator;
import hu.belnevik.aoa.lane2.abyss.AbyssEncounters;
import hu.belnevik.aoa.lane2.abyss.AbyssFiniteStaffBridge;
import hu.belnevik.aoa.lane2.abyss.AbyssMaterials;
import hu.belnevik.aoa.lane2.abyss.AbyssRealm;
import hu.belnevik.aoa.lane2.abyss.AbyssRealmstoneChallenge;
import hu.belnevik.aoa.lane2.abyss.AbyssRewards;
import hu.belnevik.aoa.lane3.creeponia.CreeponiaIntegration;
import hu.belnevik.aoa.lane3.creeponia.CreeponiaRewards;
import hu.belnevik.aoa.lane3.creeponia.CreeponiaSource;
import hu.belnevik.aoa.lane4.barathos.BarathosProofBootstrap;
import hu.belnevik.aoa.portal.AoaRealmPortals;
import hu.belnevik.aoa.portal.NetherAccess;
import hu.belnevik.aoa.portal.RuinedFrameFeature;
import hu.belnevik.aoa.portal.StartingAccess;
import hu.belnevik.aoa.runium.OverworldRunium;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.network.Filterable;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.tslat.aoa3.port.recipe.NativeRecipes;

@Mod("aoa3")
public final class AoaLegacy {
	public static final String ID="aoa3";
	public static final DeferredRegister<Item> ITEMS=DeferredRegister.create(Registries.ITEM,"aoa3");
	public static final DeferredRegister<Block> BLOCKS=DeferredRegister.create(Registries.BLOCK,"aoa3");
	public static final DeferredRegister<EntityType<?>> ENTITIES=DeferredRegister.create(Registries.ENTITY_TYPE,"aoa3");
	public static final DeferredRegister<CreativeModeTab> TABS=DeferredRegister.create(Registries.CREATIVE_MODE_TAB,"aoa3");
	/**
	 * Item registry objects keyed by registry path; insertion order is kept, which fixes the
	 * creative tab's display order, and later puts of an existing name replace the entry.
	 */
	public static final Map<String,RegistryObject<Item>> CATALOG=new LinkedHashMap<>();
	/**
	 * Metal storage blocks keyed by registry path, such as "rosite_block"; their block items are
	 * kept in CATALOG.
	 */
	public static final Map<String,RegistryObject<Block>> STORAGE=new LinkedHashMap<>();
	/**
	 * Filled once per Shot constant by the static block, so every constant has an entity type.
	 */
	public static final Map<LegacyRules.Shot,RegistryObject<EntityType<LegacyProjectile>>> SHOTS=new EnumMap<>(LegacyRules.Shot.class);
	/**
	 * Filled once per tablet Kind by the static block, alongside a matching item of the same path.
	 */
	public static final Map<TabletRules.Kind,RegistryObject<EntityType<SoulTabletEntity>>> TABLETS=new EnumMap<>(TabletRules.Kind.class);
	/**
	 * A 0.3 by 0.45 block hitbox, immune to fire, tracked within 8 chunks and synced every tick;
	 * ENTITIES is declared above, so it is initialised before this field uses it.
	 */
	public static final RegistryObject<EntityType<AnimaStone>> ANIMA_STONE=ENTITIES.register("anima_stone",
			()->EntityType.Builder.of(AnimaStone::new,MobCategory.MISC).sized(0.3F,0.45F).fireImmune().clientTrackingRange(8).updateInterval(1)
					.build(ResourceKey.create(Registries.ENTITY_TYPE,id("anima_stone"))));
	/**
	 * Each name yields an ingot, a nugget and a block in the static block, so six metals give 18
	 * items and 6 blocks.
	 */
	public static final String[] METALS = {"baronyte", "blazium", "elecanium", "emberstone", "limonite", "rosite"};

	/**
	 * Puts a path into the "aoa3" namespace, so id("chakram") names aoa3:chakram.
	 */
	public static Identifier id(String path){
		return Identifier.fromNamespaceAndPath(ID,path);
	}

	/**
	 * The order of these calls matters where one class is handed another's supplier, register or
	 * callback; only suppliers are passed, so the items they return are looked up once the
	 * registers have been filled.
	 */
	public AoaLegacy(FMLJavaModLoadingContext context){
		NativeRecipes.register(context);
		AoaConfig.register(context);
		StartingAccess.register(context);
		NetherAccess.register();
		AoaRealmPortals.register();
		// The supplier defers the CATALOG lookup; calling item(...) here directly would call get()
		// before the item register has run.
		AoaCaseConstruct.register(()->item("crystevia_realmstone"));
		RuinedFrameFeature.register(context);
		AoaPickups.register();
		OverworldRunium.register(context);
		AoAUtilityBlocks.register();
		AoaInfusion.register();
		AoaLootItems.register();
		AoaColourCannon.register();
		AoaDimensionLoot.register();
		AoaAncientLoot.register();
		AoaImmortallisItems.register();
		CollectorVulcanes.register();
		// Adapts PlayerCombatState to the Revenge interface that CollectorVulcanes expects; every
		// call forwards unchanged, and damage is supplied by AoaDamage::vulcane.
		CollectorVulcanes.bind(new CollectorVulcanes.Bindings(new CollectorVulcanes.Revenge(){
			@Override
			public boolean active(Player player){
				return PlayerCombatState.active(player);
			}

			@Override
			public LivingEntity target(Player player){
				return PlayerCombatState.target(player);
			}

			@Override
			public void disable(Player player){
				PlayerCombatState.disable(player);
			}
		}, AoaDamage::vulcane));
		CollectorVulcammer.register();
		CollectorMeteorStaff.register();
		CollectorMeteorStaff.bindRuneCosts(AoaCrysteviaStaffs::costs);
		AoaCrysteviaItems.register();
		AoaCrysteviaStaffs.register();
		AoaProton.register();
		AoaCrysteviaMelee.register();
		OriginalHunters.register();
		OriginalDeeplandsMobs.register();
		OriginalImmortallisMobs.register();
		OriginalCrysteviaMobs.register();
		OriginalAncientTributeMobs.register();
		OriginalPenumbraSummons.register();
		OriginalAncientCavernMobs.register();
		OriginalConiferon.installVinesSender(AoaWire::vines);
		OriginalPenumbraSummons.installOverlaySender(AoaWire::overlay);
		OriginalFlowerface.installCandiedDeathHandler(AoaRealmPortals::rewardBoreanFromCandiedFlowerface);
		// DeeplandsBlocks receives the shared registers and CATALOG, so anything it registers also
		// appears in the creative tab.
		DeeplandsBlocks.register(BLOCKS,ITEMS,CATALOG);
		AoaDeeplandsContent.register();
		AoaCrysteviaContent.register(context);
		// Adds the abyss chunk generator codec under the path "abyss" in AoaDeeplandsRealm's
		// generator register.
		AoaDeeplandsRealm.GENERATORS.register("abyss",()-> AbyssChunkGenerator.CODEC);
		AbyssMaterials.register();
		AbyssActors.register();
		AbyssEncounters.register();
		AbyssRewards.register();
		AbyssFiniteStaffBridge.register();
		AbyssRealmstoneChallenge.register();
		AbyssRealm.register(context);
		AoaBossTrophies.register();
		DeeplandsFeatureRegistration.TYPES.register(context.getModBusGroup());
		AoaCrysteviaRealm.register();
		AoaImmortallisRealm.register(context);
		AoaAncientCavernRealm.register(context);
		BarathosProofBootstrap.register(context);
		CreeponiaSource.register();
		CreeponiaIntegration.register(context,CreeponiaIntegration::approvedWorld,CreeponiaIntegration::hasVoxProtection);
		PrecasiaHollyRecovery.register(()->item("holly_arrow"));
		// A staff cast runs only if the stack is not the exact offhand object (reference
		// comparison) or the offhand is not blocked; for example a staff in a blocked offhand
		// returns false at once, and tryCast is never reached thanks to short-circuit evaluation.
		CreeponiaRewards.bindStaffCharges((player,stack)->(player.getOffhandItem()!=stack||!FiniteStaffCharges.handBlocked(player,InteractionHand.OFF_HAND))
				&&FiniteStaffCharges.tryCast(player,stack,FiniteStaffCharges.Staff.CONCUSSION,()->true));
		AoaDeeplandsRealm.register(context);
		// The lambda defers to OriginalDeeplandsMobs, so a Shik is built only when DeeplandsBlocks
		// asks for one.
		DeeplandsBlocks.bindShikFactory(level->OriginalDeeplandsMobs.newShik(level));
		OriginalHunterParticles.register(context.getModBusGroup());
		OriginalHunters.SOUNDS.register(context.getModBusGroup());
		// This is a separate server config file from AoaConfig's, which is registered further
		// down.
		context.registerConfig(ModConfig.Type.SERVER,OriginalHunters.CONFIG,"aoa3-original-hunters-server.toml");
		AoaDeeplandsMelee.register();
		AoaLootItems.item("selyan_scythe",OriginalAncientCavernScythes::selyan);
		AoaLootItems.item("erebon_scythe",OriginalAncientCavernScythes::erebon);
		AoaLootItems.item("luxon_scythe",OriginalAncientCavernScythes::luxon);
		AoaLootItems.item("pluton_scythe",OriginalAncientCavernScythes::pluton);
		AoaTidalWeapon.register();
		AoaDeepBow.register();
		AoaDeeplandsGuns.register();
		OriginalLuxonSticklerEntities.register();
		OriginalSticklerEntities.register();
		AoaLootItems.item("luxon_stickler",OriginalLuxonStickler::create);
		AoaLootItems.item("selyan_stickler",OriginalSticklerGun::selyan);
		AoaLootItems.item("erebon_stickler",OriginalSticklerGun::erebon);
		AoaLootItems.item("pluton_stickler",OriginalSticklerGun::pluton);
		AoaPixons.register();
		AoaCreation.register();
		AoaDraggy.register();
		AoaCompeer.register();
		AoaWaggy.register();
		AoaSpikeback.register();
		AoaRammerhorn.register();
		AoaSkillArmor.register();
		AoaArchaicArmor.register();
		AoaSkillMasters.register();
		AoaLottoTotem.register();
		AoaDeeplandsTraders.register();
		AoaInfusionMenu.MENUS.register(context.getModBusGroup());
		OriginalAncientCavernLootFunctions.register();
		AoaSkillLoot.FUNCTIONS.register(context.getModBusGroup());
		AoaSkillLoot.CONDITIONS.register(context.getModBusGroup());
		Alchemy.register(context);

		// Attached only after every content class above has run, so entries added through the
		// shared registers, such as DeeplandsBlocks', are in place when the bus registers them.
		ITEMS.register(context.getModBusGroup());
		BLOCKS.register(context.getModBusGroup());
		ENTITIES.register(context.getModBusGroup());
		AoaSounds.SOUNDS.register(context.getModBusGroup());
		// The icon and the item list are lambdas, so item("gardener") and each
		// RegistryObject.get() run only when the tab is built, after registration; the list
		// follows CATALOG's insertion order, starting with the static block's metals.
		TABS.register("legacy_foundations",()->CreativeModeTab.builder().title(Component.translatable("aoa3.tab.foundations"))
				.icon(()-> new ItemStack(item("gardener")))
				.displayItems((parameters,output)->CATALOG.values().forEach(value->output.accept(value.get()))).build());
		// The tab entry is added before TABS is attached to the bus, so it is in place when the
		// bus registers TABS.
		TABS.register(context.getModBusGroup());
		LegacyWorldRules.RULES.register(context.getModBusGroup());
		AoaPixonSpawns.SERIALIZERS.register(context.getModBusGroup());
		context.registerConfig(ModConfig.Type.SERVER,AoaConfig.SPEC,"aoa3-legacy-server.toml");
		AoaWire.register();
		PlayerSkills.register();
		PlayerResources.register();
		PlayerCombatState.register();
		AoASkillTriggers.register();
		if(FMLEnvironment.dist.isClient()){
			// Client setup is loaded reflectively so client-only classes are never referenced on a dedicated server
			try{
				Class.forName("hu.belnevik.aoa.AoaClient").getMethod("install").invoke(null);
			}
			catch(ReflectiveOperationException e){
				throw new IllegalStateException("Cannot initialize AoA physical client",e);
			}
		}
	}

	/**
	 * Registers an item whose properties already carry its registry key, and records it in CATALOG
	 * under the same name.
	 */
	private static void item(String name,Function<Item.Properties,Item> factory){
		CATALOG.put(name,ITEMS.register(name,()->factory.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM,id(name))))));
	}

	/**
	 * A name that was never catalogued makes get(name) return null and throws
	 * NullPointerException; a known name still fails if called before the item register has been
	 * filled.
	 */
	public static Item item(String name){
		return CATALOG.get(name).get();
	}

	static{
		// Runs after the static field initialisers above, which it depends on, because they appear
		// earlier in the source; moving it above CATALOG or the registers would leave them null.
		for(String metal:METALS){
			item(metal+"_ingot",Item::new);
			item(metal+"_nugget",Item::new);
			String blockName=metal+"_block";
			// Hardness 5.0 and blast resistance 6.0, and the block drops nothing unless mined with
			// the correct tool.
			RegistryObject<Block> block=BLOCKS.register(blockName,()->new Block(BlockBehaviour.Properties.of()
					.setId(ResourceKey.create(Registries.BLOCK,id(blockName)))
					.mapColor(MapColor.METAL).strength(5.0F,6.0F)
					.sound(SoundType.METAL).requiresCorrectToolForDrops()));
			STORAGE.put(blockName,block);
			// block.get() sits inside the item supplier, so it runs only when items are built,
			// after the block register has supplied the block.
			item(blockName,properties->new BlockItem(block.get(),properties));
		}
		for(String name:new String[]{"scrap_metal","unstable_gunpowder"})item(name,Item::new);
		// Entity paths come from the enum names, so SEED_DART becomes "seed_dart".
		for(LegacyRules.Shot shot:LegacyRules.Shot.values()){
			String name=shot.name().toLowerCase(Locale.ROOT);
			SHOTS.put(shot,ENTITIES.register(name,()->EntityType.Builder.of(LegacyProjectile::new,MobCategory.MISC)
					.sized(0.25F,0.25F).clientTrackingRange(8).updateInterval(1)
					.build(ResourceKey.create(Registries.ENTITY_TYPE,id(name)))));
		}
		item("chakram",properties->new LegacyWeapon(properties,LegacyRules.Shot.CHAKRAM));
		item("slice_star",properties->new LegacyWeapon(properties,LegacyRules.Shot.SLICE_STAR));
		item("grenade",properties->new LegacyWeapon(properties,LegacyRules.Shot.GRENADE));
		// The gardener has 630 durability and enchantability 8, and fires SEED_DART shots.
		item("gardener",properties->new LegacyWeapon(properties.durability(630).enchantable(8)
				.attributes(ItemAttributeModifiers.builder()
						.add(Attributes.ATTACK_SPEED,new AttributeModifier(id("gun_mainhand_speed"),-LegacyRules.gardenerHolster(),
										AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),EquipmentSlotGroup.MAINHAND)
						.add(Attributes.ATTACK_SPEED,new AttributeModifier(id("gun_offhand_speed"),-LegacyRules.gardenerHolster(),
										AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),EquipmentSlotGroup.OFFHAND)
						.add(Attributes.MOVEMENT_SPEED,new AttributeModifier(id("brace_movement_penalty"),-0.35,
										AttributeModifier.Operation.ADD_MULTIPLIED_BASE),EquipmentSlotGroup.OFFHAND).build()),
				LegacyRules.Shot.SEED_DART));
		// The item tag is the repair material, and the block tag from another namespace lists the
		// blocks this tool cannot get drops from.
		var toolMaterials=TagKey.create(Registries.ITEM,AoaLegacy.id("emberstone_tool_materials"));
		var incorrectBlocks=TagKey.create(Registries.BLOCK,Identifier.parse("forgeweave:incorrect_for_hardcinder_tool"));
		// 2000 durability, mining speed 10, attack bonus 5.5 and enchantment value 10.
		var emberstoneTool=new ToolMaterial(incorrectBlocks,2_000,10F,5.5F,10,toolMaterials);
		// Adds 1 attack damage and -2.8 attack speed on top of the material.
		item("emberstone_pickaxe",properties->new Item(properties.pickaxe(emberstoneTool,1F,-2.8F)));
		item("fragmented_anima_stone",FragmentedAnimaStone::new);
		// kind.id() names both the entity type and the item; these sit in separate registries, so
		// sharing a path does not clash.
		for(TabletRules.Kind kind:TabletRules.Kind.values()){
			TABLETS.put(kind,ENTITIES.register(kind.id(),()->EntityType.Builder.of(SoulTabletEntity::new,MobCategory.MISC)
					.sized(0.6F,0.09375F).clientTrackingRange(8).updateInterval(1)
					.build(ResourceKey.create(Registries.ENTITY_TYPE,id(kind.id())))));
			item(kind.id(),properties->new SoulTabletItem(properties,kind));
		}
		// A single-stack written book with generation 0 and six pages, each a translation key that
		// the client resolves in its own language.
		item("port_field_notes",properties->new WrittenBookItem(properties.stacksTo(1)
				.component(DataComponents.WRITTEN_BOOK_CONTENT,new WrittenBookContent(
						Filterable.passThrough("AoA — privát alfa"),"Quillmere / private compatibility notes",0,
						List.of(Filterable.passThrough(Component.translatable("aoa3.field_notes.1")),
								Filterable.passThrough(Component.translatable("aoa3.field_notes.2")),
								Filterable.passThrough(Component.translatable("aoa3.field_notes.3")),
								Filterable.passThrough(Component.translatable("aoa3.field_notes.4")),
								Filterable.passThrough(Component.translatable("aoa3.field_notes.5")),
								Filterable.passThrough(Component.translatable("aoa3.field_notes.6"))),true))));
	}
}
