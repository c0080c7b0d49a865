// Stand-in for Minecraft's InstantenousMobEffect: an effect applied at once rather than over time.
package net.minecraft.world.effect;

public class InstantenousMobEffect extends MobEffect {
    public InstantenousMobEffect(MobEffectCategory category, int color) { super(category, color); }

    @Override public boolean isInstantaneous() { return true; }
}
