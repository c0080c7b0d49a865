/*
 * Builds a block model out of 52 box parts and, on every draw, swings two groups of them about the
 * X axis before drawing everything. The constructor fixes each part's box, pivot, texture offset,
 * mirror flag and a zero starting rotation. There are two draw paths: render works from an Entity
 * and aoa$renderSnapshot from a LegacyModelActorSnapshot. Each path first calls its own rotation
 * method and then draws all parts at scale f5, so the angles held in the shared part fields always
 * belong to the current draw. The two paths repeat the same formulas and part order, so a change
 * to one must be copied to the other.
 */
package hu.belnevik.aoa.hunter.model;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyModelPart;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

/**
 * Each part is an instance field, and the ra and la angles are rewritten on every draw. One
 * instance therefore holds the pose of whatever it drew last; the rotation methods only overwrite
 * the angles and never read them.
 */
public class ModelConiferon extends LegacyModel implements NativeSnapshotModel
{
	//fields
    private LegacyModelPart shape1;
    /**
     * The shape parts are never touched by either rotation method, so they keep the zero rotation
     * set in the constructor and are drawn unmoved.
     */
    private LegacyModelPart shape2;
    private LegacyModelPart shape3;
    private LegacyModelPart shape4;
    private LegacyModelPart shape5;
    private LegacyModelPart shape6;
    private LegacyModelPart shape7;
    /**
     * The ra parts all share the pivot (-9, -8, 0) and get the same X angle each frame, so they
     * turn together as one rigid group.
     */
    private LegacyModelPart ra1;
    private LegacyModelPart ra2;
    private LegacyModelPart ra3;
    private LegacyModelPart ra4;
    private LegacyModelPart ra5;
    private LegacyModelPart ra6;
    private LegacyModelPart ra7;
    private LegacyModelPart ra8;
    private LegacyModelPart ra9;
    /**
     * The la parts mirror the ra parts across x = 0 about the pivot (8, -8, 0) and swing in the
     * opposite phase.
     */
    private LegacyModelPart la1;
    private LegacyModelPart la2;
    private LegacyModelPart la3;
    private LegacyModelPart la4;
    private LegacyModelPart la5;
    private LegacyModelPart la6;
    private LegacyModelPart la7;
    private LegacyModelPart la8;
    private LegacyModelPart la9;
    private LegacyModelPart shape8;
    private LegacyModelPart shape9;
    private LegacyModelPart shape10;
    private LegacyModelPart shape11;
    private LegacyModelPart shape12;
    private LegacyModelPart shape13;
    private LegacyModelPart shape14;
    private LegacyModelPart shape15;
    private LegacyModelPart shape16;
    private LegacyModelPart shape17;
    private LegacyModelPart shape18;
    private LegacyModelPart shape19;
    private LegacyModelPart shape20;
    private LegacyModelPart shape21;
    private LegacyModelPart shape22;
    private LegacyModelPart shape23;
    private LegacyModelPart shape24;
    private LegacyModelPart shape25;
    private LegacyModelPart shape26;
    private LegacyModelPart shape27;
    /**
     * la10 and ra10 are declared after the shape fields but belong to the swinging la and ra
     * groups; both rotation methods include them.
     */
    private LegacyModelPart la10;
    private LegacyModelPart ra10;
    private LegacyModelPart shape28;
    private LegacyModelPart shape29;
    private LegacyModelPart shape30;
    private LegacyModelPart shape31;
    private LegacyModelPart shape32;

    /**
     * Every part is built in the same steps: texture offset, box offset from the pivot plus box
     * size, pivot, texture size, mirror flag and zero rotation. A box sits at pivot plus offset.
     * For shape1, pivot (-7, 3, -7) plus offset (0, 0, 0) with size 14x2x14 spans x -7..7, y 3..5
     * and z -7..7, centred on x = 0 and z = 0.
     */
    public ModelConiferon()
    {
        // Every part below repeats these 256 by 64 values in setTextureSize, so a change of sheet
        // size must be made in both places.
        textureWidth = 256;
        textureHeight = 64;

        // The centre column is stacked without gaps from y -14 to y 24: shape8 fills -14..3,
        // shape1 3..5, shape5 5..12, shape4 12..14, shape24 14..22, and the four 6x2x6 corner
        // pieces fill 22..24.
        shape1 = new LegacyModelPart(this, 67, 47);
        shape1.addBox(0F, 0F, 0F, 14, 2, 14);
        shape1.setRotationPoint(-7F, 3F, -7F);
        shape1.setTextureSize(256, 64);
        shape1.mirror = true;
        setRotation(shape1, 0F, 0F, 0F);
        // shape2 shares its pivot (5, -24, 7) with shape22. Its y offset of 20 puts the 8x6x8 box
        // at y -4..2, just below shape22, and at x 4..12, which wraps shape22's x 5..11.
        shape2 = new LegacyModelPart(this, 215, 49);
        shape2.addBox(-1F, 20F, -1F, 8, 6, 8);
        shape2.setRotationPoint(5F, -24F, 7F);
        shape2.setTextureSize(256, 64);
        shape2.mirror = true;
        setRotation(shape2, 0F, 0F, 0F);
        // shape3, shape25, shape26 and shape27 share shape24's pivot (-8, 14, -8) and differ only
        // in x and z offsets of 1 or 9. This places four 6x2x6 blocks at the corners of shape24's
        // 16x16 footprint, at x -7..-1 or 1..7, z likewise, all at y 22..24.
        shape3 = new LegacyModelPart(this, 0, 27);
        shape3.addBox(9F, 8F, 9F, 6, 2, 6);
        shape3.setRotationPoint(-8F, 14F, -8F);
        shape3.setTextureSize(256, 64);
        shape3.mirror = true;
        setRotation(shape3, 0F, 0F, 0F);
        // shape4 reuses shape1's texture offset (67, 47) and its 14x2x14 size; only the y pivot
        // differs, 12 instead of 3.
        shape4 = new LegacyModelPart(this, 67, 47);
        shape4.addBox(0F, 0F, 0F, 14, 2, 14);
        shape4.setRotationPoint(-7F, 12F, -7F);
        shape4.setTextureSize(256, 64);
        shape4.mirror = true;
        setRotation(shape4, 0F, 0F, 0F);
        shape5 = new LegacyModelPart(this, 0, 0);
        shape5.addBox(0F, 0F, 0F, 16, 7, 16);
        shape5.setRotationPoint(-8F, 5F, -8F);
        shape5.setTextureSize(256, 64);
        shape5.mirror = true;
        setRotation(shape5, 0F, 0F, 0F);
        // shape6, shape7, shape31 and shape32 share the pivot (0, -15, -9). Since none of them is
        // ever rotated, that pivot serves only as a common origin for their offsets; shape6 spans
        // y -7..-3 and x -5..5.
        shape6 = new LegacyModelPart(this, 175, 51);
        shape6.addBox(-5F, 8F, -4F, 10, 4, 8);
        shape6.setRotationPoint(0F, -15F, -9F);
        shape6.setTextureSize(256, 64);
        shape6.mirror = true;
        setRotation(shape6, 0F, 0F, 0F);
        // shape7 and shape32 are the same 3x3x3 box with the same texture offset, at x offsets 2
        // and -5. That gives x 2..5 and -5..-2, a pair symmetric about x = 0 at y -22..-19 and z
        // -13..-10.
        shape7 = new LegacyModelPart(this, 115, 25);
        shape7.addBox(2F, -7F, -4F, 3, 3, 3);
        shape7.setRotationPoint(0F, -15F, -9F);
        shape7.setTextureSize(256, 64);
        shape7.mirror = true;
        setRotation(shape7, 0F, 0F, 0F);
        // Read by their y offsets, the ra boxes stack from -8 to 31 below the pivot: ra2 -8..-5,
        // ra10 -5..3, ra3 3..6, ra6 6..9, ra5 9..14, ra4 14..17, ra7 17..27. Then ra1, ra8 and ra9
        // sit side by side at 27..31 with x offsets -6, -10 and -2. Because they share one pivot
        // and one angle, the whole stack turns about (-9, -8, 0).
        ra1 = new LegacyModelPart(this, 129, 42);
        ra1.addBox(-6F, 27F, -5F, 2, 4, 2);
        ra1.setRotationPoint(-9F, -8F, 0F);
        ra1.setTextureSize(256, 64);
        ra1.mirror = true;
        setRotation(ra1, 0F, 0F, 0F);
        ra2 = new LegacyModelPart(this, 212, 29);
        ra2.addBox(-9F, -8F, -5F, 10, 3, 10);
        ra2.setRotationPoint(-9F, -8F, 0F);
        ra2.setTextureSize(256, 64);
        ra2.mirror = true;
        setRotation(ra2, 0F, 0F, 0F);
        ra3 = new LegacyModelPart(this, 130, 49);
        ra3.addBox(-11F, 3F, -5F, 12, 3, 10);
        ra3.setRotationPoint(-9F, -8F, 0F);
        ra3.setTextureSize(256, 64);
        ra3.mirror = true;
        setRotation(ra3, 0F, 0F, 0F);
        ra4 = new LegacyModelPart(this, 172, 0);
        ra4.addBox(-9F, 14F, -4F, 8, 3, 8);
        ra4.setRotationPoint(-9F, -8F, 0F);
        ra4.setTextureSize(256, 64);
        ra4.mirror = true;
        setRotation(ra4, 0F, 0F, 0F);
        ra5 = new LegacyModelPart(this, 130, 24);
        ra5.addBox(-10F, 9F, -5F, 10, 5, 10);
        ra5.setRotationPoint(-9F, -8F, 0F);
        ra5.setTextureSize(256, 64);
        ra5.mirror = true;
        setRotation(ra5, 0F, 0F, 0F);
        ra6 = new LegacyModelPart(this, 172, 0);
        ra6.addBox(-9F, 6F, -4F, 8, 3, 8);
        ra6.setRotationPoint(-9F, -8F, 0F);
        ra6.setTextureSize(256, 64);
        ra6.mirror = true;
        setRotation(ra6, 0F, 0F, 0F);
        ra7 = new LegacyModelPart(this, 130, 0);
        ra7.addBox(-10F, 17F, -5F, 10, 10, 10);
        ra7.setRotationPoint(-9F, -8F, 0F);
        ra7.setTextureSize(256, 64);
        ra7.mirror = true;
        setRotation(ra7, 0F, 0F, 0F);
        ra8 = new LegacyModelPart(this, 129, 42);
        ra8.addBox(-10F, 27F, -5F, 2, 4, 2);
        ra8.setRotationPoint(-9F, -8F, 0F);
        ra8.setTextureSize(256, 64);
        ra8.mirror = true;
        setRotation(ra8, 0F, 0F, 0F);
        ra9 = new LegacyModelPart(this, 129, 42);
        ra9.addBox(-2F, 27F, -5F, 2, 4, 2);
        ra9.setRotationPoint(-9F, -8F, 0F);
        ra9.setTextureSize(256, 64);
        ra9.mirror = true;
        setRotation(ra9, 0F, 0F, 0F);
        // The la boxes repeat the ra heights and sizes with mirrored x offsets. At its widest, la2
        // (offset 0, width 12) spans x 8..20, against ra3's -20..-8.
        la1 = new LegacyModelPart(this, 212, 29);
        la1.addBox(0F, -8F, -5F, 10, 3, 10);
        la1.setRotationPoint(8F, -8F, 0F);
        la1.setTextureSize(256, 64);
        la1.mirror = true;
        setRotation(la1, 0F, 0F, 0F);
        la2 = new LegacyModelPart(this, 130, 49);
        la2.addBox(0F, 3F, -5F, 12, 3, 10);
        la2.setRotationPoint(8F, -8F, 0F);
        la2.setTextureSize(256, 64);
        la2.mirror = true;
        setRotation(la2, 0F, 0F, 0F);
        la3 = new LegacyModelPart(this, 130, 24);
        la3.addBox(1F, 9F, -5F, 10, 5, 10);
        la3.setRotationPoint(8F, -8F, 0F);
        la3.setTextureSize(256, 64);
        la3.mirror = true;
        setRotation(la3, 0F, 0F, 0F);
        la4 = new LegacyModelPart(this, 172, 0);
        la4.addBox(2F, 6F, -4F, 8, 3, 8);
        la4.setRotationPoint(8F, -8F, 0F);
        la4.setTextureSize(256, 64);
        la4.mirror = true;
        setRotation(la4, 0F, 0F, 0F);
        la5 = new LegacyModelPart(this, 172, 0);
        la5.addBox(2F, 14F, -4F, 8, 3, 8);
        la5.setRotationPoint(8F, -8F, 0F);
        la5.setTextureSize(256, 64);
        la5.mirror = true;
        setRotation(la5, 0F, 0F, 0F);
        la6 = new LegacyModelPart(this, 130, 0);
        la6.addBox(1F, 17F, -5F, 10, 10, 10);
        la6.setRotationPoint(8F, -8F, 0F);
        la6.setTextureSize(256, 64);
        la6.mirror = true;
        setRotation(la6, 0F, 0F, 0F);
        la7 = new LegacyModelPart(this, 129, 42);
        la7.addBox(1F, 27F, -5F, 2, 4, 2);
        la7.setRotationPoint(8F, -8F, 0F);
        la7.setTextureSize(256, 64);
        la7.mirror = true;
        setRotation(la7, 0F, 0F, 0F);
        la8 = new LegacyModelPart(this, 129, 42);
        la8.addBox(9F, 27F, -5F, 2, 4, 2);
        la8.setRotationPoint(8F, -8F, 0F);
        la8.setTextureSize(256, 64);
        la8.mirror = true;
        setRotation(la8, 0F, 0F, 0F);
        la9 = new LegacyModelPart(this, 129, 42);
        la9.addBox(5F, 27F, -5F, 2, 4, 2);
        la9.setRotationPoint(8F, -8F, 0F);
        la9.setTextureSize(256, 64);
        la9.mirror = true;
        setRotation(la9, 0F, 0F, 0F);
        // shape8 is the largest single box, 16x17x16, spanning x -8..8, y -14..3 and z -8..8, and
        // it rests directly on shape1.
        shape8 = new LegacyModelPart(this, 64, 0);
        shape8.addBox(0F, 0F, 0F, 16, 17, 16);
        shape8.setRotationPoint(-8F, -14F, -8F);
        shape8.setTextureSize(256, 64);
        shape8.mirror = true;
        setRotation(shape8, 0F, 0F, 0F);
        // shape9 to shape21 and shape28 to shape30 share the pivot (-11, -32, 7). The 10-unit
        // blocks sit on a grid set by their offsets. The lower layer, at y offset -2 (y -34..-24),
        // is 3x3 with x offsets -4, 6, 16 and z offsets -15, -5, 5. The upper layer, at y offset
        // -12 (y -44..-34), is 2x2 at x 1 or 11 and z -10 or 0.
        shape9 = new LegacyModelPart(this, 212, 29);
        shape9.addBox(16F, -2F, -15F, 10, 10, 10);
        shape9.setRotationPoint(-11F, -32F, 7F);
        shape9.setTextureSize(256, 64);
        shape9.mirror = true;
        setRotation(shape9, 0F, 0F, 0F);
        // shape10 is shape2 moved to shape23's pivot (-11, -24, 7), so it spans x -12..-4 and y
        // -4..2.
        shape10 = new LegacyModelPart(this, 215, 49);
        shape10.addBox(-1F, 20F, -1F, 8, 6, 8);
        shape10.setRotationPoint(-11F, -24F, 7F);
        shape10.setTextureSize(256, 64);
        shape10.mirror = true;
        setRotation(shape10, 0F, 0F, 0F);
        shape11 = new LegacyModelPart(this, 212, 29);
        shape11.addBox(-4F, -2F, -15F, 10, 10, 10);
        shape11.setRotationPoint(-11F, -32F, 7F);
        shape11.setTextureSize(256, 64);
        shape11.mirror = true;
        setRotation(shape11, 0F, 0F, 0F);
        shape12 = new LegacyModelPart(this, 212, 29);
        shape12.addBox(6F, -2F, -15F, 10, 10, 10);
        shape12.setRotationPoint(-11F, -32F, 7F);
        shape12.setTextureSize(256, 64);
        shape12.mirror = true;
        setRotation(shape12, 0F, 0F, 0F);
        shape13 = new LegacyModelPart(this, 212, 29);
        shape13.addBox(16F, -2F, 5F, 10, 10, 10);
        shape13.setRotationPoint(-11F, -32F, 7F);
        shape13.setTextureSize(256, 64);
        shape13.mirror = true;
        setRotation(shape13, 0F, 0F, 0F);
        shape14 = new LegacyModelPart(this, 212, 29);
        shape14.addBox(6F, -2F, 5F, 10, 10, 10);
        shape14.setRotationPoint(-11F, -32F, 7F);
        shape14.setTextureSize(256, 64);
        shape14.mirror = true;
        setRotation(shape14, 0F, 0F, 0F);
        shape15 = new LegacyModelPart(this, 212, 29);
        shape15.addBox(-4F, -2F, 5F, 10, 10, 10);
        shape15.setRotationPoint(-11F, -32F, 7F);
        shape15.setTextureSize(256, 64);
        shape15.mirror = true;
        setRotation(shape15, 0F, 0F, 0F);
        shape16 = new LegacyModelPart(this, 212, 29);
        shape16.addBox(16F, -2F, -5F, 10, 10, 10);
        shape16.setRotationPoint(-11F, -32F, 7F);
        shape16.setTextureSize(256, 64);
        shape16.mirror = true;
        setRotation(shape16, 0F, 0F, 0F);
        shape17 = new LegacyModelPart(this, 212, 29);
        shape17.addBox(-4F, -2F, -5F, 10, 10, 10);
        shape17.setRotationPoint(-11F, -32F, 7F);
        shape17.setTextureSize(256, 64);
        shape17.mirror = true;
        setRotation(shape17, 0F, 0F, 0F);
        shape18 = new LegacyModelPart(this, 212, 29);
        shape18.addBox(6F, -2F, -5F, 10, 10, 10);
        shape18.setRotationPoint(-11F, -32F, 7F);
        shape18.setTextureSize(256, 64);
        shape18.mirror = true;
        setRotation(shape18, 0F, 0F, 0F);
        shape19 = new LegacyModelPart(this, 212, 29);
        shape19.addBox(1F, -12F, 0F, 10, 10, 10);
        shape19.setRotationPoint(-11F, -32F, 7F);
        shape19.setTextureSize(256, 64);
        shape19.mirror = true;
        setRotation(shape19, 0F, 0F, 0F);
        shape20 = new LegacyModelPart(this, 212, 29);
        shape20.addBox(11F, -12F, -10F, 10, 10, 10);
        shape20.setRotationPoint(-11F, -32F, 7F);
        shape20.setTextureSize(256, 64);
        shape20.mirror = true;
        setRotation(shape20, 0F, 0F, 0F);
        shape21 = new LegacyModelPart(this, 212, 29);
        shape21.addBox(1F, -12F, -10F, 10, 10, 10);
        shape21.setRotationPoint(-11F, -32F, 7F);
        shape21.setTextureSize(256, 64);
        shape21.mirror = true;
        setRotation(shape21, 0F, 0F, 0F);
        // shape22 and shape23 are identical 6x20x6 columns at x 5..11 and -11..-5. Both run
        // through y -24..-4 and z 7..13, from the bottom of the grid's lower layer down to shape2
        // and shape10.
        shape22 = new LegacyModelPart(this, 215, 0);
        shape22.addBox(0F, 0F, 0F, 6, 20, 6);
        shape22.setRotationPoint(5F, -24F, 7F);
        shape22.setTextureSize(256, 64);
        shape22.mirror = true;
        setRotation(shape22, 0F, 0F, 0F);
        shape23 = new LegacyModelPart(this, 215, 0);
        shape23.addBox(0F, 0F, 0F, 6, 20, 6);
        shape23.setRotationPoint(-11F, -24F, 7F);
        shape23.setTextureSize(256, 64);
        shape23.mirror = true;
        setRotation(shape23, 0F, 0F, 0F);
        // shape24, 16x8x16, spans y 14..22 and carries the four corner pieces below it.
        shape24 = new LegacyModelPart(this, 0, 38);
        shape24.addBox(0F, 0F, 0F, 16, 8, 16);
        shape24.setRotationPoint(-8F, 14F, -8F);
        shape24.setTextureSize(256, 64);
        shape24.mirror = true;
        setRotation(shape24, 0F, 0F, 0F);
        shape25 = new LegacyModelPart(this, 0, 27);
        shape25.addBox(1F, 8F, 9F, 6, 2, 6);
        shape25.setRotationPoint(-8F, 14F, -8F);
        shape25.setTextureSize(256, 64);
        shape25.mirror = true;
        setRotation(shape25, 0F, 0F, 0F);
        shape26 = new LegacyModelPart(this, 0, 27);
        shape26.addBox(1F, 8F, 1F, 6, 2, 6);
        shape26.setRotationPoint(-8F, 14F, -8F);
        shape26.setTextureSize(256, 64);
        shape26.mirror = true;
        setRotation(shape26, 0F, 0F, 0F);
        shape27 = new LegacyModelPart(this, 0, 27);
        shape27.addBox(9F, 8F, 1F, 6, 2, 6);
        shape27.setRotationPoint(-8F, 14F, -8F);
        shape27.setTextureSize(256, 64);
        shape27.mirror = true;
        setRotation(shape27, 0F, 0F, 0F);
        // la10 and ra10 fill the gap in each stack. ra2 ends at y offset -5 and ra3 starts at 3,
        // and ra10's height of 8 from -5 covers exactly that span; la10 does the same between la1
        // and la2.
        la10 = new LegacyModelPart(this, 172, 12);
        la10.addBox(0F, -5F, -5F, 10, 8, 10);
        la10.setRotationPoint(8F, -8F, 0F);
        la10.setTextureSize(256, 64);
        la10.mirror = true;
        setRotation(la10, 0F, 0F, 0F);
        ra10 = new LegacyModelPart(this, 172, 12);
        ra10.addBox(-9F, -5F, -5F, 10, 8, 10);
        ra10.setRotationPoint(-9F, -8F, 0F);
        ra10.setTextureSize(256, 64);
        ra10.mirror = true;
        setRotation(ra10, 0F, 0F, 0F);
        // shape28 and shape30 are 10x3x10 slabs at y -24..-21, x -13..-3 and 3..13, and z 5..15.
        // They enclose the tops of shape23 (x -11..-5) and shape22 (x 5..11).
        shape28 = new LegacyModelPart(this, 212, 29);
        shape28.addBox(-2F, 8F, -2F, 10, 3, 10);
        shape28.setRotationPoint(-11F, -32F, 7F);
        shape28.setTextureSize(256, 64);
        shape28.mirror = true;
        setRotation(shape28, 0F, 0F, 0F);
        shape29 = new LegacyModelPart(this, 212, 29);
        // shape29 completes the upper 2x2 layer with shape19, shape20 and shape21, taking the x
        // 11, z 0 corner.
        shape29.addBox(11F, -12F, 0F, 10, 10, 10);
        shape29.setRotationPoint(-11F, -32F, 7F);
        shape29.setTextureSize(256, 64);
        shape29.mirror = true;
        setRotation(shape29, 0F, 0F, 0F);
        shape30 = new LegacyModelPart(this, 212, 29);
        shape30.addBox(14F, 8F, -2F, 10, 3, 10);
        shape30.setRotationPoint(-11F, -32F, 7F);
        shape30.setTextureSize(256, 64);
        shape30.mirror = true;
        setRotation(shape30, 0F, 0F, 0F);
        // shape31, 10x10x8, is the largest box on the (0, -15, -9) pivot, spanning x -5..5, y
        // -19..-9 and z -13..-5. shape7 and shape32 sit on its top face at y -22..-19.
        shape31 = new LegacyModelPart(this, 175, 32);
        shape31.addBox(-5F, -4F, -4F, 10, 10, 8);
        shape31.setRotationPoint(0F, -15F, -9F);
        shape31.setTextureSize(256, 64);
        shape31.mirror = true;
        setRotation(shape31, 0F, 0F, 0F);
        shape32 = new LegacyModelPart(this, 115, 25);
        shape32.addBox(-5F, -7F, -4F, 3, 3, 3);
        shape32.setRotationPoint(0F, -15F, -9F);
        shape32.setTextureSize(256, 64);
        shape32.mirror = true;
        setRotation(shape32, 0F, 0F, 0F);
    }

    /**
     * Poses the model, then draws every part at scale f5. A part built in the constructor but
     * missing from this list is never drawn on this path.
     */
    @Override
    public void render(Entity entity, float f0, float f1, float f2, float f3, float f4, float f5)
    {
        // This call must come before the draws, because each part draws with the rotateAngleX it
        // currently holds; without it the ra and la groups would show the pose of the previous
        // draw.
        this.setRotationAngles(f0, f1, f2, f3, f4, f5, entity);
        
        shape1.render(f5);
        
        shape2.render(f5);
        
        shape3.render(f5);
        shape4.render(f5);
        
        shape5.render(f5);
        
        shape6.render(f5);
        
        shape7.render(f5);
        
        // Every part gets the same f5, so the swinging groups keep their scale relative to the
        // fixed parts.
        ra1.render(f5);
        ra2.render(f5);
        ra3.render(f5);
        ra4.render(f5);
        ra5.render(f5);
        ra6.render(f5);
        ra7.render(f5);
        ra8.render(f5);
        ra9.render(f5);
        la1.render(f5);
        la2.render(f5);
        la3.render(f5);
        la4.render(f5);
        la5.render(f5);
        la6.render(f5);
        la7.render(f5);
        la8.render(f5);
        la9.render(f5);
        
        shape8.render(f5);
        
        shape9.render(f5);
        shape10.render(f5);
        shape11.render(f5);
        shape12.render(f5);
        shape13.render(f5);
        shape14.render(f5);
        shape15.render(f5);
        shape16.render(f5);
        shape17.render(f5);
        shape18.render(f5);
        shape19.render(f5);
        shape20.render(f5);
        shape21.render(f5);
        shape22.render(f5);
        shape23.render(f5);
        shape24.render(f5);
        shape25.render(f5);
        shape26.render(f5);
        shape27.render(f5);
        
        // la10 and ra10 are drawn after the shape parts, but their angle was already set alongside
        // the rest of their group.
        la10.render(f5);
        ra10.render(f5);
        
        shape28.render(f5);
        shape29.render(f5);
        shape30.render(f5);
        
        shape31.render(f5);
        
        shape32.render(f5);
    }

    /**
     * Draws the same part set as render, but takes its pose from aoa$setRotationAnglesSnapshot.
     * Because that method uses identical formulas, both paths give the same pose for equal f0 and
     * f1.
     */
    @Override
    public void aoa$renderSnapshot(LegacyModelActorSnapshot snapshot, float f0, float f1, float f2, float f3, float f4, float f5)
    {
        // As in render, the pose must be set before any part is drawn.
        aoa$setRotationAnglesSnapshot(f0, f1, f2, f3, f4, f5, snapshot);

        // The part list and its order match render exactly. A new part must be added to both lists
        // to be drawn on both paths.
        this.shape1.render(f5);
        this.shape2.render(f5);
        this.shape3.render(f5);
        this.shape4.render(f5);
        this.shape5.render(f5);
        this.shape6.render(f5);
        this.shape7.render(f5);
        this.ra1.render(f5);
        this.ra2.render(f5);
        this.ra3.render(f5);
        this.ra4.render(f5);
        this.ra5.render(f5);
        this.ra6.render(f5);
        this.ra7.render(f5);
        this.ra8.render(f5);
        this.ra9.render(f5);
        this.la1.render(f5);
        this.la2.render(f5);
        this.la3.render(f5);
        this.la4.render(f5);
        this.la5.render(f5);
        this.la6.render(f5);
        this.la7.render(f5);
        this.la8.render(f5);
        this.la9.render(f5);
        this.shape8.render(f5);
        this.shape9.render(f5);
        this.shape10.render(f5);
        this.shape11.render(f5);
        this.shape12.render(f5);
        this.shape13.render(f5);
        this.shape14.render(f5);
        this.shape15.render(f5);
        this.shape16.render(f5);
        this.shape17.render(f5);
        this.shape18.render(f5);
        this.shape19.render(f5);
        this.shape20.render(f5);
        this.shape21.render(f5);
        this.shape22.render(f5);
        this.shape23.render(f5);
        this.shape24.render(f5);
        this.shape25.render(f5);
        this.shape26.render(f5);
        this.shape27.render(f5);
        this.la10.render(f5);
        this.ra10.render(f5);
        this.shape28.render(f5);
        this.shape29.render(f5);
        this.shape30.render(f5);
        this.shape31.render(f5);
        this.shape32.render(f5);
    }

    /**
     * Writes all three angles at once. The constructor passes zeros for every part, so each part
     * starts unrotated, and afterwards only the X and Z angles of the ra and la parts are written.
     */
    private void setRotation(LegacyModelPart box, float x, float y, float z)
    {
        box.rotateAngleX = x;
        box.rotateAngleY = y;
        box.rotateAngleZ = z;
    }

    /**
     * cos(f0 * 0.6662 + pi) * 2 * f1 * 0.5 reduces to -cos(f0 * 0.6662) * f1, so each ra part
     * always gets the negative of the la angle. With f0 = 0 and f1 = 1, the la parts get 1 radian
     * and the ra parts -1. f1 scales the swing, and f1 = 0 holds both groups at 0. f0 sets the
     * phase, which repeats every 2*pi/0.6662, about 9.43.
     */
    @Override
    public void setRotationAngles(float f0, float f1, float f2, float f3, float f4, float f5, Entity entity)
    {
        // Adding pi shifts the cosine by half a period, which puts the ra group in opposite phase
        // to the la group. At f0 of about 2.36, where f0 * 0.6662 equals pi/2, both groups pass
        // through 0 at the same time.
        ra1.rotateAngleX = Mth.cos(f0 * 0.6662F + (float) Math.PI) * 2.0F * f1 * 0.5F;
		// rotateAngleZ is reset to 0 on every pass, so any Z angle written elsewhere is cleared
		// before drawing; rotateAngleY is left as it is.
		ra1.rotateAngleZ = 0.0F;
		ra2.rotateAngleX = Mth.cos(f0 * 0.6662F + (float) Math.PI) * 2.0F * f1 * 0.5F;
		ra2.rotateAngleZ = 0.0F;
		ra3.rotateAngleX = Mth.cos(f0 * 0.6662F + (float) Math.PI) * 2.0F * f1 * 0.5F;
		ra3.rotateAngleZ = 0.0F;
		ra4.rotateAngleX = Mth.cos(f0 * 0.6662F + (float) Math.PI) * 2.0F * f1 * 0.5F;
		ra4.rotateAngleZ = 0.0F;
		ra5.rotateAngleX = Mth.cos(f0 * 0.6662F + (float) Math.PI) * 2.0F * f1 * 0.5F;
		ra5.rotateAngleZ = 0.0F;
		ra6.rotateAngleX = Mth.cos(f0 * 0.6662F + (float) Math.PI) * 2.0F * f1 * 0.5F;
		ra6.rotateAngleZ = 0.0F;
		ra7.rotateAngleX = Mth.cos(f0 * 0.6662F + (float) Math.PI) * 2.0F * f1 * 0.5F;
		ra7.rotateAngleZ = 0.0F;
		ra8.rotateAngleX = Mth.cos(f0 * 0.6662F + (float) Math.PI) * 2.0F * f1 * 0.5F;
		ra8.rotateAngleZ = 0.0F;
		ra9.rotateAngleX = Mth.cos(f0 * 0.6662F + (float) Math.PI) * 2.0F * f1 * 0.5F;
		ra9.rotateAngleZ = 0.0F;
		// ra10 must get the same angle as ra1 to ra9. Otherwise the box filling the gap in the
		// stack would stay still while the rest of the stack swings.
		ra10.rotateAngleX = Mth.cos(f0 * 0.6662F + (float) Math.PI) * 2.0F * f1 * 0.5F;
		ra10.rotateAngleZ = 0.0F;
		// The la parts use the plain cosine with no pi shift, which makes them the positive half
		// of the pair.
		la1.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
		la1.rotateAngleZ = 0.0F;
		la2.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
		la2.rotateAngleZ = 0.0F;
		la3.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
		la3.rotateAngleZ = 0.0F;
		la4.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
		la4.rotateAngleZ = 0.0F;
		la5.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
		la5.rotateAngleZ = 0.0F;
		la6.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
		la6.rotateAngleZ = 0.0F;
		la7.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
		la7.rotateAngleZ = 0.0F;
		la8.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
		la8.rotateAngleZ = 0.0F;
		la9.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
		la9.rotateAngleZ = 0.0F;
		la10.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
		la10.rotateAngleZ = 0.0F;
    }

	/**
	 * Repeats setRotationAngles term for term, so the two draw paths pose the model identically;
	 * any change to amplitude, phase or group membership must be made in both methods.
	 */
	@Override
	public void aoa$setRotationAnglesSnapshot(float f0, float f1, float f2, float f3, float f4, float f5, LegacyModelActorSnapshot snapshot)
	{
		this.ra1.rotateAngleX = Mth.cos(f0 * 0.6662F + (float)Math.PI) * 2.0F * f1 * 0.5F;
        this.ra1.rotateAngleZ = 0.0F;
        this.ra2.rotateAngleX = Mth.cos(f0 * 0.6662F + (float)Math.PI) * 2.0F * f1 * 0.5F;
        this.ra2.rotateAngleZ = 0.0F;
        this.ra3.rotateAngleX = Mth.cos(f0 * 0.6662F + (float)Math.PI) * 2.0F * f1 * 0.5F;
        this.ra3.rotateAngleZ = 0.0F;
        this.ra4.rotateAngleX = Mth.cos(f0 * 0.6662F + (float)Math.PI) * 2.0F * f1 * 0.5F;
        this.ra4.rotateAngleZ = 0.0F;
        this.ra5.rotateAngleX = Mth.cos(f0 * 0.6662F + (float)Math.PI) * 2.0F * f1 * 0.5F;
        this.ra5.rotateAngleZ = 0.0F;
        this.ra6.rotateAngleX = Mth.cos(f0 * 0.6662F + (float)Math.PI) * 2.0F * f1 * 0.5F;
        this.ra6.rotateAngleZ = 0.0F;
        this.ra7.rotateAngleX = Mth.cos(f0 * 0.6662F + (float)Math.PI) * 2.0F * f1 * 0.5F;
        this.ra7.rotateAngleZ = 0.0F;
        this.ra8.rotateAngleX = Mth.cos(f0 * 0.6662F + (float)Math.PI) * 2.0F * f1 * 0.5F;
        this.ra8.rotateAngleZ = 0.0F;
        this.ra9.rotateAngleX = Mth.cos(f0 * 0.6662F + (float)Math.PI) * 2.0F * f1 * 0.5F;
        this.ra9.rotateAngleZ = 0.0F;
        // As in setRotationAngles, ra10 goes with the rest of the ra group so the stack stays
        // rigid.
        this.ra10.rotateAngleX = Mth.cos(f0 * 0.6662F + (float)Math.PI) * 2.0F * f1 * 0.5F;
        this.ra10.rotateAngleZ = 0.0F;
        this.la1.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
        this.la1.rotateAngleZ = 0.0F;
        this.la2.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
        this.la2.rotateAngleZ = 0.0F;
        this.la3.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
        this.la3.rotateAngleZ = 0.0F;
        this.la4.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
        this.la4.rotateAngleZ = 0.0F;
        this.la5.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
        this.la5.rotateAngleZ = 0.0F;
        this.la6.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
        this.la6.rotateAngleZ = 0.0F;
        this.la7.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
        this.la7.rotateAngleZ = 0.0F;
        this.la8.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
        this.la8.rotateAngleZ = 0.0F;
        this.la9.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
        this.la9.rotateAngleZ = 0.0F;
        // la10 is likewise kept in step with la1 to la9.
        this.la10.rotateAngleX = Mth.cos(f0 * 0.6662F) * 2.0F * f1 * 0.5F;
        this.la10.rotateAngleZ = 0.0F;
	}
}
