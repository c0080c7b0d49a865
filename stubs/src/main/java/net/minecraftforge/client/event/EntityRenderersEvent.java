// Stand-in for Forge's EntityRenderersEvent: posted once on the client to collect entity renderers
// and model layer definitions (kept, never drawn).
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public abstract class EntityRenderersEvent extends MutableEvent {
    public static final class RegisterRenderers extends EntityRenderersEvent {
        public static final EventBus<RegisterRenderers> BUS = EventBus.create(RegisterRenderers.class);

        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            // This stub only keeps the provider in this map, so a second registration for the same
            // type replaces the first; Forge instead passes each provider to the game's entity
            // renderer registry, which builds the renderer.
            renderers.put(type, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> renderers() { return renderers; }

        private final Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<?, ?>> blockEntityRenderers = new LinkedHashMap<>();

        public <T extends net.minecraft.world.level.block.entity.BlockEntity, S extends net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState> void registerBlockEntityRenderer(
                net.minecraft.world.level.block.entity.BlockEntityType<? extends T> type, net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<T, S> provider) {
            // As with entities, the stub only stores the provider here, while Forge registers it
            // with the game's block entity renderer registry.
            blockEntityRenderers.put(type, provider);
        }

        public Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<?, ?>> blockEntityRenderers() { return blockEntityRenderers; }
    }

    public static final class RegisterLayerDefinitions extends EntityRenderersEvent {
        public static final EventBus<RegisterLayerDefinitions> BUS = EventBus.create(RegisterLayerDefinitions.class);

        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
            layers.put(location, supplier);
        }

        public Map<ModelLayerLocation, Supplier<LayerDefinition>> layers() { return layers; }
    }

    /** Renderers are built; layers can be added to them (the player renderers by model type). */
    public static final class AddLayers extends EntityRenderersEvent {
        public static final EventBus<AddLayers> BUS = EventBus.create(AddLayers.class);
        private final Map<net.minecraft.world.entity.player.PlayerModelType, net.minecraft.client.renderer.entity.player.AvatarRenderer<?>> players;

        public AddLayers(Map<net.minecraft.world.entity.player.PlayerModelType, net.minecraft.client.renderer.entity.player.AvatarRenderer<?>> players) {
            this.players = players;
        }

        public java.util.Set<net.minecraft.world.entity.player.PlayerModelType> getModelTypes() { return players.keySet(); }

        public net.minecraft.client.renderer.entity.player.AvatarRenderer<?> getPlayerRenderer(net.minecraft.world.entity.player.PlayerModelType type) {
            return players.get(type);
        }
    }
}
