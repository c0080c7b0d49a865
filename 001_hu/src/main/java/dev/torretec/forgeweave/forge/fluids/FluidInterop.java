/*
 * Converts fluid stacks between a component form and Forge's tag form so that components survive
 * the round trip. toForge keeps the custom data as the tag. When other components are present, it
 * also stores the whole component patch under a reserved envelope key with a format marker.
 * fromForge decodes and strips that envelope, and returns what remains as custom data. Both
 * methods need the registry lookup, because the patch is encoded with registry-aware ops.
 */
package dev.torretec.forgeweave.forge.fluids;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.component.CustomData;

/** Conversion between component-based fluid stacks and Forge's tag-based fluid stacks. */
public final class FluidInterop {
    private static final String ENVELOPE = "hexxit26:fluid_components"; private static final String FORMAT = "hexxit26-fluid-components-v1";

    public static net.minecraftforge.fluids.FluidStack toForge(FluidStack source, HolderLookup.Provider registries) {
        if (source.isEmpty()) return net.minecraftforge.fluids.FluidStack.EMPTY;
        var out = new net.minecraftforge.fluids.FluidStack(source.getFluid(), source.getAmount());
        CustomData customData = source.get(DataComponents.CUSTOM_DATA);
        CompoundTag root = customData == null ? new CompoundTag() : customData.copyTag();
        // True only when the stack holds components besides custom data.
        if (source.getComponents().size() > (customData == null ? 0 : 1)) {
            // The envelope key is reserved. Custom data that already uses it would be ambiguous,
            // so conversion fails.
            if (root.contains(ENVELOPE)) throw new IllegalArgumentException("Reserved fluid component envelope already exists in custom data");
            var envelope = new CompoundTag(); envelope.putString("format", FORMAT);
            envelope.put("patch", DataComponentPatch.CODEC.encodeStart(RegistryOps.create(NbtOps.INSTANCE, registries), source.getComponentsPatch()).getOrThrow());
            root.put(ENVELOPE, envelope);
        }
        // Empty custom data still yields an empty tag, which fromForge turns back into empty
        // custom data.
        if (customData != null || !root.isEmpty()) out.setTag(root);
        return out;
    }

    public static FluidStack fromForge(net.minecraftforge.fluids.FluidStack source, HolderLookup.Provider registries) {
        if (source.isEmpty()) return FluidStack.EMPTY;
        var root = source.hasTag() ? source.getTag().copy() : new CompoundTag(); DataComponentPatch patch = DataComponentPatch.EMPTY;
        var envelope = root.getCompound(ENVELOPE);
        // An envelope whose format string is missing or different is left in the tag as plain
        // data.
        if (envelope.isPresent() && envelope.get().getStringOr("format", "").equals(FORMAT)) {
            patch = DataComponentPatch.CODEC.parse(RegistryOps.create(NbtOps.INSTANCE, registries), envelope.get().get("patch")).getOrThrow();
            root.remove(ENVELOPE);
        }
        var out = new FluidStack(source.getFluid(), source.getAmount(), patch);
        if (!root.isEmpty()) out.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        else if (source.hasTag() && (envelope.isEmpty() || out.has(DataComponents.CUSTOM_DATA))) out.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return out;
    }

    private FluidInterop() {}
}
