// Stand-in for Minecraft's Display: entities that only show something (a block, a text) and never move.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override protected void addAdditionalSaveData(ValueOutput output) {}

    @Override protected void readAdditionalSaveData(ValueInput input) {}

    /** Shows a block state (saved as "block_state"). */
    public static class BlockDisplay extends Display {
        private net.minecraft.world.level.block.state.BlockState blockState = net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) { super(type, level); }

        public net.minecraft.world.level.block.state.BlockState getBlockState() { return blockState; }

        @Override protected void addAdditionalSaveData(ValueOutput output) {
            output.store("block_state", net.minecraft.world.level.block.state.BlockState.CODEC, blockState);
        }

        @Override protected void readAdditionalSaveData(ValueInput input) {
            blockState = input.read("block_state", net.minecraft.world.level.block.state.BlockState.CODEC).orElse(blockState);
        }
    }

    /** Shows a text (saved as "text"), turned toward the camera by its billboard setting. */
    public static class TextDisplay extends Display {
        private net.minecraft.network.chat.Component text = net.minecraft.network.chat.Component.empty();
        /**
         * Here the billboard is an unchecked string kept only on text displays. In vanilla every
         * Display has a billboard, read through a codec of fixed, vertical, horizontal and center.
         */
        private String billboard = "fixed";

        public TextDisplay(EntityType<?> type, Level level) { super(type, level); }

        public net.minecraft.network.chat.Component getText() { return text; }

        @Override protected void addAdditionalSaveData(ValueOutput output) {
            output.store("text", net.minecraft.network.chat.ComponentSerialization.CODEC, text);
            output.putString("billboard", billboard);
        }

        @Override protected void readAdditionalSaveData(ValueInput input) {
            text = input.read("text", net.minecraft.network.chat.ComponentSerialization.CODEC).orElse(text);
            billboard = input.getStringOr("billboard", billboard);
        }
    }
}
