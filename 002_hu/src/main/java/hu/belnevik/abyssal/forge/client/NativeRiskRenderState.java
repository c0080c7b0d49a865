/*
 * Carries the per-frame values NativeRiskModel reads: attack progress, flap, tentacle and head
 * angles, variant, tint, a skin identifier and armour stacks.
 */
package hu.belnevik.abyssal.forge.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class NativeRiskRenderState extends ArmedEntityRenderState {
    public float attackTime, tickAge, flap, flapSpeed, tentacleAngle, squidPitch, squidYaw;
    public float sheepHeadY, sheepHeadAngle;
    /**
     * tint defaults to -1.
     */
    public boolean riding; public int variant, tint=-1; public Identifier victimSkin;
    /**
     * Holds at most one stack per slot.
     */
    public final Map<EquipmentSlot, ItemStack> armor = new EnumMap<>(EquipmentSlot.class);
}
