// Stand-in for Mojang's BlendFunction: source and destination blend factors.
package com.mojang.renderpearl.api.pipeline;

public record BlendFunction(BlendFactor source, BlendFactor destination) {}
