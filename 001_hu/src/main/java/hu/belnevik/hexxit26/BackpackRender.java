/*
 * Draws the backpack on a player's back when a bag item is worn in the body slot. capture fills a
 * per-render-state item model before drawing. The layer added to every player renderer reads that
 * model back in submit. The WeakHashMap keyed by render state is the only link between the two, so
 * capture must run for a state before its layer draws.
 */
package hu.belnevik.hexxit26;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Draws a backpack worn in the body slot on the player's back as a fixed-display item. */
@Mod.EventBusSubscriber(modid = "hexxit26", value = Dist.CLIENT)
public final class BackpackRender {
    /**
     * Weak keys let an entry vanish once its render state is no longer referenced; a state without
     * an entry draws nothing.
     */
    private static final Map<AvatarRenderState, ItemStackRenderState> ITEMS = new WeakHashMap<>();

    public static void capture(Avatar entity, AvatarRenderState state) {
        ItemStack bag = entity.getItemBySlot(EquipmentSlot.BODY);
        // Removing the entry when no bag is worn keeps a reused state from drawing a backpack
        // after it is taken off.
        if (!(bag.getItem() instanceof Hexxit26.BagItem)) {
            ITEMS.remove(state);
            return;
        }
        // Reuses one ItemStackRenderState per render state; the model comes from the bag item's
        // default stack, so components on the worn stack do not change it.
        ItemStackRenderState item = ITEMS.computeIfAbsent(state, key -> new ItemStackRenderState());
        // Resolve the item model now so the layer only has to submit it.
        Minecraft.getInstance().getItemModelResolver().updateForLiving(
                item, bag.getItem().getDefaultInstance(), ItemDisplayContext.FIXED, entity);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        // Adds the layer to the player renderer of every model type; the cast through Object
        // bridges the declared type.
        for (PlayerModelType type : event.getModelTypes()) {
            AvatarRenderer<?> renderer = (AvatarRenderer<?>) (Object) event.getPlayerRenderer(type);
            if (renderer != null) renderer.addLayer(new BackpackLayer(renderer));
        }
    }

    private static final class BackpackLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
        BackpackLayer(AvatarRenderer<?> renderer) {
            super((RenderLayerParent) renderer);
        }

        @Override
        public void submit(PoseStack pose, SubmitNodeCollector nodes, int light, AvatarRenderState state, float yaw, float pitch) {
            ItemStackRenderState item = ITEMS.get(state);
            // Skips states with no resolved model, an empty model or an invisible player.
            if (item == null || item.isEmpty() || state.isInvisible) return;
            // pushPose and popPose bracket the transforms so they do not reach later layers.
            pose.pushPose();
            // Starts from the body part's transform so the pack follows the torso, then offsets by
            // 0.38 along Y and 0.30 along Z, flips 180 degrees about Z and scales to 0.85.
            getParentModel().body.translateAndRotate(pose);
            pose.translate(0.0, 0.38, 0.30);
            pose.rotateDegrees(Axis.ZP, 180.0F);
            pose.scale(0.85F, 0.85F, 0.85F);
            item.submit(pose, nodes, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
            pose.popPose();
        }
    }

    private BackpackRender() {}
}
