// Stand-in for the forgeweave tool mod's drying rack module: its SERVER config (whether drying needs leather).
package dev.torretec.forgeweave.drying;

import net.minecraftforge.common.ForgeConfigSpec;

public final class DryingRackModule {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec.BooleanValue LEATHER = BUILDER.define("requireLeather", false);
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private DryingRackModule() {}
}
