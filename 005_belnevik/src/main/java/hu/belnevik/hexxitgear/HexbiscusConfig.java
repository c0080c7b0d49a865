package hu.belnevik.hexxitgear;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraftforge.common.ForgeConfigSpec;

public final class HexbiscusConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue CHANCE;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_BLACKLIST;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("worldgen");
        CHANCE = b.comment("Original HexGenerator threshold: half the chunks attempt once; rolls 0 and 1 pass. Default 50; not a new rarity rebalance.")
                .defineInRange("hexbiscusChance", 50, 1, 600);
        DIMENSION_BLACKLIST = b.comment("Dimension resource keys, e.g. minecraft:overworld. Original pack list was empty.")
                .defineListAllowEmpty("dimensionBlacklist", List.of(), value ->
                        value instanceof String text && Identifier.tryParse(text) != null);
        b.pop();
        SPEC = b.build();
    }

    private HexbiscusConfig() {}
}
