/*
 * Renders the dread family mobs. Every kind except GOLEM uses the JSON-driven
 * NativeDreadFamilyModel, and the kind selects the model, the texture and the scale. GOLEM uses a
 * plain humanoid renderer, and the slug projectile is drawn as a thrown item. extractRenderState
 * copies the entity id and tick count into the state that the model's animation reads.
 */
package hu.belnevik.abyssal.forge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.abyssal.forge.NativeDreadFamilyMob;
import hu.belnevik.abyssal.forge.NativeDreadFamilyRules;
import hu.belnevik.abyssal.forge.NativeDreadMobFamily;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalcraft", value = Dist.CLIENT)
public final class NativeDreadMobRenderer extends MobRenderer<NativeDreadFamilyMob, NativeDreadRenderState, NativeDreadFamilyModel> {
    private final NativeDreadFamilyRules.Kind kind;

    public NativeDreadMobRenderer(EntityRendererProvider.Context context, NativeDreadFamilyRules.Kind kind) {
        // DREADLING maps to Dreadling and BEAST to ChagarothSpawn. Every other kind, SPAWN and
        // GREATER included, maps to DreadSpawn, and the shadow radius is 0.5 whatever the scale.
        super(context, new NativeDreadFamilyModel(kind == NativeDreadFamilyRules.Kind.DREADLING ? "Dreadling" : kind == NativeDreadFamilyRules.Kind.BEAST ? "ChagarothSpawn" : "DreadSpawn"), 0.5F);
        this.kind = kind;
        // Only dreadlings draw items worn on the head, placed at the part returned by the model's
        // getHead.
        if (kind == NativeDreadFamilyRules.Kind.DREADLING) {
            addLayer(new CustomHeadLayer<>(this, context.getModelSet(), context.getPlayerSkinRenderCache()));
        }
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        for (NativeDreadFamilyRules.Kind kind : NativeDreadFamilyRules.Kind.values()) {
            // GOLEM gets the humanoid Golem renderer, so NativeDreadMobRenderer is only built for
            // the other kinds.
            if (kind == NativeDreadFamilyRules.Kind.GOLEM) event.registerEntityRenderer(NativeDreadMobFamily.type(kind), Golem::new);
            else event.registerEntityRenderer(NativeDreadMobFamily.type(kind), context -> new NativeDreadMobRenderer(context, kind));
        }
        event.registerEntityRenderer(NativeDreadMobFamily.SLUG.get(), ThrownItemRenderer::new);
    }

    @Override public NativeDreadRenderState createRenderState() { return new NativeDreadRenderState(); }
    @Override
    public void extractRenderState(NativeDreadFamilyMob entity, NativeDreadRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Id and tick count feed the animation call that NativeDreadFamilyModel makes in
        // setupAnim.
        state.entityId = entity.getId(); state.ticks = entity.tickCount;
    }
    @Override
    public Identifier getTextureLocation(NativeDreadRenderState state) {
        return Identifier.parse("abyssalcraft:textures/model/" + switch (kind) {
            case DREADLING -> "dreadling";
            case SPAWN -> "dread_spawn";
            case GREATER -> "greater_dread_spawn";
            case BEAST -> "elite/lesser_dreadbeast";
            // A kind with no texture listed here ends in IllegalStateException; GOLEM is
            // registered with Golem instead and never reaches this switch.
            default -> throw new IllegalStateException();
        } + ".png");
    }
    @Override
    protected void scale(NativeDreadRenderState state, PoseStack pose) {
        // GREATER draws at twice the model size and BEAST at three times; all other kinds stay at
        // 1.
        float scale = kind == NativeDreadFamilyRules.Kind.GREATER ? 2.0F : kind == NativeDreadFamilyRules.Kind.BEAST ? 3.0F : 1.0F;
        pose.scale(scale, scale, scale);
    }

    /**
     * Humanoid renderer for GOLEM. It bakes the stock humanoid mesh with no deformation against a
     * 64 by 32 texture instead of loading a registered layer.
     */
    private static final class Golem extends HumanoidMobRenderer<NativeDreadFamilyMob, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> {
        Golem(EntityRendererProvider.Context context) {
            super(context, new HumanoidModel<>(LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 32).bakeRoot()), 0.5F);
        }
        @Override public HumanoidRenderState createRenderState() { return new HumanoidRenderState(); }
        @Override public Identifier getTextureLocation(HumanoidRenderState state) { return Identifier.parse("abyssalcraft:textures/model/dread_warden.png"); }
    }
}
