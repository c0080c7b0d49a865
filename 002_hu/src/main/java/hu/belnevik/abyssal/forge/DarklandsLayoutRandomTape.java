/*
 * Wraps a random source so that a layout can be built once with every draw logged, then built
 * again against a replay copy that returns the same values in the same order. Recording and replay
 * share the private draw method. A non-null original means the tape records, and null means it
 * replays. Each entry keeps the operation name and bound, so replay throws ReplayMismatch the
 * moment the caller asks for a different kind of value, a different bound, or more values than
 * were logged. Forking and reseeding always throw, in both modes.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;

/**
 * Records every draw from a random source and can replay the same sequence,
 * failing as soon as the replaying code asks for a different draw.
 */
public final class DarklandsLayoutRandomTape implements RandomSource {
    /**
     * Null in replay instances. Its presence alone makes draw record, and it makes
     * requireFullyReplayed fail.
     */
    private final RandomSource original;
    private final List<Draw> draws;
    private int cursor;

    public static final class ReplayMismatch extends IllegalStateException {
        ReplayMismatch(String message) { super(message); }
    }

    private record Draw(String operation, int bound, Object value) {}

    private DarklandsLayoutRandomTape(RandomSource original, List<Draw> draws) {
        this.original = original;
        this.draws = draws;
    }

    public static DarklandsLayoutRandomTape record(RandomSource source) {
        return new DarklandsLayoutRandomTape(Objects.requireNonNull(source), new ArrayList<>());
    }

    /**
     * The replay gets an immutable copy of the log and a cursor at zero. Several replays can be
     * taken from one recording, and later recording does not change them.
     */
    public DarklandsLayoutRandomTape replay() {
        return new DarklandsLayoutRandomTape(null, List.copyOf(draws));
    }

    // Recording when an original source is present, replaying otherwise
    private Object draw(String operation, int bound, Supplier<Object> supplier) {
        if (original != null) {
            Object value = supplier.get();
            draws.add(new Draw(operation, bound, value));
            return value;
        }
        // Running out of entries, for example a fourth draw from a three-draw tape, means the
        // replaying code used more entropy than the recording did.
        if (cursor == draws.size()) throw new ReplayMismatch("Source layout requested additional entropy");
        Draw draw = draws.get(cursor++);
        if (!draw.operation.equals(operation) || draw.bound != bound) {
            throw new ReplayMismatch("Changed source RNG branch/bound");
        }
        return draw.value;
    }

    /**
     * Call after a replay to confirm that every logged draw was used. A recording tape always
     * fails this check.
     */
    public void requireFullyReplayed() {
        if (original != null || cursor != draws.size()) {
            throw new ReplayMismatch("Changed source RNG consumption");
        }
    }

    public int drawCount() { return draws.size(); }

    @Override public int nextInt() { return (Integer) draw("int", 0, () -> original.nextInt()); }

    /**
     * The bound is logged too, so a recorded nextInt(5) cannot be replayed as nextInt(6).
     * Unbounded calls log a bound of 0.
     */
    @Override public int nextInt(int bound) { return (Integer) draw("boundedInt", bound, () -> original.nextInt(bound)); }

    @Override public long nextLong() { return (Long) draw("long", 0, () -> original.nextLong()); }

    @Override public boolean nextBoolean() { return (Boolean) draw("boolean", 0, () -> original.nextBoolean()); }

    @Override public float nextFloat() { return (Float) draw("float", 0, () -> original.nextFloat()); }

    @Override public double nextDouble() { return (Double) draw("double", 0, () -> original.nextDouble()); }

    @Override public double nextGaussian() { return (Double) draw("gaussian", 0, () -> original.nextGaussian()); }

    @Override public RandomSource fork() { throw new ReplayMismatch("Source layout must not fork"); }

    @Override public PositionalRandomFactory forkPositional() { throw new ReplayMismatch("Source layout must not fork positional entropy"); }

    @Override public void setSeed(long seed) { throw new ReplayMismatch("Source layout must not reseed"); }
}
