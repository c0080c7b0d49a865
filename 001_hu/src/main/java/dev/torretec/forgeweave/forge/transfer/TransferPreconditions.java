/*
 * Argument checks shared by every transfer operation: the resource must not be empty and the
 * amount must not be negative.
 */
package dev.torretec.forgeweave.forge.transfer;

import dev.torretec.forgeweave.forge.transfer.fluid.FluidResource;
import dev.torretec.forgeweave.forge.transfer.item.ItemResource;

public final class TransferPreconditions {
    public static void checkNonEmptyNonNegative(ItemResource resource, int amount) {
        check(resource.isEmpty(), amount);
    }

    public static void checkNonEmptyNonNegative(FluidResource resource, int amount) {
        check(resource.isEmpty(), amount);
    }

    private static void check(boolean empty, int amount) {
        if (empty) throw new IllegalArgumentException("Resource must not be empty");
        if (amount < 0) throw new IllegalArgumentException("Amount must not be negative: " + amount);
    }

    private TransferPreconditions() {}
}
