// Stand-in for the twilightforest mod's Lich: the boss, with its shield strength.
package twilightforest.entity.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Lich extends Monster {
    private int shieldStrength;

    public Lich(EntityType<? extends Lich> type, Level level) {
        super(type, level);
    }

    public int getShieldStrength() { return shieldStrength; }

    public void setShieldStrength(int strength) { shieldStrength = strength; }
}
