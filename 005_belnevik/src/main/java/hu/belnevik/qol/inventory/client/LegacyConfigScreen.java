/*
 * Builds a settings screen that flips boolean keys in the shared InvTweaksConfig, cycles the
 * auto-refill damage threshold, and opens the config, rules and tree files in the system editor.
 * Each click reads the config from LegacyClient, writes the new value into its properties, saves
 * to LegacyClient.DIRECTORY and only then relabels the button, so a label shows the value just
 * stored. Errors from saving or opening go to LegacyClient.failure and the screen stays open.
 */
package hu.belnevik.qol.inventory.client;

import hu.belnevik.qol.inventory.core.InvTweaksConfig;

import java.awt.Desktop;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class LegacyConfigScreen extends Screen {
    /**
     * Screen restored by onClose, whatever the caller passed in.
     */
    private final Screen parent;

    public LegacyConfigScreen(Screen parent) {
        super(Component.translatable("invtweaks.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // keys and labels are parallel arrays, pairing a config key with its translation key by
        // index, so they must keep the same order; the loop is bounded by keys, so a shorter
        // labels array would throw.
        String[] keys = {"enableAutoRefill", "autoRefillBeforeBreak", "enableAutoEquipArmor",
            "enableSortingOnPickup", "enableShortcuts", "enableMiddleClick",
            "showChestButtons", "enableSounds", "invertToolDamageSorting", "enableConfigLoadedMesssage"};
        String[] labels = {"invtweaks.settings.autorefill", "invtweaks.settings.beforebreak",
            "invtweaks.settings.advanced.autoequip", "invtweaks.settings.advanced.sortonpickup",
            "invtweaks.settings.shortcuts", "invtweaks.settings.middleclick",
            "invtweaks.settings.chestbuttons", "invtweaks.settings.advanced.sounds",
            "qol.inventory.reverse_durability", "qol.inventory.configuration_messages"};
        // Two columns and five rows: even i sits at width/2-155, odd i at 158 px further right,
        // and row i/2 is 23 px below 22; i=9 lands at y=22+4*23=114 and ends at 134, just above the
        // row at 137.
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String label = labels[i];
            // key and label are per-iteration locals, so each lambda captures its own pair.
            addRenderableWidget(Button.builder(label(label, LegacyClient.config().enabled(key)), b -> {
                try {
                    InvTweaksConfig config = LegacyClient.config();
                    // The toggle reads the current value at click time, not the one shown when the
                    // button was built.
                    config.properties.setProperty(key, Boolean.toString(!config.enabled(key)));
                    config.save(LegacyClient.DIRECTORY);
                    b.setMessage(label(label, config.enabled(key)));
                } catch (Exception e) {
                    LegacyClient.failure(e);
                }
            }).bounds(width / 2 - 155 + i % 2 * 158, 22 + i / 2 * 23, 152, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Edit all settings and shortcuts"),
                b -> open("InvTweaks.cfg")).bounds(width / 2 - 155, 137, 205, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Threshold: " + LegacyClient.config()
                .getIntProperty("autoRefillDamageThreshhold")), b -> {
            try {
                InvTweaksConfig config = LegacyClient.config();
                // Cycles through 0..20: 20+1=21 wraps to 0, and a stored 25 becomes 26%21=5.
                int threshold = (config.getIntProperty("autoRefillDamageThreshhold") + 1) % 21;
                config.properties.setProperty("autoRefillDamageThreshhold", Integer.toString(threshold));
                config.save(LegacyClient.DIRECTORY);
                b.setMessage(Component.literal("Threshold: " + threshold));
            } catch (Exception e) {
                LegacyClient.failure(e);
            }
        }).bounds(width / 2 + 55, 137, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("invtweaks.settings.rulesfile"),
                b -> open("InvTweaksRules.txt")).bounds(width / 2 - 155, 160, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("invtweaks.settings.treefile"),
                b -> open("InvTweaksTree.txt")).bounds(width / 2 - 50, 160, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("invtweaks.settings.exit"), b -> onClose())
                .bounds(width / 2 + 55, 160, 100, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then widgets via super, then text, so each layer draws over the one
        // before.
        extractBackground(graphics, mouseX, mouseY, partialTick);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Centres the title by shifting left half its width.
        graphics.text(font, title, width / 2 - font.width(title) / 2, 12, 0xffffffff);
        graphics.text(font, LegacyClient.sortKeyLabel() + ": sort inventory   "
                + LegacyClient.sortKeyLabel() + " + 1–9: choose rule set", width / 2 - 150, 190, 0xffffffff);
        graphics.text(font, "Hold " + LegacyClient.sortKeyLabel() + ": next rule set. Shortcuts use your config.",
                width / 2 - 150, 204, 0xffb0b0b0);
        graphics.text(font, "Rules and item tree edits reload automatically.", width / 2 - 150, 218, 0xffb0b0b0);
    }

    /**
     * Builds "name: on/off" from translation keys.
     */
    private static Component label(String key, boolean enabled) {
        return Component.translatable(key).append(": ")
                .append(Component.translatable(enabled ? "invtweaks.settings.on" : "invtweaks.settings.off"));
    }

    /**
     * Desktop.edit hands the file to the platform editor; it throws where desktop editing is
     * unsupported or the file cannot be opened, which is reported instead of closing the screen.
     */
    private void open(String name) {
        try {
            Desktop.getDesktop().edit(LegacyClient.DIRECTORY.resolve(name).toFile());
        } catch (Exception e) {
            LegacyClient.failure(e);
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while this screen is open.
        return false;
    }
}
