// Stand-in for Minecraft's Advancement: its criteria by name (each with its trigger id when loaded from data).
package net.minecraft.advancements;

import java.util.Map;

public record Advancement(Map<String, String> criteria) {
}
