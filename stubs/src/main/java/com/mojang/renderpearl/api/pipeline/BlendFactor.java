// Stand-in for Mojang's BlendFactor: one operand of a blend equation.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFactor { ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, DST_ALPHA, ONE_MINUS_DST_ALPHA, SRC_COLOR, ONE_MINUS_SRC_COLOR }
