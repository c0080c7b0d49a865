// Stand-in for authlib's GameProfile: a player's uuid, name and properties (such as the skin).
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name, com.mojang.authlib.properties.PropertyMap properties) {
    public GameProfile(UUID id, String name) {
        this(id, name, new com.mojang.authlib.properties.PropertyMap(com.google.common.collect.ImmutableListMultimap.of()));
    }
}
