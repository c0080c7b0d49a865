/*
 * Keeps layout definitions per menu class name from two sources: ones registered in code and ones
 * read from an XML file by load. get prefers a registered definition over a configured one for the
 * same class. load builds a fresh map and swaps it in whole, so readers see either the old set or
 * the new one.
 */
package hu.belnevik.qol.inventory.core;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class ContainerLayouts {
    public record Definition(boolean chest, boolean inventory, boolean buttons,
                             boolean large, int row) {}

    private static final Map<String, Definition> REGISTERED = new ConcurrentHashMap<>();
    private static volatile Map<String, Definition> configured = Map.of();

    public static void register(String className, Definition definition) {
        // Registered row sizes must be between 1 and 1024.
        if (definition.row() < 1 || definition.row() > 1024)
            throw new IllegalArgumentException("Invalid row size");
        REGISTERED.put(className, definition);
    }

    public static Definition get(String className) {
        return REGISTERED.getOrDefault(className, configured.get(className));
    }

    public static void load(Path file) throws Exception {
        var loaded = new LinkedHashMap<String, Definition>();
        if (Files.exists(file)) {
            var factory = DocumentBuilderFactory.newInstance();
            // Rejects any DOCTYPE, so the file cannot pull in external entities.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            var document = factory.newDocumentBuilder().parse(file.toFile());
            // Every element at any depth is scanned, but only chest and inventory elements that
            // have a class attribute are kept.
            var nodes = document.getElementsByTagName("*");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                boolean chest = element.getTagName().equals("chest");
                boolean player = element.getTagName().equals("inventory");
                if (!chest && !player || !element.hasAttribute("class")) continue;
                short rowSize = element.hasAttribute("row_size")
                    ? Short.parseShort(element.getAttribute("row_size")) : 9;
                if (rowSize < 1) throw new IllegalArgumentException("Invalid row size");
                // A later element for the same class replaces an earlier one; buttons stay on
                // unless disable_buttons reads true.
                loaded.put(element.getAttribute("class"), new Definition(chest, player,
                    !Boolean.parseBoolean(element.getAttribute("disable_buttons")),
                    Boolean.parseBoolean(element.getAttribute("large_chest")), rowSize));
            }
        }
        // Reached only when parsing succeeds, so a failed load keeps the previous definitions and
        // a missing file clears them.
        configured = Map.copyOf(loaded);
    }

    private ContainerLayouts() {}
}
