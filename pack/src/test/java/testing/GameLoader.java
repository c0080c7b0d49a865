package testing;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.List;

import org.junit.platform.launcher.LauncherInterceptor;
import standin.launch.MixinLaunch;

/**
 * Runs the tests the way the pack starts: JUnit finds and runs the test classes through the game
 * class loader (made once per JVM), so the tests, the mods and the stand-ins they drive are the
 * classes the mixins applied to.
 */
public final class GameLoader implements LauncherInterceptor {
    private final ClassLoader game;

    public GameLoader() {
        try {
            Path tests = Path.of(GameLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            game = MixinLaunch.loader("client".equals(System.getProperty("standin.dist")), List.of(tests));
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T> T intercept(Invocation<T> invocation) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(game);
        try {
            return invocation.proceed();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    @Override
    public void close() {}
}
