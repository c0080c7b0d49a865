/*
 * Registers the Vulcane family: a base item, plus an augmented item and a plain augment item for
 * each name in AUGMENTS. Using a Vulcane relies on callbacks installed once through bind. The
 * revenge callback says whether the player may retaliate and against whom, and the true-damage
 * callback deals the hit. On success the item applies its kind's extra effect, plays a sound,
 * loses one durability and ends the revenge.
 */
package hu.belnevik.aoa.collectorgear;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaSounds;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

public final class CollectorVulcanes {
    public interface Revenge {
        boolean active(Player player);

        LivingEntity target(Player player);

        void disable(Player player);
    }

    public interface TrueDamage {
        boolean hurt(ServerLevel level, LivingEntity target, Player attacker, float amount);
    }

    public record Bindings(Revenge revenge, TrueDamage trueDamage) {
        /**
         * Both callbacks are required; a null one throws at construction.
         */
        public Bindings {
            java.util.Objects.requireNonNull(revenge);
            java.util.Objects.requireNonNull(trueDamage);
        }
    }

    private static Bindings bindings;
    public static RegistryObject<SoundEvent> USE;
    public static final List<String> AUGMENTS = List.of("fire", "impairment", "poison", "power", "wither",
            "equality", "battle");

    private CollectorVulcanes() {
    }

    /**
     * bind may succeed only once; a second call throws, so the callbacks cannot be replaced after
     * they are installed.
     */
    public static synchronized void bind(Bindings value) {
        if (bindings != null) throw new IllegalStateException("Duplicate Vulcane combat binding");
        bindings = value;
    }

    public static void register() {
        USE = AoaSounds.SOUNDS.register("item.vulcane.use",
                () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("item.vulcane.use")));
        // The base item gets 50 durability and 15 damage. Each augmented item gets 75 durability
        // and 20 damage, and its kind is the augment name.
        AoaLootItems.item("vulcane", properties -> new Vulcane(properties.durability(50).enchantable(8)
                .repairable(AoaLegacy.item("magic_repair_dust")), "base", 15.0f));
        for (String augment : AUGMENTS) {
            AoaLootItems.item(augment + "_vulcane", properties -> new Vulcane(properties.durability(75)
                    .enchantable(8).repairable(AoaLegacy.item("magic_repair_dust")), augment, 20.0f));
            // The augment item itself is a plain Item with no behaviour here.
            AoaLootItems.item("vulcane_augment_" + augment, Item::new);
        }
    }

    public static final class Vulcane extends Item {
        public final String kind;
        public final float sourceDamage;

        public Vulcane(Properties properties, String kind, float sourceDamage) {
            super(properties);
            this.kind = kind;
            this.sourceDamage = sourceDamage;
        }

        @Override
        public ItemUseAnimation getUseAnimation(ItemStack stack) {
            return ItemUseAnimation.BOW;
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            if (level instanceof ServerLevel serverLevel) {
                // This throws if bind was never called before a server-side use.
                Bindings shared = java.util.Objects.requireNonNull(bindings,
                        "Genuine shared Vulcane revenge/damage callbacks absent");
                if (!shared.revenge().active(player)) return InteractionResult.FAIL;
                LivingEntity target = java.util.Objects.requireNonNull(shared.revenge().target(player),
                        "Active revenge without source target");
                // If the damage does not land, the use fails before any effect, sound, durability
                // loss or end of revenge.
                if (!shared.trueDamage().hurt(serverLevel, target, player, sourceDamage)) {
                    return InteractionResult.FAIL;
                }
                additionalEffect(target, player);
                serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), USE.get(),
                        SoundSource.PLAYERS, 1.0f, 1.0f);
                player.getItemInHand(hand).hurtAndBreak(1, player, hand);
                // Revenge is ended last, after the hit and the durability cost have been applied.
                shared.revenge().disable(player);
                return InteractionResult.SUCCESS;
            }
            // The client always reports failure; the whole attack runs on the server.
            return InteractionResult.FAIL;
        }

        public void additionalEffect(LivingEntity target, Player attacker) {
            // Durations are in ticks and amplifiers start at 0, so impairment gives Slowness III
            // for 5 seconds and poison gives Poison II for 7 seconds. Equality heals the attacker
            // instead, by half the damage (20 / 2 = 10 health), and only when the attacker is
            // alive and below full health. Battle gives the attacker Strength II for 10 seconds.
            switch (kind) {
                case "base" -> {
                }
                case "fire" -> target.igniteForSeconds(8.0f);
                case "impairment" -> target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 2, true, false));
                case "poison" -> target.addEffect(new MobEffectInstance(MobEffects.POISON, 140, 1, true, false));
                case "power" -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1, true, false));
                case "wither" -> target.addEffect(new MobEffectInstance(MobEffects.WITHER, 70, 2, true, true));
                case "equality" -> {
                    if (attacker.isAlive() && attacker.getHealth() > 0.0f
                            && attacker.getHealth() < attacker.getMaxHealth()) {
                        attacker.heal(sourceDamage / 2.0f);
                    }
                }
                case "battle" -> attacker.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 200, 1, true, true));
                // Any kind without a case, such as a name added only to AUGMENTS, throws on use
                // after the damage has already been dealt.
                default -> throw new IllegalStateException("Unrecognized genuine Vulcane " + kind);
            }
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                TooltipDisplay tooltipDisplay, Consumer<Component> output, TooltipFlag tooltipFlag) {
            output.accept(Component.translatable("aoa3.collector.vulcane.true_damage", sourceDamage));
            output.accept(Component.translatable("aoa3.collector.vulcane.revenge"));
            // The base item shows only the damage and revenge lines.
            if (!kind.equals("base")) {
                output.accept(Component.translatable("aoa3.collector.vulcane." + kind));
            }
        }
    }
}
