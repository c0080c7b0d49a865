/*
 * Traces a vein along a line through the point pos+8, takes size steps along it, and at each step
 * emits every block inside a sphere that swells toward the middle of the line.
 */
package hu.belnevik.aoa.deeplands;

import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/** Legacy ore-vein blob shape; passes every position inside the vein to the consumer. */
public final class DeeplandsOreGeometry {
  private static final float[] SIN = new float[65536];
  static { for (int i=0;i<SIN.length;i++) SIN[i]=(float)Math.sin(i*Math.PI*2D/65536D); }
  private static float sin(float v){return SIN[(int)(v*10430.378F)&65535];} private static float cos(float v){return SIN[(int)(v*10430.378F+16384F)&65535];}
  public static void visit(int size, BlockPos pos, Random rand, Consumer<BlockPos> consumer) {
    float yaw=rand.nextFloat()*(float)Math.PI;
    // The ends lie size/8 blocks either side of the centre along a random yaw, and each end is
    // shifted down 0 to 2 blocks.
    double x0=pos.getX()+8+sin(yaw)*size/8F,x1=pos.getX()+8-sin(yaw)*size/8F,z0=pos.getZ()+8+cos(yaw)*size/8F,z1=pos.getZ()+8-cos(yaw)*size/8F,y0=pos.getY()+rand.nextInt(3)-2,y1=pos.getY()+rand.nextInt(3)-2;
    // At step f = i/size the diameter is (sin(pi*f)+1)*r+1, so with size 8 and r 0.25 it is 1.5 at
    // f 0.5. A block is emitted when its centre lies strictly inside the sphere, and the dx and
    // dx+dy checks skip rows early. Positions can repeat across steps, and size 0 emits nothing.
    for(int i=0;i<size;i++){float f=(float)i/size;double x=x0+(x1-x0)*f,y=y0+(y1-y0)*f,z=z0+(z1-z0)*f;double r=rand.nextDouble()*size/16D;double rx=(sin(Mth.PI*f)+1F)*r+1D,ry=(sin(Mth.PI*f)+1F)*r+1D;int minX=(int)Math.floor(x-rx/2D),maxX=(int)Math.floor(x+rx/2D),minY=(int)Math.floor(y-ry/2D),maxY=(int)Math.floor(y+ry/2D);for(int bx=minX;bx<=maxX;bx++){double dx=(bx+.5-x)/(rx/2D);if(dx*dx>=1D)continue;for(int by=minY;by<=maxY;by++){double dy=(by+.5-y)/(ry/2D);if(dx*dx+dy*dy>=1D)continue;for(int bz=(int)Math.floor(z-rx/2D);bz<=(int)Math.floor(z+rx/2D);bz++){double dz=(bz+.5-z)/(rx/2D);if(dx*dx+dy*dy+dz*dz<1D)consumer.accept(new BlockPos(bx,by,bz));}}}}
  }
  private DeeplandsOreGeometry(){}
}
