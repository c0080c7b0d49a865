// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: tells a client an entity's new motion.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClientboundSetEntityMotionPacket(java.util.UUID entity, Vec3 movement) implements Packet<Object> {
    public ClientboundSetEntityMotionPacket(Entity entity) {
        this(entity.getUUID(), entity.getDeltaMovement());
    }
}
