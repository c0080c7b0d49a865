// Stand-in for Minecraft's client SoundManager: record-only, keeps the sounds asked to play.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public static final net.minecraft.client.resources.sounds.Sound EMPTY_SOUND = new net.minecraft.client.resources.sounds.Sound(net.minecraft.resources.Identifier.withDefaultNamespace("empty"), 1);
    public static final net.minecraft.client.resources.sounds.Sound INTENTIONALLY_EMPTY_SOUND = new net.minecraft.client.resources.sounds.Sound(net.minecraft.resources.Identifier.withDefaultNamespace("intentionally_empty"), 1);
    public static final WeighedSoundEvents INTENTIONALLY_EMPTY_SOUND_EVENT = new WeighedSoundEvents(net.minecraft.resources.Identifier.withDefaultNamespace("intentionally_empty"));

    /**
     * Only records the instance and marks it active, so no audio plays, unlike Minecraft, which
     * hands it to the sound engine.
     */
    public void play(SoundInstance sound) {
        played.add(sound);
        active.add(sound);
    }
    private final List<SoundInstance> active = new ArrayList<>();
    /** Playing a tickable sound keeps it active until it stops. */
    public boolean isActive(SoundInstance sound) { return active.contains(sound) && !(sound instanceof net.minecraft.client.resources.sounds.AbstractTickableSoundInstance tickable && tickable.isStopped()); }
    public void stop() { active.clear(); }
    public void stop(SoundInstance sound) { active.remove(sound); }
    /** Ticks the active tickable sounds and drops the stopped ones. */
    public void tick() {
        for (SoundInstance sound : new ArrayList<>(active)) if (sound instanceof net.minecraft.client.resources.sounds.AbstractTickableSoundInstance tickable) { tickable.tick(); if (tickable.isStopped()) active.remove(sound); }
    }

    /** The sound event's entry in its namespace's sounds.json, or null if none lists it. */
    public WeighedSoundEvents getSoundEvent(net.minecraft.resources.Identifier id) {
        // Reads the namespace's sounds.json again on each call, while Minecraft looks the event up
        // in the sound registry built when resources load.
        var resource = net.minecraft.client.Minecraft.getInstance().getResourceManager().getResource(net.minecraft.resources.Identifier.fromNamespaceAndPath(id.getNamespace(), "sounds.json"));
        if (resource.isEmpty()) return null;
        try (var reader = new java.io.InputStreamReader(resource.get().open(), java.nio.charset.StandardCharsets.UTF_8)) {
            return com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().has(id.getPath()) ? new WeighedSoundEvents(id) : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
