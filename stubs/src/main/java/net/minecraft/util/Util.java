// Stand-in for Minecraft's Util: the game's millisecond clock.
package net.minecraft.util;

public final class Util {
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    private Util() {}

    private static final java.util.concurrent.ExecutorService BACKGROUND = java.util.concurrent.Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Worker");
        thread.setDaemon(true);
        return thread;
    });

    /** Runs worker tasks off the server thread. */
    public static java.util.concurrent.ExecutorService backgroundExecutor() { return BACKGROUND; }

    /** Runs file work off the server thread. */
    public static java.util.concurrent.ExecutorService ioPool() { return BACKGROUND; }
}
