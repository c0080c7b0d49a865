/*
 * Holds the toast options as an immutable record and converts them to and from a map keyed by
 * display names. fromValues fills each absent key with a default, packDefaults is fromValues on an
 * empty map, and values emits the same keys in a fixed order. readLegacy parses a line-based
 * legacy file into such a map and passes it to fromValues, so every route into the record goes
 * through the constructor's checks.
 */
package hu.belnevik.toastcontrol;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record ToastSettings(
		boolean advancements,
		boolean recipes,
		boolean system,
		boolean tutorials,
		boolean allVanilla,
		boolean allNonVanilla,
		boolean all,
		int forceTime,
		boolean translucent,
		boolean transparent,
		int maxToasts,
		boolean printClasses,
		List<String> blacklist,
		int offsetX,
		int offsetY,
		boolean noTransitions,
		boolean fromLeft
) {
	public ToastSettings(
			boolean advancements,
			boolean recipes,
			boolean system,
			boolean tutorials,
			boolean allVanilla,
			boolean allNonVanilla,
			boolean all,
			int forceTime,
			boolean translucent,
			boolean transparent,
			int maxToasts,
			boolean printClasses,
			List<String> blacklist,
			int offsetX,
			int offsetY,
			boolean noTransitions,
			boolean fromLeft
	) {
		// Copying first keeps the record apart from the caller's list; List.copyOf throws
		// NullPointerException for a null list or a null element before the range check runs.
		blacklist = List.copyOf(blacklist);
		// Matches the 1..7 range ToastSlots accepts; for example a stored 0 or 8 fails
		// construction.
		if (maxToasts < 1 || maxToasts > 7) throw new IllegalArgumentException("Max Toasts Shown must be1..7");
		this.advancements = advancements;
		this.recipes = recipes;
		this.system = system;
		this.tutorials = tutorials;
		this.allVanilla = allVanilla;
		this.allNonVanilla = allNonVanilla;
		this.all = all;
		this.forceTime = forceTime;
		this.translucent = translucent;
		this.transparent = transparent;
		this.maxToasts = maxToasts;
		this.printClasses = printClasses;
		this.blacklist = blacklist;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.noTransitions = noTransitions;
		this.fromLeft = fromLeft;
	}

	public static ToastSettings packDefaults() {
		return fromValues(Map.of());
	}

	/**
	 * Missing keys take the default beside them, so an empty map gives maxToasts 3 and translucent
	 * true; unknown keys are ignored, and a wrongly typed value fails with ClassCastException in
	 * the helpers.
	 */
	public static ToastSettings fromValues(Map<String, Object> map) {
		return new ToastSettings(
				bool(map, "Disable Advancements", true), bool(map, "Disable Recipes", true),
				bool(map, "Disable System Toasts", false), bool(map, "Disable Tutorials", true),
				bool(map, "Disable All Vanilla", false), bool(map, "Disable All Non-Vanilla", false),
				bool(map, "Disable All", false), integer(map, "Forced Display Time", 0),
				bool(map, "Translucent Toasts", true), bool(map, "Transparent Toasts", false),
				integer(map, "Max Toasts Shown", 3), bool(map, "Print Toast Classnames", false),
				strings(map, "Blacklisted Classes"), integer(map, "Toast X Offset", 0),
				integer(map, "Toast Y Offset", 0), bool(map, "Disable Transitions", false),
				bool(map, "Transition from Left", false)
		);
	}

	private static boolean bool(Map<String, Object> map, String key, boolean fallback) {
		// A key present but mapped to null is not a fallback case: unboxing it throws
		// NullPointerException.
		return map.containsKey(key) ? (Boolean) map.get(key) : fallback;
	}

	private static int integer(Map<String, Object> map, String key, int fallback) {
		// Any Number is narrowed with intValue, so 2.9 becomes 2.
		return map.containsKey(key) ? ((Number) map.get(key)).intValue() : fallback;
	}

	private static List<String> strings(Map<String, Object> map, String key) {
		// Non-string elements are kept in their String.valueOf form; toList gives an unmodifiable
		// list.
		return map.containsKey(key) ? ((List<?>) map.get(key)).stream().map(String::valueOf).toList() : List.of();
	}

	public Map<String, Object> values() {
		// Insertion order fixes the key order, and the wrapper stops callers from changing the
		// map.
		var map = new LinkedHashMap<String, Object>();
		map.put("Disable Advancements", advancements);
		map.put("Disable Recipes", recipes);
		map.put("Disable System Toasts", system);
		map.put("Disable Tutorials", tutorials);
		map.put("Disable All Vanilla", allVanilla);
		map.put("Disable All Non-Vanilla", allNonVanilla);
		map.put("Disable All", all);
		map.put("Forced Display Time", forceTime);
		map.put("Translucent Toasts", translucent);
		map.put("Transparent Toasts", transparent);
		map.put("Max Toasts Shown", maxToasts);
		map.put("Print Toast Classnames", printClasses);
		map.put("Blacklisted Classes", blacklist);
		map.put("Toast X Offset", offsetX);
		map.put("Toast Y Offset", offsetY);
		map.put("Disable Transitions", noTransitions);
		map.put("Transition from Left", fromLeft);
		return Collections.unmodifiableMap(map);
	}

	public static ToastSettings readLegacy(Path file) throws IOException {
		// A missing file or a directory yields the defaults rather than an error.
		if (!Files.isRegularFile(file)) return packDefaults();
		Map<String, Object> map = new LinkedHashMap<>();
		boolean inList = false;
		List<String> list = new ArrayList<>();
		// Matches legacy entries such as B:"Name"=true or I:"Name"=3
		Pattern pattern = Pattern.compile("\\s*([BI]):\"([^\"]+)\"=(.*)");

		for (String line : Files.readAllLines(file)) {
			// Inside the block, each non-blank, non-comment line is one stripped name; the closing
			// > stores an immutable snapshot.
			if (inList) {
				if (line.strip().equals(">")) {
					inList = false;
					map.put("Blacklisted Classes", List.copyOf(list));
				} else if (!line.isBlank() && !line.stripLeading().startsWith("#")) {
					list.add(line.strip());
				}
				continue;
			}

			// Only this exact header opens the list; other entries fall to the pattern check and
			// are skipped if they do not match.
			if (line.strip().equals("S:\"Blacklisted Classes\" <")) {
				inList = true;
				continue;
			}

			Matcher matcher = pattern.matcher(line);
			if (!matcher.matches()) continue;
			String value = matcher.group(3).strip();
			if (matcher.group(1).equals("B")) {
				// Anything other than exactly true or false is rejected, because
				// Boolean.parseBoolean would read it as false.
				if (!value.equals("true") && !value.equals("false")) {
					throw new IOException("Invalid legacy boolean " + matcher.group(2));
				}
				map.put(matcher.group(2), Boolean.parseBoolean(value));
			} else {
				// Non-numeric text such as 3x throws NumberFormatException, not IOException.
				map.put(matcher.group(2), Integer.parseInt(value));
			}
		}

		// A header with no closing > is rejected instead of dropping the collected names.
		if (inList) throw new IOException("Unterminated Blacklisted Classes list");
		return fromValues(map);
	}
}
