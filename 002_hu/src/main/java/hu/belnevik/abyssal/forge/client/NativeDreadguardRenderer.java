/*
 * Draws the dreadguard with the vanilla zombie model and the zombie armor layer, using its own
 * texture and a uniform 1.5 scale. It also registers itself for the GUARD entity type. The render
 * state is a ZombieRenderState, so the zombie model's own posing applies.
 */
package hu.belnevik.abyssal.forge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.abyssal.forge.NativeDreadguard;
import hu.belnevik.abyssal.forge.NativeDreadlands;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.zombie.ZombieModel;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.ZombieRenderState;
import net.minecraft.resources.Identifier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalcraft", value = Dist.CLIENT)
public final class NativeDreadguardRenderer extends HumanoidMobRenderer<NativeDreadguard, ZombieRenderState, ZombieModel<ZombieRenderState>> {
    public NativeDreadguardRenderer(EntityRendererProvider.Context context) {
        super(context, new ZombieModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), 0.5F);
        // Armor uses the zombie armor layers, baked into separate ZombieModel instances, so worn
        // equipment follows the same body shape.
        addLayer(new HumanoidArmorLayer<>(this, ArmorModelSet.bake(ModelLayers.ZOMBIE_ARMOR, context.getModelSet(), ZombieModel::new), context.getEquipmentRenderer()));
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(NativeDreadlands.GUARD.get(), NativeDreadguardRenderer::new);
    }

    @Override public ZombieRenderState createRenderState() { return new ZombieRenderState(); }
    @Override
    public Identifier getTextureLocation(ZombieRenderState state) {
        return Identifier.parse("abyssalcraft:textures/model/elite/dread_guard.png");
    }
    @Override
    public void extractRenderState(NativeDreadguard entity, ZombieRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The aggressive flag is copied here because the zombie model reads it from the state when
        // posing the arms.
        state.isAggressive = entity.isAggressive();
    }
    @Override
    protected void scale(ZombieRenderState state, PoseStack pose) {
        // Scaling enlarges the model and its armor together; the shadow radius passed to the
        // constructor stays 0.5.
        pose.scale(1.5F, 1.5F, 1.5F);
    }
}
