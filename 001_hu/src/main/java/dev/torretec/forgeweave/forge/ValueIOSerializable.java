/*
 * Contract for objects that write their state to a ValueOutput and restore it from a ValueInput.
 */
package dev.torretec.forgeweave.forge;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface ValueIOSerializable {
	void serialize(ValueOutput output);

	void deserialize(ValueInput input);
}
