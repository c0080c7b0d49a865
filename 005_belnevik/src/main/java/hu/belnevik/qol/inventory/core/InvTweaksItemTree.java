/*
 * The item tree read from InvTweaksTree.txt (XML). Elements without an id are categories; elements
 * with an id are items (damage, or dmin..dmax, or any damage when neither is given; optional SNBT
 * data); an element with oreDictName takes every stack the bound context lists for that ore name.
 * Every category and item name is a keyword covering the items below it. Items earlier in the
 * file get a higher order, so they sort first.
 */
package hu.belnevik.qol.inventory.core;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds an item tree from an XML file and answers lookups by id and damage, and by keyword. load
 * parses the file with doctype declarations refused and hands each top-level element to read. read
 * walks the elements depth first and collects every item as a Pending entry in document order,
 * together with the chain of lowercase tag names above it. Only after the walk does load create
 * the items, index them by id and add each one to the keyword set of every name on its chain. The
 * public lookups only read these maps afterward.
 */
public class InvTweaksItemTree implements IItemTree {
	private final Map<String, List<InvTweaksItemTreeItem>> byId = new HashMap<>();
	/**
	 * The sets compare by identity, so matches finds only the very item objects that load stored,
	 * not equal copies. The LinkedHashMap keeps names in first-seen order.
	 */
	private final Map<String, Set<IItemTreeItem>> keywords = new LinkedHashMap<>();
	private final List<String> categories = new ArrayList<>();

	/**
	 * Holds what read collects, because an item's order depends on the total count and is known
	 * only once the walk ends.
	 */
	private record Pending(String name, String id, int damage, Object data, List<String> path) {}

	public static InvTweaksItemTree load(Path file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(file.toFile()).getDocumentElement();
		List<Pending> pending = new ArrayList<>();
		InvTweaksItemTree tree = new InvTweaksItemTree();
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element element) tree.read(element, new ArrayList<>(), pending);
		// The first item in the file gets the highest order.
		for (int i = 0; i < pending.size(); i++) {
			Pending entry = pending.get(i);
			InvTweaksItemTreeItem item = new InvTweaksItemTreeItem(entry.name, entry.id, entry.damage, entry.data,
					pending.size() - i);
			tree.byId.computeIfAbsent(item.getId(), id -> new ArrayList<>()).add(item);
			// get cannot return null here, because read created a set for every name on the chain
			// before the entry was added.
			for (String keyword : entry.path) tree.keywords.get(keyword).add(item);
		}
		return tree;
	}

	/**
	 * The chain is copied for each element, so siblings never share a list, and it includes the
	 * element's own name. Repeated tag names share one keyword set.
	 */
	private void read(Element element, List<String> path, List<Pending> pending) {
		String name = element.getTagName().toLowerCase(Locale.ROOT);
		List<String> here = new ArrayList<>(path);
		here.add(name);
		keywords.computeIfAbsent(name, key -> Collections.newSetFromMap(new IdentityHashMap<>()));
		if (element.hasAttribute("id")) {
			Object data = element.hasAttribute("data") ? element.getAttribute("data") : null;
			if (element.hasAttribute("dmin")) {
				// The range is inclusive, and a missing dmax means dmin alone. For example, dmin 2
				// and dmax 4 add three entries (2, 3 and 4), while a dmax below dmin adds none.
				int high = element.hasAttribute("dmax") ? Integer.parseInt(element.getAttribute("dmax"))
						: Integer.parseInt(element.getAttribute("dmin"));
				for (int damage = Integer.parseInt(element.getAttribute("dmin")); damage <= high; damage++)
					pending.add(new Pending(name, element.getAttribute("id"), damage, data, here));
			} else {
				// -1 stands for any damage when no damage attribute is given.
				int damage = element.hasAttribute("damage") ? Integer.parseInt(element.getAttribute("damage")) : -1;
				pending.add(new Pending(name, element.getAttribute("id"), damage, data, here));
			}
			return;
		}
		if (element.hasAttribute("oreDictName")) {
			// A context must be bound while loading runs. Each listed stack becomes one entry with
			// no data.
			for (LegacyStack stack : LegacyContext.current().ores(element.getAttribute("oreDictName")))
				pending.add(new Pending(name, stack.getItem().id, stack.getItemDamage(), null, here));
			return;
		}
		// A category is recorded once per name, in the order it is first met, even if it appears
		// at several places in the tree.
		if (!categories.contains(name)) categories.add(name);
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element sub) read(sub, here, pending);
	}

	@Override
	public List<IItemTreeItem> getItems(String id, int damage) {
		return getItems(id, damage, null);
	}

	@Override
	public List<IItemTreeItem> getItems(String id, int damage, Object extra) {
		// The probe has no name and order 0. It exists only so the items' own equals decides which
		// stored items match.
		InvTweaksItemTreeItem probe = new InvTweaksItemTreeItem(null, id, damage, extra, 0);
		List<IItemTreeItem> result = new ArrayList<>();
		for (InvTweaksItemTreeItem item : byId.getOrDefault(probe.getId(), List.of()))
			if (item.equals(probe)) result.add(item);
		Collections.sort(result);
		return result;
	}

	@Override
	public boolean matches(List<IItemTreeItem> items, String keyword) {
		// An unknown keyword matches nothing rather than failing.
		Set<IItemTreeItem> covered = keywords.get(keyword.toLowerCase(Locale.ROOT));
		if (covered == null) return false;
		for (IItemTreeItem item : items) if (covered.contains(item)) return true;
		return false;
	}

	@Override
	public boolean isKeywordValid(String keyword) {
		return keywords.containsKey(keyword.toLowerCase(Locale.ROOT));
	}

	@Override
	public List<String> getCategories() {
		// Returns a copy, so callers cannot change the stored list.
		return List.copyOf(categories);
	}
}
