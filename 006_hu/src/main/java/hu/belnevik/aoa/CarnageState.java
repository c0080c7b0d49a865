/*
 * Tracks rage and the bloodlust bar in tick time supplied by the caller. An expires value of 0
 * means no bar is running, and rage decays only after a quiet spell without combat.
 */
package hu.belnevik.aoa;

/**
 * Bloodlust carnage meter: rage accumulates from dealt damage up to the cap, is released at once,
 * and starts a refreshable 300-tick bar.
 */
final class CarnageState {
    static final int CAP = 200;
    static final int QUIET_TICKS = 400;
    static final int BLOODLUST_TICKS = 300;
    static final int TICKS_PER_SECOND = 20;

    private float rage;
    private int nextDecay;
    private int expires;

    float rage() { return rage; }

    int remaining(int now) { return expires == 0 ? 0 : Math.max(0, expires - now); }

    void combat(int now) { nextDecay = now + QUIET_TICKS; }

    /** Adds damage to the meter only outside the bar; at the cap, spends the meter and starts the bar. */
    boolean dealt(int now, float damage) {
        if (!Float.isFinite(damage) || damage <= 0f) return false;
        combat(now);
        // While the bar runs, hits keep combat alive but add no rage.
        if (remaining(now) != 0) return false;
        rage += damage;
        if (rage < CAP) return false;
        // Example: rage 150 plus 60 damage reaches 210, so rage resets to 0, the excess 10 is
        // dropped, and the bar lasts 300 ticks from now.
        rage = 0f;
        expires = now + BLOODLUST_TICKS;
        return true;
    }

    /** A kill during an active bar re-arms it. */
    boolean killed(int now) {
        if (remaining(now) == 0) return false;
        combat(now);
        expires = now + BLOODLUST_TICKS;
        return true;
    }

    /** Returns true on the transition edge after the bar empties. */
    boolean tick(int now, float decayPerTick) {
        boolean expired = expires != 0 && remaining(now) == 0;
        if (expired) expires = 0;
        // Decay starts 400 ticks after the last combat and then repeats every 20 ticks. The
        // subtraction form keeps the comparison correct even if tick counts wrap.
        if (rage > 0f && now - nextDecay >= 0) {
            rage = Math.max(0f, rage - decayPerTick);
            nextDecay = now + TICKS_PER_SECOND;
        }
        return expired;
    }

    void clear() { rage = 0f; expires = 0; }
}
