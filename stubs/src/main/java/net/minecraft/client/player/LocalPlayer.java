// Stand-in for Minecraft's LocalPlayer: the client's own player; keeps the overlay messages shown
// above its hotbar.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final List<Component> overlayMessages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public net.minecraft.client.multiplayer.ClientPacketListener connection;
    public ClientInput input = new ClientInput();
    private final net.minecraft.client.ClientRecipeBook recipeBook = new net.minecraft.client.ClientRecipeBook();

    public net.minecraft.client.ClientRecipeBook getRecipeBook() { return recipeBook; }

    /** What the crosshair hits this frame: the nearest entity within reach in front of the camera, else the block. */
    public net.minecraft.world.phys.HitResult raycastHitResult(float partialTick, net.minecraft.world.entity.Entity camera) {
        double reach = entityInteractionRange();
        net.minecraft.world.phys.Vec3 eyes = camera.getEyePosition();
        net.minecraft.world.phys.Vec3 view = camera.getViewVector(partialTick);
        net.minecraft.world.phys.Vec3 end = eyes.add(view.scale(reach));
        net.minecraft.world.phys.AABB sweep = camera.getBoundingBox().expandTowards(view.scale(reach)).inflate(1.0);
        net.minecraft.world.phys.EntityHitResult entityHit = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(camera, eyes, end, sweep,
                entity -> entity != this && entity != camera && entity.isPickable(), reach * reach);
        return entityHit != null ? entityHit : camera.pick(blockInteractionRange(), partialTick, false);
    }

    /** Closes the open menu and its screen, then the server's menu of the same id (the close packet). */
    @Override
    public void closeContainer() {
        int id = containerMenu.containerId;
        clientSideCloseContainer();
        net.minecraft.server.level.ServerPlayer server = connection == null ? null : connection.getConnection().player;
        if (server != null && server.containerMenu.containerId == id) server.closeContainer();
    }

    /** The client's menu and its screen close. */
    public void clientSideCloseContainer() {
        super.closeContainer();
        net.minecraft.client.Minecraft.getInstance().gui.setScreen(null);
    }

    /** Asks the server to respawn this player (the stand-in server does it for the link's player). */
    public void respawn() {
        if (connection == null || connection.getConnection().player == null) return;
        net.minecraft.server.level.ServerPlayer dead = connection.getConnection().player;
        dead.level().getServer().getPlayerList().respawn(dead, false, net.minecraft.world.entity.Entity.RemovalReason.KILLED);
        setHealth(getMaxHealth());
    }
}
