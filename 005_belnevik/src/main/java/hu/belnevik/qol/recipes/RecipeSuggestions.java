/*
 * Finds the id whose final path segment is closest to a query by edit distance.
 */
package hu.belnevik.qol.recipes;

import java.util.Collection;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/** Closest-match search over namespaced ids. */
public final class RecipeSuggestions {
    /** The nearest candidate to {@code query} (by edit distance on its last path segment), if any. */
    public static Optional<String> nearest(final Collection<String> candidates, final String query) {
        int bestDistance = -1;
        String best = null;
        for (final var candidate : candidates) {
            final var name = candidate.substring(candidate.indexOf(':') + 1);
            final var leaf = name.substring(name.lastIndexOf('/') + 1);
            // The namespace and folders are stripped first. No threshold is applied, so every
            // leaf scores its full distance: "sticks" for "stick" scores 1, and "stane" for
            // "stone" scores 1.
            final var distance = StringUtils.getLevenshteinDistance(query, leaf);
            // The strict less-than keeps the earliest of equally close candidates.
            if (distance != -1 && (bestDistance == -1 || distance < bestDistance)) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return Optional.ofNullable(best);
    }

    private RecipeSuggestions() {

    }
}
