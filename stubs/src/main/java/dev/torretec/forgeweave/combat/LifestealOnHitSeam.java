// Stand-in for the forgeweave tool mod's LifestealOnHitSeam: heals the attacker by a fraction of the damage dealt.
package dev.torretec.forgeweave.combat;

import dev.torretec.forgeweave.api.combat.CombatHit;
import dev.torretec.forgeweave.api.combat.CombatSeam;

public class LifestealOnHitSeam implements CombatSeam {
    private final float fraction;

    public LifestealOnHitSeam(float fraction) {
        this.fraction = fraction;
    }

    @Override
    public void onHit(CombatHit hit, float dealt) {
        if (dealt > 0) hit.attacker().heal(dealt * fraction);
    }
}
