/*
 * Registers two boolean game rules in the aoa3 namespace through a deferred register, which builds
 * each rule only when its supplier is run. Both default to false, sit in the misc category, use
 * the boolean command argument and codec, and report 1 or 0 as their integer value.
 * LegacyProjectile reads DESTRUCTIVE_WEAPON_PHYSICS to decide whether shots break soft blocks and
 * whether grenade blasts break terrain.
 */
package hu.belnevik.aoa;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;
import net.minecraft.world.level.gamerules.GameRuleType;
import net.minecraft.world.level.gamerules.GameRuleTypeVisitor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** AoA-specific boolean game rules. */
public final class LegacyWorldRules {
    public static final DeferredRegister<GameRule<?>> RULES = DeferredRegister.create(Registries.GAME_RULE, "aoa3");
    public static final RegistryObject<GameRule<Boolean>> DO_STRONGER_MOB_GRIEFING = RULES.register("do_stronger_mob_griefing",
            () -> new GameRule<>(GameRuleCategory.MISC, GameRuleType.BOOL, BoolArgumentType.bool(),
                    GameRuleTypeVisitor::visitBoolean, Codec.BOOL, value -> value ? 1 : 0, false, FeatureFlagSet.of()));
    public static final RegistryObject<GameRule<Boolean>> DESTRUCTIVE_WEAPON_PHYSICS = RULES.register("destructive_weapon_physics",
            () -> new GameRule<>(GameRuleCategory.MISC, GameRuleType.BOOL, BoolArgumentType.bool(),
                    GameRuleTypeVisitor::visitBoolean, Codec.BOOL, value -> value ? 1 : 0, false, FeatureFlagSet.of()));
}
