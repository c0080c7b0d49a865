/*
 * Replaces the skill guide's milestone and effect lists for the Alchemy skill only; every other
 * skill keeps the list the screen built. Both hooks run when the original method returns and
 * overwrite its result. Milestones come from every drink's unlock level and item name, sorted by
 * level.
 */
package hu.belnevik.aoa.mixin;

import hu.belnevik.aoa.NativeSkillState;
import hu.belnevik.aoa.SkillGuideScreen;
import hu.belnevik.aoa.alchemy.Alchemy;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Brewing milestones/effects on the Alchemy guide tab, derived from
 * {@link Alchemy.Drink} (levels + potion items).
 */
@Mixin(value = SkillGuideScreen.class, remap = false)
public abstract class AlchemySkillGuide {

    @Inject(method = "milestones", at = @At("RETURN"), cancellable = true)
    private static void aoa$brewMilestones(NativeSkillState.Skill skill,
                                           CallbackInfoReturnable<List<SkillGuideScreen.Milestone>> cir) {
        if (skill != NativeSkillState.Skill.ALCHEMY) return;
        // Sorting puts drinks in unlock order whatever their enum order; drinks with equal levels
        // keep enum order because sorting an ordered stream is stable.
        cir.setReturnValue(Arrays.stream(Alchemy.Drink.values())
                .map(drink -> new SkillGuideScreen.Milestone(drink.level(), drink.stack().getHoverName()))
                .sorted(Comparator.comparingInt(SkillGuideScreen.Milestone::level))
                .toList());
    }

    @Inject(method = "effects", at = @At("RETURN"), cancellable = true)
    private static void aoa$brewEffects(NativeSkillState.Skill skill, int level,
                                        CallbackInfoReturnable<List<Component>> cir) {
        if (skill != NativeSkillState.Skill.ALCHEMY) return;
        // The level argument is ignored, so every Alchemy level shows the same single effect line,
        // with 100 passed as the translation argument.
        cir.setReturnValue(List.of(
                Component.translatable("aoa3.guide.alchemy.effect", 100)));
    }
}
