// Stand-in for Minecraft's MobEffectInstance: an active effect with duration (ticks) and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public Holder<MobEffect> getEffect() { return effect; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        if (isInfiniteDuration()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    @Override public String toString() { return effect.unwrapKey().map(Object::toString).orElse("effect") + " x" + (amplifier + 1) + ", " + duration; }
    private boolean ambient, visible = true;
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier); this.ambient = ambient; this.visible = visible; }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) { this(effect, duration, amplifier, ambient, visible); this.showIcon = showIcon; }
    public MobEffectInstance(MobEffectInstance other) { this(other.effect, other.duration, other.amplifier, other.ambient, other.visible); }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean is(Holder<MobEffect> effect) { return this.effect.equals(effect); }

    private boolean showIcon = true;
    public static final int INFINITE_DURATION = -1;
    public boolean showIcon() { return showIcon; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    /** A copy lasting the duration times the scale (at least a tick; an infinite one stays infinite). */
    public MobEffectInstance withScaledDuration(float scale) {
        int scaled = isInfiniteDuration() ? duration : Math.max(1, (int) Math.floor(duration * scale));
        return new MobEffectInstance(effect, scaled, amplifier, ambient, visible, showIcon);
    }
    /** Takes over a stronger or longer instance of the same effect; true when something changed. */
    public boolean update(MobEffectInstance other) {
        if (!effect.equals(other.effect)) return false;
        boolean changed = false;
        if (other.amplifier > amplifier || other.amplifier == amplifier && other.duration > duration) { amplifier = other.amplifier; duration = other.duration; changed = true; }
        return changed;
    }
}
