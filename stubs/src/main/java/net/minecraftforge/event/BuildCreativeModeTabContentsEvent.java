// Stand-in for Forge's BuildCreativeModeTabContentsEvent: posted once per tab when its contents are
// built; listeners add entries to the tab.
package net.minecraftforge.event;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public final class BuildCreativeModeTabContentsEvent extends MutableEvent implements CreativeModeTab.Output {
    public static final EventBus<BuildCreativeModeTabContentsEvent> BUS = EventBus.create(BuildCreativeModeTabContentsEvent.class);

    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.ItemDisplayParameters parameters;
    private final List<ItemStack> entries;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey,
                                             CreativeModeTab.ItemDisplayParameters parameters, List<ItemStack> entries) {
        this.tab = tab;
        this.tabKey = tabKey;
        this.parameters = parameters;
        this.entries = entries;
    }

    public CreativeModeTab getTab() { return tab; }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public CreativeModeTab.ItemDisplayParameters getParameters() { return parameters; }

    public boolean hasPermissions() { return parameters.hasPermissions(); }

    /**
     * Appends to the given list with no visibility and no check; Forge's refuses stacks whose
     * count is not 1.
     */
    @Override public void accept(ItemStack stack) { entries.add(stack); }

    public void accept(Supplier<? extends ItemLike> item) { accept(item.get()); }
}
