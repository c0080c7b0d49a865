/*
 * Draws the stack in slot 0 of offering and energy-node block entities as a spinning ground-style
 * item above the block. One renderer is registered for each of the two block entity types. Each
 * frame, extractRenderState copies the stack, height and angle into a reused State, and submit
 * replays that State into the pose stack. Static counters tally items extracted versus submitted,
 * with a separate tally for energy nodes.
 */
package hu.belnevik.abyssal.forge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import hu.belnevik.abyssal.forge.NativeAbyssalPort;
import hu.belnevik.abyssal.forge.NativeEnergyNodeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.Container;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalcraft", value = Dist.CLIENT)
public final class NativeOfferingRenderer<T extends BlockEntity & Container> implements BlockEntityRenderer<T, NativeOfferingRenderer.State> {
    /**
     * Running totals, bumped on each extraction or submission that has an item; nothing here
     * resets them, so they grow for the life of the client.
     */
    public static long extractedItems;
    public static long submittedItems;
    public static long extractedNodeItems;
    public static long submittedNodeItems;

    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState item = new ItemStackRenderState();
        float centerY;
        float rotation;
        boolean energyNode;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(NativeAbyssalPort.OFFERING_ENTITY.get(), context -> new NativeOfferingRenderer<>());
        event.registerBlockEntityRenderer(NativeAbyssalPort.NODE_ENTITY.get(), context -> new NativeOfferingRenderer<>());
    }

    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(T block, State state, float partialTick, Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breaking) {
        // The super call fills shared fields such as lightCoords, which submit passes on when
        // drawing.
        BlockEntityRenderer.super.extractRenderState(block, state, partialTick, cameraPosition, breaking);
        // The State object is reused, so it is cleared first; otherwise an emptied slot would keep
        // drawing the previous stack, and submit skips any State whose item stays empty.
        state.item.clear();
        state.energyNode = block instanceof NativeEnergyNodeEntity;
        if (block.getContainerSize() == 0) return;
        ItemStack stack = block.getItem(0);
        if (stack.isEmpty()) return;
        boolean altar = block.getBlockState().is(NativeAbyssalPort.ALTAR.get());
        boolean cube = stack.getItem() instanceof BlockItem;
        // Height depends on the block and the item kind: a block item on an altar sits at 1.5 -
        // 0.62 = 0.88, while a flat item on another block sits at 1.5 - 0.37 = 1.13.
        state.centerY = 1.5F - (altar ? cube ? 0.62F : 0.43F : cube ? 0.56F : 0.37F);
        // Used as degrees in submit, so the item turns one degree per game tick, smoothed by the
        // partial tick, and wraps every 360 ticks.
        state.rotation = (block.getLevel().getGameTime() + partialTick) % 360.0F;
        // The packed block position, cast to int, is the seed argument, so each position always
        // passes the same value.
        Minecraft.getInstance().getItemModelResolver().updateForTopItem(
                state.item, stack, ItemDisplayContext.GROUND, block.getLevel(), null, (int)block.getBlockPos().asLong());
        if (!state.item.isEmpty()) {
            extractedItems++;
            if (state.energyNode) extractedNodeItems++;
        }
    }

    @Override public void submit(State state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.item.isEmpty()) return;
        poses.pushPose();
        // Centres the item horizontally before spinning, so the rotation turns it in place rather
        // than around the block corner.
        poses.translate(0.5D, state.centerY, 0.5D);
        poses.rotateDegrees(Axis.YP, state.rotation);
        state.item.submit(poses, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poses.popPose();
        submittedItems++;
        if (state.energyNode) submittedNodeItems++;
    }
}
