/*
 * Registers each realm as a Family, and building a Family also registers its portal block,
 * realmstone item and sound, with the portal block sending every entity contact to destination. A
 * realmstone calls useRealmstone to test and fill a frame. destination then picks the target
 * dimension: the realm itself, or the dimension recorded in the entity's persistent return data.
 * It then finds, reuses or builds an arrival portal through a NativePortalArrival cached per level
 * and family. Instance realms skip portal building and wait for their bound InstanceEntry to
 * report ready, and the arrival cache is cleared when the server stops.
 */
package hu.belnevik.aoa.portal;

import hu.belnevik.aoa.AoAUtilityBlocks;
import hu.belnevik.aoa.AoaConfig;
import hu.belnevik.aoa.AoaDeeplandsGuns;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaNightmareFlakes;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.LegacyAmmoRules;
import hu.belnevik.aoa.ancientcavern.AncientCavernReadiness;
import hu.belnevik.aoa.immortallis.ImmortallisReadiness;
import hu.belnevik.aoa.lane2.abyss.AbyssPortalTravel;
import hu.belnevik.aoa.lane3.creeponia.CreeponiaIntegration;
import hu.belnevik.aoa.lane3.creeponia.CreeponiaRealmstone;
import hu.belnevik.aoa.lane4.barathos.BarathosAccess;
import hu.hexxit.quark.QuarkPending;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.RegistryObject;

/** Registers the realm portal families and resolves travel through their portals. */
public final class AoaRealmPortals {
	/**
	 * Insertion-ordered, so families register in the order listed in register; barathos reads the
	 * deeplands entry while it is being built, so that order matters.
	 */
	public static final Map<String, Family> FAMILIES = new LinkedHashMap<>();
	/**
	 * Weak keys let an unloaded ServerLevel drop its arrival helpers; the inner map is keyed by
	 * family name and filled lazily by arrival.
	 */
	private static final Map<ServerLevel, Map<String, NativePortalArrival>> ARRIVALS = new WeakHashMap<>();
	/**
	 * Key in entity persistent data holding one compound per dimension id; each records the
	 * dimension to return to under From and, for players, a portal position under X/Y/Z.
	 */
	private static final String RETURNS = "aoa3:portal_returns";
	/**
	 * Sub-key inside a Creeponia return entry that remembers the exact portal the player left
	 * from, together with its dimension.
	 */
	private static final String CREEPONIA_ORIGIN = "CreeponiaOrigin";
	/**
	 * Set once through the bind methods; while null, destination cancels entry to that instance
	 * realm by returning null.
	 */
	private static InstanceEntry immortallisEntry;
	private static InstanceEntry ancientCavernEntry;

	/** Binds the Immortallis instance entry; it may only be bound once. */
	public static synchronized void bindImmortallisEntry(InstanceEntry entry) {
		// Both bind methods lock the class, so two concurrent binds can't both pass this check; a
		// second bind throws instead of replacing the hook.
		if (immortallisEntry != null) throw new IllegalStateException("Original instance entry already bound");
		immortallisEntry = Objects.requireNonNull(entry);
	}

	/** Binds the Ancient Cavern instance entry; it may only be bound once. */
	public static synchronized void bindAncientCavernEntry(InstanceEntry entry) {
		if (ancientCavernEntry != null) throw new IllegalStateException("Original Ancient Cavern entry already bound");
		ancientCavernEntry = Objects.requireNonNull(entry);
	}

	/** Reports whether an instance realm is ready to be entered. */
	@FunctionalInterface
	public interface InstanceEntry {
		/**
		 * Returns true when the level can take an arrival now; false makes destination start a
		 * readiness request and cancel the trip.
		 */
		boolean requestReady(ServerLevel level);
	}

	/** Per-realm portal data: dimension, frame border, portal block and activation sound. */
	public static final class Family {
		public final String name;
		public final ResourceKey<Level> world;
		public final Supplier<Block> border;
		public final RegistryObject<Block> portal;
		public final RegistryObject<SoundEvent> sound;

		private Family(String name, String borderId, String soundName) {
			this(name, borderId, soundName, null);
		}

		/**
		 * The dimension key comes from the family name, and construction itself registers the
		 * portal block and realmstone item, so families are created only from register.
		 */
		private Family(String name, String borderId, String soundName, RegistryObject<SoundEvent> sharedSound) {
			this.name = name;
			this.world = ResourceKey.create(Registries.DIMENSION, AoaLegacy.id(name));
			// Looked up only when called, not at construction; an id missing from the block
			// registry throws instead of returning a default block.
			this.border = () -> {
				Identifier identifier = Identifier.parse(borderId);
				if (!BuiltInRegistries.BLOCK.containsKey(identifier))
					throw new IllegalStateException("Original realm border missing: " + identifier);
				return BuiltInRegistries.BLOCK.getValue(identifier);
			};
			String portalName = name + "_portal";
			// Portal blocks are unbreakable (negative hardness), have no collision and no loot,
			// and on entity contact hand this family to destination.
			this.portal = AoaLegacy.BLOCKS.register(portalName, () -> new NetherAccess.Gate(
				BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, AoaLegacy.id(portalName)))
					.strength(-1F, 600_000_000F).noCollision().noOcclusion().noLootTable(),
				(level, entity, pos) -> destination(this, level, entity, pos)));
			// barathos passes the deeplands RegistryObject here, so both families share one sound
			// registration.
			this.sound = sharedSound != null ? sharedSound : AoaSounds.original(soundName);
			// Registers a single-stack realmstone bound to this family; useRealmstone reads the
			// family back from it.
			AoaLootItems.item(name + "_realmstone", properties -> new Realmstone(properties.stacksTo(1), this));
		}
	}

	/** Realmstone that activates the portal of one realm. */
	public static final class Realmstone extends Item {
		public final Family realm;

		public Realmstone(Properties properties, Family realm) {
			super(properties);
			this.realm = realm;
		}
	}

	public static void register() {
		// deeplands must be created before barathos reads its sound, and creeponia before
		// CreeponiaRealmstone registers after it.
		FAMILIES.put("deeplands", new Family("deeplands", "aoa3:deeplands_stone", "portal_barren_activate"));
		FAMILIES.put("barathos", new Family("barathos", "aoa3:baron_bricks", "portal_barren_activate", FAMILIES.get("deeplands").sound));
		FAMILIES.put("creeponia", new Family("creeponia", "aoa3:creeponia_bricks", "portal_creeponia_activate"));
		CreeponiaRealmstone.registerAfterPortalFamily();
		FAMILIES.put("crystevia", new Family("crystevia", "minecraft:lime_stained_glass", "portal_crystevia_activate"));
		FAMILIES.put("abyss", new Family("abyss", "minecraft:polished_blackstone", "portal_abyss_activate"));
		FAMILIES.put("immortallis", new Family("immortallis", "aoa3:archaic_tiles", "portal_immortallis_activate"));
		FAMILIES.put("ancient_cavern", new Family("ancient_cavern", "aoa3:green_ancient_tile", "portal_ancient_cavern_activate"));
		// Drops the per-level arrival caches and Ancient Cavern access state when the server
		// stops, so the next server start begins empty.
		ServerStoppedEvent.BUS.addListener(event -> {
			ARRIVALS.clear();
			AncientCavernAccess.clear();
		});
	}

	/** Forwards player kills to the Ancient Cavern access rules. */
	public static void afterOriginalPlayerKill(ServerLevel level, LivingEntity entity, ServerPlayer player) {
		AncientCavernAccess.afterKill(level, entity, player);
	}

	/** Exchanges one Blank Realmstone for a Borean Realmstone when that item is registered. */
	public static boolean rewardBoreanFromCandiedFlowerface(ServerPlayer player) {
		RegistryObject<Item> realmstone = AoaLegacy.CATALOG.get("borean_realmstone");
		// A missing or unfilled catalog entry tells a connected player and changes nothing.
		if (realmstone == null || !realmstone.isPresent()) {
			if (player.connection != null) player.sendSystemMessage(Component.translatable("aoa3.portal.realm_unavailable"));
			return false;
		}
		// The reward is given only when one blank realmstone was actually taken.
		if (!AoaDeeplandsGuns.consumeAmmo(player, AoaLegacy.item("blank_realmstone"), 1)) return false;
		AoAUtilityBlocks.give(player, new ItemStack(realmstone.get()));
		return true;
	}

	/** Trades Nightmare Flakes and a Blank Realmstone for a Greckon Realmstone when the Greckon realm exists. */
	public static boolean rewardGreckonFromNightmareFlakes(Player player, LivingEntity entity, ItemStack stack) {
		// Runs only on the server, only for targets AoaNightmareFlakes accepts, and only when the
		// used stack is Nightmare Flakes.
		if (!(player.level() instanceof ServerLevel level) || !AoaNightmareFlakes.isOriginalTarget(entity)) return false;
		RegistryObject<Item> flakes = AoaLegacy.CATALOG.get("nightmare_flakes");
		if (flakes == null || !flakes.isPresent() || !stack.is(flakes.get())) return false;
		Family family = FAMILIES.get("greckon");
		RegistryObject<Item> greckonStone = AoaLegacy.CATALOG.get("greckon_realmstone");
		// The greckon family, a realmstone bound to that family, and its loaded dimension must all
		// exist; otherwise a message is sent and nothing is spent.
		if (family == null || greckonStone == null || !greckonStone.isPresent()
			|| !(greckonStone.get() instanceof Realmstone realmstone) || realmstone.realm != family
			|| level.getServer().getLevel(family.world) == null) {
			// Messages any non-server player or a server player with a live connection; server
			// players without a connection get nothing.
			if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.connection != null)
				player.sendSystemMessage(Component.translatable("aoa3.portal.realm_unavailable"));
			return false;
		}
		// Blank first, then reward, then one flake, so a failed blank check leaves the flakes
		// untouched.
		if (!consumeOriginalExactBlank(player)) return false;
		AoAUtilityBlocks.give(player, new ItemStack(greckonStone.get()));
		stack.shrink(1);
		return true;
	}

	/**
	 * Takes one blank realmstone whose item and components exactly match a fresh one, scanning
	 * main hand, offhand, then slots 0 to 39 in that order. Each ItemStack is wrapped as a
	 * LegacyAmmoRules.Stack that reads and shrinks the live stack, and creative mode is passed
	 * through to consume.
	 */
	private static boolean consumeOriginalExactBlank(Player player) {
		ItemStack expected = new ItemStack(AoaLegacy.item("blank_realmstone"));
		ArrayList<ItemStack> candidates = new ArrayList<>();
		candidates.add(player.getMainHandItem());
		candidates.add(player.getOffhandItem());
		for (int i = 0; i < 40; i++) candidates.add(player.getInventory().getItem(i));
		ArrayList<LegacyAmmoRules.Stack> ammoStacks = new ArrayList<>();
		for (ItemStack candidate : candidates) {
			ammoStacks.add(new LegacyAmmoRules.Stack() {
				@Override public boolean matches() {
					return !candidate.isEmpty() && ItemStack.isSameItemSameComponents(candidate, expected);
				}
				@Override public int count() { return candidate.getCount(); }
				@Override public void shrink(int amount) { candidate.shrink(amount); }
			});
		}
		return LegacyAmmoRules.consume(ammoStacks, 1, player.getAbilities().instabuild, false);
	}

	/**
	 * Reports whether the realm's dimension is loaded and passes its realm-specific check; abyss
	 * and barathos always report false here, which also stops their realmstones from lighting a
	 * frame.
	 */
	public static boolean available(Family family, ServerLevel level) {
		if (family.name.equals("abyss") || family.name.equals("barathos")) return false;
		ServerLevel realmLevel = level.getServer().getLevel(family.world);
		return realmLevel != null
			&& (!family.name.equals("abyss") || AbyssPortalTravel.ready(realmLevel))
			&& (!family.name.equals("barathos") || BarathosAccess.available(realmLevel))
			&& (!family.name.equals("creeponia") || CreeponiaIntegration.approvedWorld(realmLevel));
	}

	/** Turns a Blank Realmstone into a Deeplands Realmstone when an ore at Y 5 or below is harvested. */
	public static boolean afterOreHarvest(BlockState state, ServerLevel level, BlockPos pos, Player player) {
		// Needs Y 5 or lower and an ore-tagged block: an ore at Y 3 qualifies, one at Y 6 does
		// not.
		if (pos.getY() > 5 || !state.is(Tags.Blocks.ORES)) return false;
		// Creative players get the Deeplands Realmstone without spending a blank.
		if (player.getAbilities().instabuild) {
			AoAUtilityBlocks.give(player, new ItemStack(AoaLegacy.item("deeplands_realmstone")));
			return true;
		}
		// Spends one blank from the first inventory stack holding it, then stops.
		for (ItemStack stack : player.getInventory())
			if (stack.is(AoaLegacy.item("blank_realmstone"))) {
				stack.shrink(1);
				AoAUtilityBlocks.give(player, new ItemStack(AoaLegacy.item("deeplands_realmstone")));
				return true;
			}
		return false;
	}

	/**
	 * Always returns SUCCESS and does nothing more on the client; on the server it activates the
	 * frame only when the test result is neither INVALID nor EXISTING, and the chat message
	 * reports the outcome.
	 */
	public static InteractionResult useRealmstone(ItemStack stack, Level level, BlockPos pos, Player player, Direction direction) {
		// The cast holds only for Realmstone items, so callers must pass one.
		Family family = ((Realmstone) stack.getItem()).realm;
		if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
		String message;
		if (!available(family, serverLevel)) {
			message = "aoa3.portal.realm_unavailable";
		} else {
			OriginalPortalFrame.Result result = OriginalPortalFrame.test(serverLevel, pos, direction, family.portal.get(),
				block -> block instanceof NetherAccess.Gate, NetherAccess.palette());
			// The key ends in fail, existing or the family name, e.g.
			// message.feedback.teleporterFrame.deeplands for a freshly lit Deeplands frame.
			message = "message.feedback.teleporterFrame." + (result == OriginalPortalFrame.Result.INVALID ? "fail"
				: result == OriginalPortalFrame.Result.EXISTING ? "existing" : family.name);
			if (result != OriginalPortalFrame.Result.INVALID && result != OriginalPortalFrame.Result.EXISTING) {
				OriginalPortalFrame.activate(serverLevel, pos, result, family.portal.get().defaultBlockState());
				serverLevel.playSound(null, pos, family.sound.get(), SoundSource.MASTER, 1F, 1F);
			}
		}
		if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.connection != null)
			player.sendSystemMessage(Component.translatable(message));
		return InteractionResult.SUCCESS;
	}

	/**
	 * Creates at most one NativePortalArrival per level and family, sized by the portal radius
	 * configured at first use; later config changes don't reach an already cached helper.
	 */
	private static NativePortalArrival arrival(Family family, ServerLevel level) {
		return ARRIVALS.computeIfAbsent(level, ignored -> new HashMap<>()).computeIfAbsent(family.name, ignored ->
			new NativePortalArrival(family.portal.get(), family.border.get(), AoaConfig.PORTAL_RADIUS.get()));
	}

	/**
	 * Returns null to cancel travel. From outside the realm the target is the realm; from inside
	 * it, the target is the From dimension stored for this realm.
	 */
	public static TeleportTransition destination(Family family, ServerLevel level, Entity entity, BlockPos pos) {
		// Abyss and barathos portals work only from inside their own realm; anywhere else travel
		// is cancelled.
		if (!level.dimension().equals(family.world)
			&& (family.name.equals("abyss") || family.name.equals("barathos"))) return null;
		if (family.name.equals("abyss")) {
			ServerLevel abyssLevel = level.getServer().getLevel(family.world);
			return abyssLevel == null ? null
				: AbyssPortalTravel.destination(family, level, entity, pos, arrival(family, abyssLevel));
		}
		// Edits to these tags take effect once returns is put back under RETURNS further down.
		CompoundTag returns = entity.getPersistentData().getCompoundOrEmpty(RETURNS);
		CompoundTag realmReturns = returns.getCompoundOrEmpty(level.dimension().identifier().toString());
		// Leaving deeplands with From set to minecraft:the_nether goes to the nether; with no
		// entry the default sends the entity to the overworld.
		ResourceKey<Level> key = level.dimension().equals(family.world)
			? ResourceKey.create(Registries.DIMENSION, Identifier.parse(realmReturns.getStringOr("From", "minecraft:overworld")))
			: family.world;
		if (family.name.equals("barathos") && key.equals(family.world) && !available(family, level)) return null;
		if (family.name.equals("creeponia") && key.equals(family.world) && !available(family, level)) return null;
		ServerLevel targetLevel = level.getServer().getLevel(key);
		// A missing target dimension throws rather than cancelling the trip.
		if (targetLevel == null)
			throw new IllegalStateException("Original realm is not installed: " + key.identifier());
		// Instance realms send the entity to fixed points and never build a portal.
		if ((family.name.equals("immortallis") || family.name.equals("ancient_cavern")) && key.equals(family.world)) {
			InstanceEntry entry = family.name.equals("immortallis") ? immortallisEntry : ancientCavernEntry;
			if (entry == null) return null;
			// Not ready: a readiness request is started, and while the bootstrap is WAITING or
			// UNKNOWN the cooldown is cleared so standing in the portal retries at once; travel is
			// cancelled.
			if (!entry.requestReady(targetLevel)) {
				QuarkPending.BootstrapState state = QuarkPending.bootstrapState(targetLevel,
					family.name.equals("immortallis") ? ImmortallisReadiness.request(targetLevel)
						: AncientCavernReadiness.request(targetLevel));
				if (state == QuarkPending.BootstrapState.WAITING || state == QuarkPending.BootstrapState.UNKNOWN)
					entity.setPortalCooldown(0);
				return null;
			}
			if (entity instanceof Player) {
				// Links both ways for players: the realm is recorded under the source dimension,
				// and the source as From under the realm, so leaving the instance later leads back
				// here.
				CompoundTag tag = new CompoundTag();
				tag.putString("From", family.world.identifier().toString());
				tag.putInt("X", pos.getX()); tag.putInt("Y", pos.getY()); tag.putInt("Z", pos.getZ());
				returns.put(level.dimension().identifier().toString(), tag);
				CompoundTag tag2 = new CompoundTag(); tag2.putString("From", level.dimension().identifier().toString());
				returns.put(key.identifier().toString(), tag2); entity.getPersistentData().put(RETURNS, returns);
				entity.setNoGravity(false);
			}
			BlockPos target = family.name.equals("immortallis") ? new BlockPos(-5, 20, 3) : new BlockPos(0, 18, 0);
			return new TeleportTransition(targetLevel, Vec3.atCenterOf(target), Vec3.ZERO,
				entity.getYRot(), entity.getXRot(), arrived -> { arrived.setPortalCooldown(100); arrived.placePortalTicket(target); });
		}
		// The arrival portal is chosen in order: the stored position if this family's portal block
		// is still there, then an existing portal found by the helper, then a suitable spot.
		NativePortalArrival arrival = arrival(family, targetLevel);
		BlockPos target = null;
		CompoundTag stored = returns.getCompoundOrEmpty(key.identifier().toString());
		CompoundTag origin = realmReturns.getCompoundOrEmpty(CREEPONIA_ORIGIN);
		// Leaving Creeponia toward the dimension named in CreeponiaOrigin, with all three
		// coordinates present, uses that exact origin portal instead of the generic stored
		// position.
		boolean creeponiaMatch = family.name.equals("creeponia") && level.dimension().equals(family.world)
			&& origin.getStringOr("Dimension", "").equals(key.identifier().toString())
			&& origin.contains("X") && origin.contains("Y") && origin.contains("Z");
		if (creeponiaMatch) stored = origin;
		// A missing Y falls back to 65. A stored position no longer holding this family's portal
		// is forgotten, unless it came from CreeponiaOrigin.
		if (stored.contains("X")) {
			BlockPos storedPos = new BlockPos(stored.getIntOr("X", 0), stored.getIntOr("Y", 65), stored.getIntOr("Z", 0));
			if (targetLevel.getBlockState(storedPos).is(family.portal.get())) target = storedPos;
			else if (!creeponiaMatch) returns.remove(key.identifier().toString());
		}
		// Records the entry portal in the source level's cache under its packed chunk, e.g. pos
		// (35, 70, -20) goes under chunk (2, -2) because of the arithmetic shift.
		arrival(family, level).getCachedPortalMap().put(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4), pos.immutable());
		if (target == null) target = arrival.findExistingPortal(targetLevel, entity);
		if (target == null) {
			BlockPos suggested = arrival.findSuitablePortalLocation(targetLevel, entity);
			// Barathos cancels travel when BarathosAccess forbids building at the suggested spot.
			if (family.name.equals("barathos") && !BarathosAccess.canBuildArrival(targetLevel, suggested)) return null;
			// Reached for instance realms only when leaving them; they use the suggested spot as
			// it is, without building a portal.
			target = family.name.equals("immortallis") || family.name.equals("ancient_cavern")
				? suggested : arrival.makePortal(targetLevel, entity, suggested);
		}
		arrival.getCachedPortalMap().put(ChunkPos.pack(target.getX() >> 4, target.getZ() >> 4), target.immutable());
		if (entity instanceof Player) {
			if (family.name.equals("barathos")) {
				// For barathos, the entry portal position is also saved under the source
				// dimension, keeping fields already there such as From.
				CompoundTag barathosEntry = returns.getCompoundOrEmpty(level.dimension().identifier().toString());
				barathosEntry.putInt("X", pos.getX()); barathosEntry.putInt("Y", pos.getY());
				barathosEntry.putInt("Z", pos.getZ());
				returns.put(level.dimension().identifier().toString(), barathosEntry);
			}
			// Records under the target dimension where the entity came from and which portal it
			// reached; the next trip out reads From, and the next trip in reuses X/Y/Z.
			CompoundTag tag = new CompoundTag();
			tag.putString("From", level.dimension().identifier().toString());
			tag.putInt("X", target.getX()); tag.putInt("Y", target.getY()); tag.putInt("Z", target.getZ());
			// Entering Creeponia through a real portal block also stores that block as
			// CreeponiaOrigin, so the return trip lands on it.
			if (family.name.equals("creeponia") && key.equals(family.world)
				&& level.getBlockState(pos).is(family.portal.get())) {
				CompoundTag tag2 = new CompoundTag();
				tag2.putString("Dimension", level.dimension().identifier().toString());
				tag2.putInt("X", pos.getX()); tag2.putInt("Y", pos.getY()); tag2.putInt("Z", pos.getZ());
				tag.put(CREEPONIA_ORIGIN, tag2);
			}
			returns.put(key.identifier().toString(), tag);
			entity.getPersistentData().put(RETURNS, returns);
			entity.setNoGravity(false);
		}
		BlockPos arrivalPos = target.immutable();
		// Adding .5 on every axis centres the entity on the target block.
		return new TeleportTransition(targetLevel, new Vec3(target.getX() + .5, target.getY() + .5, target.getZ() + .5),
			Vec3.ZERO, entity.getYRot(), entity.getXRot(), arrived -> {
				arrived.setPortalCooldown(100);
				arrived.placePortalTicket(arrivalPos);
			});
	}

	private AoaRealmPortals() {}
}
