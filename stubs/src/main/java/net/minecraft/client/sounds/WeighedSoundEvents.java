// Stand-in for Minecraft's WeighedSoundEvents: the sounds a sound event picks from (here its id).
package net.minecraft.client.sounds;

public record WeighedSoundEvents(net.minecraft.resources.Identifier location) {
    /** The sounds its sounds.json entry lists: names (in the event's namespace unless given) or objects with name and weight. */
    private java.util.List<net.minecraft.client.resources.sounds.Sound> sounds() {
        java.util.List<net.minecraft.client.resources.sounds.Sound> sounds = new java.util.ArrayList<>();
        var resource = net.minecraft.client.Minecraft.getInstance().getResourceManager().getResource(net.minecraft.resources.Identifier.fromNamespaceAndPath(location.getNamespace(), "sounds.json"));
        if (resource.isEmpty()) return sounds;
        try (var reader = resource.get().openAsReader()) {
            var entry = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject(location.getPath());
            if (entry == null || !entry.has("sounds")) return sounds;
            for (var sound : entry.getAsJsonArray("sounds")) {
                var object = sound.isJsonObject() ? sound.getAsJsonObject() : null;
                String name = object == null ? sound.getAsString() : object.get("name").getAsString();
                sounds.add(new net.minecraft.client.resources.sounds.Sound(name.contains(":") ? net.minecraft.resources.Identifier.parse(name)
                        : net.minecraft.resources.Identifier.fromNamespaceAndPath(location.getNamespace(), name), object != null && object.has("weight") ? object.get("weight").getAsInt() : 1));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return sounds;
    }

    public int getWeight() { return sounds().stream().mapToInt(net.minecraft.client.resources.sounds.Sound::getWeight).sum(); }

    /** One of the sounds, picked by weight (the empty sound when there is none). */
    public net.minecraft.client.resources.sounds.Sound getSound(net.minecraft.util.RandomSource random) {
        var sounds = sounds();
        int total = sounds.stream().mapToInt(net.minecraft.client.resources.sounds.Sound::getWeight).sum();
        if (total <= 0) return SoundManager.EMPTY_SOUND;
        int pick = random.nextInt(total);
        for (var sound : sounds) if ((pick -= sound.getWeight()) < 0) return sound;
        return SoundManager.EMPTY_SOUND;
    }
}
