/*
 * The block entity of an active deity statue, a PE manipulator. Each server tick it may produce
 * potential energy: every playerPeriod ticks into the held transporters of players carrying a
 * Necronomicon within playerRange, and at random into dropped transporter items and the energy
 * collectors it located (rescanned every 200 ticks of world time). Inside a formed place of power
 * it always works and gathers no tolerance. A free-standing statue works only while the
 * free-standing path is approved, it sees the sky and no other manipulator is beside it; every
 * transfer raises its tolerance, and at 100 the statue's deity strikes with a disruption and the
 * tolerance starts again from 0. An active charm (amplifier and deity) raises range, duration or
 * power, more when its deity is the statue's own.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.List;

import com.welvadex.abyssalcraft.api.energy.EnergyEnum;
import com.welvadex.abyssalcraft.api.energy.IEnergyManipulator;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class NativeShoggothStatue extends BlockEntity implements IEnergyManipulator {
    private boolean inMultiblock;
    private BlockPos basePosition;
    private int timer, tolerance;
    private EnergyEnum.AmplifierType activeAmplifier;
    private EnergyEnum.DeityType activeDeity;
    private String lastDisruption = "";
    private final List<BlockPos> energyCollectors = new ArrayList<>();

    public NativeShoggothStatue(BlockPos pos, BlockState state) {
        super(NativeShoggoths.STATUE_ENTITY.get(), pos, state);
    }

    /** The statue's own deity, by the block's index in NativeShoggoths.DEITIES. */
    public EnergyEnum.DeityType deity() {
        return EnergyEnum.DeityType.values()[((NativeShoggothStatueBlock) getBlockState().getBlock()).deity];
    }

    /** The stored binding only counts while the place of power around it is still whole. */
    public boolean isInMultiblock() { return inMultiblock && NativeBasicPlaceOfPower.member(this); }
    public void setInMultiblock(boolean value) { inMultiblock = value; setChanged(); }
    public BlockPos getBasePosition() { return basePosition; }
    public void setBasePosition(BlockPos pos) { basePosition = pos == null ? null : pos.immutable(); setChanged(); }

    /** A place of power always may produce; a free-standing statue only while its path is approved. */
    public boolean productionReady() { return isInMultiblock() || NativeDisruptionApproval.enabled(); }
    public boolean canTransferPE() { return productionReady(); }
    /** A statue makes PE; it never takes any in. */
    public boolean canAcceptPEExternally() { return false; }

    public int timer() { return timer; }
    public int getTolerance() { return tolerance; }
    /** Ignored inside a place of power; the value already stored is kept. */
    public void addTolerance(int amount) { if (!isInMultiblock()) { tolerance += amount; setChanged(); } }
    public String lastDisruption() { return lastDisruption; }
    public List<BlockPos> getEnergyCollectors() { return energyCollectors; }

    public EnergyEnum.AmplifierType getActiveAmplifier() { return activeAmplifier; }
    public void setActiveAmplifier(EnergyEnum.AmplifierType type) { activeAmplifier = type; setChanged(); }
    public EnergyEnum.DeityType getActiveDeity() { return activeDeity; }
    public void setActiveDeity(EnergyEnum.DeityType type) { activeDeity = type; setChanged(); }
    public boolean isActive() { return activeAmplifier != null && activeDeity != null; }
    /** Charms the statue unless a charm is already on it. */
    public void setActive(EnergyEnum.AmplifierType amplifier, EnergyEnum.DeityType deity) {
        if (activeAmplifier != null || activeDeity != null) return;
        activeAmplifier = amplifier; activeDeity = deity; setChanged();
    }

    /** The charm's strength for its own type (0 for the others): higher when its deity is the statue's. */
    public float getAmplifier(EnergyEnum.AmplifierType type) {
        if (!isActive() || activeAmplifier != type) return 0;
        boolean own = activeDeity == deity();
        return switch (type) {
            case RANGE -> own ? 6 : 4;
            case DURATION -> own ? 4 : 2;
            case POWER -> own ? 2.5F : 1.5F;
        };
    }

    /** PE per transfer: 5, 10 with any charm, and 10 times the amplifier with a POWER charm. */
    public float getEnergyQuanta() {
        if (!isActive()) return 5;
        return activeAmplifier == EnergyEnum.AmplifierType.POWER ? 10 * getAmplifier(EnergyEnum.AmplifierType.POWER) : 10;
    }

    /** Ticks between transfers to players: 120, divided by a DURATION amplifier. */
    public int playerPeriod() { float d = getAmplifier(EnergyEnum.AmplifierType.DURATION); return d > 0 ? (int) (120 / d) : 120; }
    /** The 1-in-n chance per tick for items and collectors: 120, 20 less per DURATION level. */
    public int randomTransferPeriod() { return (int) (120 - 20 * getAmplifier(EnergyEnum.AmplifierType.DURATION)); }
    /** 7 blocks, 4 more per range amplifier under it (or for the place of power), plus a RANGE charm. */
    public int playerRange() {
        return level instanceof ServerLevel l ? 7 + 4 * NativeStatueEnergy.rangeAmplifiers(l, worldPosition, this) + (int) getAmplifier(EnergyEnum.AmplifierType.RANGE) : 7;
    }

    public void tick() {
        if (!(level instanceof ServerLevel l)) return;
        boolean structure = isInMultiblock();
        if (!structure && (!NativeDisruptionApproval.enabled() || !l.canSeeSky(worldPosition)
                || NativeStatueEnergy.manipulatorAdjacent(l, worldPosition))) return;
        if (l.getGameTime() % 200 == 0) NativeStatueEnergy.locate(l, this);
        int range = playerRange();
        if (++timer >= playerPeriod()) { timer = 0; NativeStatueEnergy.players(l, this, range); }
        NativeStatueEnergy.items(l, this, range);
        NativeStatueEnergy.collectors(l, this);
        if (!structure && tolerance >= 100) disrupt();
        setChanged();
    }

    /** Starts the tolerance again and, unless disruptions are switched off, lets the deity strike. */
    public void disrupt() {
        tolerance = 0;
        setChanged();
        if (NativeShoggothConfig.SPEC.isLoaded() && NativeShoggothConfig.NO_DISRUPTIONS.get()) return;
        if (level instanceof ServerLevel l) lastDisruption = NativeStatueDisruptions.random(l, worldPosition, deity());
    }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("IsMultiblock", inMultiblock);
        if (basePosition != null) output.putLong("BasePosition", basePosition.asLong());
        output.putInt("Timer", timer);
        output.putInt("Tolerance", tolerance);
        if (activeAmplifier != null) output.putString("ActiveAmplifier", activeAmplifier.name());
        if (activeDeity != null) output.putString("ActiveDeity", activeDeity.name());
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        inMultiblock = input.getBooleanOr("IsMultiblock", false);
        basePosition = input.getLong("BasePosition").map(BlockPos::of).orElse(null);
        timer = input.getIntOr("Timer", 0);
        tolerance = input.getIntOr("Tolerance", 0);
        activeAmplifier = input.getString("ActiveAmplifier").map(EnergyEnum.AmplifierType::valueOf).orElse(null);
        activeDeity = input.getString("ActiveDeity").map(EnergyEnum.DeityType::valueOf).orElse(null);
    }
}
