/*
 * A crafting ingredient that matches one item and compares that item's data components against a
 * template. In strict mode it requires the stack's components to match exactly. Otherwise it
 * checks only the template's component patch: each added value must be equal and each removed
 * component must be absent. The map codec and the stream codec both build instances through the
 * same private constructor. The serializer is queued in a deferred register when the class loads,
 * and register(group) attaches that register to a bus.
 */
package dev.torretec.forgeweave.forge.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.core.HolderSet;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraftforge.common.crafting.ingredients.AbstractIngredient;
import net.minecraftforge.common.crafting.ingredients.IIngredientSerializer;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/** Ingredient matching an item template, either exactly or by its component patch. */
public final class ComponentIngredient extends AbstractIngredient {
    private final ItemStackTemplate template;
    private final boolean strict;

    /**
     * "strict" is optional and defaults to false. Fields are listed in the constructor's order
     * (strict, then template).
     */
    private static final MapCodec<ComponentIngredient> CODEC =
        RecordCodecBuilder.mapCodec(builder ->
            builder.group(
                Codec.BOOL.optionalFieldOf("strict", false).forGetter(v -> v.strict),
                ItemStackTemplate.CODEC.fieldOf("stack").forGetter(v -> v.template)
            ).apply(builder, ComponentIngredient::new));
    /**
     * The network form writes the strict flag before the template, in the same order as the
     * constructor.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, ComponentIngredient> STREAM =
        StreamCodec.composite(
            ByteBufCodecs.BOOL, v -> v.strict,
            ItemStackTemplate.STREAM_CODEC, v -> v.template,
            ComponentIngredient::new);
    private static final IIngredientSerializer<ComponentIngredient> SERIALIZER =
        IIngredientSerializer.simple(CODEC, STREAM);
    private static final DeferredRegister<IIngredientSerializer<?>> TYPES =
        DeferredRegister.create(ForgeRegistries.Keys.INGREDIENT_SERIALIZERS, "forgeweave");

    static {
        // Runs when the class initializes, so the serializer is queued before register(group) can
        // attach the register.
        TYPES.register("components", () -> SERIALIZER);
    }

    public static void register(BusGroup group) {
        TYPES.register(group);
    }

    private ComponentIngredient(boolean strict, ItemStackTemplate template) {
        // The base ingredient is given a holder set that contains only the template's item.
        super(HolderSet.direct(template.item()));
        this.strict = strict;
        // The count is forced to 1, so the count in a recipe file or packet does not affect
        // encoding or display.
        this.template = template.withCount(1);
    }

    public static Ingredient of(boolean strict, ItemStack stack) {
        return new ComponentIngredient(strict, ItemStackTemplate.fromNonEmptyStack(stack));
    }

    @Override public boolean test(ItemStack stack) {
        if (!stack.is(template.item())) {
            return false;
        }
        if (strict) {
            // Compares the item and all components; the stack count is not part of the comparison.
            return ItemStack.isSameItemSameComponents(template.create(), stack);
        }
        // Only the patch is checked. For example, if the template adds a custom name and removes
        // one component, the stack needs an equal name and must lack that component; all its other
        // components are ignored. With Objects.equals, a missing value on the stack never matches
        // a patch value.
        var split = template.components().split();
        for (var added : split.added()) {
            if (!Objects.equals(stack.get(added.type()), added.value())) {
                return false;
            }
        }
        for (var removed : split.removed()) {
            if (stack.has(removed)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returning false reports that matching depends on more than the item alone.
     */
    public boolean isSimple() { return false; }
    public IIngredientSerializer<ComponentIngredient> serializer() { return SERIALIZER; }
    public SlotDisplay display() { return new SlotDisplay.ItemStackSlotDisplay(template); }
}
