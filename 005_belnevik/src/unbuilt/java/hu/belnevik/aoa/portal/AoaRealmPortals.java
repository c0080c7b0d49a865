/*
 * Defines the four realm families (deeplands, crystevia, immortallis, ancient_cavern), each tying
 * a dimension key to a lazily resolved border block, a gate block, an activation sound and a
 * realmstone item. Using a realmstone on a frame goes through useRealmstone, which tests the frame
 * and fills it with the family's gate. Each gate is built with a callback into destination, which
 * picks the target level and either hands off to a bound instance entry or finds or builds a
 * portal through a per-level NativePortalArrival. Return positions are kept in the entity's
 * persistent data under RETURNS so a later trip can go back the same way.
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

public final class AoaRealmPortals {
    /**
     * Keyed by family name in insertion order; filled only by register().
     */
    public static final Map<String, Family> FAMILIES = new LinkedHashMap<>();
    /**
     * One map of arrival helpers per level, keyed by family name; a WeakHashMap drops a level's
     * entry once the level is no longer strongly referenced, and register() also clears it on
     * server stop.
     */
    private static final Map<ServerLevel, Map<String, NativePortalArrival>> ARRIVALS = new WeakHashMap<>();
    /**
     * Persistent-data key for a compound whose entries are keyed by dimension id, each holding a
     * "From" dimension id and optionally the X, Y, Z of a portal to reuse.
     */
    private static final String RETURNS = "aoa3:portal_returns";
    private static InstanceEntry immortallisEntry;
    private static InstanceEntry ancientCavernEntry;

    private AoaRealmPortals() {}

    /**
     * Binding is one-shot: a second call throws and a null entry fails requireNonNull, and until
     * bound, destination returns null for immortallis entries.
     */
    public static synchronized void bindImmortallisEntry(InstanceEntry entry) {
        if (immortallisEntry != null) throw new IllegalStateException("Original instance entry already bound");
        immortallisEntry = Objects.requireNonNull(entry);
    }

    public static synchronized void bindAncientCavernEntry(InstanceEntry entry) {
        if (ancientCavernEntry != null) throw new IllegalStateException("Original Ancient Cavern entry already bound");
        ancientCavernEntry = Objects.requireNonNull(entry);
    }

    public static final class Realmstone extends Item {
        public final Family realm;
        public Realmstone(Properties properties, Family realm) { super(properties); this.realm = realm; }
    }

    public static final class Family {
        public final String name;
        public final ResourceKey<Level> world;
        public final Supplier<Block> border;
        public final RegistryObject<Block> portal;
        public final RegistryObject<SoundEvent> sound;
        /**
         * Construction registers the gate block, sound and realmstone item under names built from
         * the family name, so each name is meant to be constructed once.
         */
        private Family(String name,String border,String sound) {
            this.name=name; this.world=ResourceKey.create(Registries.DIMENSION,AoaLegacy.id(name));
            // The border is resolved on each get rather than at construction, so a missing border
            // block id throws only when an arrival helper is first built.
            this.border=() -> { var id=Identifier.parse(border); if(!BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalStateException("Original realm border missing: "+id); return BuiltInRegistries.BLOCK.getValue(id); };
            // Hardness -1 makes the gate unbreakable by hand; the callback passes this family to
            // destination together with the gate's level, entity and position.
            portal=AoaLegacy.BLOCKS.register(name+"_portal",()->new NetherAccess.Gate(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK,AoaLegacy.id(name+"_portal"))).strength(-1,600000000).noCollision().noOcclusion().noLootTable(),(level,entity,pos)->destination(this,level,entity,pos)));
            this.sound=AoaSounds.SOUNDS.register(sound,()->SoundEvent.createVariableRangeEvent(AoaLegacy.id(sound)));
            // Realmstones stack to one and keep a reference back to this family, which
            // useRealmstone reads.
            AoaLootItems.item(name+"_realmstone",p->new Realmstone(p.stacksTo(1),this));
        }
    }

    public static void register() {
        FAMILIES.put("deeplands",new Family("deeplands","aoa3:deeplands_stone","portal_barren_activate"));
        FAMILIES.put("crystevia",new Family("crystevia","minecraft:lime_stained_glass","portal_crystevia_activate"));
        FAMILIES.put("immortallis",new Family("immortallis","aoa3:archaic_tiles","portal_immortallis_activate"));
        FAMILIES.put("ancient_cavern",new Family("ancient_cavern","aoa3:green_ancient_tile","portal_ancient_cavern_activate"));
        // Clearing on server stop keeps arrival caches and Ancient Cavern state from carrying over
        // into the next server run.
        ServerStoppedEvent.BUS.addListener(event->{ARRIVALS.clear(); AncientCavernAccess.clear();});
    }

    public static void afterOriginalPlayerKill(ServerLevel level,LivingEntity target,ServerPlayer killer) { AncientCavernAccess.afterKill(level,target,killer); }
    /**
     * Checks availability first so no blank realmstone is consumed when the borean realmstone is
     * absent from the catalog; the give happens only after consumeAmmo removed one blank.
     */
    public static boolean rewardBoreanFromCandiedFlowerface(ServerPlayer player) {
        var borean=AoaLegacy.CATALOG.get("borean_realmstone");
        if(borean==null||!borean.isPresent()){ if(player.connection!=null)player.sendSystemMessage(Component.translatable("aoa3.portal.realm_unavailable")); return false; }
        if(!AoaDeeplandsGuns.consumeAmmo(player,AoaLegacy.item("blank_realmstone"),1)) return false;
        AoAUtilityBlocks.give(player,new ItemStack(borean.get()));
        return true;
    }

    /**
     * Checks run in order (server side, accepted target, matching flakes, a registered greckon
     * family whose realmstone points back at it and whose dimension is loaded), and the flakes
     * shrink only after the blank was consumed and the realmstone given.
     */
    public static boolean rewardGreckonFromNightmareFlakes(Player player,LivingEntity target,ItemStack flakes) {
        if(!(player.level() instanceof ServerLevel level)||!AoaNightmareFlakes.isOriginalTarget(target))return false;
        var flakeItem=AoaLegacy.CATALOG.get("nightmare_flakes");
        if(flakeItem==null||!flakeItem.isPresent()||!flakes.is(flakeItem.get()))return false;
        var greckon=FAMILIES.get("greckon");
        var item=AoaLegacy.CATALOG.get("greckon_realmstone");
        if(greckon==null||item==null||!item.isPresent()||!(item.get()instanceof Realmstone stone)||stone.realm!=greckon||level.getServer().getLevel(greckon.world)==null){
            // Players that are not ServerPlayers always get the message; ServerPlayers get it only
            // when they have a connection.
            if(!(player instanceof ServerPlayer sp)||sp.connection!=null)player.sendSystemMessage(Component.translatable("aoa3.portal.realm_unavailable"));
            return false;
        }
        if(!consumeOriginalExactBlank(player))return false;
        AoAUtilityBlocks.give(player,new ItemStack(item.get()));
        flakes.shrink(1);
        return true;
    }

    /**
     * Wraps main hand, offhand and inventory slots 0 to 39 as LegacyAmmoRules stacks that match
     * only a non-empty stack with the same item and components as a fresh blank realmstone, then
     * asks for one with the creative flag passed through.
     */
    private static boolean consumeOriginalExactBlank(Player player) {
        var required=new ItemStack(AoaLegacy.item("blank_realmstone"));
        var stacks=new ArrayList<ItemStack>();
        stacks.add(player.getMainHandItem());
        stacks.add(player.getOffhandItem());
        for(int i=0;i<40;i++)stacks.add(player.getInventory().getItem(i));
        var resources=new ArrayList<LegacyAmmoRules.Stack>();
        for(var stack:stacks)resources.add(new LegacyAmmoRules.Stack(){
            public boolean matches(){return !stack.isEmpty()&&ItemStack.isSameItemSameComponents(stack,required);}
            public int count(){return stack.getCount();}
            public void shrink(int amount){stack.shrink(amount);}
        });
        return LegacyAmmoRules.consume(resources,1,player.getAbilities().instabuild,false);
    }

    /**
     * A family counts as available only when the server has a loaded level for its dimension key.
     */
    public static boolean available(Family family,ServerLevel level) { return level.getServer().getLevel(family.world)!=null; }

    /**
     * Qualifies only for ore-tagged blocks at Y 5 or below, so Y 5 passes and Y 6 does not;
     * creative players get a deeplands realmstone without spending anything, others spend one from
     * the first blank stack found.
     */
    public static boolean afterOreHarvest(BlockState state,ServerLevel level,BlockPos pos,Player player) {
        if(pos.getY()>5||!state.is(Tags.Blocks.ORES))return false;
        if(player.getAbilities().instabuild){AoAUtilityBlocks.give(player,new ItemStack(AoaLegacy.item("deeplands_realmstone")));return true;}
        for(var stack:player.getInventory()){
            if(stack.is(AoaLegacy.item("blank_realmstone"))){
                stack.shrink(1);
                AoAUtilityBlocks.give(player,new ItemStack(AoaLegacy.item("deeplands_realmstone")));
                return true;
            }
        }
        return false;
    }

    /**
     * The stack must hold a Realmstone or the cast throws; the client side returns SUCCESS without
     * acting so the server alone tests and fills the frame.
     */
    public static InteractionResult useRealmstone(ItemStack stack,Level level,BlockPos pos,Player player,Direction face) {
        var family=((Realmstone)stack.getItem()).realm;
        if(!(level instanceof ServerLevel server))return InteractionResult.SUCCESS;
        String message;
        if(!available(family,server))message="aoa3.portal.realm_unavailable";
        else {
            var result=OriginalPortalFrame.test(server,pos,face,family.portal.get(),block->block instanceof NetherAccess.Gate,NetherAccess.palette());
            // INVALID maps to the "fail" key, EXISTING to "existing", and any other result to the
            // family name, e.g. "message.feedback.teleporterFrame.crystevia".
            message="message.feedback.teleporterFrame."+(result==OriginalPortalFrame.Result.INVALID?"fail":result==OriginalPortalFrame.Result.EXISTING?"existing":family.name);
            if(result!=OriginalPortalFrame.Result.INVALID&&result!=OriginalPortalFrame.Result.EXISTING){
                OriginalPortalFrame.activate(server,pos,result,family.portal.get().defaultBlockState());
                server.playSound(null,pos,family.sound.get(),SoundSource.MASTER,1,1);
            }
        }
        if(!(player instanceof ServerPlayer sp)||sp.connection!=null)player.sendSystemMessage(Component.translatable(message));
        return InteractionResult.SUCCESS;
    }

    /**
     * Creates one helper per level and family on first use; the portal radius is read from config
     * only at that moment, so a changed radius applies after the cache is cleared.
     */
    private static NativePortalArrival arrival(Family family,ServerLevel level) {
        return ARRIVALS.computeIfAbsent(level,ignored->new HashMap<>()).computeIfAbsent(family.name,ignored->new NativePortalArrival(family.portal.get(),family.border.get(),AoaConfig.PORTAL_RADIUS.get()));
    }

    public static TeleportTransition destination(Family family,ServerLevel from,Entity entity,BlockPos pos) {
        var data=entity.getPersistentData();
        var returns=data.getCompoundOrEmpty(RETURNS);
        var reverse=returns.getCompoundOrEmpty(from.dimension().identifier().toString());
        // Inside the realm the target comes from the "From" stored under the realm's id,
        // defaulting to the overworld; anywhere else the target is the realm itself.
        ResourceKey<Level> destKey=from.dimension().equals(family.world)?ResourceKey.create(Registries.DIMENSION,Identifier.parse(reverse.getStringOr("From","minecraft:overworld"))):family.world;
        ServerLevel target=from.getServer().getLevel(destKey);
        if(target==null)throw new IllegalStateException("Original realm is not installed: "+destKey.identifier());
        // Entering an instanced realm goes through its bound entry instead of a built portal
        boolean handoff=(family.name.equals("immortallis")||family.name.equals("ancient_cavern"))&&destKey.equals(family.world);
        if(handoff) {
            var entry=family.name.equals("immortallis")?immortallisEntry:ancientCavernEntry;
            if(entry==null)return null;
            // When the instance is not ready the trip is refused; a WAITING or UNKNOWN bootstrap
            // state resets the portal cooldown so the entity can try again while the instance
            // prepares.
            if(!entry.requestReady(target)){
                var pending=QuarkPending.bootstrapState(target,family.name.equals("immortallis")?ImmortallisReadiness.request(target):AncientCavernReadiness.request(target));
                if(pending==QuarkPending.BootstrapState.WAITING||pending==QuarkPending.BootstrapState.UNKNOWN)entity.setPortalCooldown(0);
                return null;
            }
            if(entity instanceof Player){
                var back=new CompoundTag();
                back.putString("From",family.world.identifier().toString());
                back.putInt("X",pos.getX());back.putInt("Y",pos.getY());back.putInt("Z",pos.getZ());
                returns.put(from.dimension().identifier().toString(),back);
                var marker=new CompoundTag();
                marker.putString("From",from.dimension().identifier().toString());
                returns.put(destKey.identifier().toString(),marker);
                data.put(RETURNS,returns);
                entity.setNoGravity(false);
            }
            // Instanced realms use fixed arrival offsets; atCenterOf turns (-5,20,3) into
            // (-4.5,20.5,3.5).
            var offset=family.name.equals("immortallis")?new BlockPos(-5,20,3):new BlockPos(0,18,0);
            return new TeleportTransition(target,Vec3.atCenterOf(offset),Vec3.ZERO,entity.getYRot(),entity.getXRot(),e->{e.setPortalCooldown(100);e.placePortalTicket(offset);});
        }
        var act=arrival(family,target);
        // For the two instanced realms this path runs only when leaving them, and then no portal
        // is built at the suggested location.
        var upper=family.name.equals("immortallis")||family.name.equals("ancient_cavern");
        BlockPos to=null;var cached=returns.getCompoundOrEmpty(destKey.identifier().toString());
        // A stored position is reused only while the gate block is still there; otherwise the
        // stale record is removed so a new portal is searched for.
        if(cached.contains("X")){BlockPos stored=new BlockPos(cached.getIntOr("X",0),cached.getIntOr("Y",65),cached.getIntOr("Z",0));if(target.getBlockState(stored).is(family.portal.get()))to=stored;else returns.remove(destKey.identifier().toString());}
        // Caches the departure gate in the source level's helper by chunk, e.g. pos at x 37, z
        // -20 goes under chunk (2,-2).
        arrival(family,from).getCachedPortalMap().put(ChunkPos.pack(pos.getX()>>4,pos.getZ()>>4),pos.immutable());
        // Falls back from the stored position to an existing portal, then to a suitable location,
        // which is built on unless upper is set.
        if(to==null)to=act.findExistingPortal(target,entity);if(to==null){BlockPos suggested=act.findSuitablePortalLocation(target,entity);to=upper?suggested:act.makePortal(target,entity,suggested);}  
        act.getCachedPortalMap().put(ChunkPos.pack(to.getX()>>4,to.getZ()>>4),to.immutable());
        if(entity instanceof Player){
            var back=new CompoundTag();back.putString("From",from.dimension().identifier().toString());back.putInt("X",to.getX());back.putInt("Y",to.getY());back.putInt("Z",to.getZ());
            returns.put(destKey.identifier().toString(),back);data.put(RETURNS,returns);entity.setNoGravity(false);
        }
        BlockPos out=to.immutable();
        // Arrives at the block centre, e.g. to (10,64,-3) becomes (10.5,64.5,-2.5), then sets a
        // 100-tick portal cooldown and places a portal ticket at the arrival block.
        return new TeleportTransition(target,new Vec3(to.getX()+0.5,to.getY()+0.5,to.getZ()+0.5),Vec3.ZERO,entity.getYRot(),entity.getXRot(),e->{e.setPortalCooldown(100);e.placePortalTicket(out);});
    }

    /**
     * Returns true when the given level is ready to receive an entity.
     */
    @FunctionalInterface
    public interface InstanceEntry { boolean requestReady(ServerLevel level); }
}
