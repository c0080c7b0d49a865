// Stand-in for Minecraft's KeyMapping (with Forge's conflict context): a named key binding with
// its code, held state and queued presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name;
    private final IKeyConflictContext context;
    private InputConstants.Key key;
    private final Category category;
    private boolean down;
    private int clicks;

    public record Category(Identifier id) {
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));
        public static final Category MOVEMENT = new Category(Identifier.withDefaultNamespace("movement"));
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYBOARD, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.context = context;
        this.key = new InputConstants.Key(type, keyCode);
        this.category = category;
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, Category category,
            int order) {
        this(name, context, type, keyCode, category);
    }

    private net.minecraftforge.client.settings.KeyModifier keyModifier = net.minecraftforge.client.settings.KeyModifier.NONE;
    private int lastModifiers;

    /** Forge: a binding that also needs a modifier key held. */
    public KeyMapping(String name, IKeyConflictContext context, net.minecraftforge.client.settings.KeyModifier modifier, InputConstants.Type type,
            int keyCode, Category category, int order) {
        this(name, context, type, keyCode, category);
        this.keyModifier = modifier;
    }

    public net.minecraftforge.client.settings.KeyModifier getKeyModifier() { return keyModifier; }

    /** Its context is active and its modifier was held in the last input it was matched against. */
    public boolean isConflictContextAndModifierActive() {
        return context.isActive() && keyModifier.isActive(lastModifiers);
    }

    public String getName() { return name; }

    public Category getCategory() { return category; }

    public IKeyConflictContext getKeyConflictContext() { return context; }

    public InputConstants.Key getKey() { return key; }

    public void setKey(InputConstants.Key key) { this.key = key; }

    public boolean matches(KeyEvent event) {
        lastModifiers = event.modifiers();
        return key.getValue() >= 0 && event.key() == key.getValue();
    }

    public boolean isDown() { return down; }

    /** Host input: the key goes down (queues a click) or up. */
    public void setDown(boolean down) {
        if (down && !this.down) clicks++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** The name of the bound key as shown to the player. */
    public net.minecraft.network.chat.Component getTranslatedKeyMessage() {
        return net.minecraft.network.chat.Component.translatable("key.keyboard." + (getKey() == null ? "unknown" : getKey().getValue()));
    }

    /** Whether both bindings use the same key. */
    public boolean same(KeyMapping other) {
        return java.util.Objects.equals(getKey(), other.getKey());
    }
}
