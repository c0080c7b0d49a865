// Stand-in for Minecraft's ClientboundSetEquipmentPacket: the equipment an entity shows, sent to clients.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public record ClientboundSetEquipmentPacket(int entity, List<Pair<EquipmentSlot, ItemStack>> slots) implements net.minecraft.network.protocol.Packet<Object> {}
