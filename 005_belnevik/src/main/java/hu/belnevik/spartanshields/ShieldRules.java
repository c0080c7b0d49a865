/*
 * Holds the fixed numbers behind the shields: the trait list, the bash cooldown and durability
 * cost, one Profile per shield item, and pure checks for bash eligibility and Spikes rolls that
 * ShieldCombat calls with live game values.
 */
package hu.belnevik.spartanshields;

import java.util.List;

public final class ShieldRules {
    public enum Trait { NONE, SILVER, ENDERIUM, LUMIUM, SIGNALUM, OBSIDIAN }
    /**
     * The cooldown goes to the item cooldown tracker as 30 ticks; each landed bash costs 5
     * durability.
     */
    public static final int BASH_COOLDOWN = 30, BASH_DURABILITY = 5;

    /**
     * durability and enchantability feed the item properties; repairTag is parsed as an item tag
     * id for repair and for the tooltip; tower selects the banner-capable variant. dependency
     * holds a name only in the last seven entries.
     */
    public record Profile(String id, String material, int durability, int enchantability,
                          String repairTag, Trait trait, String dependency, boolean tower) {}

    /**
     * The basic and tower variants of a material share every value and differ only in id and tower
     * flag. Enderium, signalum, lumium and the last seven entries exist only as non-tower shields,
     * so they cannot take banners.
     */
    public static final List<Profile> PROFILES = List.of(
            new Profile("shield_basic_wood", "wood", 104, 15, "minecraft:planks", Trait.NONE, "", false),
            new Profile("shield_basic_stone", "stone", 230, 5, "c:cobblestones", Trait.NONE, "", false),
            new Profile("shield_basic_iron", "iron", 538, 14, "c:ingots/iron", Trait.NONE, "", false),
            new Profile("shield_basic_gold", "gold", 192, 22, "c:ingots/gold", Trait.NONE, "", false),
            new Profile("shield_basic_diamond", "diamond", 2560, 10, "c:gems/diamond", Trait.NONE, "", false),
            new Profile("shield_basic_obsidian", "obsidian", 1600, 5, "c:obsidians", Trait.OBSIDIAN, "", false),
            new Profile("shield_tower_wood", "wood", 104, 15, "minecraft:planks", Trait.NONE, "", true),
            new Profile("shield_tower_stone", "stone", 230, 5, "c:cobblestones", Trait.NONE, "", true),
            new Profile("shield_tower_iron", "iron", 538, 14, "c:ingots/iron", Trait.NONE, "", true),
            new Profile("shield_tower_gold", "gold", 192, 22, "c:ingots/gold", Trait.NONE, "", true),
            new Profile("shield_tower_diamond", "diamond", 2560, 10, "c:gems/diamond", Trait.NONE, "", true),
            new Profile("shield_tower_obsidian", "obsidian", 1600, 5, "c:obsidians", Trait.OBSIDIAN, "", true),
            new Profile("shield_basic_bronze", "bronze", 680, 12, "c:ingots/bronze", Trait.NONE, "", false),
            new Profile("shield_tower_bronze", "bronze", 680, 12, "c:ingots/bronze", Trait.NONE, "", true),
            new Profile("shield_basic_steel", "steel", 800, 14, "c:ingots/steel", Trait.NONE, "", false),
            new Profile("shield_tower_steel", "steel", 800, 14, "c:ingots/steel", Trait.NONE, "", true),
            new Profile("shield_basic_copper", "copper", 400, 8, "c:ingots/copper", Trait.NONE, "", false),
            new Profile("shield_tower_copper", "copper", 400, 8, "c:ingots/copper", Trait.NONE, "", true),
            new Profile("shield_basic_tin", "tin", 320, 6, "c:ingots/tin", Trait.NONE, "", false),
            new Profile("shield_tower_tin", "tin", 320, 6, "c:ingots/tin", Trait.NONE, "", true),
            new Profile("shield_basic_silver", "silver", 216, 16, "c:ingots/silver", Trait.SILVER, "", false),
            new Profile("shield_tower_silver", "silver", 216, 16, "c:ingots/silver", Trait.SILVER, "", true),
            new Profile("shield_basic_enderium", "enderium", 3120, 18, "c:ingots/enderium", Trait.ENDERIUM, "", false),
            new Profile("shield_basic_invar", "invar", 720, 12, "c:ingots/invar", Trait.NONE, "", false),
            new Profile("shield_tower_invar", "invar", 720, 12, "c:ingots/invar", Trait.NONE, "", true),
            new Profile("shield_basic_platinum", "platinum", 1536, 18, "c:ingots/platinum", Trait.NONE, "", false),
            new Profile("shield_tower_platinum", "platinum", 1536, 18, "c:ingots/platinum", Trait.NONE, "", true),
            new Profile("shield_basic_electrum", "electrum", 320, 8, "c:ingots/electrum", Trait.NONE, "", false),
            new Profile("shield_tower_electrum", "electrum", 320, 8, "c:ingots/electrum", Trait.NONE, "", true),
            new Profile("shield_basic_nickel", "nickel", 420, 6, "c:ingots/nickel", Trait.NONE, "", false),
            new Profile("shield_tower_nickel", "nickel", 420, 6, "c:ingots/nickel", Trait.NONE, "", true),
            new Profile("shield_basic_lead", "lead", 480, 5, "c:ingots/lead", Trait.NONE, "", false),
            new Profile("shield_tower_lead", "lead", 480, 5, "c:ingots/lead", Trait.NONE, "", true),
            new Profile("shield_basic_signalum", "signalum", 2048, 14, "c:ingots/signalum", Trait.SIGNALUM, "", false),
            new Profile("shield_basic_lumium", "lumium", 1280, 16, "c:ingots/lumium", Trait.LUMIUM, "", false),
            new Profile("shield_basic_constantan", "constantan", 640, 7, "c:ingots/constantan", Trait.NONE, "", false),
            new Profile("shield_tower_constantan", "constantan", 640, 7, "c:ingots/constantan", Trait.NONE, "", true),
            new Profile("shield_abyssalcraft_darkstone", "darkstone", 270, 5, "c:stones/darkstone", Trait.NONE, "abyssalcraft", false),
            new Profile("shield_abyssalcraft_abyssalnite", "abyssalnite", 1800, 8, "c:ingots/abyssalnite", Trait.NONE, "abyssalcraft", false),
            new Profile("shield_abyssalcraft_coralium", "coralium", 2700, 10, "c:ingots/coralium", Trait.NONE, "abyssalcraft", false),
            new Profile("shield_abyssalcraft_dreadium", "dreadium", 3450, 14, "c:ingots/dreadium", Trait.NONE, "abyssalcraft", false),
            new Profile("shield_abyssalcraft_ethaxium", "ethaxium", 4200, 22, "c:ingots/ethaxium", Trait.NONE, "abyssalcraft", false),
            new Profile("shield_basic_soulforged_steel", "soulforged_steel", 1024, 16, "c:ingots/soulforged_steel", Trait.NONE, "betterwithmods", false),
            new Profile("shield_tc_thaumium", "thaumium", 1024, 22, "c:ingots/thaumium", Trait.NONE, "thaumcraft", false)
    );

    /**
     * True only for a shield whose damage value is 0; any other damage, or a non-shield, is
     * refused.
     */
    public static boolean upgradeAccepts(boolean shield, int damage) { return shield && damage == 0; }
    public static boolean bashAllowed(boolean shield, boolean held, boolean cooling, boolean alive,
                                      boolean spectator, boolean targetAlive, boolean visible,
                                      double distanceSq, double range) {
        // Every flag must be favorable, and distanceSq must be finite, non-negative and at most
        // range squared. NaN or infinite distances fail; a range of 4.5 admits distanceSq up to
        // 20.25.
        return shield && held && !cooling && alive && !spectator && targetAlive && visible
                && Double.isFinite(distanceSq) && distanceSq >= 0 && distanceSq <= range * range;
    }
    /**
     * The chance grows by 20 percent per level against a value from nextFloat: level 1 hits below
     * 0.2, level 3 below 0.6, and levels of 0 or less never hit.
     */
    public static boolean spikeHits(int level, float firstRandom) { return level > 0 && firstRandom < 0.2F * level; }
    public static int spikeDamage(int level, int secondRandom) {
        // Only levels 1 to 3 are accepted; anything else throws.
        if (level < 1 || level > 3) throw new IllegalArgumentException("Invalid Spikes level");
        // floorMod keeps the bonus non-negative for any random int. Levels 1 and 2 always give 2
        // (modulus 1 yields 0), and level 3 gives 2 plus 0 or 1, so 2 or 3.
        return level == 1 ? 2 : 2 + Math.floorMod(secondRandom, level - 1);
    }
    private ShieldRules() {}
}
