/*
 * The loaded settings: InvTweaks.cfg as properties over built-in defaults, the item tree from
 * InvTweaksTree.txt and the rulesets from InvTweaksRules.txt. A rules file is split into rulesets
 * by [Name] lines (lines before the first header form "Default"); each line is "<slots>
 * <keyword>", or "AUTOREFILL <keyword>" to limit auto-refill to those items ("AUTOREFILL nothing"
 * turns it off). Rules apply most specific first: fewer slots before more, file order otherwise.
 * Any malformed value or line makes load throw, so the caller can restore the files.
 */
package hu.belnevik.qol.inventory.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class InvTweaksConfig {
	public static final String[] SHORTCUT_KEYS = {"shortcutKeyAllItems", "shortcutKeyEverything", "shortcutKeyOneItem",
			"shortcutKeyDrop"};
	private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();

	static {
		DEFAULTS.put("enableAutoRefill", "true");
		DEFAULTS.put("autoRefillBeforeBreak", "false");
		DEFAULTS.put("autoRefillDamageThreshhold", "5");
		DEFAULTS.put("enableAutoEquipArmor", "false");
		DEFAULTS.put("enableSortingOnPickup", "false");
		DEFAULTS.put("enableShortcuts", "true");
		DEFAULTS.put("enableMiddleClick", "true");
		DEFAULTS.put("showChestButtons", "true");
		DEFAULTS.put("enableSounds", "true");
		DEFAULTS.put("invertToolDamageSorting", "false");
		DEFAULTS.put("enableConfigLoadedMesssage", "true");
		DEFAULTS.put("shortcutKeyAllItems", "LCONTROL+LSHIFT, RCONTROL+RSHIFT");
		DEFAULTS.put("shortcutKeyEverything", "SPACE");
		DEFAULTS.put("shortcutKeyOneItem", "LCONTROL, RCONTROL");
		DEFAULTS.put("shortcutKeyDrop", "LALT, RALT");
	}

	public final Properties properties = new Properties();
	/** Rule keywords that name nothing in the tree, in the order first seen. */
	public final List<String> invalidKeywords = new ArrayList<>();
	private InvTweaksItemTree tree;
	private final List<Ruleset> rulesets = new ArrayList<>();
	private int current;

	private record Ruleset(String name, List<InvTweaksConfigSortingRule> rules, boolean[] locked,
			List<String> autoRefill, boolean autoRefillNothing) {}

	public InvTweaksConfig() {
		properties.putAll(DEFAULTS);
	}

	public void load(Path dir) throws Exception {
		Properties loaded = new Properties();
		loaded.putAll(DEFAULTS);
		try (InputStream input = Files.newInputStream(dir.resolve("InvTweaks.cfg"))) {
			loaded.load(input);
		}
		Integer.parseInt(loaded.getProperty("autoRefillDamageThreshhold").trim());
		for (String key : SHORTCUT_KEYS) shortcuts(loaded.getProperty(key));
		InvTweaksItemTree loadedTree = InvTweaksItemTree.load(dir.resolve("InvTweaksTree.txt"));
		List<Ruleset> loadedRules = new ArrayList<>();
		List<String> invalid = new ArrayList<>();
		String name = "Default";
		List<String> lines = new ArrayList<>();
		for (String raw : Files.readAllLines(dir.resolve("InvTweaksRules.txt"))) {
			String line = raw.strip();
			if (line.isEmpty() || line.startsWith("#") || line.startsWith("//")) continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				if (!lines.isEmpty() || !loadedRules.isEmpty() || !name.equals("Default"))
					loadedRules.add(ruleset(name, lines, loadedTree, invalid));
				name = line.substring(1, line.length() - 1).strip();
				lines = new ArrayList<>();
			} else lines.add(line);
		}
		loadedRules.add(ruleset(name, lines, loadedTree, invalid));
		properties.clear();
		properties.putAll(loaded);
		tree = loadedTree;
		rulesets.clear();
		rulesets.addAll(loadedRules);
		invalidKeywords.clear();
		invalidKeywords.addAll(invalid);
		current = 0;
	}

	private static Ruleset ruleset(String name, List<String> lines, InvTweaksItemTree tree, List<String> invalid) {
		List<InvTweaksConfigSortingRule> rules = new ArrayList<>();
		boolean[] locked = new boolean[36];
		List<String> autoRefill = new ArrayList<>();
		boolean nothing = false;
		for (String line : lines) {
			String[] parts = line.split("\\s+");
			if (parts.length != 2) throw new IllegalArgumentException("Invalid rule line '" + line + "' in " + name);
			String keyword = parts[1].toLowerCase(Locale.ROOT);
			if (parts[0].equalsIgnoreCase("AUTOREFILL")) {
				if (keyword.equals("nothing")) nothing = true;
				else {
					autoRefill.add(keyword);
					if (!tree.isKeywordValid(keyword) && !invalid.contains(keyword)) invalid.add(keyword);
				}
				continue;
			}
			InvTweaksConfigSortingRule rule = new InvTweaksConfigSortingRule(parts[0], keyword);
			if (rule.getType() == InvTweaksConfigSortingRule.RuleType.LOCKED) {
				for (int slot : rule.getPreferredSlots()) locked[slot] = true;
				continue;
			}
			if (!tree.isKeywordValid(keyword) && !invalid.contains(keyword)) invalid.add(keyword);
			rules.add(rule);
		}
		// Stable sort: more specific (fewer slots) first.
		rules.sort(Comparator.comparingInt(rule -> rule.getPreferredSlots().length));
		return new Ruleset(name, List.copyOf(rules), locked, List.copyOf(autoRefill), nothing);
	}

	/** Parses "A+B, C" into one mapping per alternative. */
	public static List<InvTweaksShortcutMapping> shortcuts(String value) {
		List<InvTweaksShortcutMapping> result = new ArrayList<>();
		if (value == null || value.isBlank()) return result;
		for (String alternative : value.split(","))
			if (!alternative.isBlank()) result.add(new InvTweaksShortcutMapping(alternative.split("\\+")));
		return result;
	}

	public void save(Path dir) throws IOException {
		Files.createDirectories(dir);
		try (OutputStream output = Files.newOutputStream(dir.resolve("InvTweaks.cfg"))) {
			properties.store(output, "Inventory sorting settings");
		}
	}

	public boolean enabled(String key) {
		return Boolean.parseBoolean(properties.getProperty(key, "false").trim());
	}

	public int getIntProperty(String key) {
		return Integer.parseInt(properties.getProperty(key).trim());
	}

	public InvTweaksItemTree getTree() {
		return tree;
	}

	/** The current ruleset's sorting rules, most specific first. */
	public List<InvTweaksConfigSortingRule> getRules() {
		return rulesets.isEmpty() ? List.of() : rulesets.get(current).rules();
	}

	/** Inventory slots (0-35) the current ruleset keeps out of sorting. */
	public boolean[] getLockedSlots() {
		return rulesets.isEmpty() ? new boolean[36] : rulesets.get(current).locked().clone();
	}

	public List<String> getRulesetNames() {
		return rulesets.stream().map(Ruleset::name).toList();
	}

	public String getCurrentRulesetName() {
		return rulesets.isEmpty() ? null : rulesets.get(current).name();
	}

	/** Moves to the next ruleset, wrapping round, and returns its name. */
	public String switchConfig() {
		if (rulesets.isEmpty()) return null;
		current = (current + 1) % rulesets.size();
		return getCurrentRulesetName();
	}

	/** Selects the ruleset at index; null, and no change, when there is none. */
	public String switchConfig(int index) {
		if (index < 0 || index >= rulesets.size()) return null;
		current = index;
		return getCurrentRulesetName();
	}

	public void selectName(String name) {
		for (int i = 0; i < rulesets.size(); i++)
			if (rulesets.get(i).name().equals(name)) current = i;
	}

	public boolean isAutoRefillEnabled(String id, int damage) {
		if (!enabled("enableAutoRefill") || rulesets.isEmpty()) return false;
		Ruleset ruleset = rulesets.get(current);
		if (ruleset.autoRefillNothing()) return false;
		if (ruleset.autoRefill().isEmpty()) return true;
		List<IItemTreeItem> items = tree.getItems(id, damage);
		for (String keyword : ruleset.autoRefill()) if (tree.matches(items, keyword)) return true;
		return false;
	}
}
