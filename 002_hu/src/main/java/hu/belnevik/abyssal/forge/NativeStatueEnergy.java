/*
 * Moves potential energy out of a shoggoth statue into held items of players who carry the
 * Necronomicon item, into dropped items, and into collectors the statue has located, raising its
 * tolerance on each transfer. locate fills the statue's collector list that collectors later
 * walks, so it must run first for that list to be current. The range helper is also used by the
 * drain disruption.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.EnergyEnum;
import com.welvadex.abyssalcraft.api.energy.IEnergyAmplifier;
import com.welvadex.abyssalcraft.api.energy.IEnergyCollector;
import com.welvadex.abyssalcraft.api.energy.IEnergyManipulator;
import com.welvadex.abyssalcraft.api.energy.IEnergyTransporterItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public final class NativeStatueEnergy {
    /**
     * Counts RANGE amplifier blocks directly below, stopping at the first gap, up to 2, then adds
     * 2 inside a multiblock: one amplifier in a multiblock gives 3.
     */
    public static int rangeAmplifiers(ServerLevel l,BlockPos p,NativeShoggothStatue s){int c=0;for(int i=1;i<=2&&l.hasChunkAt(p.below(i))&&l.getBlockState(p.below(i)).getBlock() instanceof IEnergyAmplifier a&&a.getAmplifierType()==EnergyEnum.AmplifierType.RANGE;++i)++c;return c+(s.isInMultiblock()?2:0);}
    /**
     * Checks the six neighbours plus the blocks two above and two below.
     */
    public static boolean manipulatorAdjacent(ServerLevel l,BlockPos p){for(Direction d:Direction.values()){if(l.hasChunkAt(p.relative(d))&&l.getBlockEntity(p.relative(d)) instanceof IEnergyManipulator)return true;}for(int y:new int[]{-2,2})if(l.hasChunkAt(p.offset(0,y,0))&&l.getBlockEntity(p.offset(0,y,0)) instanceof IEnergyManipulator)return true;return false;}
    public static boolean collectorAdjacent(ServerLevel l,BlockPos p){for(Direction d:Direction.values())if(l.hasChunkAt(p.relative(d))&&l.getBlockEntity(p.relative(d)) instanceof IEnergyCollector)return true;return false;}
    /**
     * The list is rebuilt from empty, skipping the 5×5 column around the statue and stopping at 20
     * entries. With range 2 and amplifier 3, d is 3 and the scan runs from -6 to 6 over three
     * layers, so earlier x positions win when more than 20 exist.
     */
    public static void locate(ServerLevel l,NativeShoggothStatue s){BlockPos p=s.getBlockPos();s.getEnergyCollectors().clear();int range=rangeAmplifiers(l,p,s);int d=(int)(range+s.getAmplifier(EnergyEnum.AmplifierType.RANGE)/2f);for(int x=-3-d;x<=3+d;++x)for(int y=0;y<=range;++y)for(int z=-3-d;z<=3+d;++z){if(x>=-2&&x<=2&&z>=-2&&z<=2)continue;if(s.getEnergyCollectors().size()==20)return;BlockPos q=p.offset(x,-y,z);if(l.hasChunkAt(q)&&l.getBlockEntity(q) instanceof IEnergyCollector)s.getEnergyCollectors().add(q);}}
    /**
     * Searches the main inventory, then the offhand.
     */
    public static boolean hasBook(Player p){for(ItemStack s:p.getInventory().getNonEquipmentItems())if(s.getItem() instanceof NativeNecronomiconItem)return true;return p.getOffhandItem().getItem() instanceof NativeNecronomiconItem;}
    /**
     * Only a single non-empty transporter item that accepts external PE can receive energy.
     */
    private static boolean accepts(ItemStack s){return !s.isEmpty()&&s.getCount()==1&&s.getItem() instanceof IEnergyTransporterItem t&&t.canAcceptPEExternally(s);}
    static boolean toStack(ItemStack s,NativeShoggothStatue t){if(!t.canTransferPE()||!accepts(s))return false;IEnergyTransporterItem x=(IEnergyTransporterItem)s.getItem();x.addEnergy(s,t.getEnergyQuanta());t.addTolerance(t.isActive()?4:2);return true;}
    /**
     * Main hand and offhand are filled separately, each adding tolerance, and changes are
     * broadcast once.
     */
    public static void players(ServerLevel l,NativeShoggothStatue t,int range){for(Player p:l.getEntitiesOfClass(Player.class,new AABB(t.getBlockPos()).inflate(range),NativeStatueEnergy::hasBook)){boolean changed=toStack(p.getMainHandItem(),t);changed|=toStack(p.getOffhandItem(),t);if(changed)p.containerMenu.broadcastChanges();}}
    /**
     * Each accepting item entity has a 1 in randomTransferPeriod chance per call.
     */
    public static void items(ServerLevel l,NativeShoggothStatue t,int range){for(ItemEntity e:l.getEntitiesOfClass(ItemEntity.class,new AABB(t.getBlockPos()).inflate(range),a->accepts(a.getItem())))if(l.getRandom().nextInt(t.randomTransferPeriod())==0)toStack(e.getItem(),t);}
    /**
     * Collectors touching another collector are skipped, and each transfer adds tolerance 2 when
     * active or 1 otherwise.
     */
    public static void collectors(ServerLevel l,NativeShoggothStatue t){for(BlockPos p:t.getEnergyCollectors())if(l.hasChunkAt(p)&&l.getBlockEntity(p) instanceof IEnergyCollector c&&!collectorAdjacent(l,p)&&l.getRandom().nextInt(t.randomTransferPeriod())==0&&c.canAcceptPE()&&t.canTransferPE()){c.addEnergy(t.getEnergyQuanta());t.addTolerance(t.isActive()?2:1);}}
}
