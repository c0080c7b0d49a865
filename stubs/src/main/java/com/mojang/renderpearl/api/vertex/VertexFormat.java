// Stand-in for Mojang's VertexFormat: the named layout of a vertex.
package com.mojang.renderpearl.api.vertex;

public record VertexFormat(String name) {}
