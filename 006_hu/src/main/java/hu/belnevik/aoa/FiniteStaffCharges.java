/*
 * Counts down a limited number of charges on each staff item, stored in the stack's custom data.
 * tryCast gates every use: it runs only on the server, for an unstacked item whose registry id
 * matches the staff, and only when the stack is off cooldown. It then reads the remaining count,
 * falling back to the configured maximum, runs the caller's action and writes one charge less only
 * if that action reports success. cast wraps tryCast with the sound, cooldown and use statistic,
 * and the tooltip code shows the same count through the same reader.
 */
package hu.belnevik.aoa;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public final class FiniteStaffCharges {
    /**
     * Custom-data key holding the remaining count; a stack without it has never spent a charge.
     */
    private static final String REMAINING = "aoa3:staff_charges_remaining";
    /**
     * Keyed by identity, so two stacks with equal contents are tracked separately; synchronized so
     * the set can be touched from any thread.
     */
    private static final Set<ItemStack> CAST_IN_PROGRESS = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    /**
     * Each id is an item path under the aoa3 namespace; defaultCharges is used only where the
     * config spec is not yet loaded.
     */
    public enum Staff {
        CRYSTAL("crystal_staff", 12), CRYSTON("cryston_staff", 24), METEOR("meteor_staff", 12), FIRE("fire_staff", 20), CRYSTIK("crystik_staff", 12),
        CONCUSSION("concussion_staff", 16), SHADOWLORD("shadowlord_staff", 8), FIREFLY("firefly_staff", 20), WARLOCK("warlock_staff", 16), HIVE("hive_staff", 8);
        public final String id; public final int defaultCharges;
        Staff(String id, int charges) { this.id = id; this.defaultCharges = charges; }
    }

    private FiniteStaffCharges() {}

    static void registerDimensionTooltips() {
        ItemTooltipEvent.BUS.addListener(event -> {
            ItemStack stack = event.getItemStack();
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (!id.getNamespace().equals("aoa3")) {
                return;
            }
            // Only these four staffs get a tooltip from this listener; every other aoa3 item
            // returns early.
            Staff staff = switch (id.getPath()) {
                case "concussion_staff" -> Staff.CONCUSSION;
                case "firefly_staff" -> Staff.FIREFLY;
                case "warlock_staff" -> Staff.WARLOCK;
                case "hive_staff" -> Staff.HIVE;
                default -> null;
            };
            if (staff == null) {
                return;
            }
            appendTooltip(stack, staff, event.getToolTip()::add);
        });
    }

    /**
     * True only for the off hand, and only while the main hand holds a deeplands gun, a colour
     * cannon or the gardener item.
     */
    public static boolean handBlocked(Player player, InteractionHand hand) {
        ItemStack mainHand = player.getMainHandItem();
        return hand == InteractionHand.OFF_HAND
                && (mainHand.getItem() instanceof AoaDeeplandsGuns.Gun
                || mainHand.getItem() instanceof AoaColourCannon.Cannon
                || mainHand.is(AoaLegacy.item("gardener")));
    }

    public static InteractionResult cast(ServerLevel level, Player player, ItemStack stack, Staff staff, SoundEvent sound, int cooldownTicks, BooleanSupplier action) {
        // On refusal nothing else happens: no sound, no cooldown and no statistic.
        if (!tryCast(player, stack, staff, action)) return InteractionResult.FAIL;
        level.playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.getCooldowns().addCooldown(stack, cooldownTicks);
        player.awardStat(Stats.ITEM_USED.get(stack.getItem()));
        return InteractionResult.SUCCESS;
    }

    public static boolean tryCast(Player player, ItemStack stack, Staff staff, BooleanSupplier action) {
        if (!(player.level() instanceof ServerLevel) || stack.getCount() != 1
                || !AoaLegacy.id(staff.id).equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))
                || player.getCooldowns().isOnCooldown(stack)) return false;
        // The configured maximum applies only to a stack that has no stored count yet.
        int charges = remaining(stack, AoaConfig.STAFF_CHARGES.get(staff).get());
        if (charges == 0) {
            player.sendOverlayMessage(Component.translatable("aoa3.staff_charges.depleted"));
            return false;
        }
        // Refuses a nested cast on the same stack while the action is still running.
        if (!CAST_IN_PROGRESS.add(stack)) return false;
        try {
            // A failed action spends no charge, and the finally block still frees the stack.
            if (!action.getAsBoolean()) return false;
            // With 12 configured and no stored count, the first successful cast writes 11.
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(REMAINING, charges - 1));
            return true;
        } finally {
            CAST_IN_PROGRESS.remove(stack);
        }
    }

    public static boolean isFiniteStaff(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Membership comes from the config map's keys, not from the enum itself.
        return id.getNamespace().equals("aoa3") && AoaConfig.STAFF_CHARGES.keySet().stream().anyMatch(staff -> staff.id.equals(id.getPath()));
    }

    public static void appendTooltip(ItemStack stack, Staff staff, Consumer<Component> line) {
        ForgeConfigSpec.IntValue configured = AoaConfig.STAFF_CHARGES.get(staff);
        // Falling back to defaultCharges lets the tooltip render before the config has loaded.
        int charges = remaining(stack, AoaConfig.SPEC.isLoaded() ? configured.get() : staff.defaultCharges);
        line.accept(charges == 0
                ? Component.translatable("aoa3.staff_charges.depleted")
                : Component.translatable("aoa3.staff_charges.remaining", charges));
    }

    private static int remaining(ItemStack stack, int configuredMax) {
        // Works on a copy of the tag, so reading never changes the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Stored counts are clamped to 0..256; stacks without one start at the configured maximum.
        return tag.contains(REMAINING) ? Math.clamp(tag.getIntOr(REMAINING, 0), 0, 256) : configuredMax;
    }
}
