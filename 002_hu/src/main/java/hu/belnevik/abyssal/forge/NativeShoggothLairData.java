/*
 * Saved data holding the list of committed lair origins. TYPE ties the save id to an empty
 * constructor and to a codec that stores the list as BlockPos values and rebuilds the object from
 * it.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Overworld persistent cap for the Shoggoth lair feature; 100-block cap is enforced before write. */
public final class NativeShoggothLairData extends SavedData {

    public final List<BlockPos> positions;

    public NativeShoggothLairData() {
        this(List.of());
    }

    private NativeShoggothLairData(List<BlockPos> positions) {
        // The list is copied into a mutable ArrayList, so commit can append new origins after the
        // data is loaded.
        this.positions = new ArrayList<>(positions);
    }

    public static final SavedDataType<NativeShoggothLairData> TYPE = new SavedDataType(
            Identifier.parse("abyssalcraft:shoggoth_lairs"),
            NativeShoggothLairData::new,
            BlockPos.CODEC.listOf().xmap(NativeShoggothLairData::new, d -> List.copyOf(d.positions)),
            null);
}
