/*
 * Declares the mod's fixed sound events in one deferred register and resolves sounds by path on
 * demand. original() searches this register and the hunter register for an existing entry with the
 * matching id. Only when neither has one does it register a new variable-range sound, so repeated
 * lookups for the same path return the same entry.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalHunters;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class AoaSounds {
	public static final DeferredRegister<SoundEvent> SOUNDS =
			DeferredRegister.create(Registries.SOUND_EVENT, "aoa3");
	/**
	 * Each constant uses its registry name as the path passed to AoaLegacy.id for the sound's
	 * location.
	 */
	public static final RegistryObject<SoundEvent> LOTTO_WIN =
			SOUNDS.register("lotto_win", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("lotto_win")));
	public static final RegistryObject<SoundEvent> REVOLVER =
			SOUNDS.register("revolver_fire", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("revolver_fire")));
	public static final RegistryObject<SoundEvent> BIG_BLAST =
			SOUNDS.register("big_blast_fire", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("big_blast_fire")));
	public static final RegistryObject<SoundEvent> COLOUR_CANNON =
			SOUNDS.register("colour_cannon_fire", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("colour_cannon_fire")));
	public static final RegistryObject<SoundEvent> PORTAL_ABYSS =
			SOUNDS.register("portal_abyss_activate", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("portal_abyss_activate")));
	public static final RegistryObject<SoundEvent> BLOWPIPE =
			SOUNDS.register("blowpipe_fire", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("blowpipe_fire")));
	public static final RegistryObject<SoundEvent> HEART_SPAWN =
			SOUNDS.register("heart_stone_spawn", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("heart_stone_spawn")));
	public static final RegistryObject<SoundEvent> HEART_USE =
			SOUNDS.register("heart_stone_use", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("heart_stone_use")));
	public static final RegistryObject<SoundEvent> BLOODLUST =
			SOUNDS.register("bloodlust_collect", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("bloodlust_collect")));
	public static final RegistryObject<SoundEvent> PIXON_HARVEST =
			SOUNDS.register("pixon_harvest", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("pixon_harvest")));
	public static final RegistryObject<SoundEvent> FORGE_USE =
			SOUNDS.register("creation_forge_use", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("creation_forge_use")));
	public static final RegistryObject<SoundEvent> SLAB_USE =
			SOUNDS.register("creation_slab_use", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("creation_slab_use")));
	public static final RegistryObject<SoundEvent> LEVEL_UP =
			SOUNDS.register("player_level_up", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("player_level_up")));
	public static final RegistryObject<SoundEvent> LEVEL_100 =
			SOUNDS.register("player_level_100", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("player_level_100")));

	/**
	 * Synchronized so that two concurrent lookups for a new path cannot both miss and then both
	 * register it.
	 */
	public static synchronized RegistryObject<SoundEvent> original(String path) {
		var id = AoaLegacy.id(path);
		for (var sound : SOUNDS.getEntries()) {
			if (sound.getId().equals(id)) return sound;
		}
		// Also checks the hunter sound register, so a path already declared there is reused
		// instead of being registered a second time here.
		for (var sound : OriginalHunters.SOUNDS.getEntries()) {
			if (sound.getId().equals(id)) return sound;
		}
		// New paths are always added to this class's register, never to the hunter one. The
		// supplier captures the computed id, so the event's location matches the lookup key.
		return SOUNDS.register(path, () -> SoundEvent.createVariableRangeEvent(id));
	}
}
