/*
 * Builds one Forge config spec in a static initializer and exposes each option as a public static
 * handle that callers read with get(). Options are grouped with push/pop, so keys nest as section
 * paths such as carnage.decayPerSecond or hauling.bagChance.epic. All handles are assigned before
 * SPEC is built last. register hooks config load and reload so the two identifier lists are copied
 * into AoASkillTriggers' blacklists each time this spec's values change.
 */
package hu.belnevik.aoa;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class AoaConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue SKILLS;
    public static final ForgeConfigSpec.BooleanValue RESOURCES;
    public static final ForgeConfigSpec.BooleanValue EASY_TRAVELLER;
    public static final ForgeConfigSpec.BooleanValue NONPLAYER_PORTALS;
    public static final ForgeConfigSpec.IntValue PORTAL_RADIUS;
    public static final ForgeConfigSpec.IntValue RUIN_CHANCE;
    public static final ForgeConfigSpec.DoubleValue GLOBAL_XP;
    public static final ForgeConfigSpec.IntValue MAX_MINIONS;
    public static final ForgeConfigSpec.DoubleValue RAGE_DECAY;
    public static final ForgeConfigSpec.DoubleValue BLOODLUST_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue BLOODLUST_RESISTANCE;
    public static final ForgeConfigSpec.IntValue HAULING_EPIC_LEVEL;
    public static final ForgeConfigSpec.IntValue HAULING_LEGENDARY_LEVEL;
    public static final ForgeConfigSpec.IntValue HAULING_ARTIFACT_LEVEL;
    public static final ForgeConfigSpec.IntValue HAULING_EPIC_CHANCE;
    public static final ForgeConfigSpec.IntValue HAULING_LEGENDARY_CHANCE;
    public static final ForgeConfigSpec.IntValue HAULING_ARTIFACT_CHANCE;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> HEART_BLACKLIST;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BLOODLUST_BLACKLIST;
    public static final Map<FiniteStaffCharges.Staff, ForgeConfigSpec.IntValue> STAFF_CHARGES;
    public static final ForgeConfigSpec.IntValue FIRE_STAFF_BURN_TICKS;
    public static final ForgeConfigSpec.IntValue CRYSTIK_FREEZE_SECONDS;

    /**
     * List-entry validator for both blacklists: accepts only a String that Identifier.tryParse can
     * turn into an identifier, so a non-string or malformed entry fails validation instead of
     * reaching Identifier.parse in applyBlacklists.
     */
    private static boolean validId(Object raw) {
        return raw instanceof String id
                && Identifier.tryParse(id) != null;
    }

    static {
        // The sequence of define, push and pop calls fixes each key's path, so every push needs a
        // matching pop before build.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        SKILLS = builder.define("skillsEnabled", true);
        RESOURCES = builder.define("resourcesEnabled", true);
        EASY_TRAVELLER = builder.define("easyCorruptedTravellers", false);
        NONPLAYER_PORTALS = builder.define("allowNonPlayerPortalTravel", true);
        // defineInRange bounds each value; here 0 to 256 with default 24.
        PORTAL_RADIUS = builder.defineInRange("portalSearchRadius", 24, 0, 256);
        RUIN_CHANCE = builder.defineInRange("ruinedTeleporterFrameSpawnChance", 130, 0, 1_000_000);
        // Multiplier bounded to 0.0 through 10.0, default 1.0.
        GLOBAL_XP = builder.defineInRange("globalXpModifier", 1.0D, 0.0D, 10.0D);
        // Both blacklists may be empty and default to empty; every entry must pass validId.
        HEART_BLACKLIST = builder.defineListAllowEmpty(
                "heartstoneBlacklist",
                List.of(),
                AoaConfig::validId
        );
        BLOODLUST_BLACKLIST = builder.defineListAllowEmpty(
                "bloodlustBlacklist",
                List.of(),
                AoaConfig::validId
        );
        // Slab.use compares the count of the player's own minions within 30 blocks against this,
        // so a value of 0 makes every summon fail.
        MAX_MINIONS = builder.defineInRange("maxMinions", 10, 0, 100);
        // Keys defined until the matching pop sit under the carnage section.
        builder.push("carnage");
        RAGE_DECAY = builder.comment(
                        "Rage lost once per second after the 20-second combat grace period."
                )
                .defineInRange("decayPerSecond", 5.0D, 0.1D, 200.0D);
        // Fraction bonus, so the default 0.20 is a 20% increase, capped at 0.50.
        BLOODLUST_DAMAGE = builder.comment(
                        "Fractional outgoing damage bonus while Bloodlust is active."
                )
                .defineInRange("outgoingBonus", 0.20D, 0.0D, 0.50D);
        BLOODLUST_RESISTANCE = builder.comment(
                        "Fractional reduction of incoming health damage during Bloodlust."
                )
                .defineInRange("incomingReduction", 0.15D, 0.0D, 0.40D);
        // Returns to the root before the hauling section opens.
        builder.pop();
        builder.push("hauling");
        // The three level ranges (1-49, 50-79, 80-100) do not overlap, so any accepted values keep
        // epic below legendary below artifact.
        HAULING_EPIC_LEVEL = builder.defineInRange("epicLevel", 25, 1, 49);
        HAULING_LEGENDARY_LEVEL = builder.defineInRange("legendaryLevel", 55, 50, 79);
        HAULING_ARTIFACT_LEVEL = builder.defineInRange("artifactLevel", 85, 80, 100);
        // The comment attaches to the bagChance section pushed here, nested inside hauling.
        builder.comment(
                        "Per completed open-water catch. "
                                + "Chances are in basis points (100 equals 1%)."
                )
                .push("bagChance");
        // Basis points: default 100 is 1% and the cap 150 is 1.5%; legendary 40 is 0.4% and
        // artifact 15 is 0.15%.
        HAULING_EPIC_CHANCE = builder.defineInRange("epic", 100, 0, 150);
        HAULING_LEGENDARY_CHANCE = builder.defineInRange("legendary", 40, 0, 75);
        HAULING_ARTIFACT_CHANCE = builder.defineInRange("artifact", 15, 0, 25);
        // Two pops close bagChance and then hauling.
        builder.pop();
        builder.pop();
        // Finite staff charges
        builder.push("finiteStaffs");
        // One option per Staff constant, keyed as the staff's id plus "_charges", defaulting to
        // its defaultCharges and bounded 1 to 256.
        Map<FiniteStaffCharges.Staff, ForgeConfigSpec.IntValue> charges =
                new EnumMap<>(FiniteStaffCharges.Staff.class);
        for (FiniteStaffCharges.Staff staff : FiniteStaffCharges.Staff.values()) {
            // The comment is set inside the loop because a builder comment applies only to the
            // next define.
            charges.put(staff, builder.comment(
                            "Initial casts for a staff whose charge budget has not been used yet."
            ).defineInRange(staff.id + "_charges", staff.defaultCharges, 1, 256));
        }
        // Map.copyOf yields an unmodifiable map, so callers cannot add or remove staff entries.
        STAFF_CHARGES = Map.copyOf(charges);
        // The maximum equals the default of 220 ticks (11 seconds at 20 ticks per second), so this
        // value can only be lowered, down to 20.
        FIRE_STAFF_BURN_TICKS = builder.defineInRange(
                "fire_staff_burn_ticks", 220, 20, 220
        );
        CRYSTIK_FREEZE_SECONDS = builder.defineInRange(
                "crystik_staff_freeze_seconds", 10, 1, 20
        );
        builder.pop();
        // Built after every define so the spec contains all the options above.
        SPEC = builder.build();
    }

    /**
     * The listeners may receive events for other config files of the mod, so each compares the
     * spec by identity and only SPEC triggers applyBlacklists.
     */
    public static void register(FMLJavaModLoadingContext context) {
        ModConfigEvent.Loading.getBus(context.getModBusGroup()).addListener(event -> {
            if (event.getConfig().getSpec() == SPEC) {
                applyBlacklists();
            }
        });
        ModConfigEvent.Reloading.getBus(context.getModBusGroup()).addListener(event -> {
            if (event.getConfig().getSpec() == SPEC) {
                applyBlacklists();
            }
        });
    }

    /**
     * Both sets are cleared before refilling, so a load or reload replaces their contents and an
     * id removed from the file no longer applies.
     */
    private static void applyBlacklists() {
        AoASkillTriggers.HEART_BLACKLIST.clear();
        AoASkillTriggers.BLOODLUST_BLACKLIST.clear();
        for (String id : HEART_BLACKLIST.get()) {
            AoASkillTriggers.HEART_BLACKLIST.add(Identifier.parse(id));
        }
        for (String id : BLOODLUST_BLACKLIST.get()) {
            AoASkillTriggers.BLOODLUST_BLACKLIST.add(Identifier.parse(id));
        }
    }
}
