/*
 * Maps between current item stacks and the legacy item model used by the sorting code. The
 * constructor reads the XML item tree and, for every id and damage in it, runs the old stack
 * through the data fixers to learn its current item id, keeping the first legacy reference per
 * modern id; it also fills ore-name-to-tag and modern-to-numeric enchantment tables, which
 * optional properties files extend or override. wrap turns an ItemStack into a LegacyStack from
 * these tables, unwrap gives the native stack back, and ores and extraMatches answer rule lookups.
 * Anything that cannot be mapped is collected into the unresolved sets that diagnostics reports.
 */
package hu.belnevik.qol.inventory.client;

import com.mojang.serialization.Dynamic;

import hu.belnevik.qol.inventory.core.LegacyItem;
import hu.belnevik.qol.inventory.core.LegacyStack;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.tags.TagKey;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class NativeCatalog {
    private final Minecraft mc;
    /**
     * A namespaced legacy id plus its damage value.
     */
    public record OldRef(String id, int damage) {}
    /**
     * Pairs the legacy reference with a copy of the native stack; extraMatches needs both.
     */
    public record Extra(OldRef old, ItemStack stack) {}
    public record NativeIdentity(Item item, DataComponentMap components) {}
    /**
     * Modern item id to legacy reference; putIfAbsent below means the earliest tree entry wins,
     * and insertion order is kept.
     */
    private final Map<String, OldRef> reverse = new LinkedHashMap<>();
    /**
     * One LegacyItem per legacy id; the first stack wrapped for an id fixes its stack size,
     * durability and armor.
     */
    private final Map<String, LegacyItem> kinds = new HashMap<>();
    /**
     * Legacy ore name to tag id; later puts replace earlier ones, so the properties file overrides
     * built-ins.
     */
    private final Map<String, String> oreTags = new LinkedHashMap<>();
    /**
     * TreeSets keep the unresolved names sorted and free of duplicates for diagnostics.
     */
    public final Set<String> unresolvedAliases = new TreeSet<>();
    public final Set<String> unresolvedOres = new TreeSet<>();
    public final Set<String> unresolvedEnchantments = new TreeSet<>();
    private final Map<String, Integer> enchantIds = new HashMap<>();
    /**
     * Keyed by "id:damage:ruleText" so each rule text is run through the fixers once per legacy
     * reference.
     */
    private final Map<String, CompoundTag> extraCache = new HashMap<>();

    public NativeCatalog(Minecraft mc, Path dir) throws Exception {
        this.mc = mc;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Any DOCTYPE in the tree file makes parsing fail.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        org.w3c.dom.Document document = factory.newDocumentBuilder()
            .parse(dir.resolve("InvTweaksTree.txt").toFile());
        // "*" returns every element at any depth in document order; only elements with an id
        // attribute are treated as items.
        NodeList nodes = document.getElementsByTagName("*");
        for (int n = 0; n < nodes.getLength(); n++) {
            Element element = (Element) nodes.item(n);
            if (!element.hasAttribute("id")) {
                continue;
            }
            // The parsed result is discarded; a malformed value throws and aborts construction.
            if (element.hasAttribute("data")) {
                // Fails early on malformed extra data in the tree file
                TagParser.parseCompoundFully(element.getAttribute("data"));
            }
            String old = element.getAttribute("id");
            // A bare "stone" and "minecraft:stone" therefore map to the same legacy id.
            if (!old.contains(":")) {
                old = "minecraft:" + old;
            }
            // dmin takes precedence over damage, which defaults to 0, and dmax defaults to the low
            // end; dmin=0 dmax=15 yields 16 references, dmax below dmin yields none, and a
            // non-numeric value throws out of the constructor.
            int low = element.hasAttribute("dmin") ?
                Integer.parseInt(element.getAttribute("dmin")) : element.hasAttribute("damage") ?
                Integer.parseInt(element.getAttribute("damage")) : 0;
            int high = element.hasAttribute("dmax") ?
                Integer.parseInt(element.getAttribute("dmax")) : low;
            for (int damage = low; damage <= high; damage++) {
                OldRef oldRef = new OldRef(old, damage);
                try {
                    // An empty fixed id or one absent from the item registry counts as unresolved.
                    String modern = flatten(oldRef, null).getStringOr("id", "");
                    if (!modern.isEmpty()
                        && BuiltInRegistries.ITEM.getOptional(Identifier.parse(modern)).isPresent()) {
                        reverse.putIfAbsent(modern, oldRef);
                    } else {
                        unresolvedAliases.add(old + ":" + damage);
                    }
                } catch (RuntimeException e) {
                    // The exception class name is recorded and loading continues with the next
                    // damage value.
                    unresolvedAliases.add(old + ":" + damage + ":" + e.getClass().getSimpleName());
                }
            }
        }
        List.of("Brass", "Bronze", "Copper", "Gold", "Iron", "Lead", "Silver", "Tin").forEach(metal -> {
            // For example "dustBrass" maps to "c:dusts/brass".
            oreTags.put("dust" + metal, "c:dusts/" + metal.toLowerCase(Locale.ROOT));
            oreTags.put("ingot" + metal, "c:ingots/" + metal.toLowerCase(Locale.ROOT));
        });
        List.of("Copper", "Gold", "Iron", "Lead", "Silver", "Tin").forEach(metal ->
            oreTags.put("ore" + metal, "c:ores/" + metal.toLowerCase(Locale.ROOT)));
        List.of("Black", "Blue", "Brown", "Cyan", "Gray", "Green", "LightBlue", "LightGray",
            "Lime", "Magenta", "Orange", "Pink", "Purple", "Red", "White", "Yellow").forEach(color ->
            oreTags.put("dye" + color, "c:dyes/" + color.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT)));
        oreTags.putAll(Map.of(
            "logWood", "minecraft:logs",
            "plankWood", "minecraft:planks",
            "slabWood", "minecraft:wooden_slabs",
            "stairWood", "minecraft:wooden_stairs",
            "stickWood", "c:rods/wooden",
            "treeLeaves", "minecraft:leaves",
            "treeSapling", "minecraft:saplings"));
        Path table = dir.resolve("LegacyOreTags.properties");
        if (Files.exists(table)) {
            Properties loaded = new Properties();
            try (InputStream input = Files.newInputStream(table)) {
                loaded.load(input);
            }
            // Applied last, so file entries replace any built-in mapping with the same name.
            loaded.forEach((key, value) -> oreTags.put(key.toString(), value.toString()));
        }

        String[] early = {"protection", "fire_protection", "feather_falling", "blast_protection",
            "projectile_protection", "respiration", "aqua_affinity", "thorns", "depth_strider",
            "frost_walker", "binding_curse"};
        // Ids follow array position: protection is 0 and binding_curse is 10.
        for (int i = 0; i < early.length; i++) {
            this.enchantIds.put("minecraft:" + early[i], i);
        }
        int[] classic = {16, 17, 18, 19, 20, 21, 22, 32, 33, 34, 35, 48, 49, 50, 51, 61, 62, 70, 71};
        String[] classicNames = {"sharpness", "smite", "bane_of_arthropods", "knockback", "fire_aspect",
            "looting", "sweeping_edge", "efficiency", "silk_touch", "unbreaking", "fortune", "power",
            "punch", "flame", "infinity", "luck_of_the_sea", "lure", "mending", "vanishing_curse"};
        // classic and classicNames are parallel: sharpness gets 16 and vanishing_curse 71.
        for (int i = 0; i < classic.length; i++) {
            this.enchantIds.put("minecraft:" + classicNames[i], classic[i]);
        }

        Path enchantments = dir.resolve("LegacyEnchantIds.properties");
        if (Files.exists(enchantments)) {
            Properties loaded = new Properties();
            try (InputStream input = Files.newInputStream(enchantments)) {
                loaded.load(input);
            }
            // A non-numeric value throws and aborts construction; file entries override built-in
            // ids.
            loaded.forEach((key, value) -> this.enchantIds.put(key.toString(), Integer.parseInt(value.toString())));
        }
    }
    /**
     * Builds a legacy stack compound with Count 1, a Damage clamped so negatives become 0 (values
     * above 32767 wrap in the short cast) and an optional SNBT "tag", then upgrades it from data
     * version 1343 to the running version; invalid SNBT becomes an IllegalArgumentException.
     */
    public static CompoundTag flatten(OldRef old, String data) {
        CompoundTag input = new CompoundTag();
        input.putString("id", old.id);
        input.putByte("Count", (byte) 1);
        input.putShort("Damage", (short) Math.max(0, old.damage));
        if (data != null) {
            try {
                input.put("tag", TagParser.parseCompoundFully(data));
            } catch (Exception exception) {
                throw new IllegalArgumentException("Invalid legacy extra data", exception);
            }
        }
        // Upgrades the legacy stack through the data fixers to the current version
        return (CompoundTag) DataFixers.getDataFixer().update(
            References.ITEM_STACK,
            new Dynamic<>(NbtOps.INSTANCE, input), 1343,
            SharedConstants.getCurrentVersion().dataVersion().version()).getValue();
    }
    public LegacyStack wrap(ItemStack stack) {
        if (stack.isEmpty()) {
            return LegacyStack.EMPTY;
        }
        String modern = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        OldRef old = this.reverse.get(modern);
        // Spawn eggs in the minecraft namespace without a tree entry all collapse to
        // minecraft:spawn_egg with damage 0.
        if (old == null && stack.getItem() instanceof SpawnEggItem && modern.startsWith("minecraft:")) {
            old = new OldRef("minecraft:spawn_egg", 0);
        }
        if (old == null) {
            // Without any mapping the modern id itself serves as the legacy id, damage 0.
            old = new OldRef(modern, 0);
        }
        // Damageable stacks report their current wear; others report the damage recorded for their
        // legacy reference, so modern items sharing a legacy id keep distinct values.
        int damage = stack.isDamageableItem() ? stack.getDamageValue() : old.damage;
        int armor = 0;
        ItemAttributeModifiers modifiers = stack.getOrDefault(
            DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null) {
            // Armor is the ARMOR attribute from the stack's modifiers for its equip slot, starting
            // from 0, and stays 0 for non-equippable stacks.
            armor = (int) modifiers.compute(Attributes.ARMOR, 0.0D, equippable.slot());
        }
        final int nativeArmor = armor;
        final OldRef nativeOld = old;
        // Later stacks with the same legacy id reuse this kind even if their limits differ, which
        // is why limits(...) below applies each stack's own values.
        LegacyItem kind = this.kinds.computeIfAbsent(old.id, id -> new LegacyItem(
            id, stack.getMaxStackSize(), stack.getMaxDamage(), nativeArmor, !stack.isDamageableItem()));
        HashMap<Integer, Integer> enchantments = new HashMap<>();
        // Enchanted books keep their enchantments in the stored component, other items in the
        // regular one.
        ItemEnchantments values = stack.getOrDefault(stack.is(Items.ENCHANTED_BOOK)
            ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : values.entrySet()) {
            String modernId = entry.getKey().unwrapKey().orElseThrow().identifier().toString();
            Integer legacyId = this.enchantIds.get(modernId);
            if (legacyId == null) {
                unresolvedEnchantments.add(modernId);
                // Unknown enchantments get ids above the legacy range
                legacyId = 100_000 + mc.level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getId(entry.getKey().value());
            }
            enchantments.put(legacyId, entry.getIntValue());
        }
        Component customName = stack.get(DataComponents.CUSTOM_NAME);
        // The payload, Extra and NativeIdentity all share this one copy, so later changes to the
        // caller's stack do not reach them.
        ItemStack copy = stack.copy();
        return new LegacyStack(kind, stack.getCount(), damage, new Extra(new OldRef(nativeOld.id, damage), copy),
            new NativeIdentity(copy.getItem(), copy.getComponents()), copy,
            customName == null ? null : customName.getString(),
            enchantments).limits(stack.getMaxStackSize(), stack.getMaxDamage(), armor);
    }
    /**
     * Scans the whole item registry for members of the mapped tag and wraps a default stack of
     * each; unknown names and tags with no items are both recorded as unresolved.
     */
    public List<LegacyStack> ores(String name) {
        String tagName = this.oreTags.get(name);
        if (tagName == null) {
            unresolvedOres.add(name);
            return List.of();
        }
        TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(tagName));
        ArrayList<LegacyStack> result = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item.builtInRegistryHolder().is(tag)) {
                result.add(this.wrap(new ItemStack(item)));
            }
        }
        if (result.isEmpty()) {
            unresolvedOres.add(name + " -> " + tagName);
        }
        return result;
    }
    /**
     * A null rule matches anything, and a non-null rule never matches a null stack value.
     */
    public boolean extraMatches(Object ruleExtra, Object stackExtra) {
        if (ruleExtra == null) {
            return true;
        }
        if (stackExtra == null) {
            return false;
        }
        if (ruleExtra instanceof String expectedText && stackExtra instanceof Extra actual) {
            String key = actual.old.id + ":" + actual.old.damage + ":" + expectedText;
            // The rule's SNBT is fixed as if attached to the stack's legacy reference, and only
            // the resulting components are kept for comparison.
            CompoundTag expected = this.extraCache.computeIfAbsent(key, ignored ->
                flatten(actual.old, expectedText).getCompoundOrEmpty("components"));
            Tag encoded = ItemStack.CODEC.encodeStart(RegistryOps.create(NbtOps.INSTANCE, mc.level.registryAccess()),
                actual.stack).getOrThrow();
            // The stack is encoded with the level's registries, and the partial comparison lets it
            // carry components the rule does not mention.
            return encoded instanceof CompoundTag actualTag
                && NbtUtils.compareNbt(expected, actualTag.getCompoundOrEmpty("components"), true);
        }
        if (ruleExtra instanceof String expectedText && stackExtra instanceof String actualText) {
            try {
                return NbtUtils.compareNbt(TagParser.parseCompoundFully(expectedText),
                    TagParser.parseCompoundFully(actualText), true);
            } catch (Exception exception) {
                // Either side failing to parse counts as no match.
                return false;
            }
        }
        return Objects.equals(ruleExtra, stackExtra);
    }

    /**
     * Returns a copy carrying the LegacyStack's count, so count changes made during sorting take
     * effect; throws when the payload is not an ItemStack.
     */
    public static ItemStack unwrap(LegacyStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (stack.payload instanceof ItemStack nativeStack) {
            return nativeStack.copyWithCount(stack.getCount());
        }
        throw new IllegalArgumentException("No native stack payload");
    }

    public Map<String, Object> diagnostics() {
        // An immutable snapshot; the copied lists keep the sets' sorted order.
        return Map.of(
            "modern_alias_count", this.reverse.size(),
            "unresolved_aliases", List.copyOf(this.unresolvedAliases),
            "unresolved_ore_tags", List.copyOf(this.unresolvedOres),
            "unresolved_enchant_ids", List.copyOf(this.unresolvedEnchantments));
    }

}
