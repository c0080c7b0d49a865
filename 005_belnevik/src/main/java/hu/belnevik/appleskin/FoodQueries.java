/*
 * Computes food values for an item stack. Base nutrition and saturation come from the stack's FOOD
 * component and are passed through each registered provider in turn, each seeing the previous
 * result. Providers also set the exhaustion maximum. The list is copy-on-write, so iteration sees
 * a stable snapshot while providers register.
 */
package hu.belnevik.appleskin;

import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

public final class FoodQueries {
    public record Values(OverlayModel.Food base, OverlayModel.Food modified) {
    }

    /** Transforms food values; providers are applied in registration order. */
    public interface Provider {
        Values query(ItemStack stack, Player player, Values current);
        default float maximumExhaustion(Player player) { return 4.0F; }
    }

    private static final CopyOnWriteArrayList<Provider> PROVIDERS = new CopyOnWriteArrayList<>();

    /** Registers a provider unless an equal one is already registered. */
    public static void register(Provider provider) {
        PROVIDERS.addIfAbsent(provider);
    }

    public static void unregister(Provider provider) {
        PROVIDERS.remove(provider);
    }

    public static Values query(ItemStack stack, Player player) {
        if (stack.isEmpty()) {
            // Empty stacks and stacks without a FOOD component give null, which callers treat as
            // not food.
            return null;
        }
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) {
            return null;
        }
        OverlayModel.Food base = new OverlayModel.Food(food.nutrition(), food.saturation());
        // Before any provider runs, base and modified hold the same values.
        Values result = new Values(base, base);
        for (Provider provider : PROVIDERS) {
            result = provider.query(stack, player, result);
        }
        return result;
    }

    public static ItemStack held(Player player) {
        return query(player.getMainHandItem(), player) != null ? player.getMainHandItem() : player.getOffhandItem();
    }

    public static float maximumExhaustion(Player player) {
        float result = 4.0F;
        for (Provider provider : PROVIDERS) {
            // Each provider overwrites the result, so the last registered one decides; with no
            // providers the result stays 4.
            result = provider.maximumExhaustion(player);
        }
        return result;
    }

    private FoodQueries() {
    }
}
