/*
 * Registers the client renderer for two entity types and turns each entity into a
 * NativeAsorahRenderState. The model's setupAnim, the rotations here, a full-bright eyes layer and
 * the death layer all read that snapshot. The boss flag picks the texture, scale (1.5 or 0.5),
 * shadow and culling. A dying boss is drawn dissolving and fading over 200 ticks.
 */
package hu.belnevik.abyssal.forge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import hu.belnevik.abyssal.forge.NativeAsorah;
import hu.belnevik.abyssal.forge.NativeAsorahModule;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalcraft", value = Dist.CLIENT)
public final class NativeAsorahRenderer<T extends NativeAsorah> extends MobRenderer<T, NativeAsorahRenderState, NativeAsorahModel> {
    public NativeAsorahRenderer(EntityRendererProvider.Context context) {
        super(context, new NativeAsorahModel(), 0.9F);
        addLayer(new RenderLayer<NativeAsorahRenderState, NativeAsorahModel>(this) {
            @Override
            public void submit(PoseStack stack, SubmitNodeCollector collector, int light, NativeAsorahRenderState state, float yRot, float xRot) {
                // Eyes are submitted at full-bright packed light with no overlay and
                // color -1, using the "_eyes" texture.
                collector.submitModel(getParentModel(), state, stack, RenderTypes.eyes(texture(state, true)), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, -1, null, state.outlineColor);
            }
        });
        addLayer(new NativeAsorahDeathLayer<>(this));
    }

    private static Identifier texture(NativeAsorahRenderState state, boolean eyes) {
        // For example, a boss with eyes gives
        // abyssalcraft:textures/model/boss/dragonboss_eyes.png, and a non-boss without eyes gives
        // …/elite/dragonminion.png.
        return Identifier.parse("abyssalcraft:textures/model/" + (state.boss ? "boss/dragonboss" : "elite/dragonminion") + (eyes ? "_eyes" : "") + ".png");
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // Both entity types share this renderer; the raw casts let the supplied types match the
        // registration signature.
        event.registerEntityRenderer((EntityType) NativeAsorahModule.ASORAH.get(), NativeAsorahRenderer::new);
        event.registerEntityRenderer((EntityType) NativeAsorahModule.SPECTRAL.get(), NativeAsorahRenderer::new);
    }

    @Override
    public NativeAsorahRenderState createRenderState() {
        return new NativeAsorahRenderState();
    }

    @Override
    protected boolean affectedByCulling(T entity) {
        // The boss is never culled; other instances follow the default check.
        return !entity.isAsorah() && super.affectedByCulling(entity);
    }

    @Override
    public Identifier getTextureLocation(NativeAsorahRenderState state) {
        return texture(state, false);
    }

    @Override
    public void extractRenderState(T entity, NativeAsorahRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.boss = entity.isAsorah();
        state.partial = partialTick;
        state.deathTicks = entity.deathTicks();
        state.historyIndex = entity.ringBufferIndex;
        state.flap = Mth.lerp(partialTick, entity.prevAnimTime, entity.animTime);
        state.beamOffset = entity.healingBeamOffset();
        // shadowRadius is a renderer field, so it is reassigned on every extraction; non-boss
        // instances cast no shadow.
        shadowRadius = state.boss ? 0.9F : 0.0F;
        // Copies the first three values of all 64 rows into the state's own arrays, so the state
        // never shares arrays with the entity.
        for (int i = 0; i < 64; i++) System.arraycopy(entity.ringBuffer[i], 0, state.history[i], 0, 3);
    }

    @Override
    protected RenderType getRenderType(NativeAsorahRenderState state, boolean visible, boolean translucent, boolean glowing) {
        // A visible dying boss uses a dissolve type with the exploding texture alongside the
        // normal one. Other cases fall back to the default choice.
        if (state.boss && state.deathTicks > 0 && visible) return RenderTypes.entityCutoutDissolve(Identifier.parse("abyssalcraft:textures/model/boss/dragonboss_exploding.png"), texture(state, false));
        return super.getRenderType(state, visible, translucent, glowing);
    }

    @Override
    protected int getModelTint(NativeAsorahRenderState state) {
        // Alpha falls linearly with death ticks: 50 ticks gives 0.75, and 200 gives 0.
        return state.boss && state.deathTicks > 0 ? ARGB.white(1.0F - state.deathTicks / 200.0F) : super.getModelTint(state);
    }

    @Override
    protected void scale(NativeAsorahRenderState state, PoseStack stack) {
        float scale = state.boss ? 1.5F : 0.5F;
        stack.scale(scale, scale, scale);
    }

    @Override
    protected void setupRotations(NativeAsorahRenderState state, PoseStack stack, float yRot, float xRot) {
        // Yaw comes from history 7 ticks back rather than the yRot argument. Pitch is the height
        // change between 5 and 10 ticks back, times 10 degrees.
        stack.rotate(Axis.YP.rotationDegrees(-(float) state.offset(7)[0]));
        stack.rotate(Axis.XP.rotationDegrees((float) (state.offset(5)[1] - state.offset(10)[1]) * 10.0F));
        stack.translate(0.0F, 0.0F, 1.0F);
        // The death roll grows with the square root of death time and caps at 90°. At deathTime
        // 21, sqrt(1.6) ≈ 1.26 is clamped to 1.
        if (state.deathTime > 0.0F) stack.rotate(Axis.ZP.rotationDegrees(Math.min(1.0F, Mth.sqrt((state.deathTime - 1.0F) / 20.0F * 1.6F)) * 90.0F));
    }
}
