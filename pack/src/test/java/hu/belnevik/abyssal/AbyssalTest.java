package hu.belnevik.abyssal;

import static org.junit.jupiter.api.Assertions.*;

import hu.belnevik.abyssal.forge.NativeAbyssalPort;
import org.junit.jupiter.api.Test;
import testing.Game;

class AbyssalTest {
    @Test
    void boots() {
        Game.server();
        assertNotNull(NativeAbyssalPort.TRANSMUTATION_GEM.get());
    }
}
