// Stand-in for Minecraft's CommonListenerCookie: what a connection knows about its player when play starts.
package net.minecraft.server.network;

public record CommonListenerCookie(com.mojang.authlib.GameProfile gameProfile, int latency, net.minecraft.server.level.ClientInformation clientInformation, boolean transferred) {
    public static CommonListenerCookie createInitial(com.mojang.authlib.GameProfile profile, boolean transferred) {
        return new CommonListenerCookie(profile, 0, net.minecraft.server.level.ClientInformation.createDefault(), transferred);
    }
}
