/*
 * Builds a Forge config spec with a hardcore toggle, a particle toggle and a damage amplifier
 * limited to 1–10. The accessors return built-in defaults until the spec is loaded.
 */
package hu.belnevik.abyssal.forge;

import net.minecraftforge.common.ForgeConfigSpec;

/** Runtime configuration for the native shadow mobs; defaults apply until the spec is loaded. */
public final class NativeShadowConfig {
	public static final ForgeConfigSpec SPEC;
	public static final ForgeConfigSpec.BooleanValue HARDCORE;
	public static final ForgeConfigSpec.BooleanValue PARTICLES;
	public static final ForgeConfigSpec.DoubleValue DAMAGE;

	static {
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		HARDCORE = builder.comment("Original AbyssalCraft hardcore mob statistics; independent of the vanilla Hardcore world setting.")
				.define("hardcoreMode", false);
		PARTICLES = builder.define("entityParticles", true);
		DAMAGE = builder.comment("Original hardcore armor-piercing damage amplifier, 1 through 10.")
				.defineInRange("hardcoreDamageAmplifier", 1.0D, 1.0D, 10.0D);
		SPEC = builder.build();
	}

	/**
	 * Until the spec is loaded these return false, true and 1.0; once it is loaded, the
	 * amplifier's 1–10 range is enforced by `defineInRange`.
	 */
	public static boolean hardcore() { return SPEC.isLoaded() && HARDCORE.get(); }
	public static boolean particles() { return !SPEC.isLoaded() || PARTICLES.get(); }
	public static double damage() { return SPEC.isLoaded() ? DAMAGE.get() : 1.0D; }

	private NativeShadowConfig() {}
}
