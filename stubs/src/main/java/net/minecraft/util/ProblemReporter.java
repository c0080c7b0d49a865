// Stand-in for Minecraft's ProblemReporter: collects problems met while reading saved data.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {};

    /**
     * Takes plain strings, unlike Minecraft's reporter, which takes Problem objects.
     */
    void report(String problem);

    final class Collector implements ProblemReporter {
        private final List<String> problems = new ArrayList<>();

        public Collector() {}

        @Override public void report(String problem) { problems.add(problem); }

        public boolean isEmpty() { return problems.isEmpty(); }

        public String getReport() { return String.join("\n", problems); }
    }
}
