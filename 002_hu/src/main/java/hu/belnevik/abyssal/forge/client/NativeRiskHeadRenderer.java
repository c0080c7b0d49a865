/*
 * Renders placed head block entities with a small built-in model of a head, a jaw and five teeth.
 * Extraction copies the facing and the block's variant into State. Submit positions, flips and
 * turns the model, then picks one of four textures by variant. One model is baked per renderer and
 * shared by every head it draws.
 */
package hu.belnevik.abyssal.forge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import hu.belnevik.abyssal.forge.NativeRiskLoot;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalcraft", value = Dist.CLIENT)
public final class NativeRiskHeadRenderer implements BlockEntityRenderer<NativeRiskLoot.HeadEntity, NativeRiskHeadRenderer.State> {
    public static final class State extends BlockEntityRenderState {
        /**
         * Counts quarter turns about the vertical axis; submit multiplies it by 90.
         */
        int direction;
        /**
         * Indexes the texture suffix array in submit, so it must lie between 0 and 3.
         */
        int variant;
    }

    public static final class Model extends net.minecraft.client.model.Model<State> {
        public Model() { super(bake(), RenderTypes::entityCutout); }

        private static ModelPart bake() {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            root.addOrReplaceChild("Head", CubeListBuilder.create().texOffs(0,0).mirror().addBox(-5.0F, -9.0F, -5.0F, 9,9,9), PartPose.offsetAndRotation(1.0F, 22.0F, 1.0F, -0.2974289F, 0, 0));
            root.addOrReplaceChild("Jaw", CubeListBuilder.create().texOffs(36,0).mirror().addBox(-4.0F, 0.0F, -9.0F, 9,1,9), PartPose.offset(0, 23.0F, 5.0F));
            // Teeth sit every 2 units from x = -4 to x = 4 along the jaw front.
            for (int i = 0; i < 5; i++) root.addOrReplaceChild("Tooth" + i, CubeListBuilder.create().texOffs(48,11).mirror().addBox(0.0F, -2.0F, 0.0F, 1,2,1), PartPose.offset(-4 + i * 2, 23.0F, -4.0F));
            // 128 by 64 is the texture size that the texOffs coordinates refer to.
            return LayerDefinition.create(mesh, 128, 64).bakeRoot();
        }

        /**
         * The baked root counts itself among all parts, hence the minus one; this gives 7, for the
         * head, the jaw and the five teeth.
         */
        public int parts() { return root.getAllParts().size() - 1; }
    }

    private final Model model = new Model();

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(NativeRiskLoot.ENTITY.get(), context -> new NativeRiskHeadRenderer());
    }

    @Override public State createRenderState() { return new State(); }

    @Override public void extractRenderState(NativeRiskLoot.HeadEntity head, State state, float partial, Vec3 camera, ModelFeatureRenderer.CrumblingOverlay breaking) {
        BlockEntityRenderer.super.extractRenderState(head, state, partial, camera, breaking);
        state.direction = head.direction;
        // The cast assumes the block entity sits on a HeadBlock; any other block throws
        // ClassCastException here.
        state.variant = ((NativeRiskLoot.HeadBlock)head.getBlockState().getBlock()).variant;
    }

    @Override public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        pose.translate(0.5D, 1.5D, 0.5D);
        // The 180° turn about Z flips the model, which is built with y pointing down, the right
        // way up; the Y turn then faces it by direction.
        pose.rotateDegrees(Axis.ZP, 180.0F);
        pose.rotateDegrees(Axis.YP, state.direction * 90);
        // Variant 0 takes the plain texture name and variants 1 to 3 append a suffix; a variant
        // outside 0 to 3 throws.
        Identifier texture = Identifier.parse("abyssalcraft:textures/model/depths_ghoul" + (new String[]{"", "_pete", "_wilson", "_orange"})[state.variant] + ".png");
        // A colour of -1 has every ARGB bit set, so the model is drawn untinted.
        collector.submitModel(model, state, pose, texture, state.lightCoords, OverlayTexture.NO_OVERLAY, -1);
        pose.popPose();
    }
}
