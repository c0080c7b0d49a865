/*
 * Builds loot-bag chat lines. Ordinary text has its leading formatting prefixes turned into
 * styles, while a drop-chances marker becomes a translated line filled with the rule's four spawn
 * weights and a resolution setting. The rule and settings come from SnapshotCache when it holds a
 * configuration, otherwise from NativeConfig.
 */
package hu.belnevik.lootbags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

final class BagText {
    static BooleanSupplier shift = () -> false;

    static BagDefinition rule(BagDefinition fallback) {
        return SnapshotCache.configuration == null ? NativeConfig.rule(fallback) : SnapshotCache.rule(fallback);
    }

    // Leading ":"-separated "$NAME" or "§x" prefixes are applied as formatting until the first non-format part.
    static Component styled(String text, Component line) {
        var formatting = new ArrayList<ChatFormatting>();
        for (var control : text.split(":")) {
            // The name is the text after "$", or empty for a two-character "§x" part so its code
            // is looked up instead, or null to stop; "$BOLD:§c:Hi" yields BOLD, then §c's format,
            // then stops at "Hi".
            var name = control.startsWith("$") && control.length() > 1 ? control.substring(1) : control.startsWith("§") && control.length() == 2 ? "" : null;
            var format = name == null ? null : name.isEmpty() ? ChatFormatting.getByCode(control.charAt(1)) : Arrays.stream(ChatFormatting.values())
                    .filter(format1 -> format1.name().equalsIgnoreCase(name)).findFirst().orElse(null);
            if (format == null) break;
            formatting.add(format);
        }
        // Copying leaves the passed component unstyled.
        return line.copy().withStyle(formatting.toArray(ChatFormatting[]::new));
    }

    static Component line(String text, BagDefinition rule) {
        // Strip the formatting prefixes to get the visible text.
        var clean = text.replaceFirst("^(?:\\$[A-Z_]+:|§.:)*", "");
        // Any text other than the marker, with or without "$", becomes styled literal text.
        if (!clean.equals("$DROPCHANCES") && !clean.equals("DROPCHANCES")) return styled(text, Component.literal(clean));
        var configuration = SnapshotCache.configuration == null ? NativeConfig.settings() : SnapshotCache.configuration.settings();
        return Component.translatable("lootbags.drop_chances", rule.spawnWeight("MOB"), rule.spawnWeight("PASSIVE"), rule.spawnWeight("PLAYER"), rule.spawnWeight("BOSS"), configuration.resolution());
    }

    private BagText() {
    }
}
