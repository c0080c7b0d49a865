// Stand-in for Minecraft's PlayerModel: the player's body parts.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart body;

    public PlayerModel(ModelPart root) {
        super(root);
        // Vanilla also fetches the sleeve, pants and jacket children; this stub does not.
        this.body = root.getChild("body");
    }
}
