/*
 * Derives stronghold chunk positions and per-chunk random sources from a seed, and gives the same
 * output for the same seed.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class NativeAbyssalStrongholdRings {
    public record Coord(int x, int z) {}
    /** Spreads 128 chunk positions over concentric rings around the origin. */
    public static List<Coord> coordinates(long seed) {
        Random search = new Random(seed); double angle = search.nextDouble()*Math.PI*2.0;
        int layer=0, count=0, ring=3; ArrayList<Coord> out=new ArrayList<>(128);
        // Distance grows by 192 per layer around a base of 128, with up to 40 either way of
        // jitter.
        for(int i=0;i<128;i++){double distance=128+32*layer*6+(search.nextDouble()-.5)*32*2.5;
            int x=(int)Math.round(Math.cos(angle)*distance), z=(int)Math.round(Math.sin(angle)*distance);
            // The block offset lies between -104 and +120 before >>4 floors it to a chunk.
            int chunkX=((x<<4)+8-112+search.nextInt(225))>>4, chunkZ=((z<<4)+8-112+search.nextInt(225))>>4;
            out.add(new Coord(chunkX,chunkZ)); angle+=Math.PI*2/ring; if(++count==ring){count=0; layer++;
                // Ring sizes grow 3, 6, 10, and each is capped by the positions still left.
                ring=Math.min(ring+2*ring/(layer+1), 128-i); angle+=search.nextDouble()*Math.PI*2;}}
        return List.copyOf(out);
    }
    public static Random placementRandom(long seed, int x, int z) {
        // Mixes x, z and the seed into a new seed, then discards one int.
        Random r=new Random(seed); r.setSeed(x*r.nextLong()^z*r.nextLong()^seed); r.nextInt();
        return r;
    }
    private NativeAbyssalStrongholdRings() {}
}
