// Stand-in for Minecraft's JukeboxBlockEntity: the disc in a jukebox and whether its song plays.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;
    private final SongPlayer songPlayer = new SongPlayer();

    public JukeboxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ItemStack getTheItem() { return item; }

    public void setTheItem(ItemStack stack) {
        item = stack;
        songPlayer.playing = !stack.isEmpty() && net.minecraft.world.item.JukeboxSong.fromStack(stack).isPresent();
        setChanged();
    }

    public SongPlayer getSongPlayer() { return songPlayer; }

    public int getComparatorOutput() {
        return net.minecraft.world.item.JukeboxSong.fromStack(item).map(song -> song.value().comparatorOutput()).orElse(0);
    }

    /** Whether a song is playing (sounds are not played by the stand-in). */
    public static final class SongPlayer {
        boolean playing;

        public boolean isPlaying() { return playing; }
    }
}
