/*
 * Crafting recipe that copies a banner's color and patterns onto a tower shield. Each slot is
 * reduced to a BannerRules.Input, BannerRules.matches judges the resulting list, and assemble
 * repeats that check before it builds the result. The codecs carry no data because the recipe is
 * one shared instance.
 */
package hu.belnevik.spartanshields;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public final class ShieldBannerRecipe extends CustomRecipe {
    public static final ShieldBannerRecipe INSTANCE = new ShieldBannerRecipe();
    public static final MapCodec<ShieldBannerRecipe> CODEC = MapCodec.unit(INSTANCE);
    public static final StreamCodec<RegistryFriendlyByteBuf, ShieldBannerRecipe> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    /**
     * Keeps slot order and maps every slot, empty ones included; a NativeShield whose profile is
     * not a tower counts as OTHER, so basic shields reject the grid.
     */
    private static List<BannerRules.Input> classify(CraftingInput input) {
        List<BannerRules.Input> result = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            var stack = input.getItem(i);
            var kind = stack.isEmpty() ? BannerRules.Kind.EMPTY
                    : stack.getItem() instanceof BannerItem ? BannerRules.Kind.BANNER
                    : stack.getItem() instanceof NativeShield shield && shield.profile.tower() ? BannerRules.Kind.TOWER
                    : BannerRules.Kind.OTHER;
            // A slot counts as decorated if it has a base color or at least one pattern layer.
            boolean decorated = stack.has(DataComponents.BASE_COLOR)
                    || !stack.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers().isEmpty();
            result.add(new BannerRules.Input(kind, decorated));
        }
        return result;
    }

    @Override public boolean matches(CraftingInput input, Level level) { return BannerRules.matches(classify(input)); }

    @Override public ItemStack assemble(CraftingInput input) {
        // A failed check returns an empty stack, so the banner cast below runs only once exactly
        // one banner and one tower shield are present.
        if (!BannerRules.matches(classify(input))) return ItemStack.EMPTY;
        ItemStack banner = ItemStack.EMPTY;
        ItemStack shield = ItemStack.EMPTY;
        for (int i = 0; i < input.size(); i++) {
            var stack = input.getItem(i);
            if (stack.getItem() instanceof BannerItem) banner = stack;
            else if (stack.getItem() instanceof NativeShield) shield = stack;
        }
        // The single-item copy leaves the input shield untouched; the banner's color becomes the
        // shield's base color, and its pattern list is copied into a fresh component.
        ItemStack returned = shield.copyWithCount(1);
        returned.set(DataComponents.BASE_COLOR, ((BannerItem) banner.getItem()).getColor());
        returned.set(DataComponents.BANNER_PATTERNS, new BannerPatternLayers(List.copyOf(
                banner.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers())));
        return returned;
    }

    public RecipeSerializer<? extends CustomRecipe> getSerializer() { return SpartanShields.BANNERS.get(); }
}
