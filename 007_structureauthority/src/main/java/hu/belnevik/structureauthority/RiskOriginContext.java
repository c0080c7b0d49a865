/*
 * Keeps a per-thread stack of frames recording whether code is running inside a risk scope for a
 * given world object. enter pushes a risk frame, and suspend pushes a non-risk frame that hides
 * any outer one. Each returned Scope pops its own frame on close, which must happen in strict
 * last-in, first-out order.
 */
package hu.belnevik.structureauthority;

public final class RiskOriginContext {
    private record Frame(Object world,boolean risk,Frame previous){}
    private static final ThreadLocal<Frame> CURRENT=new ThreadLocal<>();
    /**
     * Only the innermost frame counts, and the world is compared by identity, so a suspend frame
     * or a different world reads as inactive.
     */
    public static boolean active(Object world){Frame frame=CURRENT.get();return frame!=null&&frame.risk&&frame.world==world;}
    public static Scope enter(Object world){if(world==null)throw new IllegalArgumentException("Missing risk world");return push(world,true);}
    public static Scope suspend(Object world){if(world==null)throw new IllegalArgumentException("Missing generation world");return push(world,false);}
    private static Scope push(Object world,boolean risk){Frame frame=new Frame(world,risk,CURRENT.get());CURRENT.set(frame);return new Scope(frame);}
    public static final class Scope implements AutoCloseable{
        private final Frame frame;
        private boolean closed;
        private Scope(Frame frame){this.frame=frame;}
        /**
         * A second close does nothing. Closing out of order throws and leaves the stack unchanged.
         * Popping the bottom frame removes the ThreadLocal entirely instead of setting it to null.
         */
        @Override public void close(){if(closed)return;if(CURRENT.get()!=frame)throw new IllegalStateException("Out-of-order risk context");if(frame.previous==null)CURRENT.remove();else CURRENT.set(frame.previous);closed=true;}
    }
    private RiskOriginContext(){}
}
