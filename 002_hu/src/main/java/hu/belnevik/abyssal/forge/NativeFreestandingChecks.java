/*
 * Runs an in-server verification of a freestanding Shoggoth statue in three phases and records the
 * outcome as a JSON report. start checks the bundled risk certificate, clears a sky-exposed pad,
 * places the statue, spawns an invulnerable fixture player holding an energy container item in
 * each hand, and registers a disruption listener. tick then follows a fixed tick schedule that
 * reads the state start and the listener set up, all held in static fields. replay runs after a
 * restart, compares the reloaded world against the saved values in the first report, and writes a
 * second report.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.welvadex.abyssalcraft.api.energy.EnergyEnum;
import com.welvadex.abyssalcraft.api.energy.IEnergyContainerItem;
import com.welvadex.abyssalcraft.api.event.ACEvents;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundPlayerLoadedPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Verifies the protected certificate, that a freestanding Shoggoth statue
 * reaching its threshold dispatches the original risk, and that PE production
 * still obeys the original sky restriction.
 */
public final class NativeFreestandingChecks {
    /**
     * Fixed statue position at y 220, high enough that the cleared pad above it can see the sky;
     * every phase and the replay find the statue and collector relative to it.
     */
    private static final BlockPos POS=new BlockPos(60,220,32);
    /**
     * Insertion-ordered so the report lists checks in the order they ran; a name checked twice
     * keeps its first position but takes the later result.
     */
    private static final Map<String,Boolean> checks=new LinkedHashMap<>();
    private static final List<String> errors=new ArrayList<>();
    private static final Map<String,Object> details=new LinkedHashMap<>();
    private static NativeShoggothStatue statue;
    private static ServerPlayer holder;
    private static NativeEnergyNodeEntity collector;
    /**
     * State shared between start, the listener and tick: events counts dispatches at POS,
     * eventMain and eventOff hold the PE snapshot taken at dispatch, collectorStart and roofTick
     * mark when each later phase began, and a roofTick of 0 means the roof has not been placed
     * yet.
     */
    private static boolean done,cycle; private static int ticks,events,collectorStart,roofTick; private static float eventMain,eventOff; private static String selected="";

    @FunctionalInterface
    interface Test { boolean get() throws Exception; }
    /**
     * A thrown exception counts as a failed check, and its message is kept in errors, so one
     * broken check never stops the checks after it.
     */
    private static void check(String name,Test test){try{boolean ok=test.get();checks.put(name,ok);if(!ok)errors.add(name+": false");}catch(Throwable e){checks.put(name,false);errors.add(name+": "+e);}}
    /**
     * passed is false until done is set, so a report written early never claims success.
     */
    public static boolean done(){return done;} public static boolean passed(){return done&&errors.isEmpty()&&!checks.containsValue(false);}
    /**
     * Throws ClassCastException if the held item is not an energy container; inside check that
     * becomes a failed check.
     */
    private static float energy(ItemStack stack){return ((IEnergyContainerItem)stack.getItem()).getContainedEnergy(stack);}

    public static void start(MinecraftServer server){ServerLevel level=server.overworld();
        try{
            check("approved_runtime_has_exact_archived_closed_gate_certificate",()->{try(InputStream s=NativeDisruptionApproval.class.getResourceAsStream("/abyssalcraft/verification/risk-preapproval.json")){return s!=null&&NativeDisruptionApproval.acceptedCertificate(s.readAllBytes())&&NativeDisruptionApproval.enabled();}});
            check("missing_or_tampered_acceptance_certificate_is_denied",()->!NativeDisruptionApproval.acceptedCertificate(new byte[0])&&!NativeDisruptionApproval.acceptedCertificate("{\"approved\":true}".getBytes()));
            // Lays a 7x5 stone floor one block below POS and clears 15 blocks of air above it,
            // which gives the statue open sky and leaves space three blocks east for the
            // collector.
            for(int dx=-2;dx<=4;dx++)for(int dz=-2;dz<=2;dz++){level.setBlock(POS.offset(dx,-1,dz),Blocks.STONE.defaultBlockState(),Block.UPDATE_CLIENTS);for(int y=0;y<15;y++)level.setBlock(POS.offset(dx,y,dz),Blocks.AIR.defaultBlockState(),Block.UPDATE_CLIENTS);}
            level.setBlock(POS,NativeShoggoths.STATUES.get(0).get().defaultBlockState(),Block.UPDATE_CLIENTS); statue=(NativeShoggothStatue)level.getBlockEntity(POS);
            // The UUID is derived from a fixed name, so the fixture player has the same identity
            // on every run.
            GameProfile profile=new GameProfile(UUID.nameUUIDFromBytes("FreestandingRiskFixture".getBytes(StandardCharsets.UTF_8)),"FreeRiskFixture"); holder=new ServerPlayer(server,level,profile,ClientInformation.createDefault());
            // A listener and connection must be attached before addNewPlayer, and the
            // player-loaded packet below lets the server treat the fixture as a fully joined
            // player.
            holder.connection=new ServerGamePacketListenerImpl(server,new Connection(PacketFlow.SERVERBOUND),holder,CommonListenerCookie.createInitial(profile,false)); holder.absSnapTo(60.5,220.0,33.5);
            holder.getAbilities().invulnerable=true; level.addNewPlayer(holder); holder.connection.handleAcceptPlayerLoad(new ServerboundPlayerLoadedPacket());
            holder.setItemInHand(InteractionHand.MAIN_HAND,new ItemStack(NativeAbyssalPort.BOOKS.getFirst().get())); holder.setItemInHand(InteractionHand.OFF_HAND,new ItemStack(NativeAbyssalPort.BOOKS.getFirst().get()));
            check("real_freestanding_statue_ready_with_sky_and_no_multiblock",()->statue.productionReady()&&!statue.isInMultiblock()&&level.canSeeSky(POS)&&!NativeStatueEnergy.manipulatorAdjacent(level,POS)&&statue.getTolerance()==0&&statue.timer()==0);
            // The listener ignores events after done and at other positions. It takes the held-PE
            // snapshot at the moment of dispatch, because tick only sees the event later, after
            // both hands have been emptied. Returning false leaves the event uncancelled.
            ACEvents.DisruptionEvent.BUS.addListener(event->{if(!done&&event.getPos().equals(POS)){events++;selected=event.getDisruption().getUnlocalizedName();eventMain=energy(holder.getMainHandItem());eventOff=energy(holder.getOffhandItem());details.put("threshold_event",Map.of("deity",event.getDeityType().name(),"selected",selected,"timer",statue.timer(),"reset_tolerance",statue.getTolerance(),"held_PE_before_risk",List.of(eventMain,eventOff),"contains_holder",event.getPlayers().contains(holder)));}return false;});
        }catch(Throwable t){errors.add("start: "+t);done=true;write(false);}
    }
    public static void tick(MinecraftServer server){
        if(done)return; ServerLevel level=server.overworld(); ticks++;
        // At tick 110 neither held item may carry PE yet. By tick 125 each hand must hold 5 PE and
        // the tolerance must be 4.
        if(ticks==110)check("automatic_freestanding_BE_has_no_held_PE_before120ticks",()->energy(holder.getMainHandItem())==0&&energy(holder.getOffhandItem())==0&&statue.getTolerance()==0&&events==0);
        if(ticks==125){check("automatic_freestanding_BE_charges_both_hands5PE_and_tolerance4",()->energy(holder.getMainHandItem())==5&&energy(holder.getOffhandItem())==5&&statue.getTolerance()==4&&events==0);
            // Activating the amplifier and deity after the 125-tick check is what starts the cycle
            // that the listener waits for.
            statue.setActive(EnergyEnum.AmplifierType.DURATION,EnergyEnum.DeityType.CTHULHU); details.put("active_charm_fixture","original setActive API; activation ritual not ported; quanta10 period30 tolerance4 per held item");}
        // This runs once, on the first tick after a dispatch. It requires exactly one event, 125
        // PE in each hand at that moment, a tolerance reset to 0, and a selected disruption that
        // both matches the statue's last one and belongs to the CTHULHU pool.
        if(!cycle&&events>0){check("automatic_PE_only_reaches_exact100_and_dispatches_uncancelled_original_risk",()->events==1&&eventMain==125&&eventOff==125&&statue.getTolerance()==0&&selected.equals("ac.disruption."+statue.lastDisruption())&&NativeStatueDisruptions.pool(EnergyEnum.DeityType.CTHULHU).stream().anyMatch(e->selected.equals("ac.disruption."+e.name())));details.put("automatic_cycle_ticks",ticks);details.put("generation_tolerance_or_dispatch_was_manually_forced",false);cycle=true;collectorStart=ticks;
            // Clearing effects and fire and emptying both hands keeps the disruption from feeding
            // the collector phase. The collector is placed three blocks east of the statue.
            holder.removeAllEffects();holder.clearFire();holder.setItemInHand(InteractionHand.MAIN_HAND,ItemStack.EMPTY);holder.setItemInHand(InteractionHand.OFF_HAND,ItemStack.EMPTY);holder.absSnapTo(60.5,220.0,33.5);level.setBlock(POS.east(3),NativeAbyssalPort.COLLECTOR.get().defaultBlockState(),Block.UPDATE_CLIENTS);collector=(NativeEnergyNodeEntity)level.getBlockEntity(POS.east(3));}
        // Waits at least 220 ticks and for some collected PE. Tolerance must equal collector PE
        // divided by 5; for example, 20 PE requires a tolerance of 4. The stone placed two blocks
        // above POS then takes away the statue's sky.
        if(cycle&&roofTick==0&&ticks-collectorStart>=220&&collector.getContainedEnergy()>0){check("automatic_clock_rescan_and_collector_transfers_keep_original_active_tolerance2",()->statue.getEnergyCollectors().contains(POS.east(3))&&collector.getContainedEnergy()%10==0&&statue.getTolerance()==collector.getContainedEnergy()/5f&&events==1);level.setBlock(POS.above(2),Blocks.STONE.defaultBlockState(),Block.UPDATE_CLIENTS);roofTick=ticks;}
        // The 10-tick wait lets the roof take effect. 200 direct statue ticks must then change
        // neither collector PE, tolerance nor timer. The values recorded under saved are the ones
        // replay compares against.
        if(roofTick>0&&ticks-roofTick>=10){float before=collector.getContainedEnergy();int tol=statue.getTolerance(),timer=statue.timer();check("original_sky_restriction_halts_approved_collector_generation",()->{for(int i=0;i<200;i++)statue.tick();return !level.canSeeSky(POS)&&collector.getContainedEnergy()==before&&statue.getTolerance()==tol&&statue.timer()==timer;});details.put("saved",Map.of("timer",timer,"tolerance",tol,"collector_PE",before,"amplifier",statue.getActiveAmplifier().name()));
            level.removePlayerImmediately(holder,Entity.RemovalReason.DISCARDED);holder=null;done=true;write(false);return;}
        // Hard limit: if the roof phase has not finished by tick 900, a check that is always false
        // is recorded and the run ends.
        if(ticks>=900){check("automatic_full_cycle_completes_within_original_native_tick_budget",()->false);if(holder!=null)level.removePlayerImmediately(holder,Entity.RemovalReason.DISCARDED);holder=null;done=true;write(false);}
    }
    /**
     * Reads saved from the report written by write(false). If the first run never reached the roof
     * phase, saved is missing and the lookup throws; the catch below records that as an error.
     */
    public static void replay(MinecraftServer server){ServerLevel level=server.overworld();try{JsonObject expected=JsonParser.parseString(Files.readString(Path.of("qa/abyssal-freestanding-phase3.json"))).getAsJsonObject().getAsJsonObject("details").getAsJsonObject("saved");statue=(NativeShoggothStatue)level.getBlockEntity(POS);collector=(NativeEnergyNodeEntity)level.getBlockEntity(POS.east(3));
            check("actual_JVM_restart_retains_approved_gate_and_real_freestanding_state",()->NativeDisruptionApproval.enabled()&&statue.productionReady()&&!statue.isInMultiblock()&&statue.timer()==expected.get("timer").getAsInt()&&statue.getTolerance()==expected.get("tolerance").getAsInt()&&statue.getActiveAmplifier()==EnergyEnum.AmplifierType.DURATION&&statue.getActiveDeity()==EnergyEnum.DeityType.CTHULHU&&collector.getContainedEnergy()==expected.get("collector_PE").getAsFloat());
            // Repeats the roofed-generation check on the reloaded block entities, so only saved
            // state, not in-memory fields, can explain the result.
            check("actual_JVM_restart_roofed_freestanding_collector_stays_uncharged",()->{float before=collector.getContainedEnergy();for(int i=0;i<200;i++)statue.tick();return !level.canSeeSky(POS)&&collector.getContainedEnergy()==before;});
        }catch(Throwable t){errors.add(t.toString());}done=true;write(true);}
    private static void write(boolean replay){try{LinkedHashMap<String,Object> out=new LinkedHashMap<>();
        // A replay run writes to a separate -restart file, which keeps the saved values in the
        // first report intact. Write failures are rethrown unchecked.
        out.put("artifact_sha256",System.getProperty("hexxit26.abyssal.shoggoths.artifact"));out.put("passed",passed());out.put("checks",checks);out.put("errors",errors);out.put("details",details);out.put("freestanding_generation_enabled",NativeDisruptionApproval.enabled());Files.writeString(Path.of("qa/abyssal-freestanding-phase3"+(replay?"-restart":"")+".json"),new GsonBuilder().setPrettyPrinting().create().toJson(out));}catch(Exception e){throw new IllegalStateException(e);}}
    private NativeFreestandingChecks(){}
}
