/*
 * Tests TechnicalPolicy, which is read from legacy-preservation-technical.json in the config
 * directory, and the behaviour it drives. The policy tests write the file, run /rpreload, and
 * check the loaded values. In finally they delete the file and reload, so the policy falls back to
 * ORIGINAL for later tests. Other tests cover potion glint, boat buoyancy in flowing water, and
 * the NBT size quota for network reads.
 */
package hu.belnevik.legacytechnical;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraftforge.fml.loading.FMLPaths;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;
import testing.Game;

class TechnicalPolicyTest {
    /**
     * A complete policy; 16777216 is 16 × 1024 × 1024 bytes, or 16 MiB, for both the packet size
     * limit and the NBT quota.
     */
    private static final String VALID = """
            {"loginTimeoutTicks": 1200, "readTimeoutSeconds": 90, "keepAliveIntervalSeconds": 15,
             "packetSizeLimit": 16777216, "nbtReadQuota": 16777216, "maxPlayerSpeed": 1000000.0,
             "maxPlayerElytraSpeed": 1000000.0, "maxVehicleSpeed": 1000000.0, "survivalBlockReach": 4.5,
             "creativeBlockReach": 5.0, "survivalEntityReach": 3.0, "creativeEntityReach": 3.5,
             "interpolateTargetBounds": true, "underwaterBoatBuoyancy": 0.023, "separateDismountKey": true,
             "configurableNarratorKey": true, "oneFpsSliderStep": true}
            """;

    @Test
    void rpreloadRereadsThePolicyFileAndRefusesAnInvalidOne() throws Exception {
        Game.server();
        Path file = FMLPaths.CONFIGDIR.get().resolve("legacy-preservation-technical.json");
        try {
            Files.writeString(file, VALID);
            // rpreload returns 1 when the file parses and is installed.
            assertEquals(1, Game.command("rpreload"));
            assertEquals(1200, TechnicalPolicy.get().loginTimeoutTicks());

            // The JSON is cut off before its closing brace, so parsing fails.
            Files.writeString(file, "{\"loginTimeoutTicks\": 0");
            assertEquals(0, Game.command("rpreload"));
            // A refused file returns 0 and leaves the previously loaded 1200 in place.
            assertEquals(1200, TechnicalPolicy.get().loginTimeoutTicks(), "the last good policy stays");
            // load() itself throws rather than falling back, and the command turns that failure
            // into a 0 result.
            assertThrows(IllegalStateException.class, () -> TechnicalPolicy.load(file));
        } finally {
            Files.deleteIfExists(file);
            // With the file deleted, reload installs ORIGINAL, which the check after finally
            // confirms.
            TechnicalPolicy.reload();
        }
        assertEquals(TechnicalPolicy.ORIGINAL, TechnicalPolicy.get());
        // ORIGINAL's 90-second read timeout comes to 90 × 1000 = 90000 ms.
        assertEquals(90_000L, TechnicalPolicy.get().readTimeoutMillis());
    }

    @Test
    void potionsWithEffectsShineAndPlainOnesDoNot() {
        assertFalse(new ItemStack(Items.POTION).hasFoil());
        ItemStack splash = new ItemStack(Items.SPLASH_POTION);
        // No base potion, only a custom night-vision effect, is enough to make the splash potion
        // glint.
        splash.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(), List.of(new MobEffectInstance(MobEffects.NIGHT_VISION, 200))));
        assertTrue(splash.hasFoil());
    }

    @Test
    void aBoatUnderFlowingWaterIsPushedUp() {
        ServerLevel level = Game.level();
        // Far from other tests' blocks.
        BlockPos pos = new BlockPos(-700, 64, -700);
        // Level 3 makes this flowing water, not a source block.
        level.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 3));
        Boat boat = EntityTypes.OAK_BOAT.create(level, EntitySpawnReason.COMMAND);
        boat.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(boat);
        Game.tick(1);
        // After one tick the boat's upward speed must be the policy's buoyancy plus 7.0E-4: 0.023
        // + 0.0007 = 0.0237 with the VALID value.
        assertEquals(TechnicalPolicy.get().underwaterBoatBuoyancy() + 7.0E-4, boat.getDeltaMovement().y, 1e-9);
        boat.discard();
    }

    /**
     * Writes one compound holding a byte array of the given length; only the payload size matters
     * to the quota checks.
     */
    private static ByteBuf tagOf(int bytes) {
        CompoundTag tag = new CompoundTag();
        tag.putByteArray("payload", new byte[bytes]);
        ByteBuf buffer = Unpooled.buffer();
        FriendlyByteBuf.writeNbt(buffer, tag);
        return buffer;
    }

    @Test
    void networkNbtReadsUseTheConfiguredQuotaInsteadOfTwoMebibytes() throws Exception {
        Game.server();
        assertEquals(16_777_216L, TechnicalPolicy.get().nbtReadQuota());
        // 3,000,000 bytes exceed the 2 MiB of 2,097,152 bytes but stay under 16,777,216, so the
        // read succeeds only with the configured quota.
        assertEquals(3_000_000, FriendlyByteBuf.readNbt(tagOf(3_000_000)).getByteArray("payload").orElseThrow().length,
                "3 MB is over the vanilla 2 MiB quota but within the original 16 MiB");

        Path file = FMLPaths.CONFIGDIR.get().resolve("legacy-preservation-technical.json");
        try {
            // Changes only the quota to 1024 by replacing its exact text in VALID.
            Files.writeString(file, VALID.replace("\"nbtReadQuota\": 16777216", "\"nbtReadQuota\": 1024"));
            assertEquals(1, Game.command("rpreload"));
            assertEquals(1024L, TechnicalPolicy.get().nbtReadQuota());
            // A 2048-byte payload is over the 1024 quota and fails with DecoderException, while
            // 100 bytes still fit.
            assertThrows(DecoderException.class, () -> FriendlyByteBuf.readNbt(tagOf(2048)));
            assertEquals(100, FriendlyByteBuf.readNbt(tagOf(100)).getByteArray("payload").orElseThrow().length);
        } finally {
            // Deletes the file and reloads so the 16 MiB quota is back for other tests.
            Files.deleteIfExists(file);
            TechnicalPolicy.reload();
        }
    }
}
