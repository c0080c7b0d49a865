/*
 * Registers the alchemy skill's three drink items, a handbook item, a fortune mob effect and a
 * server config, and provides the helpers the other alchemy classes call. register must run during
 * mod construction before anything reads DRINKS or the fortune holder. It fills DRINKS and the
 * shared catalog, attaches the effect register to the mod bus, and gives the loot-bag upgrade both
 * a fortune check and a spender. Config values are read through get() at each use, so levels,
 * rewards and durations follow the loaded server config.
 */
package hu.belnevik.aoa.alchemy;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.NativeSkillState;
import hu.belnevik.aoa.PlayerSkills;
import hu.belnevik.lootbags.NaturalBagUpgrade;

import java.util.EnumMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class Alchemy {
    private static final NativeSkillState.Skill SKILL = NativeSkillState.Skill.ALCHEMY;
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "aoa3");
    private static final RegistryObject<MobEffect> FORTUNE =
            EFFECTS.register("relic_fortune", FortuneEffect::new);
    /**
     * Filled only by register; until then Drink.stack() finds no entry and throws.
     */
    private static final EnumMap<Drink, RegistryObject<Item>> DRINKS = new EnumMap<>(Drink.class);

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue BASE_XP;
    public static final ForgeConfigSpec.IntValue SPECIAL_XP;
    public static final ForgeConfigSpec.IntValue LEAP_LEVEL;
    public static final ForgeConfigSpec.IntValue HOME_LEVEL;
    public static final ForgeConfigSpec.IntValue FORTUNE_LEVEL;
    public static final ForgeConfigSpec.IntValue LEAP_SECONDS;
    public static final ForgeConfigSpec.IntValue FORTUNE_SECONDS;
    public static final ForgeConfigSpec.IntValue FORTUNE_PERCENT;
    public static final ForgeConfigSpec.IntValue HOME_RECENT_DAMAGE_SECONDS;

    static {
        // Each value's bounds are part of the spec, e.g. fortuneUpgradePercent is kept within 0 to
        // 10, matching AlchemyBalance.MAX_FORTUNE_PERCENT.
        var builder = new ForgeConfigSpec.Builder();

        BASE_XP = builder.defineInRange("ordinaryExperiencePerBatch", 25, 0, 100);
        SPECIAL_XP = builder.defineInRange("specialExperiencePerBatch", 40, 0, 100);
        LEAP_LEVEL = builder.defineInRange("leapLevel", 5, 1, 100);
        HOME_LEVEL = builder.defineInRange("homewardLevel", 10, 1, 100);
        FORTUNE_LEVEL = builder.defineInRange("fortuneLevel", 20, 1, 100);
        LEAP_SECONDS = builder.defineInRange("leapBaseSeconds", 20, 5, 30);
        FORTUNE_SECONDS = builder.defineInRange("fortuneSeconds", 300, 30, AlchemyBalance.MAX_FORTUNE_SECONDS);
        FORTUNE_PERCENT = builder.defineInRange("fortuneUpgradePercent", 5, 0, AlchemyBalance.MAX_FORTUNE_PERCENT);
        HOME_RECENT_DAMAGE_SECONDS = builder.defineInRange("homewardRecentDamageSeconds", 10, 0, 30);

        SPEC = builder.build();
    }

    /**
     * Pairs each drink's item id with the ingredient id the handbook shows; declaration order
     * fixes the handbook's page order.
     */
    public enum Drink {
        LEAP("trail_leap", "chococraft:lovely_gysahl_green"),
        HOME("homeward", "minecraft:ender_pearl"),
        LUCK("relic_fortune", "minecraft:dragon_breath");

        public final Identifier id;
        public final Identifier ingredient;

        Drink(String path, String ingredient) {
            id = AoaLegacy.id(path);
            this.ingredient = Identifier.parse(ingredient);
        }

        /**
         * Reads the config on every call, so tooltips and the handbook show the current
         * requirement.
         */
        public int level() {
            return switch (this) {
                case LEAP -> LEAP_LEVEL.get();
                case HOME -> HOME_LEVEL.get();
                case LUCK -> FORTUNE_LEVEL.get();
            };
        }

        public ItemStack stack() {
            return new ItemStack(DRINKS.get(this).get());
        }
    }

    public static final Identifier BOOK = AoaLegacy.id("alchemy_handbook");

    private Alchemy() {
    }

    public static void register(FMLJavaModLoadingContext context) {
        // Each supplier captures its constant, so every item knows which drink it is; the same
        // holder goes to DRINKS and to the catalog under its path.
        for (var drink : Drink.values()) {
            RegistryObject<Item> item = AoaLegacy.ITEMS.register(
                    drink.id.getPath(),
                    () -> new AlchemyDrink(drink));
            DRINKS.put(drink, item);
            AoaLegacy.CATALOG.put(drink.id.getPath(), item);
        }
        AoaLegacy.CATALOG.put(BOOK.getPath(), AoaLegacy.ITEMS.register(
                BOOK.getPath(),
                AlchemyBookItem::new));
        // Without this the fortune effect is never registered and fortuneEffect() throws.
        EFFECTS.register(context.getModBusGroup());
        context.registerConfig(ModConfig.Type.SERVER, SPEC, "aoa3-alchemy-server.toml");
        // The loot-bag upgrade receives a test for an active fortune effect and the callback that
        // spends it.
        NaturalBagUpgrade.bind(
                player -> player.hasEffect(fortuneEffect()),
                Alchemy::spendFortune);
    }

    static Item.Properties properties(Identifier id) {
        return new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, id))
                .stacksTo(1);
    }

    /**
     * Returns null for any item that is not one of the drinks.
     */
    public static Drink drink(Item item) {
        return item instanceof AlchemyDrink drink ? drink.drink : null;
    }

    public static int level(ServerPlayer player) {
        return PlayerSkills.effective(player, SKILL);
    }

    /**
     * A config value of 0 skips the reward call entirely.
     */
    public static void award(ServerPlayer player, boolean special) {
        var reward = special ? SPECIAL_XP.get() : BASE_XP.get();
        if (reward > 0) {
            PlayerSkills.add(player, SKILL, reward);
        }
    }

    /**
     * AlchemyDrink reads this multiplier back when the leap drink is finished.
     */
    public static void scale(ItemStack stack, int bonusPercent) {
        stack.set(DataComponents.POTION_DURATION_SCALE,
                AlchemyBalance.durationScale(bonusPercent));
    }

    /**
     * Throws if the holder is not yet bound, so it needs registration to have completed.
     */
    static Holder<MobEffect> fortuneEffect() {
        return FORTUNE.getHolder().orElseThrow();
    }

    /**
     * The roll happens only if the percent is non-zero and the effect was actually removed;
     * removal comes first, so a failed roll still uses up the fortune. With percent 5,
     * nextInt(100) must return 0 to 4, one try in twenty.
     */
    private static boolean spendFortune(ServerPlayer player) {
        var effect = fortuneEffect();
        var percent = FORTUNE_PERCENT.get();
        return percent != 0 && player.removeEffect(effect) && AlchemyBalance.fortuneSucceeds(
                player.getRandom().nextInt(100),
                percent);
    }

    /**
     * Has no behaviour of its own here; only its presence on a player is checked.
     */
    private static final class FortuneEffect extends MobEffect {
        FortuneEffect() {
            super(MobEffectCategory.BENEFICIAL, 0xDDAA48);
        }
    }
}
