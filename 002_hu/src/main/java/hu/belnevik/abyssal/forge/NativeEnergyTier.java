/*
 * Lists the four container tiers, whose ordinal selects a capacity multiplier, so their
 * declaration order must match the JSON array.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.util.StringRepresentable;

public enum NativeEnergyTier implements StringRepresentable {
	OVERWORLD("overworld"), ABYSSAL_WASTELAND("abyssal_wasteland"), DREADLANDS("dreadlands"), OMOTHOL("omothol");
	private final String name; NativeEnergyTier(String name){ this.name=name; }
	@Override public String getSerializedName(){ return name; } public int capacity(){ return NativeEnergyRules.tierCapacity(ordinal()); }
}
