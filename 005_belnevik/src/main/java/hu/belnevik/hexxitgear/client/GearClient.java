/*
 * Client-side subscriber that registers the activate key (X by default) and the four helmet model
 * layers, turns each press of that key into a GearInput packet for the server, and supplies the
 * item extension that swaps a family-specific model onto the head. Key registration must run
 * before key() can do anything, since activate stays null until then, and the layer definitions
 * must be registered before the extension bakes them on first render.
 */
package hu.belnevik.hexxitgear.client;

import hu.belnevik.hexxitgear.GearInput;
import hu.belnevik.hexxitgear.GearRules;
import hu.belnevik.hexxitgear.HexxitGear;
import hu.belnevik.hexxitgear.client.model.BaseHelmetModel;
import hu.belnevik.hexxitgear.client.model.SageHoodModel;
import hu.belnevik.hexxitgear.client.model.ScaleHelmetModel;
import hu.belnevik.hexxitgear.client.model.ThiefHoodModel;
import hu.belnevik.hexxitgear.client.model.TribalSkullModel;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = HexxitGear.ID, value = Dist.CLIENT)
public final class GearClient {
    private static KeyMapping activate;

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        activate = new KeyMapping("key.hexxitgear.activate", org.lwjgl.glfw.GLFW.GLFW_KEY_X,
                KeyMapping.Category.register(HexxitGear.id("gear")));
        event.register(activate);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(TribalSkullModel.LAYER_LOCATION, TribalSkullModel::createLayer);
        event.registerLayerDefinition(ThiefHoodModel.LAYER_LOCATION, ThiefHoodModel::createLayer);
        event.registerLayerDefinition(ScaleHelmetModel.LAYER_LOCATION, ScaleHelmetModel::createLayer);
        event.registerLayerDefinition(SageHoodModel.LAYER_LOCATION, SageHoodModel::createLayer);
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        var minecraft = Minecraft.getInstance();
        // Presses are ignored while any screen is open, so typing the key in chat or an inventory
        // sends nothing.
        if (activate == null || minecraft.player == null || minecraft.gui.screen() != null) return;
        // The loop drains every queued click, so two presses between input events send two
        // packets.
        while (activate.consumeClick()) HexxitGear.channel.send(
                new GearInput(), PacketDistributor.SERVER.noArg());
    }

    public static IClientItemExtensions armorExtension() {
        return new IClientItemExtensions() {
            // Models are baked lazily, once per family, the first time a helmet of that family is
            // rendered through this extension.
            private final Map<GearRules.Family, BaseHelmetModel> models = new EnumMap<>(GearRules.Family.class);

            @Override
            public Model getGenericArmorModel(
                    HumanoidRenderState state,
                    ItemStack stack, EquipmentSlot slot,
                    HumanoidModel<?> defaultModel) {
                // Non-head slots and items that are not gear keep the default model, so only the
                // helmet is replaced.
                if (slot != EquipmentSlot.HEAD
                        || !(stack.getItem() instanceof HexxitGear.Armor armor)) return defaultModel;
                BaseHelmetModel model = models.computeIfAbsent(armor.family, family -> {
                    var set = Minecraft.getInstance().getEntityModels();
                    return switch (family) {
                        case TRIBAL -> new TribalSkullModel(set.bakeLayer(TribalSkullModel.LAYER_LOCATION));
                        case THIEF -> new ThiefHoodModel(set.bakeLayer(ThiefHoodModel.LAYER_LOCATION));
                        case SCALE -> new ScaleHelmetModel(set.bakeLayer(ScaleHelmetModel.LAYER_LOCATION));
                        case SAGE -> new SageHoodModel(set.bakeLayer(SageHoodModel.LAYER_LOCATION));
                    };
                });
                // Pose the default model from the render state and hand its head pose to the
                // helmet model, then run the helmet model's own setupAnim.
                if (defaultModel != null) {
                    defaultModel.setupAnim(state);
                    model.bindNativeHeadPose(state, defaultModel.getHead().storePose());
                } else {
                    // Without a default model there is no head pose to copy, and the helmet model
                    // is given null in its place.
                    model.bindNativeHeadPose(state, null);
                }
                model.setupAnim(state);
                return model;
            }
        };
    }

    private GearClient() {}
}
