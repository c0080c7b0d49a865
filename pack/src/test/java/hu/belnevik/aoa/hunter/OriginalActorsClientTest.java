/*
 * Runs only with the client tag. Posting a fresh RegisterRenderers event on its bus fills the
 * event's renderer map, which must have an entry for every entity type in the aoa3 namespace. Two
 * hunter mobs are then created in the client level and rendered through a collector that records
 * the texture of each submission, so the test can count draws and check their order.
 */
package hu.belnevik.aoa.hunter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.UvMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import testing.Client;

/** On the client every aoa3 entity gets a renderer, and the hunter mobs draw through their (placeholder) models. */
@Tag("client")
class OriginalActorsClientTest {
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    void everyAoaEntityHasARendererAndHuntersDrawTheirModels() {
        Client.player();
        var event = new EntityRenderersEvent.RegisterRenderers();
        EntityRenderersEvent.RegisterRenderers.BUS.post(event);
        // Only types whose registry key uses the aoa3 namespace are checked; types from other
        // namespaces may lack a renderer.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE)
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("aoa3"))
                assertNotNull(event.renderers().get(type), "renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey(type));

        List<String> drawn = new ArrayList<>();
        // Both submission paths record the render type's texture, and custom geometry is also run
        // into an empty VertexConsumer so its drawing code executes without output.
        SubmitNodeCollector collector = new SubmitNodeCollector() {
            @Override public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer geometry) {
                drawn.add(type.texture().toString());
                geometry.render(pose.last(), new VertexConsumer() {});
            }
            @Override public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int light, int overlay,
                    int outlineColor, UvMapping sprite, int color) {
                drawn.add(type.texture().toString());
            }
        };
        var level = Minecraft.getInstance().level;
        for (var kind : List.of(OriginalHunters.Kind.VOID_WALKER, OriginalHunters.Kind.WALKER)) {
            EntityType<?> type = OriginalHunters.TYPES.get(kind).get();
            Entity mob = type.create(level, EntitySpawnReason.COMMAND);
            // The raw cast lets the generic provider from the map build a renderer for a type
            // known only as a wildcard.
            EntityRenderer renderer = ((EntityRendererProvider) event.renderers().get(type)).create(new EntityRendererProvider.Context());
            EntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(mob, state, 0.0F);
            renderer.submit(state, new PoseStack(), collector, new CameraRenderState());
        }
        // Each of the two mobs must submit exactly one draw, and because the void walker is
        // rendered first, its texture must come first.
        assertEquals(2, drawn.size());
        assertTrue(drawn.get(0).endsWith("void_walker.png"), drawn.toString());
    }
}
