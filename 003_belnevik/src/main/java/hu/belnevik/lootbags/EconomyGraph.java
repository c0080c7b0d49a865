/*
 * Lowers a shared map of item values until no conversion edge yields more value than it consumes.
 * Callers fill values, add edges, then call solve; violations lists edges that are still
 * unbalanced, and reductions keeps, per id, the edge source that last lowered it.
 */
package hu.belnevik.lootbags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class EconomyGraph {
    /**
     * Interchangeable ids times a count, priced at the dearest choice for outputs and the cheapest
     * for inputs. With a=5, b=3 and count 2 it gives 10 or 6; unknown ids are 0.
     */
    record Term(List<String> choices, long count) {
        Term(String id, long count) { this(List.of(id), count); }
        Term { choices = List.copyOf(choices); if (count < 0) throw new IllegalArgumentException("negative quantity"); }
        long value(Map<String, Long> values, boolean maximum) {
            long best = maximum ? 0 : Long.MAX_VALUE;
            for (String id : choices) best = maximum ? Math.max(best, values.getOrDefault(id, 0L)) : Math.min(best, values.getOrDefault(id, 0L));
            return (best == Long.MAX_VALUE ? 0 : best) * count;
        }
    }
    record Edge(String source, List<Term> inputs, List<Term> outputs) {
        long input(Map<String, Long> values) { return inputs.stream().mapToLong(t -> t.value(values, false)).sum(); }
        long output(Map<String, Long> values) { return outputs.stream().mapToLong(t -> t.value(values, true)).sum(); }
    }

    final Map<String, Long> values = new TreeMap<>();
    final List<Edge> edges = new ArrayList<>();
    final Map<String, String> reductions = new TreeMap<>();
    int iterations;

    void add(String source, List<Term> in, List<Term> out) {
        // An edge that needs a positive amount from an empty choice set can never run, so it is
        // skipped.
        if (in.stream().anyMatch(t -> t.count() > 0 && t.choices().isEmpty())) return;
        edges.add(new Edge(source, List.copyOf(in), out.stream().filter(t -> !t.choices().isEmpty()).toList()));
    }
    // Scales down output values until no edge yields more value than it consumes.
    void solve() {
        boolean changed = true;
        while (changed && iterations++ < 16_384) {
            changed = false;
            for (Edge e : edges) {
                long in = e.input(values), out = e.output(values);
                if (out <= in) continue;
                for (Term t : e.outputs) for (String id : t.choices()) {
                    // Scales by in/out with integer division, so old 5, in 6 and out 10 give 3.
                    // The iteration cap is not reset between calls.
                    long old = values.getOrDefault(id, 0L), next = old * in / out;
                    if (next < old) { values.put(id, next); reductions.put(id, e.source); changed = true; }
                }
            }
        }
        if (changed) throw new IllegalStateException("potential did not converge");
    }
    List<String> violations() {
        return edges.stream().filter(e -> e.output(values) > e.input(values)).map(Edge::source).toList();
    }
}
