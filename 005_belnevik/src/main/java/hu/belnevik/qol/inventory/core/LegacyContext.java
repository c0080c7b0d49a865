/*
 * Supplies per-thread state to the static helpers in this package: the container manager, config,
 * cursor stack, selected slot, task scheduling and input. bind makes a context current and returns
 * a closer that restores the one bound before. Binds therefore nest and must be closed in reverse
 * order. Subclasses implement the abstract accessors; the input and lookup hooks default to
 * nothing pressed and no results.
 */
package hu.belnevik.qol.inventory.core;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class LegacyContext {
	private static final ThreadLocal<LegacyContext> ACTIVE = new ThreadLocal<>();

	public static LegacyContext current() {
		// Throws NullPointerException outside a bind, including through LegacyInput.isKeyDown and
		// isButtonDown.
		return Objects.requireNonNull(ACTIVE.get(), "No inventory transaction context");
	}

	public AutoCloseable bind() {
		LegacyContext previous = ACTIVE.get();
		ACTIVE.set(this);
		return () -> {
			if (previous == null) {
				ACTIVE.remove();
			} else {
				ACTIVE.set(previous);
			}
		};
	}

	public abstract IContainerManager manager();

	public abstract InvTweaksConfig config();

	public abstract LegacyStack cursor();

	public abstract int selected();

	public abstract boolean creative();

	public abstract void schedule(Runnable action);

	public abstract void playSound(boolean success);

	public boolean keyDown(int key) {
		return false;
	}

	public boolean mouseDown(int button) {
		return false;
	}

	public int forwardKey() {
		return 26;
	}

	public int backKey() {
		return 22;
	}

	public LegacySlot focusedSlot() {
		return null;
	}

	public List<LegacyStack> ores(String oreName) {
		return List.of();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected boolean extraMatches(Object expected, Object actual) {
		if (expected == null)
			return true;
		if (actual == null)
			return false;
		// Maps match partially: each expected key must exist in actual with a recursively matching
		// value, and extra actual keys are ignored, so {a:1} matches {a:1,b:2} but not the
		// reverse.
		if (expected instanceof Map<?, ?> expectedMap
				&& actual instanceof Map<?, ?> actualMap) {
			return expectedMap.entrySet().stream()
					.allMatch(e -> actualMap.containsKey(e.getKey())
							&& extraMatches(e.getValue(),
									((Map) actualMap).get(e.getKey())));
		}
		return Objects.equals(expected, actual);
	}

	public static boolean dataMatches(Object expected, Object actual, boolean configuredContainer) {
		if (expected == null || expected == actual)
			return true;
		// With no bound context this falls back to plain equality, so partial map matching only
		// applies inside a bind.
		LegacyContext context = ACTIVE.get();
		return context == null ? Objects.equals(expected, actual)
				: context.extraMatches(expected, actual);
	}
}
