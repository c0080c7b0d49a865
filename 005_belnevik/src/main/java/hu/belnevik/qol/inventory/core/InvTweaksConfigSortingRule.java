/*
 * One line of a ruleset: a slot constraint and a keyword. Slots are the player inventory's 36
 * places as rows A-C (main) and D (hotbar) by columns 1-9, so A1 is 0 and D1 is 27. A constraint
 * is one slot (B3), a row (A), a column (5) or a rectangle (A1-C3); a trailing v fills a rectangle
 * column by column and r reverses the order. LOCKED and FROZEN keep their slots out of sorting.
 */
package hu.belnevik.qol.inventory.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class InvTweaksConfigSortingRule {
	public enum RuleType { NORMAL, LOCKED }

	private static final int ROWS = 4, COLUMNS = 9;
	private final String constraint;
	private final String keyword;
	private final int[] preferredSlots;
	private final RuleType type;

	public InvTweaksConfigSortingRule(String constraint, String keyword) {
		this.constraint = constraint;
		this.keyword = keyword.toLowerCase(Locale.ROOT);
		this.preferredSlots = slots(constraint);
		this.type = this.keyword.equals("locked") || this.keyword.equals("frozen") ? RuleType.LOCKED : RuleType.NORMAL;
	}

	public String getKeyword() {
		return keyword;
	}

	public int[] getPreferredSlots() {
		return preferredSlots.clone();
	}

	public RuleType getType() {
		return type;
	}

	public String getRawConstraint() {
		return constraint;
	}

	/** Expands a constraint into inventory indices; throws IllegalArgumentException when malformed. */
	public static int[] slots(String constraint) {
		String spec = constraint.trim();
		boolean reverse = false, vertical = false;
		while (spec.length() > 1 && (spec.endsWith("r") || spec.endsWith("v"))) {
			if (spec.endsWith("r")) reverse = true;
			else vertical = true;
			spec = spec.substring(0, spec.length() - 1);
		}
		String[] ends = spec.split("-", -1);
		if (ends.length > 2) throw new IllegalArgumentException("Invalid slot constraint " + constraint);
		int[] from = position(ends[0], constraint);
		int[] to = ends.length == 2 ? position(ends[1], constraint) : from;
		// A bare row spans every column, a bare column every row.
		int rowFrom = from[0] < 0 ? 0 : from[0], rowTo = to[0] < 0 ? ROWS - 1 : to[0];
		int colFrom = from[1] < 0 ? 0 : from[1], colTo = to[1] < 0 ? COLUMNS - 1 : to[1];
		List<Integer> result = new ArrayList<>();
		int rowStep = rowTo >= rowFrom ? 1 : -1, colStep = colTo >= colFrom ? 1 : -1;
		if (vertical) {
			for (int col = colFrom; col != colTo + colStep; col += colStep)
				for (int row = rowFrom; row != rowTo + rowStep; row += rowStep) result.add(row * COLUMNS + col);
		} else {
			for (int row = rowFrom; row != rowTo + rowStep; row += rowStep)
				for (int col = colFrom; col != colTo + colStep; col += colStep) result.add(row * COLUMNS + col);
		}
		if (reverse) Collections.reverse(result);
		return result.stream().mapToInt(Integer::intValue).toArray();
	}

	/** {row, column}, -1 for the part not given. */
	private static int[] position(String text, String constraint) {
		String spec = text.trim().toUpperCase(Locale.ROOT);
		if (spec.isEmpty() || spec.length() > 2) throw new IllegalArgumentException("Invalid slot constraint " + constraint);
		int row = -1, column = -1;
		char first = spec.charAt(0);
		if (first >= 'A' && first < 'A' + ROWS) {
			row = first - 'A';
			spec = spec.substring(1);
		}
		if (!spec.isEmpty()) {
			char digit = spec.charAt(0);
			if (spec.length() != 1 || digit < '1' || digit > '0' + COLUMNS)
				throw new IllegalArgumentException("Invalid slot constraint " + constraint);
			column = digit - '1';
		}
		if (row < 0 && column < 0) throw new IllegalArgumentException("Invalid slot constraint " + constraint);
		return new int[] {row, column};
	}
}
