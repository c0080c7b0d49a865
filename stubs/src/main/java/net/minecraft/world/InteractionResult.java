// Stand-in for Minecraft's InteractionResult: the outcome of a use/interaction (success, fail, pass).
package net.minecraft.world;

public interface InteractionResult {
    Success SUCCESS = new Success(SwingSource.CLIENT);
    Success SUCCESS_SERVER = new Success(SwingSource.SERVER);
    Success CONSUME = new Success(SwingSource.NONE);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    /** True for a success: the interaction used up the action. */
    default boolean consumesAction() {
        return false;
    }

    enum SwingSource { NONE, CLIENT, SERVER }

    record Success(SwingSource swingSource) implements InteractionResult {
        @Override public boolean consumesAction() { return true; }
    }

    record Fail() implements InteractionResult {}

    record Pass() implements InteractionResult {}

    /** A block's item use that falls through to its empty-hand use. */
    record TryEmptyHandInteraction() implements InteractionResult {}
}
