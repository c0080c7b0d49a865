/*
 * Heals a living attacker by a share of the damage it deals with a weapon that is in the item tag
 * and carries the enchantment. Callers bracket a weapon use with enter and leave, which push and
 * pop a per-thread frame. The spawn listener reads the innermost frame to stamp a projectile with
 * an encoded copy of the weapon. afterDamage finds the weapon from that stamp on the direct
 * entity, from the active frame, or from the damage source. It then heals by the larger of the
 * enchantment rate and the weapon's own necrotic fraction.
 */
package hu.belnevik.hexxit26;

import dev.torretec.forgeweave.api.combat.CombatProviders;
import dev.torretec.forgeweave.api.combat.CombatSeam;
import dev.torretec.forgeweave.forge.damage.PortDamageEvent;
import dev.torretec.forgeweave.item.ToolItem;

import hu.belnevik.hexxit26.mixin.VampiricNecroticAccess;

import java.util.ArrayDeque;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hexxit26")
public final class Vampiric {
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT, Identifier.parse("hexxit26:vampiric"));
    public static final TagKey<Item> WEAPONS = TagKey.create(
            Registries.ITEM, Identifier.parse("hexxit26:vampiric_weapons"));
    /**
     * Persistent-data key under which a spawned entity stores its encoded weapon.
     */
    private static final String ORIGIN = "hexxit26:vampiric_origin_v1";
    // Per-thread stack of the weapons currently in use, so projectiles spawned during a use can be traced back
    private static final ThreadLocal<ArrayDeque<Frame>> USE = ThreadLocal.withInitial(ArrayDeque::new);
    private record Frame(LivingEntity actor, ItemStack weapon) {}
    private Vampiric() {}

    public static void enter(LivingEntity actor, ItemStack weapon) {
        // An ineligible weapon still pushes a frame, holding EMPTY, so each leave has a frame to
        // pop. Eligible weapons are copied, so later changes to the held stack do not alter what
        // projectiles record.
        USE.get().push(new Frame(actor, eligible(weapon) ? weapon.copy() : ItemStack.EMPTY));
    }
    /**
     * Must follow a matching enter on the same thread. Popping the last frame also drops the
     * thread's deque.
     */
    public static void leave() {
        ArrayDeque<Frame> frames = USE.get();
        frames.pop();
        if (frames.isEmpty()) USE.remove();
    }
    private static ItemStack active(LivingEntity actor) {
        // ArrayDeque iterates from the most recent push, so the innermost use by this actor wins,
        // even when its weapon is EMPTY.
        for (Frame frame : USE.get()) if (frame.actor() == actor) return frame.weapon();
        return ItemStack.EMPTY;
    }

    public static boolean eligible(ItemStack weapon) {
        return weapon != null && !weapon.isEmpty()
                && weapon.is(WEAPONS);
    }

    public static int level(ItemStack weapon, ServerLevel world) {
        if (!eligible(weapon)) return 0;
        Holder.Reference<Enchantment> enchantment = world.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);
        // Clamped to 0..10, so the enchantment rate in afterDamage tops out at 0.05 × 10 = 0.5 of
        // the damage.
        return Math.clamp(EnchantmentHelper.getItemEnchantmentLevel(enchantment, weapon), 0, 10);
    }

    public static float nativeNecroticFraction(ItemStack weapon) {
        // Only this tool type is inspected. Each seam implementing the access interface adds its
        // fraction, so seams of 0.1 and 0.15 give 0.25.
        if (!(weapon.getItem() instanceof ToolItem)) return 0.0F;
        float fraction = 0.0F;
        for (CombatSeam effect : CombatProviders.seams(weapon)) {
            if (effect instanceof VampiricNecroticAccess access) {
                fraction += access.vampiric$fraction();
            }
        }
        return fraction;
    }

    @SubscribeEvent
    public static void spawned(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel world)) return;
        Entity entity = event.getEntity();
        if (!(entity instanceof TraceableEntity owned) || !(owned.getOwner() instanceof LivingEntity actor)) return;
        // An entity that already carries a stamp keeps its first recorded weapon.
        if (entity.getPersistentData().contains(ORIGIN)) return;
        ItemStack weapon = active(actor);
        // level returns 0 for EMPTY, so an entity spawned outside any use, or during an ineligible
        // one, stays unstamped.
        if (level(weapon, world) == 0) return;
        RegistryOps<Tag> ops = world.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        // Registry-aware ops let enchantments be written by registry reference. getOrThrow throws
        // if the stack cannot be encoded.
        entity.getPersistentData().put(ORIGIN, ItemStack.CODEC.encodeStart(ops, weapon).getOrThrow());
    }

    private static ItemStack weapon(LivingEntity attacker, DamageSource source, ServerLevel world) {
        Entity direct = source.getDirectEntity();
        // A direct entity other than the attacker means an indirect hit, so the projectile's stamp
        // takes precedence over whatever the attacker holds now. A stamp that fails to decode
        // yields EMPTY, not the native weapon.
        if (direct != null && direct != attacker) {
            Tag saved = direct.getPersistentData().get(ORIGIN);
            if (saved != null) {
                RegistryOps<Tag> ops = world.registryAccess().createSerializationContext(NbtOps.INSTANCE);
                return ItemStack.CODEC.parse(ops, saved).result().orElse(ItemStack.EMPTY);
            }
            ItemStack nativeWeapon = source.getWeaponItem();
            return nativeWeapon == null ? ItemStack.EMPTY : nativeWeapon;
        }
        // For a direct hit, a frame opened by enter wins. After that, attack damage types fall
        // back to the source's weapon or the main hand, and other damage types heal nothing.
        ItemStack active = active(attacker);
        if (!active.isEmpty()) return active;
        if (source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO)) {
            ItemStack nativeWeapon = source.getWeaponItem();
            return nativeWeapon == null ? attacker.getMainHandItem() : nativeWeapon;
        }
        return ItemStack.EMPTY;
    }

    @SubscribeEvent
    public static void damaged(PortDamageEvent.Post event) {
        afterDamage(event.getEntity(), event.getSource(), event.getContainer().getNewDamage());
    }

    public static void afterDamage(LivingEntity target, DamageSource source, float damage) {
        if (!(target.level() instanceof ServerLevel world)) return;
        // Also rejects NaN and infinities, which would otherwise reach heal.
        if (!Float.isFinite(damage) || damage <= 0.0F) return;
        // Self-damage and damage from a dead attacker never heal.
        if (!(source.getEntity() instanceof LivingEntity attacker) || attacker == target || !attacker.isAlive()) return;
        ItemStack weapon = weapon(attacker, source, world);
        int level = level(weapon, world);
        if (level <= 0) return;
        // The larger rate wins, not the sum. Level 3 gives 0.15, so with a native fraction of 0.2
        // a 10-point hit heals 2.
        attacker.heal(damage * Math.max(0.05F * level, nativeNecroticFraction(weapon)));
    }
}
