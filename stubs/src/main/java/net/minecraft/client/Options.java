// Stand-in for Minecraft's Options: the key bindings and options the pack reads (movement keys use
// HID-style codes: W 26, S 22).
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 26, KeyMapping.Category.register(
            net.minecraft.resources.Identifier.withDefaultNamespace("movement")));
    public final KeyMapping keyDown = new KeyMapping("key.back", 22, keyUp.getCategory());
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, keyUp.getCategory());
    public final KeyMapping keyAttack = new KeyMapping("key.attack", net.minecraftforge.client.settings.KeyConflictContext.IN_GAME,
            com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 0, KeyMapping.Category.register(net.minecraft.resources.Identifier.withDefaultNamespace("gameplay")));
    public final KeyMapping keyUse = new KeyMapping("key.use", net.minecraftforge.client.settings.KeyConflictContext.IN_GAME,
            com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 1, keyAttack.getCategory());
    private final OptionInstance<MusicToastDisplayState> musicToast = new OptionInstance<>(MusicToastDisplayState.NEVER);

    public OptionInstance<MusicToastDisplayState> musicToast() { return musicToast; }
    private net.minecraft.client.CameraType cameraType = net.minecraft.client.CameraType.FIRST_PERSON;
    public net.minecraft.client.CameraType getCameraType() { return cameraType; }
    public void setCameraType(net.minecraft.client.CameraType cameraType) { this.cameraType = cameraType; }

    /** Every key binding (the vanilla ones named here plus those mods register). */
    public KeyMapping[] keyMappings = {keyAttack, keyUse, keyUp, keyDown};

    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0D);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Double> screenEffectScale() { return screenEffectScale; }

    public OptionInstance<Integer> renderDistance() { return renderDistance; }

    /**
     * This returns the render distance option as it is; the real method also limits it by a view
     * distance sent by the server, which this stub does not keep.
     */
    public int getEffectiveRenderDistance() { return renderDistance.get(); }

    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<NarratorStatus> narrator = new OptionInstance<>(NarratorStatus.OFF);
    private final OptionInstance<Boolean> narratorHotkey = new OptionInstance<>(true);
    private final java.io.File optionsFile;

    /**
     * Unlike the real Options, which reads its options file when built, this constructor ignores
     * the Minecraft argument and only stores the file, so every option keeps the default given in
     * its field.
     */
    public Options(Minecraft minecraft, java.io.File optionsFile) {
        this.optionsFile = optionsFile;
    }

    public OptionInstance<Integer> framerateLimit() { return framerateLimit; }

    public OptionInstance<NarratorStatus> narrator() { return narrator; }

    public OptionInstance<Boolean> narratorHotkey() { return narratorHotkey; }

    /** Writes the options file (there is none for the stand-in's client). */
    public void save() {}
}
