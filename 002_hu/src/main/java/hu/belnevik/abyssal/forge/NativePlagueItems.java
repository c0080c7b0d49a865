/*
 * Registers three items that share one class. Two flags set in the constructor choose the
 * behaviour. The food items feed the eater and then add hunger, nausea and, unless
 * NativeCoraliumPlague.immune says otherwise, its plague effect. A bone-flagged food item also
 * hands back a bone. The non-food item is a multi-dose drink. It removes every active effect that
 * lists it as a curative item and counts its doses down in the stack's custom data.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

public final class NativePlagueItems extends Item {
    /**
     * One per stack, drunk over 2 seconds. With both flags false it always takes the curing branch
     * of finishUsingItem.
     */
    public static final RegistryObject<Item> ANTIDOTE = NativeAbyssalPort.ITEMS.register("antidote", () -> new NativePlagueItems(new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("antidote")).stacksTo(1).component(DataComponents.CONSUMABLE, Consumables.defaultDrink().consumeSeconds(2F).build()), false, false));
    public static final RegistryObject<Item> FLESH = food("corflesh", false);
    public static final RegistryObject<Item> BONE_FLESH = food("corbone", true);

    private final boolean food;
    private final boolean bone;

    public NativePlagueItems(final Item.Properties properties, final boolean food, final boolean bone) {
        super(properties);
        this.food = food;
        this.bone = bone;
    }

    /**
     * Both food items share 2 nutrition and a 0.1 saturation modifier; only the bone flag differs.
     */
    private static RegistryObject<Item> food(final String id, final boolean bone) {
        return NativeAbyssalPort.ITEMS.register(id, () -> new NativePlagueItems(new Item.Properties().setId(NativeAbyssalPort.ITEMS.key(id)).food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build()), true, bone));
    }
    /**
     * Empty on purpose: calling it initialises the class, and that runs the static register calls
     * above.
     */
    public static void register() { }

    /**
     * A stack with no "content" key counts as 10 doses. The tag is a copy, so reading never
     * changes the stack.
     */
    public static int doses(final ItemStack stack) { return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("content", 10); }

    @Override
    public ItemStack finishUsingItem(final ItemStack stack, final Level world, final LivingEntity entity) {
        if (food) {
            // The base class handles eating first; its returned stack is what the caller receives.
            var result = super.finishUsingItem(stack, world, entity);
            if (!world.isClientSide()) {
                // 600 ticks is 30 seconds at 20 ticks per second. Amplifier 1 is Hunger II.
                entity.addEffect(new MobEffectInstance(MobEffects.HUNGER, 600, 1));
                if (!NativeCoraliumPlague.immune(entity)) {
                    entity.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 600));
                }
                entity.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 600));
                // The bone goes into the inventory first. Only when add fails, for example with a
                // full inventory, is it dropped at the player, and that needs a ServerLevel.
                if (bone && entity instanceof Player player && !player.getInventory().add(new ItemStack(Items.BONE)) && world instanceof ServerLevel level) {
                    player.spawnAtLocation(level, Items.BONE);
                }
            }
            return result;
        }
        if (!world.isClientSide()) {
            // Iterates over a copy because removeEffect changes the live active-effect collection
            // during the loop.
            for (var effect : List.copyOf(entity.getActiveEffects())) {
                if (effect.getEffect().value().getCurativeItems().stream().anyMatch(cure -> cure.is(stack.getItem()))) {
                    entity.removeEffect(effect.getEffect());
                }
            }
        }
        // Creative players get the stack back unchanged, so no dose is used.
        if (entity instanceof Player player && player.getAbilities().instabuild) {
            return stack;
        }
        // A fresh stack reads 10, so 9 is stored. A stack holding 1 reaches 0 and becomes an empty
        // glass bottle.
        var remaining = doses(stack) - 1;
        if (remaining <= 0) {
            return new ItemStack(Items.GLASS_BOTTLE);
        }
        // The existing tag is copied so that other custom-data keys survive the rewrite.
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt("content", remaining);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }
}
