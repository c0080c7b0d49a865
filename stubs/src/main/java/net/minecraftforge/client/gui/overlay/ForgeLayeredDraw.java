// Stand-in for Forge's ForgeLayeredDraw: the HUD as named layers in two stacks (before and after
// the sleep overlay), drawn in order each frame; layers can be added next to others or given a
// condition. The vanilla layers are names only here (the stand-in does not draw them).
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public class ForgeLayeredDraw {
    public interface Layer {
        void render(GuiGraphicsExtractor graphics, DeltaTracker delta);
    }

    public static final Identifier PRE_SLEEP_STACK = Identifier.withDefaultNamespace("pre_sleep_stack");
    public static final Identifier POST_SLEEP_STACK = Identifier.withDefaultNamespace("post_sleep_stack");
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier PLAYER_HEALTH = Identifier.withDefaultNamespace("player_health");
    public static final Identifier ARMOR_LEVEL = Identifier.withDefaultNamespace("armor_level");
    public static final Identifier FOOD_LEVEL = Identifier.withDefaultNamespace("food_level");
    public static final Identifier AIR_LEVEL = Identifier.withDefaultNamespace("air_level");
    public static final Identifier EXPERIENCE_BAR = Identifier.withDefaultNamespace("experience_bar");
    public static final Identifier HOTBAR_MESSAGE = Identifier.withDefaultNamespace("overlay_message");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");

    private record Entry(Identifier stack, Identifier name, Layer layer, List<BooleanSupplier> conditions) {}

    private final List<Entry> entries = new ArrayList<>();

    /** The vanilla HUD's layers, in drawing order. */
    public static ForgeLayeredDraw vanilla() {
        ForgeLayeredDraw draw = new ForgeLayeredDraw();
        // Only these nine vanilla names exist here, while Forge's vanilla HUD also has layers such
        // as the boss bar, scoreboard and tab list. Naming one of those in addAbove, addBelow or
        // addConditionTo makes indexOf throw IllegalArgumentException.
        for (Identifier name : List.of(CROSSHAIR, HOTBAR, PLAYER_HEALTH, ARMOR_LEVEL, FOOD_LEVEL, AIR_LEVEL, EXPERIENCE_BAR))
            draw.entries.add(new Entry(PRE_SLEEP_STACK, name, (graphics, delta) -> {}, new ArrayList<>()));
        for (Identifier name : List.of(HOTBAR_MESSAGE, CHAT))
            draw.entries.add(new Entry(POST_SLEEP_STACK, name, (graphics, delta) -> {}, new ArrayList<>()));
        return draw;
    }

    public ForgeLayeredDraw add(Identifier name, Layer layer) {
        entries.add(new Entry(POST_SLEEP_STACK, name, layer, new ArrayList<>()));
        return this;
    }

    private int indexOf(Identifier stack, Identifier name) {
        for (int i = 0; i < entries.size(); i++)
            if (entries.get(i).stack().equals(stack) && entries.get(i).name().equals(name)) return i;
        throw new IllegalArgumentException("No layer " + name + " in " + stack);
    }

    public ForgeLayeredDraw addAbove(Identifier stack, Identifier name, Identifier other, Layer layer) {
        entries.add(indexOf(stack, other) + 1, new Entry(stack, name, layer, new ArrayList<>()));
        return this;
    }

    public ForgeLayeredDraw addBelow(Identifier stack, Identifier name, Identifier other, Layer layer) {
        entries.add(indexOf(stack, other), new Entry(stack, name, layer, new ArrayList<>()));
        return this;
    }

    public ForgeLayeredDraw addConditionTo(Identifier stack, Identifier name, BooleanSupplier condition) {
        entries.get(indexOf(stack, name)).conditions().add(condition);
        return this;
    }

    /** Layer names in drawing order. */
    public List<Identifier> names() {
        return entries.stream().map(Entry::name).toList();
    }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        for (Entry entry : List.copyOf(entries))
            if (entry.conditions().stream().allMatch(BooleanSupplier::getAsBoolean)) entry.layer().render(graphics, delta);
    }
}
