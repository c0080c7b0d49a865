/*
 * A fluid, an amount in millibuckets and data components, the fluid counterpart of ItemStack.
 * A stack with no fluid or a non-positive amount is empty. A fluid has no default components,
 * so the patch is everything the stack carries. The codecs write fluid, amount and
 * the component patch.
 */
package dev.torretec.forgeweave.forge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    /**
     * Fluids.EMPTY with amount 0, so it is empty on both counts; copy and copyWithAmount hand back
     * this same instance for any empty stack.
     */
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    /**
     * Decodes through the three-argument constructor, with a missing "components" field read as an
     * empty patch; "amount" is written through getAmount, so an empty stack saves 0.
     */
    public static final Codec<FluidStack> CODEC = RecordCodecBuilder.create(b -> b.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("id").forGetter(FluidStack::getFluid),
            Codec.INT.fieldOf("amount").forGetter(FluidStack::getAmount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(FluidStack::getComponentsPatch)
    ).apply(b, FluidStack::new));
    /** Amount first; an empty stack is a single 0, otherwise fluid id and component patch follow. */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public FluidStack decode(RegistryFriendlyByteBuf buffer) {
            // The amount comes first, so a non-positive value can end decoding before any fluid id
            // is read.
            int amount = ByteBufCodecs.VAR_INT.decode(buffer);
            if (amount <= 0) return EMPTY;
            Fluid fluid = BuiltInRegistries.FLUID.getValue(Identifier.STREAM_CODEC.decode(buffer));
            return new FluidStack(fluid, amount, DataComponentPatch.STREAM_CODEC.decode(buffer));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, FluidStack stack) {
            // An empty stack is written as a lone 0 even if its raw amount field is positive, for
            // example Fluids.EMPTY with 500, so decode stops right there.
            ByteBufCodecs.VAR_INT.encode(buffer, stack.isEmpty() ? 0 : stack.getAmount());
            if (stack.isEmpty()) return;
            Identifier.STREAM_CODEC.encode(buffer, BuiltInRegistries.FLUID.getKey(stack.getFluid()));
            DataComponentPatch.STREAM_CODEC.encode(buffer, stack.getComponentsPatch());
        }
    };

    private final Fluid fluid;
    private int amount;
    /**
     * The components kept in insertion order; the patch built from them lists types in that order.
     */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public FluidStack(Fluid fluid, int amount) {
        this(fluid, amount, DataComponentPatch.EMPTY);
    }

    public FluidStack(Fluid fluid, int amount, DataComponentPatch patch) {
        this.fluid = fluid;
        this.amount = amount;
        // Only entries that set a value are copied; removal entries carry no value and are
        // dropped, since a fluid has no defaults to remove.
        for (var change : patch.entrySet()) change.getValue().ifPresent(value -> components.put(change.getKey(), value));
    }

    public boolean isEmpty() {
        return fluid == null || fluid == Fluids.EMPTY || amount <= 0;
    }

    public Fluid getFluid() {
        // Normalised through isEmpty: a water stack with amount -5 reports Fluids.EMPTY here and 0
        // from getAmount.
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        // Stores any value; 0 makes the stack empty while keeping its fluid and components, so
        // setting a positive amount later makes it non-empty again with the same fluid.
        this.amount = amount;
    }

    public DataComponentMap getComponents() {
        return DataComponentMap.of(components);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder patch = DataComponentPatch.builder();
        // The raw cast is needed because the map stores values as Object; a new patch is built on
        // every call.
        components.forEach((type, value) -> patch.set((DataComponentType) type, value));
        return patch.build();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        // Unchecked cast; it holds only because set pairs each type with a value of that type.
        return (T) components.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        // A null value removes the component; either way the previous value, or null, is returned.
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public FluidStack copy() {
        return copyWithAmount(amount);
    }

    public FluidStack copyWithAmount(int amount) {
        // The components pass through a fresh patch, so the copy gets its own map and later set
        // calls on either stack do not reach the other.
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount, getComponentsPatch());
    }

    /** The custom name if one is set, otherwise the fluid's translated name. */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) return name;
        Identifier id = BuiltInRegistries.FLUID.getKey(getFluid());
        // For example, water with id minecraft:water gives the key "fluid.minecraft.water".
        return Component.translatable("fluid." + id.getNamespace() + "." + id.getPath());
    }

    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        // Goes through getFluid, so two empty stacks count as the same fluid even if their raw
        // fluid fields differ.
        return a.getFluid() == b.getFluid() && Objects.equals(a.getComponentsPatch(), b.getComponentsPatch());
    }

    /** Same fluid, amount and components. */
    public static boolean matches(FluidStack a, FluidStack b) {
        // Uses the normalised amounts, so a raw amount of -5 and one of 0 compare equal.
        return a.getAmount() == b.getAmount() && isSameFluidSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getAmount() + " " + BuiltInRegistries.FLUID.getKey(getFluid());
    }
}
