/*
 * Tracks the slide-in and slide-out of one toast, driven every frame by begin followed by end, and
 * on ticks by clientPhase. Transitions last 600 ms of millisecond time with quadratic easing. A
 * toast may change visibility or finish only after its forcedCounter passes settings.forceTime.
 */
package hu.belnevik.toastcontrol;

public final class ToastAnimation {
    private long animationStart = -1L, becameFullyVisible = -1L;
    private Visibility visibility = Visibility.SHOW;
    private int forcedCounter;
    private boolean tracked = true, finished;

    /**
     * Counting stops for good once end has seen the counter pass forceTime.
     */
    public void clientPhase() { if (this.tracked) this.forcedCounter++; }

    public Frame begin(long now, ToastSettings settings) {
        boolean firstShow = this.animationStart == -1L;
        if (firstShow) this.animationStart = now;
        // Moves becameFullyVisible forward during the first 600 ms of showing, so fullyVisibleFor
        // counts from the last frame of the slide-in.
        if (this.visibility == Visibility.SHOW && now - this.animationStart <= 600L) this.becameFullyVisible = now;

        return new Frame(this.portion(now, settings), now - this.becameFullyVisible, firstShow);
    }

    public float portion(long now, ToastSettings settings) {
        if (settings.noTransitions()) return 1.0F;
        // Example: 300 ms in gives 0.5, and squaring makes it 0.25. During a forced hide the curve
        // is reversed, so it runs from 1 down to 0.
        float value = Math.max(0.0F, Math.min((now - this.animationStart) / 600.0F, 1.0F));
        value *= value;
        return this.forcedCounter > settings.forceTime() && this.visibility == Visibility.HIDE ? 1.0F - value : value;
    }

    public Result end(long now, Visibility wanted, ToastSettings settings) {
        boolean changedVisibility = false;

        // Restart the transition so it continues from the current position
        if (this.forcedCounter > settings.forceTime() && wanted != this.visibility) {
            // Example: for a fully shown toast (portion 1), animationStart becomes now, so the
            // hide starts at 1 - 0 = 1 and slides out over the next 600 ms.
            this.animationStart = now - (long) ((1.0F - this.portion(now, settings)) * 600.0F);
            this.visibility = wanted;
            changedVisibility = true;
        }

        if (this.forcedCounter > settings.forceTime()) this.tracked = false;
        this.finished = this.forcedCounter > settings.forceTime() && this.visibility == Visibility.HIDE
            && now - this.animationStart > 600L;

        return new Result(changedVisibility, this.visibility, this.finished);
    }

    public static float x(int screenWidth, int width, float portion, ToastSettings settings) {
        // Portion 0 places the toast just past the chosen edge and portion 1 places it fully on
        // screen. On the right side, a width of 160 at portion 0.25 gives screenWidth - 40 before
        // offsetX.
        return (settings.fromLeft() ? -width + width * portion : screenWidth - width * portion) + settings.offsetX();
    }

    public static int y(int offset, ToastSettings settings) { return offset + settings.offsetY(); }

    public int forcedCounter() { return this.forcedCounter; }
    public boolean tracked() { return this.tracked; }
    public boolean finished() { return this.finished; }
    public Visibility visibility() { return this.visibility; }

    public enum Visibility { SHOW, HIDE }
    public record Frame(float portion, long fullyVisibleFor, boolean firstShow) {}
    public record Result(boolean visibilityChanged, Visibility visibility, boolean finished) {}
}
