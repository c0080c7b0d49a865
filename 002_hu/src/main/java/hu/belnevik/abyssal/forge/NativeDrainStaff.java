/*
 * An IStaffOfRending item. A hit on the aimed mob damages it and adds energy to every rending that
 * applies to it. Full energy bars are turned into each rending's output item. Energy is kept per
 * rending under "energy"+name in the stack's custom data, and each write copies the tag, changes
 * it and stores it back as a new component. Both interaction paths run aim, then rend, then
 * redeem, then broadcastChanges, so inventory changes reach the client.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.rending.Rending;
import com.welvadex.abyssalcraft.api.rending.RendingRegistry;
import com.welvadex.abyssalcraft.lib.util.items.IStaffOfRending;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public final class NativeDrainStaff extends Item implements IStaffOfRending { public NativeDrainStaff(Properties p) { super(p); }
 /**
  * An absent key reads as 0.
  */
 @Override public int getEnergy(ItemStack s, String n){return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("energy"+n,0);}
 /**
  * Writing a fresh CustomData replaces the component on the stack instead of changing the copied
  * tag in place.
  */
 @Override public void setEnergy(int e, ItemStack s, String n){CompoundTag t=s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();t.putInt("energy"+n,e);s.set(DataComponents.CUSTOM_DATA, CustomData.of(t));}
 @Override public void increaseEnergy(ItemStack s, String n){setEnergy(getEnergy(s,n)+getDrainAmount(s),s,n);}
 /**
  * Finds the enchantment whose key is abyssalcraft:id by a linear scan, returning its level or 0
  * when absent.
  */
 public static int enchantment(ItemStack stack,String id){var key=Identifier.parse("abyssalcraft:"+id);for(var e:stack.getOrDefault(DataComponents.ENCHANTMENTS,ItemEnchantments.EMPTY).entrySet())if(e.getKey().is(key))return e.getIntValue();return 0;}
 /**
  * Both the damage dealt per hit and the energy gained per rending come from this one value, set
  * by the sapping level.
  */
 @Override public int getDrainAmount(ItemStack s){return NativeRendingRules.drainAmount(0,enchantment(s,"sapping"));}
 @Override public InteractionResult use(Level level, Player player, InteractionHand hand){
  // Server only, and it always returns PASS. redeem runs even when nothing is aimed at, so full
  // bars still pay out.
  if(level instanceof ServerLevel && player instanceof ServerPlayer p){ItemStack s=player.getItemInHand(hand);Entity target=aim(p);if(target!=null)rend(p,target,s);redeem(p,s);p.containerMenu.broadcastChanges();}return InteractionResult.PASS;}
 /**
  * Rends only when the clicked entity is also what aim picks, so the line-of-sight rules apply
  * here too. It returns SUCCESS either way.
  */
 @Override public InteractionResult interactLivingEntity(ItemStack s, Player player, LivingEntity entity, InteractionHand hand){if(player instanceof ServerPlayer p){if(aim(p)==entity)rend(p,entity,s);redeem(p,s);p.containerMenu.broadcastChanges();}return InteractionResult.SUCCESS;}
 // Nearest pickable living entity along the player's line of sight, up to 50 blocks and not behind a block.
 public static Entity aim(ServerPlayer p){var w=p.level();Vec3 eye=p.getEyePosition(),look=p.getLookAngle(),end=eye.add(look.scale(50));var hit=w.clip(new ClipContext(eye,end,ClipContext.Block.OUTLINE,ClipContext.Fluid.NONE,p));double distance=hit.getType()==HitResult.Type.MISS?2500:eye.distanceToSqr(hit.getLocation());Entity best=null;for(var e:w.getEntities(p,new AABB(p.getX()-.5,p.getY(),p.getZ()-.5,p.getX()+.5,p.getY()+1.5,p.getZ()+.5).expandTowards(look.scale(50)).inflate(1),x->x.isPickable()&&x.isAlive())){var box=e.getBoundingBox();if(box.contains(eye)){if(distance>0||distance==0){best=e;distance=0;}continue;}var clip=box.clip(eye,end);if(clip.isPresent()){double d=eye.distanceToSqr(clip.get());if(d<distance||distance==0){best=e;distance=d;}}}return best;}
 /**
  * Resolves a multipart piece to its parent Mob. Only the first applicable rending triggers
  * hurtServer, and once it succeeds `any` short-circuits, so later rendings add energy without
  * extra hits. For example, two applicable rendings with drain d give one hit of d and +d to each
  * bar. If the hit fails, nothing is gained.
  */
 public static boolean rend(ServerPlayer p, Entity target, ItemStack s){if(!(s.getItem() instanceof NativeDrainStaff)||!target.isAlive())return false;var living=target instanceof PartEntity<?> part&&part.getParent() instanceof Mob?(Mob)part.getParent():target instanceof Mob?(Mob)target:null;if(living==null)return false;boolean any=false;var rendings=RendingRegistry.instance().getRendings().stream().filter(r->r.isApplicable(living)).toList();for(Rending r:rendings)if(target.isAlive()&&(any||target.hurtServer(p.level(),p.damageSources().playerAttack(p),((NativeDrainStaff)s.getItem()).getDrainAmount(s)))){((NativeDrainStaff)s.getItem()).increaseEnergy(s,r.getName());any=true;}
 // Runs only at multi_rend level exactly 1. It drains every entity in the target's box grown by 3,
 // and getEntities leaves out the target itself.
 if(any&&enchantment(s,"multi_rend")==1)for(Entity t:p.level().getEntities(target,target.getBoundingBox().inflate(3)))drainSingle(p,t,s);return any;}
 /**
  * Same per-mob logic as rend, without the staff check or the multi_rend spread, so the spread
  * never chains further.
  */
 private static boolean drainSingle(ServerPlayer p, Entity target, ItemStack s){var mobTarget=target instanceof PartEntity<?> part&&part.getParent() instanceof Mob?(Mob)part.getParent():target instanceof Mob?(Mob)target:null;if(mobTarget==null)return false;boolean any=false;NativeDrainStaff staff=(NativeDrainStaff)s.getItem();for(Rending r:RendingRegistry.instance().getRendings().stream().filter(x->x.isApplicable(mobTarget)).toList())if(target.isAlive()&&(any||target.hurtServer(p.level(),p.damageSources().playerAttack(p),staff.getDrainAmount(s)))){staff.increaseEnergy(s,r.getName());any=true;}return any;}
 /**
  * Iterates a copy of the registry list. Each ready bar is reset to 0 and its output goes to the
  * inventory, or is dropped at the player when the inventory will not take it. Returns how many
  * outputs were produced.
  */
 public static int redeem(ServerPlayer p, ItemStack s){if(!(s.getItem() instanceof NativeDrainStaff staff))return 0;int n=0;for(Rending r:List.copyOf(RendingRegistry.instance().getRendings())){if(NativeRendingRules.ready(staff.getEnergy(s,r.getName()),r.getMaxEnergy())){staff.setEnergy(0,s,r.getName());ItemStack out=r.getOutput();if(!p.getInventory().add(out))p.drop(out,true,Prediction.SERVER_ONLY);n++;}}return n;}
 /**
  * One line per registered rending, shown as its translated tooltip, then ": current/max".
  */
 @Override public void appendHoverText(ItemStack s, TooltipContext c, TooltipDisplay d, Consumer<Component> l, TooltipFlag f){for(var r:RendingRegistry.instance().getRendings())l.accept(Component.translatable(r.getTooltip()).append(": "+getEnergy(s,r.getName())+"/"+r.getMaxEnergy()));} }
