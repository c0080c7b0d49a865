/*
 * Registers and draws the three shadow mob kinds, each with its own model, texture and a head-item
 * layer. Forge calls register on the client, which gives each entity type in SHADOW_TYPES a
 * renderer built with the list index as its kind. Each frame, extractRenderState copies the swing
 * progress and light-dependent brightness from the mob into the render state. getModelTint then
 * turns that brightness into the model's alpha.
 */
package hu.belnevik.abyssal.forge.client;

import hu.belnevik.abyssal.forge.NativeAbyssalPort;
import hu.belnevik.abyssal.forge.NativeShadowMob;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.resources.Identifier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalcraft", value = Dist.CLIENT)
public final class NativeShadowRenderer extends MobRenderer<NativeShadowMob, NativeShadowRenderState, NativeShadowModel> {
    /**
     * Index into TEXTURES and the model variant, so it must be 0, 1 or 2.
     */
    private final int kind;
    private static final Identifier[] TEXTURES = {
            Identifier.parse("abyssalcraft:textures/model/shadowcreature.png"),
            Identifier.parse("abyssalcraft:textures/model/shadowmonster.png"),
            Identifier.parse("abyssalcraft:textures/model/elite/shadowbeast.png")};
    /**
     * Frame counters, incremented once per extracted frame at the entity's own kind.
     */
    public static final long[] extractedFrames = new long[3];

    public NativeShadowRenderer(EntityRendererProvider.Context context, int kind) {
        // The last argument is the shadow radius; zero casts no ground shadow.
        super(context, new NativeShadowModel(kind), 0f);
        this.kind = kind;
        addLayer(new CustomHeadLayer<>(this, context.getModelSet(), context.getPlayerSkinRenderCache()));
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        for (int i = 0; i < NativeAbyssalPort.SHADOW_TYPES.size(); i++) {
            // Copied into an effectively final local so each lambda keeps its own index rather
            // than the loop variable.
            int kind = i;
            event.registerEntityRenderer(NativeAbyssalPort.SHADOW_TYPES.get(i).get(), context -> new NativeShadowRenderer(context, kind));
        }
    }

    @Override
    public NativeShadowRenderState createRenderState() {
        return new NativeShadowRenderState();
    }

    @Override
    public Identifier getTextureLocation(NativeShadowRenderState state) {
        return TEXTURES[kind];
    }

    @Override
    public void extractRenderState(NativeShadowMob entity, NativeShadowRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.attackTime = entity.getSwingAnimation(partialTick);
        state.brightness = entity.getLightLevelDependentMagicValue();
        // Uses the entity's kind rather than this renderer's, so the slot follows whatever the mob
        // reports.
        extractedFrames[entity.kind()]++;
    }

    @Override
    protected int getModelTint(NativeShadowRenderState state) {
        // RGB stays white and brightness becomes the alpha byte: 0.5 gives 127, so 0x7FFFFFFF;
        // values outside 0..1 clamp to 0 or 255.
        return 0xffffff | Math.clamp((int) (state.brightness * 255f), 0, 255) << 24;
    }
}
