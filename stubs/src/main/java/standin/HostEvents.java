// Part of the stand-in host: the one-off events posted once after setup (entity attributes, spawn
// placements, creative tab contents, ...). Each is added here as the mods that listen to it arrive.
package standin;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

final class HostEvents {
    private static EntityRenderersEvent.RegisterRenderers renderers;
    private static EntityRenderersEvent.RegisterLayerDefinitions layers;

    private HostEvents() {}

    static void afterSetup(Host host) {
        // Entity attributes and spawn placements, as Forge posts them once after registration.
        net.minecraftforge.event.entity.EntityAttributeCreationEvent.BUS.post(new net.minecraftforge.event.entity.EntityAttributeCreationEvent());
        net.minecraftforge.event.entity.SpawnPlacementRegisterEvent.BUS.post(new net.minecraftforge.event.entity.SpawnPlacementRegisterEvent());
        // Each creative tab builds its contents once (posting BuildCreativeModeTabContentsEvent).
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        if (host.dist().isClient()) clientRegistration();
    }

    /** The client's language, then its registration events: key mappings, model layers, entity renderers (kept, never drawn). */
    private static void clientRegistration() {
        net.minecraft.client.Minecraft.getInstance().getLanguageManager().onResourceManagerReload(net.minecraft.client.Minecraft.getInstance().getResourceManager());
        RegisterKeyMappingsEvent.BUS.post(new RegisterKeyMappingsEvent());
        // The mods' bindings join the options' list, as the game's registration adds them there.
        var options = net.minecraft.client.Minecraft.getInstance().options;
        options.keyMappings = java.util.stream.Stream.concat(java.util.Arrays.stream(options.keyMappings), RegisterKeyMappingsEvent.REGISTERED.stream())
                .toArray(net.minecraft.client.KeyMapping[]::new);
        net.minecraftforge.client.event.AddGuiOverlayLayersEvent.BUS.post(
                new net.minecraftforge.client.event.AddGuiOverlayLayersEvent(net.minecraft.client.Minecraft.getInstance().gui.layers));
        layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        EntityRenderersEvent.RegisterLayerDefinitions.BUS.post(layers);
        // The client's model set holds the vanilla layers and the mods' layers; each renderer is built once with it.
        var roots = net.minecraft.client.model.geom.LayerDefinitions.createRoots();
        layers.layers().forEach((location, definition) -> roots.put(location, definition.get()));
        net.minecraft.client.Minecraft.getInstance().entityModels = new net.minecraft.client.model.geom.EntityModelSet(roots);
        renderers = new EntityRenderersEvent.RegisterRenderers();
        EntityRenderersEvent.RegisterRenderers.BUS.post(renderers);
        var context = new net.minecraft.client.renderer.entity.EntityRendererProvider.Context();
        renderers.renderers().forEach((type, provider) -> net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher().renderers.put(type, provider.create(context)));
        // The player renderers (one per model type) are built, then mods add their layers to them.
        java.util.Map<net.minecraft.world.entity.player.PlayerModelType, net.minecraft.client.renderer.entity.player.AvatarRenderer<?>> players = new java.util.EnumMap<>(net.minecraft.world.entity.player.PlayerModelType.class);
        for (net.minecraft.world.entity.player.PlayerModelType type : net.minecraft.world.entity.player.PlayerModelType.values()) {
            var root = net.minecraft.client.model.geom.builders.LayerDefinition.create(
                    net.minecraft.client.model.HumanoidModel.createMesh(net.minecraft.client.model.geom.builders.CubeDeformation.NONE, 0.0F), 64, 64).bakeRoot();
            players.put(type, new net.minecraft.client.renderer.entity.player.AvatarRenderer<>(new net.minecraft.client.renderer.entity.EntityRendererProvider.Context(), new net.minecraft.client.model.player.PlayerModel(root)));
        }
        EntityRenderersEvent.AddLayers.BUS.post(new EntityRenderersEvent.AddLayers(players));
    }

    static String clientSummary() {
        return RegisterKeyMappingsEvent.REGISTERED.size() + " key mappings, " + layers.layers().size() + " layer definitions, "
                + renderers.renderers().size() + " entity renderers registered";
    }
}
