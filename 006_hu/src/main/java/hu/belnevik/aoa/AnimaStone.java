/*
 * A skill-stone entity that, when a player touches it on the server, grants Anima XP, plays a
 * sound, removes itself and sometimes gives a fragment item; it cannot be pushed or targeted.
 */
package hu.belnevik.aoa;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class AnimaStone extends SkillStone {
    public AnimaStone(EntityType<? extends AnimaStone> type, Level level) {
        super(type, level);
    }

    @Override
    public void playerTouch(Player player) {
        // The removed check stops a second touch in the same tick from granting XP twice.
        if (!(level() instanceof ServerLevel level) || isRemoved()) {
            return;
        }
        PlayerSkills.add(
                player,
                NativeSkillState.Skill.ANIMA,
                LegacyRules.animaPickupXp(PlayerSkills.effectiveAnima(player)));
        level.playSound(null, blockPosition(), AoaSounds.HEART_USE.get(), SoundSource.PLAYERS, 1f, 1f);
        discard();
        // One chance in three; a full inventory drops the fragment at the player instead.
        if (random.nextInt(3) == 0) {
            ItemStack fragment = new ItemStack(AoaLegacy.item("fragmented_anima_stone"));
            if (!player.getInventory().add(fragment)) {
                player.drop(fragment, false, Prediction.SERVER_ONLY);
            }
        }
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
