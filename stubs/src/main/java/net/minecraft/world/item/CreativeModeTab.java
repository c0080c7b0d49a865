// Stand-in for Minecraft's CreativeModeTab: a titled tab whose contents come from its display-items
// generator plus the Forge BuildCreativeModeTabContentsEvent listeners.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    CreativeModeTab(Builder builder) {
        this.displayName = builder.title;
        this.iconGenerator = builder.icon;
        this.displayItemsGenerator = builder.displayItems;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() { return displayName; }

    /**
     * Asks the generator on every call, whereas Minecraft builds the icon once and keeps it.
     */
    public ItemStack getIconItem() { return iconGenerator.get(); }

    public Collection<ItemStack> getDisplayItems() { return displayItems; }

    /** Fills the tab: the generator's items, then what BuildCreativeModeTabContentsEvent listeners add. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        // Takes every stack as given: unlike Minecraft, duplicates and counts other than one are
        // not rejected, and items of disabled features are not left out.
        Output output = items::add;
        displayItemsGenerator.accept(parameters, output);
        var key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(this).orElse(null);
        BuildCreativeModeTabContentsEvent.BUS.post(new BuildCreativeModeTabContentsEvent(this, key, parameters, items));
        displayItems = List.copyOf(items);
    }

    public record ItemDisplayParameters(boolean hasPermissions) {
        /** The game's form; the stand-in's tab contents depend on the permission flag only. */
        public ItemDisplayParameters(net.minecraft.world.flag.FeatureFlagSet enabledFeatures, boolean hasPermissions, net.minecraft.core.HolderLookup.Provider holders) { this(hasPermissions); }
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }

        default void acceptAll(Collection<ItemStack> stacks) {
            stacks.forEach(this::accept);
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItems = (parameters, output) -> {};

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItems = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }

    /** True if the built contents hold an equal stack (same item and components). */
    public boolean contains(ItemStack stack) { return displayItems.stream().anyMatch(item -> ItemStack.isSameItemSameComponents(item, stack)); }
}
