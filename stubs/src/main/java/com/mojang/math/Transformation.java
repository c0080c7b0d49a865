// Stand-in for Mojang's Transformation: an affine transform held as a matrix.
package com.mojang.math;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class Transformation {
    private final Matrix4fc matrix;

    public Transformation(Matrix4fc matrix) {
        this.matrix = matrix == null ? new Matrix4f() : matrix;
    }

    public Matrix4fc getMatrix() {
        return matrix;
    }
}
