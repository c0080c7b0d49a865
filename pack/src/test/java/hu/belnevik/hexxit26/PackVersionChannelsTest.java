package hu.belnevik.hexxit26;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.resources.Identifier;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.Test;
import testing.Game;

class PackVersionChannelsTest {
    @Test
    void buildingTheModRegistersTheChannelThatAdvertisesThePackRelease() {
        Game.host();
        assertTrue(NetworkRegistry.getChannelNames().contains(Identifier.parse("hexxit26:pack_release/v1/1.0.0")),
                NetworkRegistry.getChannelNames()::toString);
    }
}
