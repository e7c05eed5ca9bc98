package com.nordetix.livewp.utils.op;

/**
 * Small geometry types of the particle code.
 */
public class Geometry {

    public static class Vector {
        public final float x, y, z;

        public Vector(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
