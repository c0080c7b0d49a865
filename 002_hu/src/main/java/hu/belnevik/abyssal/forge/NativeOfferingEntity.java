/*
 * Holds one item, either as an offering pedestal or as the altar, and runs a timed ritual from the
 * altar block. start checks the book and the player's distance, then tries each unlocked ritual
 * through begin. begin verifies the altar, the dimension tier and the structure, reads the eight
 * surrounding pedestal entities, matches their items and replaces the used offerings with their
 * crafting remainders. tick then drains energy once per second from the caster's inventory, or
 * from a bound supplier for the qa-fixture caster, and after 200 ticks checks the energy and the
 * altar item before producing a result or a summon. While a ritual is active the slot is locked,
 * and every state change is saved and sent to clients.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.IEnergyTransporterItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class NativeOfferingEntity extends BlockEntity implements Container {
    /**
     * The list has a single slot, and setItem keeps at most one item in it. loadAdditional
     * replaces the list before reading, so a stale stack never survives a load.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
    /**
     * An empty string means no ritual is running; active() and the load validation both rely on
     * this.
     */
    private String ritualId = "";
    /**
     * Holds either a player UUID string or the fixed tag "qa-fixture", and tick chooses its energy
     * sources from this value.
     */
    private String owner = "";
    /**
     * Holds "running" while active, otherwise the reason passed to the last finish call; it is
     * persisted and survives finish.
     */
    private String lastOutcome = "idle";
    /**
     * Counts ticks since begin, and the ritual resolves when it reaches 200. It is saved under the
     * key Cooldown.
     */
    private int elapsed;
    /**
     * Total energy drained so far, which must end exactly equal to the spec's energy.
     */
    private float spent;
    /**
     * Never saved, and cleared on finish and load, so after a reload a fixture ritual stalls in
     * tick until rebindProbe supplies sources again.
     */
    private Supplier<List<ItemStack>> qaSources;

    public NativeOfferingEntity(BlockPos pos, BlockState state) {
        super(NativeAbyssalPort.OFFERING_ENTITY.get(), pos, state);
    }

    public boolean active() { return !ritualId.isEmpty(); }
    public int elapsed() { return elapsed; }
    public float spent() { return spent; }
    public String outcome() { return lastOutcome; }
    /**
     * Only an entity sitting on the altar block may begin a ritual; pedestal entities share this
     * class and only hold offerings.
     */
    private boolean altar() { return getBlockState().is(NativeAbyssalPort.ALTAR.get()); }

    /**
     * Returns true on the first unlocked ritual whose begin succeeds, so registry order decides
     * which ritual wins when several match. The book type is passed as the tier, and the player
     * must be in this level within 5 blocks (25 squared) of the block centre.
     */
    public boolean start(ServerPlayer player, ItemStack book) {
        if (!(book.getItem() instanceof NativeNecronomiconItem necronomicon)
                || player.level() != level
                || player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D,
                worldPosition.getZ() + 0.5D) > 25.0D) return false;
        for (NativeRitualDefinition ritual : NativeRitualRegistry.all()) {
            if (ritual.unlocked().test(player) && begin(ritual, necronomicon.getBookType(), player.getUUID().toString())) return true;
        }
        return false;
    }

    /**
     * Starts a ritual with a supplied source list instead of a player. It works only while the JVM
     * boolean system property named in the check is true, and otherwise throws instead of
     * returning false.
     */
    boolean startProbe(NativeRitualDefinition ritual, int tier, Supplier<List<ItemStack>> sources) {
        if (!Boolean.getBoolean("hexxit26.abyssal.energy.qa"))
            throw new IllegalStateException("QA source binding denied");
        if (!begin(ritual, tier, "qa-fixture")) return false;
        qaSources = sources; return true;
    }
    /**
     * Replaces the supplier of a running fixture ritual, which finish and loadAdditional leave
     * null.
     */
    void rebindProbe(Supplier<List<ItemStack>> sources) {
        if (!Boolean.getBoolean("hexxit26.abyssal.energy.qa") || !owner.equals("qa-fixture"))
            throw new IllegalStateException("QA source binding denied");
        qaSources = sources;
    }

    private boolean begin(NativeRitualDefinition ritual, int tier, String caster) {
        // Refuses a second ritual, a definition object that is not the one registered under its
        // id, a non-altar block, the client side, a dimension the book tier does not reach, and a
        // broken structure.
        if (active() || NativeRitualRegistry.get(ritual.spec().id()) != ritual || !altar()
                || !(level instanceof net.minecraft.server.level.ServerLevel current)
                || !NativeOriginalRituals.dimensionAllows(level.dimension(), tier)
                || !NativeRitualGeometry.valid(current, worldPosition)) return false;
        // All eight pedestal entities must exist before anything is matched; if one is missing,
        // begin returns false without consuming anything.
        ArrayList<NativeOfferingEntity> stands = new ArrayList<>();
        ItemStack[] supplied = new ItemStack[8];
        for (int i = 0; i < 8; i++) {
            if (!(level.getBlockEntity(worldPosition.offset(NativeRitualGeometry.PEDESTALS.get(i))) instanceof NativeOfferingEntity stand))
                return false;
            stands.add(stand); supplied[i] = stand.getItem(0);
        }
        // The match returns indices into supplied for the pedestals it used, and only those stands
        // are changed.
        Optional<int[]> offering = ritual.spec().match(level.dimension(), tier, supplied, getItem(0));
        if (offering.isEmpty()) return false;
        for (int used : offering.get()) {
            NativeOfferingEntity stand = stands.get(used);
            // A used offering becomes its crafting remainder, or empty when it has none, so a
            // reusable catalyst stays on its pedestal in its next state.
            ItemStackTemplate residue = stand.getItem(0).getCraftingRemainder();
            // The stand's own setItem runs here; it stores the remainder because pedestals never
            // become active, and it syncs each stand.
            stand.setItem(0, residue == null ? ItemStack.EMPTY : residue.create());
        }
        // State is set only after consumption, so any false return above leaves everything
        // unchanged.
        ritualId = ritual.spec().id().toString(); owner = caster; elapsed = 0; spent = 0; lastOutcome = "running";
        changedAndSync(); return true;
    }

    public void tick() {
        // Does nothing when idle or on the client. An id that no longer resolves leaves the ritual
        // pending rather than ending it.
        if (!active() || !(level instanceof net.minecraft.server.level.ServerLevel current)) return;
        NativeRitualDefinition ritual = NativeRitualRegistry.get(Identifier.parse(ritualId));
        if (ritual == null) return;
        if (!NativeRitualGeometry.valid(current, worldPosition)) { finish("disrupted_structure"); return; }
        List<ItemStack> sources;
        if (owner.equals("qa-fixture")) {
            // Without a bound supplier, a fixture ritual waits without counting ticks.
            if (qaSources == null) return;
            sources = qaSources.get();
        } else {
            ServerPlayer player;
            // A caster string that is not a UUID ends the ritual. An offline, other-dimension or
            // distant caster only pauses it, because elapsed is not advanced.
            try { player = current.getServer().getPlayerList().getPlayer(UUID.fromString(owner)); }
            catch (IllegalArgumentException invalid) { finish("invalid_owner"); return; }
            if (player == null || player.level() != level || player.distanceToSqr(worldPosition.getX() + 0.5D,
                    worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D) > 25.0D) return;
            if (!ritual.unlocked().test(player)) { finish("knowledge_locked"); return; }
            // The offhand comes first and then the non-equipment inventory, so an offhand
            // transporter is drained before the others.
            sources = new ArrayList<>();
            sources.add(player.getOffhandItem());
            sources.addAll(player.getInventory().getNonEquipmentItems());
        }
        elapsed++;
        // Once per second the drained total is topped up to a tenth more of the ritual's energy, the exact total on the last tick.
        if (elapsed % 20 == 0) {
            // Example with energy 300: at elapsed 40, required is 300*2/10 = 60. At 200 the spec
            // value is used directly, so float rounding cannot leave the final target short.
            float required = elapsed == 200 ? ritual.spec().energy() : ritual.spec().energy() * (elapsed / 20) / 10.0F;
            float wanted = Math.max(0.0F, required - spent);
            // An identity set skips any stack object that appears twice in the list, so no stack
            // is drained twice in one pass.
            Set<ItemStack> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (ItemStack source : sources) {
                if (wanted <= 0.0F) break;
                if (!seen.add(source) || source.isEmpty() || !(source.getItem() instanceof IEnergyTransporterItem transporter)
                        || !transporter.canTransferPEExternally(source)) continue;
                // Asks for no more than the item holds or is still wanted. spent grows by the
                // amount reported as consumed, so a shortfall carries into the next second's
                // target.
                spent += transporter.consumeEnergy(source, Math.min(wanted, transporter.getContainedEnergy(source)));
                wanted = Math.max(0.0F, required - spent);
            }
        }
        // Saving happens every tick, but clients are updated only through changedAndSync.
        setChanged();
        if (elapsed < 200) return;
        // With a declared sacrifice, the altar item must still match it, compared by components
        // when the spec says so. Without one, the altar must be empty unless the spec requires
        // some item there.
        boolean sacrifice = ritual.spec().sacrifice().map(stack -> stack.matches(getItem(0),
                ritual.spec().sacrificeNbtSensitive())).orElse(ritual.spec().requiresAnyAltarItem() || getItem(0).isEmpty());
        // Float.compare demands an exact match, so drained energy that is short, or over, ends the
        // ritual without a result.
        if (Float.compare(spent, ritual.spec().energy()) != 0 || !sacrifice) {
            finish("insufficient_energy_or_changed_sacrifice"); return;
        }
        if (ritual.completionLightning()) {
            // The lightning bolt is created from its registry id and placed one block above the
            // altar position.
            Entity bolt = BuiltInRegistries.ENTITY_TYPE.getValue(net.minecraft.resources.Identifier.withDefaultNamespace("lightning_bolt"))
                    .create(current, EntitySpawnReason.TRIGGERED);
            if (bolt == null) throw new IllegalStateException("Native ritual lightning unavailable");
            bolt.setPos(worldPosition.getX(), worldPosition.getY() + 1, worldPosition.getZ()); current.addFreshEntity(bolt);
        }
        if (ritual.summon().isPresent()) {
            // A refused summon ends the ritual with the altar item still in place, while a
            // successful summon consumes it.
            if (!ritual.summonAt(current, worldPosition)) { finish("summon_rejected"); return; }
            // items is written directly because setItem ignores writes while the ritual is active.
            items.set(0, ItemStack.EMPTY);
        } else {
            items.set(0, ritual.createResult(getItem(0)));
        }
        finish("complete");
    }

    /**
     * Clearing the ritual id unlocks the slot again; the outcome is recorded before the sync.
     */
    private void finish(String outcome) { ritualId = ""; owner = ""; qaSources = null; lastOutcome = outcome; changedAndSync(); }
    /**
     * Only the server sends the block update, flagged for clients, which then fetch
     * getUpdatePacket.
     */
    private void changedAndSync() { setChanged(); if (level instanceof net.minecraft.server.level.ServerLevel) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    /**
     * Clients receive the full saved state, including ritual progress and outcome.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output); ContainerHelper.saveAllItems(output, items);
        output.putString("Ritual", ritualId); output.putString("Caster", owner);
        // elapsed is saved under Cooldown and spent under ConsumedEnergy, and loadAdditional reads
        // the same keys.
        output.putInt("Cooldown", elapsed); output.putFloat("ConsumedEnergy", spent);
        output.putString("Outcome", lastOutcome);
    }
    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input); items = NonNullList.withSize(1, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items); ritualId = input.getStringOr("Ritual", "");
        owner = input.getStringOr("Caster", ""); elapsed = input.getIntOr("Cooldown", 0);
        spent = input.getFloatOr("ConsumedEnergy", 0); lastOutcome = input.getStringOr("Outcome", "idle"); qaSources = null;
        // A loaded ritual with a non-finite or negative energy total, an elapsed count outside 0
        // to 199, an unparseable id or no caster falls back to idle, while the item and the
        // outcome are kept.
        if (!Float.isFinite(spent) || spent < 0 || elapsed < 0 || elapsed >= 200
                || Identifier.tryParse(ritualId) == null || owner.isEmpty()) { ritualId = ""; owner = ""; elapsed = 0; spent = 0; }
    }

    @Override public int getContainerSize() { return 1; }
    @Override public int getMaxStackSize() { return 1; }
    @Override public boolean isEmpty() { return items.get(0).isEmpty(); }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    /**
     * The slot cannot be emptied while active, and a non-empty removal is synced.
     */
    @Override public ItemStack removeItem(int slot, int amount) {
        if (active()) return ItemStack.EMPTY;
        ItemStack removed = ContainerHelper.removeItem(items, slot, amount); if (!removed.isEmpty()) changedAndSync(); return removed;
    }
    /**
     * Returns the stack without saving or syncing, and is also blocked while active.
     */
    @Override public ItemStack removeItemNoUpdate(int slot) { return active() ? ItemStack.EMPTY : ContainerHelper.takeItem(items, slot); }
    /**
     * Stores a one-count copy, so the caller's stack is never kept and the slot never holds more
     * than one item.
     */
    @Override public void setItem(int slot, ItemStack stack) {
        if (active()) return; items.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1)); changedAndSync();
    }
    /**
     * Insertion is accepted only into slot 0 and only while idle.
     */
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return slot == 0 && !active(); }
    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    /**
     * Does nothing while active, so a running ritual cannot lose its altar item.
     */
    @Override public void clearContent() { if (!active()) { items.clear(); changedAndSync(); } }
}
