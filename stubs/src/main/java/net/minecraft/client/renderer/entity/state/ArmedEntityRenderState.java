// Stand-in for Minecraft's ArmedEntityRenderState: a living entity's main arm and held items.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public final ItemStackRenderState rightHandItem = new ItemStackRenderState();
    public final ItemStackRenderState leftHandItem = new ItemStackRenderState();

    public static void extractArmedEntityRenderState(LivingEntity entity, ArmedEntityRenderState state, net.minecraft.client.renderer.item.ItemModelResolver resolver, float partialTick) {
        state.mainArm = entity.getMainArm();
        boolean right = state.mainArm == HumanoidArm.RIGHT;
        resolver.updateForLiving(state.rightHandItem, right ? entity.getMainHandItem() : entity.getOffhandItem(), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
        resolver.updateForLiving(state.leftHandItem, right ? entity.getOffhandItem() : entity.getMainHandItem(), ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity);
    }
}
