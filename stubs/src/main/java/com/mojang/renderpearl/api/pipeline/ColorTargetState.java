// Stand-in for Mojang's ColorTargetState: blending, format and write mask of one colour target.
package com.mojang.renderpearl.api.pipeline;

import java.util.Optional;

public record ColorTargetState(Optional<BlendFunction> blendFunction, String format, int writeMask) {}
