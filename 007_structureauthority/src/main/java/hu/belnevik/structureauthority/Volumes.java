/*
 * Integer bounding-box helpers for structure volumes: copying, padding, widening to the
 * chunk-aligned region that final writes may touch, and testing containment. All arithmetic uses
 * the exact math methods, so coordinates near the int limits throw ArithmeticException instead of
 * wrapping.
 */
package hu.belnevik.structureauthority;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class Volumes {
    public static BoundingBox copy(BoundingBox box){return new BoundingBox(box.minX(),box.minY(),box.minZ(),box.maxX(),box.maxY(),box.maxZ());}
    public static BoundingBox pad(BoundingBox box,int padding){return new BoundingBox(Math.subtractExact(box.minX(),padding),Math.subtractExact(box.minY(),padding),Math.subtractExact(box.minZ(),padding),Math.addExact(box.maxX(),padding),Math.addExact(box.maxY(),padding),Math.addExact(box.maxZ(),padding));}
    /**
     * Uses a one-block fringe.
     */
    public static BoundingBox finalWrites(BoundingBox box,LevelHeightAccessor heights){return finalWrites(box,heights,1);}
    // Expands to whole chunk columns over the full build height, plus a fringe on each horizontal side
    public static BoundingBox finalWrites(BoundingBox box,LevelHeightAccessor heights,int fringe){if(fringe<1)throw new IllegalArgumentException("Unproved write fringe");return new BoundingBox(Math.subtractExact(Math.multiplyExact(Math.floorDiv(box.minX(),16),16),fringe),heights.getMinY(),Math.subtractExact(Math.multiplyExact(Math.floorDiv(box.minZ(),16),16),fringe),Math.addExact(Math.multiplyExact(Math.floorDiv(box.maxX(),16),16),15+fringe),heights.getMaxY(),Math.addExact(Math.multiplyExact(Math.floorDiv(box.maxZ(),16),16),15+fringe));}
    /**
     * Inclusive on every axis, so two equal boxes each contain the other.
     */
    public static boolean contains(BoundingBox outer,BoundingBox inner){return outer.minX()<=inner.minX()&&outer.minY()<=inner.minY()&&outer.minZ()<=inner.minZ()&&outer.maxX()>=inner.maxX()&&outer.maxY()>=inner.maxY()&&outer.maxZ()>=inner.maxZ();}
    private Volumes(){}
}
