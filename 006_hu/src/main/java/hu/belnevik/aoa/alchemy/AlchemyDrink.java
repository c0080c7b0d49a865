/*
 * Implements the item for each alchemy drink: a consumable that leaves a glass bottle, with its
 * effect chosen by the Drink constant it was built with. use runs server-side preconditions before
 * drinking starts. finishUsingItem applies the effect and only then lets the base item consume the
 * stack. Every early return hands back the unchanged stack, so a refused or failed drink is not
 * used up. The tooltip shows the configured level requirement.
 */
package hu.belnevik.aoa.alchemy;

import hu.belnevik.lootbags.NaturalBagUpgrade;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.level.Level;

public final class AlchemyDrink extends Item {
    final Alchemy.Drink drink;

    AlchemyDrink(Alchemy.Drink drink) {
        super(Alchemy.properties(drink.id)
                .component(DataComponents.CONSUMABLE, Consumables.DEFAULT_DRINK)
                .component(DataComponents.USE_REMAINDER, new UseRemainder(new ItemStackTemplate(Items.GLASS_BOTTLE))));
        this.drink = drink;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer server) {
            // Homeward.ready must pass, and Homeward.prepare runs at the start of drinking, before
            // finishUsingItem calls Homeward.teleport.
            if (drink == Alchemy.Drink.HOME) {
                if (!Homeward.ready(server)) {
                    return InteractionResult.FAIL;
                }
                Homeward.prepare(server);
            }
            // Fortune is refused for players with infinite materials, when the configured percent
            // is 0, or while the effect is already active.
            if (drink == Alchemy.Drink.LUCK
                    && (server.hasInfiniteMaterials()
                    || Alchemy.FORTUNE_PERCENT.get() == 0
                    || server.hasEffect(Alchemy.fortuneEffect()))) {
                server.sendOverlayMessage(Component.translatable("aoa3.alchemy.fortune_unavailable"));
                return InteractionResult.FAIL;
            }
        }
        return super.use(level, player, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            switch (drink) {
                case LEAP -> {
                    // Duration is 20 ticks per second times the configured seconds times the
                    // stored scale, e.g. 20 seconds at scale 1.5 gives 600 ticks for both effects.
                    var scale = stack.getOrDefault(DataComponents.POTION_DURATION_SCALE, 1.0F);
                    var duration = Math.round(20 * Alchemy.LEAP_SECONDS.get() * scale);
                    player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, duration, 0));
                    player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, duration, 0));
                }
                case HOME -> {
                    if (!Homeward.teleport(player)) {
                        return stack;
                    }
                }
                case LUCK -> {
                    // The checks repeat because state can change while drinking, and the loot-bag
                    // economy must also be ready.
                    if (player.hasInfiniteMaterials()
                            || Alchemy.FORTUNE_PERCENT.get() == 0
                            || player.hasEffect(Alchemy.fortuneEffect())
                            || !NaturalBagUpgrade.economyReady()) {
                        player.sendOverlayMessage(Component.translatable("aoa3.alchemy.fortune_unavailable"));
                        return stack;
                    }
                    // Lasts FORTUNE_SECONDS times 20 ticks, e.g. 300 seconds is 6000 ticks.
                    if (!player.addEffect(new MobEffectInstance(
                            Alchemy.fortuneEffect(),
                            Alchemy.FORTUNE_SECONDS.get() * 20,
                            0))) {
                        return stack;
                    }
                }
            }
            return super.finishUsingItem(stack, level, entity);
        }
        // Non-server entities get the stack back untouched.
        return stack;
    }

    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> builder,
            TooltipFlag flag) {
        builder.accept(Component.translatable("aoa3.alchemy.requires_level", drink.level()));
    }
}
