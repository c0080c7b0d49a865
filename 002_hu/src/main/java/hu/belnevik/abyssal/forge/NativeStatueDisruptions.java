/*
 * Holds a fixed catalog of named disruptions, each an action run on a server level around a block
 * position against a list of nearby players. A random call picks one from the pool for a deity,
 * wraps it as an API DisruptionEntry, posts a DisruptionEvent, and runs it only if no listener
 * cancels. The execute method instead runs a catalog entry by name. Shared helpers cover area
 * potions, energy theft, lightning, ooze placement, mob spawning and random player teleports.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.EnergyEnum;
import com.welvadex.abyssalcraft.api.energy.IEnergyCollector;
import com.welvadex.abyssalcraft.api.energy.IEnergyContainerItem;
import com.welvadex.abyssalcraft.api.energy.disruption.DisruptionEntry;
import com.welvadex.abyssalcraft.api.event.ACEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.registries.RegistryObject;

public final class NativeStatueDisruptions {
    /**
     * Entries built with a null deity belong to every deity's pool; the three Shub-Niggurath
     * entries join only that deity's pool. Lightning gives each player a separate 1 in 10 chance
     * of a strike at their feet.
     */
    public static final List<Entry> CATALOG = List.of(
            yes("lightning",(l,p,players)->players.forEach(x->{if(l.getRandom().nextInt(10)==0) lightning(l,x.blockPosition());})),
            yes("fire",(l,p,players)->players.forEach(x->x.igniteForSeconds(20))),yes("spawnShoggoth",(l,p,players)->spawn(l,p,NativeShoggoths.TYPE.get())),
            yes("poisonPotion",(l,p,players)->potion(l,p,MobEffects.POISON)),yes("slownessPotion",(l,p,players)->potion(l,p,MobEffects.SLOWNESS)),
            yes("weaknessPotion",(l,p,players)->potion(l,p,MobEffects.WEAKNESS)),yes("witherPotion",(l,p,players)->potion(l,p,MobEffects.WITHER)),
            yes("coraliumPotion",(l,p,players)->potion(l,p,NativeCoraliumPlague.holder())),yes("potentialEnergy",NativeStatueDisruptions::potentialEnergy),
            yes("freeze",(l,p,players)->players.forEach(x->x.addEffect(new MobEffectInstance(MobEffects.SLOWNESS,100,14)))),
            yes("swarmShadow",(l,p,players)->{for(RegistryObject<EntityType<NativeShadowMob>> t:NativeAbyssalPort.SHADOW_TYPES) for(int i=0;i<4;i++) spawn(l,p,t.get());}),
            yes("fireRain",(l,p,players)->NativeRiskFireball.rain(l,p)),yes("displace",(l,p,players)->{List<LivingEntity> a=l.getEntitiesOfClass(LivingEntity.class,new AABB(p).inflate(16));
        // Each entity swaps places with a random member of the same list, which may be itself (no
        // move); the list is captured once, so an entity can be moved again by later swaps.
        for(LivingEntity e:a){LivingEntity b=a.get(l.getRandom().nextInt(a.size()));Vec3 old=e.position();e.teleportTo(b.getX(),b.getY(),b.getZ());b.teleportTo(old.x,old.y,old.z);}}),
            yes("randomTeleport",(l,p,players)->players.forEach(x->teleportRandomly(l,x))),yes("potentialEnergyDrain",NativeStatueDisruptions::drain),
            new Entry("swarmSheep",EnergyEnum.DeityType.SHUBNIGGURATH,(l,p,players)->{for(int i=0;i<4;i++){spawn(l,p,NativeRiskMobs.TYPES.get(NativeRiskMobs.Kind.EVIL_SHEEP).get());spawn(l,p,EntityTypes.SHEEP);}},""),
            new Entry("animalCorruption",EnergyEnum.DeityType.SHUBNIGGURATH,NativeAnimalCorruption::apply,""),yes("ooze",NativeStatueDisruptions::ooze),
            yes("randomSwarm",(l,p,players)->NativeDisruptionSpawns.random(l,p,4)),yes("randomSpawn",(l,p,players)->NativeDisruptionSpawns.random(l,p,1)),
            new Entry("spawnShubOffspring",EnergyEnum.DeityType.SHUBNIGGURATH,(l,p,players)->spawn(l,p,NativeRiskMobs.TYPES.get(NativeRiskMobs.Kind.SHUB).get()),""));
    /**
     * Receives the server level, the disruption's centre position and the affected players.
     */
    @FunctionalInterface public interface Action { void run(ServerLevel l, BlockPos p, List<Player> players); }
    /**
     * An entry counts as implemented only when it has an action, and missing is the reason text
     * execute puts in its exception. The API wrapper runs the action only when the level is a
     * ServerLevel; on any other level disrupt does nothing.
     */
    public record Entry(String name, EnergyEnum.DeityType deity, Action action, String missing){public boolean implemented(){return action!=null;}public DisruptionEntry api(){Entry self=this;return new DisruptionEntry(name,deity){public void disrupt(Level w,BlockPos p,List<Player> players){if(w instanceof ServerLevel l)self.action.run(l,p,players);}};}}
    private static Entry yes(String n,Action a){return new Entry(n,null,a,"");} private static Entry no(String n,EnergyEnum.DeityType d,String m){return new Entry(n,d,null,m);}
    /**
     * Returns the shared null-deity entries plus the ones tagged with d, in catalog order.
     */
    public static List<Entry> pool(EnergyEnum.DeityType d){return CATALOG.stream().filter(x->x.deity==null||x.deity==d).toList();}
    /**
     * Every catalog entry here is built with an action, so this holds for each deity as the
     * catalog stands.
     */
    public static boolean ready(EnergyEnum.DeityType d){return pool(d).stream().allMatch(Entry::implemented);}
    /**
     * An unknown name fails in orElseThrow, and a duplicate name resolves to the first match. The
     * action gets an immutable copy of the players, so it cannot alter the caller's list.
     */
    public static void execute(String name, ServerLevel l, BlockPos p, List<Player> players){Entry e=CATALOG.stream().filter(x->x.name.equals(name)).findFirst().orElseThrow();if(!e.implemented()) throw new IllegalStateException("Disruption blocked: "+name+"; "+e.missing);e.action.run(l,p,List.copyOf(players));}
    /**
     * The pick is uniform over the pool: 21 entries for Shub-Niggurath give each a 1 in 21 chance,
     * and the 18 shared entries for any other deity give 1 in 18.
     */
    public static Entry choose(EnergyEnum.DeityType d,RandomSource r){if(!ready(d)) throw new IllegalStateException("Incomplete original disruption pool");List<Entry> pool=pool(d);return pool.get(r.nextInt(pool.size()));}
    /**
     * Players are those inside the 16-block inflated box around p. The same mutable list goes to
     * the event and then to disrupt. The chosen name is returned even when the event is cancelled
     * and nothing ran.
     */
    public static String random(ServerLevel l, BlockPos p, EnergyEnum.DeityType d) {
        Entry entry = choose(d, l.getRandom());
        ArrayList<Player> players = new ArrayList<>(l.getEntitiesOfClass(Player.class, new AABB(p).inflate(16)));
        DisruptionEntry api = entry.api();
        var event = new ACEvents.DisruptionEvent(d, l, p, players, api);
        if (!ACEvents.DisruptionEvent.BUS.post(event)) api.disrupt(l,p,players);
        return entry.name;
    }
    /**
     * Hits every living entity in range, not only the passed players, for 600 ticks at the default
     * amplifier.
     */
    private static void potion(ServerLevel l, BlockPos p, Holder<MobEffect> e){for(LivingEntity x:l.getEntitiesOfClass(LivingEntity.class,new AABB(p).inflate(16)))x.addEffect(new MobEffectInstance(e,600));}
    /**
     * Each player loses a tenth of the energy in only the first item holding any, then takes 2
     * magic damage. For example, 500 energy drops by 50, and break skips that player's other
     * items.
     */
    private static void potentialEnergy(ServerLevel l, BlockPos p, List<Player> players){for(Player player:players)for(ItemStack s:player.getInventory().getNonEquipmentItems())if(s.getItem() instanceof IEnergyContainerItem c&&c.getContainedEnergy(s)>0){c.consumeEnergy(s,c.getContainedEnergy(s)/10);player.hurtServer(l,player.damageSources().magic(),2);player.containerMenu.broadcastChanges();break;}}
    /**
     * Drains energy collectors in a box beside and below p; only when none is found are the
     * players' items drained instead.
     */
    private static void drain(ServerLevel l, BlockPos p, List<Player> players) {
        int count = 0;
        // Without a statue, range 4 and depth 2 scan x and z from -7 to 7 and three layers down
        // from p.
        int range = 4; int y=2;
        boolean statue = l.getBlockEntity(p) instanceof NativeShoggothStatue;
        // With a statue, depth is the amplifier count and range adds half the RANGE amplifier:
        // depth 2 plus amplifier 3 gives (int)(2 + 1.5) = 3, so the scan spans -6 to 6.
        if (statue) { NativeShoggothStatue s = (NativeShoggothStatue) l.getBlockEntity(p); y = NativeStatueEnergy.rangeAmplifiers(l,p,s); range = (int)(y + s.getAmplifier(EnergyEnum.AmplifierType.RANGE) / 2.0f); }
        for (int x = -3 - range; x <= 3 + range; ++x) {
            for (int yy = 0; yy <= y; ++yy) {
                for (int z = -3 - range; z <= 3 + range; ++z) {
                    BlockPos at = p.offset(x, -yy, z);
                    // Unloaded positions are skipped rather than loaded.
                    if (!l.hasChunkAt(at)) continue;
                    if (!(l.getBlockEntity(at) instanceof IEnergyCollector)) continue;
                    IEnergyCollector c = (IEnergyCollector)l.getBlockEntity(at);
                    // One time in four a collector loses all its energy; otherwise it loses a
                    // quarter beside a statue, or half elsewhere.
                    c.consumeEnergy(c.getContainedEnergy() / (l.getRandom().nextInt(4) == 0 ? 1 : (statue ? 4 : 2)));
                    ++count;
                }
            }
        }
        // Without collectors nearby, the players' energy items are drained instead
        if (count == 0) for (Player player : players) { for (ItemStack stack : player.getInventory().getNonEquipmentItems()) { if (!(stack.getItem() instanceof IEnergyContainerItem)) continue; IEnergyContainerItem c2 = (IEnergyContainerItem)stack.getItem(); if (!(c2.getContainedEnergy(stack) > 0.0f)) continue; c2.consumeEnergy(stack, c2.getContainedEnergy(stack) / (float)(l.getRandom().nextInt(4) == 0 ? 2 : 10)); if (stack.getItem() instanceof NativeNecronomiconItem) player.hurtServer(l, player.damageSources().magic(), 2.0f); player.containerMenu.broadcastChanges(); } }
    }
    // Strikes only when the whole surrounding area is loaded and may be written to
    private static void lightning(ServerLevel l,BlockPos p){NativeShoggothWritePlan plan=new NativeShoggothWritePlan();for(BlockPos q:BlockPos.betweenClosed(p.offset(-16,-16,-16),p.offset(16,16,16))){if(!l.hasChunkAt(q))return;plan.put(q,l.getBlockState(q));}if(!plan.allowed(l))return;LightningBolt b=EntityTypes.LIGHTNING_BOLT.create(l,EntitySpawnReason.TRIGGERED);b.absSnapTo(p.getX(),p.getY(),p.getZ());l.addFreshEntity(b);}
    /**
     * The radius is 2 to 5. Blocks in the inner 3×3×3 cube are picked with chance 1/2, and any
     * block with chance 1/3, because && binds tighter than ||. A target must be air, replaceable,
     * or single-layer ooze, have no fluid, and support ooze. Existing ooze grows to two layers,
     * while new ooze gets 1 to 5 layers. Writes are only collected, so one unloaded position
     * aborts the whole ooze before anything is placed.
     */
    private static void ooze(ServerLevel l,BlockPos p,List<Player> ignored){int num=l.getRandom().nextInt(4)+2;NativeShoggothWritePlan plan=new NativeShoggothWritePlan();for(int x=-num;x<=num;++x){for(int y=-num;y<=num;++y){for(int z=-num;z<=num;++z){BlockPos q=p.offset(x,y,z);if(!l.hasChunkAt(q))return;if(x>-2&&x<2&&y>-2&&y<2&&z>-2&&z<2&&l.getRandom().nextBoolean()||l.getRandom().nextInt(3)==0){BlockState s=l.getBlockState(q);if(!(s.isAir()||s.canBeReplaced()||s.is(NativeShoggoths.OOZE.get())&&s.getValue(NativeShoggothOoze.LAYERS)==1))continue;if(!s.getFluidState().isEmpty())continue;if(!NativeShoggoths.OOZE.get().defaultBlockState().canSurvive(l,q))continue;BlockState n=s.is(NativeShoggoths.OOZE.get())?s.setValue(NativeShoggothOoze.LAYERS,s.getValue(NativeShoggothOoze.LAYERS)+1):NativeShoggoths.OOZE.get().defaultBlockState().setValue(NativeShoggothOoze.LAYERS,1+l.getRandom().nextInt(5));plan.put(q,n);}}}}if(!plan.writes.isEmpty())plan.apply(l);}
    /**
     * Creates the mob with the TRIGGERED reason and hands it to the placement overload. That
     * overload starts 0 to 15 blocks in the positive direction on each axis and keeps retries
     * inside the 32-block cube around p.
     */
    static void spawn(ServerLevel l,BlockPos p,EntityType<? extends Mob> type){spawn(l,p,type.create(l,EntitySpawnReason.TRIGGERED));}
    // Tries up to 10 positions within 16 blocks of p, then falls back to a spot right next to p
    static void spawn(ServerLevel l,BlockPos p,Mob mob){EntityType<?> type=mob.getType();RandomSource r=l.getRandom();int x=p.getX()+r.nextInt(16),y=p.getY()+r.nextInt(16),z=p.getZ()+r.nextInt(16),sx=x,sy=y,sz=z;for(int i=0;i<10;++i){BlockPos q=new BlockPos(x,y,z);if(!l.hasChunkAt(q))break;if(l.canSeeSky(q))q=l.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,q);if(l.hasChunkAt(q)&&SpawnPlacementTypes.ON_GROUND.isSpawnPositionOk(l,q,type)){finishSpawn(l,mob,x+0.5,y+0.5,z+0.5);return;}x+=r.nextInt(5)-r.nextInt(5);z+=r.nextInt(5)-r.nextInt(5);int retries=0;do{if(x>=p.getX()-16&&x<p.getX()+16&&z>=p.getZ()-16&&z<p.getZ()+16&&y>=p.getY()-16&&y<p.getY()+16)break;x=sx+r.nextInt(5)-r.nextInt(16);y=sy+r.nextInt(5)-r.nextInt(16);z=sz+r.nextInt(5)-r.nextInt(16);++retries;if(retries>1024)throw new IllegalStateException("Original spawn coordinate retry budget exhausted");}while(true);}finishSpawn(l,mob,p.getX()+(r.nextDouble()-r.nextDouble())*4+0.5,p.getY()+r.nextInt(3)-1,p.getZ()+(r.nextDouble()-r.nextDouble())*4+0.5);}
    /**
     * The position is set before finalizeSpawn because the difficulty is read at the mob's block
     * position. Yaw is random and pitch 0, and a lesser shoggoth has a 5% chance to be a child.
     */
    private static void finishSpawn(ServerLevel l,Mob mob,double x,double y,double z){mob.absSnapTo(x,y,z,l.getRandom().nextFloat()*360,0);mob.finalizeSpawn(l,l.getCurrentDifficultyAt(mob.blockPosition()),EntitySpawnReason.TRIGGERED,null);if(mob instanceof NativeLesserShoggoth s&&l.getRandom().nextFloat()<.05f)s.setChild(true);l.addFreshEntity(mob);}
    /**
     * The target lies up to 32 blocks off horizontally and from 32 below to 31 above. Listeners
     * may cancel it or change it. The player is lowered until the block beneath is solid, with y
     * following: from y 80.4 with the first solid block at 74, the player ends at 75.4. The move
     * is first tried with setPos to test collision and liquid, and the old position is restored on
     * failure.
     */
    private static boolean teleportRandomly(ServerLevel l,Player player){double x=player.getX()+((l.getRandom().nextDouble()-.5)*64),y=player.getY()+(l.getRandom().nextInt(64)-32),z=player.getZ()+((l.getRandom().nextDouble()-.5)*64);var event=new EntityTeleportEvent.EntityRandom(player,x,y,z);if(EntityTeleportEvent.EntityRandom.BUS.post(event))return false;y=event.getTargetY();BlockPos pos=BlockPos.containing(event.getTargetX(),y,event.getTargetZ());if(!l.hasChunkAt(pos))return false;while(pos.getY()>l.getMinY()&&!l.getBlockState(pos.below()).isSolid()){pos=pos.below();--y;}if(pos.getY()<=l.getMinY())return false;Vec3 old=player.position();player.setPos(event.getTargetX(),y,event.getTargetZ());if(l.noCollision(player)&&!l.containsAnyLiquid(player.getBoundingBox())){player.teleportTo(player.getX(),player.getY(),player.getZ());l.playSound(null,player.blockPosition(),SoundEvents.ENDERMAN_TELEPORT,SoundSource.PLAYERS,1,1);return true;}player.setPos(old);return false;}
}
