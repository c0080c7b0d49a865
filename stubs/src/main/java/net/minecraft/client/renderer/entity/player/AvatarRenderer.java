// Stand-in for Minecraft's AvatarRenderer: draws player-shaped entities with their layers (nothing is drawn).
package net.minecraft.client.renderer.entity.player;

import java.util.List;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer<T extends Avatar> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, PlayerModel model) {
        super(context, model, 0.5F);
    }

    public List<RenderLayer<AvatarRenderState, PlayerModel>> layers() {
        return layers;
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        // Always the wide default skin here; Minecraft's uses the skin carried in the state.
        return Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }
}
