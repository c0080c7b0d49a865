// Stand-in for Minecraft's DifficultyInstance: the local difficulty, growing with the level's
// difficulty, the world's age and the time spent in the chunk.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }

    private static float calculate(Difficulty base, long levelTime, long inhabited, float moon) {
        if (base == Difficulty.PEACEFUL) return 0.0F;
        boolean hard = base == Difficulty.HARD;
        float scale = 0.75F;
        float age = Math.clamp((levelTime - 72000.0F) / 1440000.0F, 0.0F, 1.0F) * 0.25F;
        scale += age;
        float local = Math.clamp(inhabited / 3600000.0F, 0.0F, 1.0F) * (hard ? 1.0F : 0.75F) + Math.clamp(moon * 0.25F, 0.0F, age);
        if (base == Difficulty.EASY) local *= 0.5F;
        return base.ordinal() * (scale + local);
    }

    public Difficulty getDifficulty() { return base; }

    public float getEffectiveDifficulty() { return effectiveDifficulty; }

    /** 0 below effective difficulty 2, 1 above 4, linear between. */
    public float getSpecialMultiplier() { return effectiveDifficulty < 2.0F ? 0.0F : effectiveDifficulty > 4.0F ? 1.0F : (effectiveDifficulty - 2.0F) / 2.0F; }

    public boolean isHard() { return effectiveDifficulty >= Difficulty.HARD.ordinal(); }
}
