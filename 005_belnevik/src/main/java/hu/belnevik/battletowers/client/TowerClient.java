/*
 * Sets up client-side drawing for the golem and fireball entities. The layers handler registers a
 * humanoid mesh under LAYER, and Renderer bakes that mesh into its Model when the renderers
 * handler registers it. For each frame, extractRenderState copies the golem's dormant flag into
 * State, and getTextureLocation uses that flag to choose between two textures. Fireballs use the
 * stock thrown-item renderer.
 */
package hu.belnevik.battletowers.client;

import hu.belnevik.battletowers.BattleTowers;
import hu.belnevik.battletowers.LegacyGolem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "battletowers", value = Dist.CLIENT)
public final class TowerClient {
    /**
     * Registering the mesh and baking it both use this one key, so they must keep referring to the
     * same constant.
     */
    static final ModelLayerLocation LAYER = new ModelLayerLocation(BattleTowers.id("golem"), "main");

    public static final class State extends HumanoidRenderState {
        /**
         * Filled from the golem on every frame and read only by getTextureLocation.
         */
        public boolean dormant;
    }

    public static final class Model extends HumanoidModel<State> {
        public Model(ModelPart part) {
            super(part);
        }
    }

    public static final class Renderer extends HumanoidMobRenderer<LegacyGolem, State, Model> {
        public Renderer(EntityRendererProvider.Context context) {
            // The final argument is the shadow radius passed to the base renderer.
            super(context, new Model(context.bakeLayer(LAYER)), 1.0f);
        }

        @Override
        public State createRenderState() {
            return new State();
        }

        @Override
        public void extractRenderState(LegacyGolem golem, State state, float partialTicks) {
            // The base call runs first so that the humanoid fields, scale among them, are filled
            // before this method changes them.
            super.extractRenderState(golem, state, partialTicks);
            state.dormant = golem.dormant();
            // The golem is drawn at twice the normal humanoid size.
            state.scale *= 2.0f;
        }

        @Override
        public Identifier getTextureLocation(State state) {
            return BattleTowers.id(state.dormant ? "textures/model/golemdormant.png" : "textures/model/golem.png");
        }
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Standard humanoid mesh with no inflation or vertical offset, on a 64 by 32 texture.
        event.registerLayerDefinition(LAYER, () -> LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0f), 64, 32));
    }

    @SubscribeEvent
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw casts let these entity types reach renderer factories whose generic types the
        // compiler cannot match.
        event.registerEntityRenderer((EntityType) BattleTowers.GOLEM.get(), Renderer::new);
        event.registerEntityRenderer((EntityType) BattleTowers.FIREBALL.get(), ThrownItemRenderer::new);
    }
}
