/*
 * Persists a respawn position as saved data split across two stores: setOriginalCoordinates writes
 * the block's X and Y into the calling level's WORLD entry and its Z into the overworld's MAP
 * entry. Reading back the full position therefore needs both entries. Both types share one codec.
 */
package hu.belnevik.futurepreservation.gameplay;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class LegacyAnchorData extends SavedData {
	public double x;
	public double y;
	public double z;

	/**
	 * Every field is optional and defaults to 0.0, so a saved record holding only netherrespawnX
	 * loads as (x, 0, 0).
	 */
	public static final Codec<LegacyAnchorData> CODEC = RecordCodecBuilder.create(builder -> builder.group(Codec.DOUBLE.optionalFieldOf("netherrespawnX", 0.0).forGetter(data -> data.x), Codec.DOUBLE.optionalFieldOf("netherrespawnY", 0.0).forGetter(data -> data.y), Codec.DOUBLE.optionalFieldOf("netherrespawnZ", 0.0).forGetter(data -> data.z)).apply(builder, LegacyAnchorData::new));
	public static final SavedDataType<LegacyAnchorData> WORLD = new SavedDataType<>(Identifier.parse("futureminecraf:legacy_anchor_world"), LegacyAnchorData::new, CODEC, null);
	public static final SavedDataType<LegacyAnchorData> MAP = new SavedDataType<>(Identifier.parse("futureminecraf:legacy_anchor_map"), LegacyAnchorData::new, CODEC, null);

	public LegacyAnchorData() {}

	private LegacyAnchorData(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static void setOriginalCoordinates(ServerLevel level, BlockPos pos) {
		// computeIfAbsent builds a fresh instance through the public no-arg constructor on first
		// use, with all three axes at 0.
		LegacyAnchorData world = level.getDataStorage().computeIfAbsent(WORLD);
		world.x = pos.getX();
		world.y = pos.getY();
		// Without setDirty the new values would not be written out when the level saves.
		world.setDirty();

		LegacyAnchorData map = level.getServer().overworld().getDataStorage().computeIfAbsent(MAP);
		map.z = pos.getZ();
		map.setDirty();
	}
}
