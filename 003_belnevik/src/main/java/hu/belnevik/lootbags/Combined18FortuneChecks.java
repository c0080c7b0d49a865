/*
 * Probes how high the Fortune level can reach on every registered item and records the result as a
 * sorted JSON table. Items of the class named by PORT_STACK, found by reflection, must report
 * exactly 510 from stored 255 plus granted 255, both through their own getter and through
 * EnchantmentHelper. All other items must stay within 0..255. verifyBound hashes that table into a
 * PackRecipeAudit. run registers boolean RuntimeChecks over the same table, over a maximal tool
 * built by the shared helpers, over grant clamping, over coralium stone drop totals, and over the
 * transmutation gem's crafting remainder, repair, grindstone and anvil handling.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.torretec.forgeweave.item.ForgeweaveDataComponents;
import dev.torretec.forgeweave.item.ToolItem;
import dev.torretec.forgeweave.modifier.GrantedEnchantments;

import hu.belnevik.abyssal.forge.NativeAbyssalPort;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RepairItemRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.GrindstoneEvent;

final class Combined18FortuneChecks {
    /**
     * Cap for a single ItemEnchantments entry; it is reported in each port row and in the table
     * header.
     */
    static final int MAX_COMPONENT_LEVEL = 255;
    /**
     * Stored 255 plus granted 255.
     */
    static final int MAX_FORTUNE = 510;
    /**
     * With one base drop and fortune 510, the recorded formula gives
     * count*(max(0,nextInt(512)-1)+1). Since nextInt(512) is at most 511, that is 1*(510+1) = 511.
     */
    static final int MAX_PEARLS = 511;
    /**
     * Resolved with Class.forName in boundTable; if the class is absent, the
     * ClassNotFoundException reaches the callers as a reflective failure.
     */
    private static final String PORT_STACK =
        "dev.torretec.forgeweave.forge.item.PortStackItem";
    /**
     * Only these classes may declare the getEnchantmentLevel that a port item inherits. Any other
     * declaring class fails the whole table.
     */
    private static final Set<String> GETTER_OWNERS = Set.of(
        "dev.torretec.forgeweave.item.ToolItem",
        "dev.torretec.forgeweave.item.ArmorPieceItem");

    /**
     * Stores a hash of the bound table and the number of port items. Any failure, reflective ones
     * included, is turned into an audit error string rather than thrown.
     */
    static void verifyBound(PackRecipeAudit audit) {
        try {
            JsonObject table = boundTable(audit.server);
            audit.dataFingerprints.put("combined18_fortune_bound",
                PackRecipeAudit.jsonHash(table));
            audit.registries.put("combined18_fortune_getter_items",
                table.getAsJsonArray("port_items").size());
            audit.notes.add("Coraliumstone native ore_drops projected bound: component<=255, stored+granted<=510, count1 output<=511; registry getter owners sealed; no pearl reverse-cycle assertion");
        } catch (Throwable failure) {
            audit.errors.add("Combined18 Fortune bound: " + failure);
        }
    }

    /**
     * Looks Fortune up in the running server's registries and throws if it is not registered.
     */
    private static Holder<Enchantment> fortune(MinecraftServer server) {
        return server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
            .getOrThrow(Enchantments.FORTUNE);
    }

    /**
     * Builds an immutable component holding only Fortune at the given level. Callers pass
     * Integer.MAX_VALUE to see how an oversized stored level is bounded when it is read back.
     */
    private static ItemEnchantments enchantments(
            Holder<Enchantment> fortune, int level) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(
            ItemEnchantments.EMPTY);
        mutable.set(fortune, level);
        return mutable.toImmutable();
    }

    /**
     * Returns a stack of the first ToolItem in registry iteration order, and throws when none is
     * registered.
     */
    private static ItemStack tool() {
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof ToolItem) {
                return new ItemStack(item);
            }
        }
        throw new IllegalStateException("No registered pinned Forgeweave ToolItem");
    }

    /**
     * Stored Fortune 255 plus an upgrade by Integer.MAX_VALUE. The checks in run then expect the
     * granted level to read back as 255 and the helper total as 510.
     */
    private static ItemStack maximalTool(MinecraftServer server) {
        ItemStack stack = tool();
        Holder<Enchantment> fortune = fortune(server);
        stack.set(DataComponents.ENCHANTMENTS, enchantments(fortune, 255));
        GrantedEnchantments.upgrade(stack, fortune, Integer.MAX_VALUE);
        return stack;
    }

    /**
     * A TreeMap keyed by item id orders both maps, so the JSON and its hash do not depend on
     * registry iteration order.
     */
    private static JsonObject boundTable(MinecraftServer server)
            throws ReflectiveOperationException {
        Class<?> port = Class.forName(PORT_STACK);
        TreeMap<String, JsonObject> rows = new TreeMap<>();
        TreeMap<String, String> standard = new TreeMap<>();
        Holder<Enchantment> fortune = fortune(server);
        boolean sawTool = false;
        for (Item item : BuiltInRegistries.ITEM) {
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            if (!port.isInstance(item)) {
                // Non-PortStack items must stay within the plain component
                // bound of 255 even with an oversized stored level.
                ItemStack stack = new ItemStack(item);
                // Items whose default stack is empty, such as air, skip the probe but are still
                // listed among the standard items.
                if (!stack.isEmpty()) {
                    stack.set(DataComponents.ENCHANTMENTS,
                        enchantments(fortune, Integer.MAX_VALUE));
                    int level = EnchantmentHelper.getItemEnchantmentLevel(
                        fortune, stack);
                    // A negative result is rejected as well as one above the 255 cap.
                    if (level < 0 || level > 255) {
                        throw new IllegalStateException(
                            "Unknown non-PortStack enchantment path " + id + ": " + level);
                    }
                }
                standard.put(id, item.getClass().getName());
                continue;
            }
            // getMethod also finds inherited public methods, so getDeclaringClass names the class
            // that actually implements the getter. A missing method throws NoSuchMethodException.
            Method method = item.getClass().getMethod("getEnchantmentLevel",
                ItemInstance.class, Holder.class);
            String owner = method.getDeclaringClass().getName();
            if (!GETTER_OWNERS.contains(owner)) {
                throw new IllegalStateException("Unreviewed PortStackItem getter " +
                    id + " / " + item.getClass().getName() + " / " + owner);
            }
            ItemStack stack = new ItemStack(item);
            stack.set(DataComponents.ENCHANTMENTS,
                enchantments(fortune, Integer.MAX_VALUE));
            GrantedEnchantments.upgrade(stack, fortune, Integer.MAX_VALUE);
            // The reflective result is unboxed from Integer. The getter must return exactly 510,
            // and the EnchantmentHelper route must agree with it, so a value that is capped or
            // inflated on either path fails.
            int direct = (Integer) method.invoke(item, stack, fortune);
            int live = EnchantmentHelper.getItemEnchantmentLevel(fortune, stack);
            if (direct != MAX_FORTUNE || live != direct) {
                throw new IllegalStateException("Pinned Fortune endpoint mismatch " +
                    id + ": direct=" + direct + ", helper=" + live);
            }
            JsonObject row = new JsonObject();
            row.addProperty("item", id);
            row.addProperty("class", item.getClass().getName());
            row.addProperty("getter_owner", owner);
            row.addProperty("max_component_level", MAX_COMPONENT_LEVEL);
            row.addProperty("max_helper_level", live);
            rows.put(id, row);
            // At least one port item must be a ToolItem, because maximalTool and the later checks
            // build their stacks from one.
            sawTool |= item instanceof ToolItem;
        }
        if (!sawTool) {
            throw new IllegalStateException("Missing reviewed Forgeweave tool implementor");
        }
        JsonObject result = new JsonObject();
        // The header fields are fixed descriptive values; only the two item sections below are
        // computed.
        result.addProperty("model", "mc26.3-item-enchantments255-plus-forgeweave-granted255-ore-drops-v1");
        result.addProperty("max_component_level", MAX_COMPONENT_LEVEL);
        result.addProperty("max_fortune", MAX_FORTUNE);
        result.addProperty("base_drop_count", 1);
        result.addProperty("max_coraliumstone_pearls", MAX_PEARLS);
        result.addProperty("formula", "count*(max(0,nextInt(fortune+2)-1)+1)");
        result.addProperty("helper", "EnchantmentHelper.getItemEnchantmentLevel->PortStackItem.getEnchantmentLevel->stored+granted");
        JsonArray portItems = new JsonArray();
        rows.values().forEach(portItems::add);
        result.add("port_items", portItems);
        JsonObject standardItems = new JsonObject();
        // Maps each standard item id to its class name, again in sorted id order.
        standard.forEach(standardItems::addProperty);
        result.add("vanilla_component_items", standardItems);
        return result;
    }

    /**
     * Each lambda returns true for a pass; the name string is the check's key in RuntimeChecks.
     */
    static void run(MinecraftServer server) {
        RuntimeChecks.check("combined18_fortune_registered_implementors_and_getter_owners_sealed", () -> {
            try {
                // Wraps the checked reflective exception so it can escape the lambda; the check
                // passes only if at least one port item was found.
                return boundTable(server).getAsJsonArray("port_items").size() > 0;
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException(failure);
            }
        });
        // Reads each layer on its own: the stored component must be 255, the granted layer 255,
        // and their sum through the helper 510, all on a single-count stack.
        RuntimeChecks.check("combined18_fortune_stored255_granted255_native_helper510", () -> {
            ItemStack stack = maximalTool(server);
            Holder<Enchantment> fortune = fortune(server);
            return stack.getCount() == 1 &&
                stack.getOrDefault(DataComponents.ENCHANTMENTS,
                    ItemEnchantments.EMPTY).getLevel(fortune) == 255 &&
                GrantedEnchantments.of(stack).getLevel(fortune) == 255 &&
                EnchantmentHelper.getItemEnchantmentLevel(fortune, stack) == 510;
        });
        // Negative upgrades must leave the stack unchanged, with item, count and components
        // matching the copy. A granted component written directly with Integer.MIN_VALUE must then
        // read as 0, so the helper total falls back to the stored 255.
        RuntimeChecks.check("combined18_fortune_grant_maxint_clamped_negative_cannot_raise", () -> {
            ItemStack stack = maximalTool(server);
            Holder<Enchantment> fortune = fortune(server);
            ItemStack before = stack.copy();
            GrantedEnchantments.upgrade(stack, fortune, Integer.MIN_VALUE);
            GrantedEnchantments.upgrade(stack, fortune, -1);
            if (!ItemStack.matches(before, stack)) {
                return false;
            }
            ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(
                GrantedEnchantments.of(stack));
            mutable.set(fortune, Integer.MIN_VALUE);
            stack.set(ForgeweaveDataComponents.GRANTED_ENCHANTMENTS.get(),
                mutable.toImmutable());
            return GrantedEnchantments.of(stack).getLevel(fortune) == 0 &&
                EnchantmentHelper.getItemEnchantmentLevel(fortune, stack) == 255;
        });
        // Runs 512 drop rolls at one fixed position with no entity or block entity. Each drop must
        // be a positive-count cpearl stack, and each roll's total must lie within 1..MAX_PEARLS.
        RuntimeChecks.check("combined18_native_coraliumstone_projected_fortune_drops_at_most511", () -> {
            ItemStack stack = maximalTool(server);
            BlockState state = NativeAbyssalPort.CORALIUM_STONE.get()
                .defaultBlockState();
            for (int i = 0; i < 512; i++) {
                List<ItemStack> drops = Block.getDrops(state, server.overworld(),
                    new BlockPos(8, 245, 8), null, null, stack);
                long total = 0L;
                for (ItemStack drop : drops) {
                    if (!BuiltInRegistries.ITEM.getKey(drop.getItem()).toString()
                            .equals("abyssalcraft:cpearl") || drop.getCount() < 1) {
                        return false;
                    }
                    total += drop.getCount();
                }
                if (total < 1L || total > MAX_PEARLS) {
                    return false;
                }
            }
            return true;
        });
        RuntimeChecks.check("combined18_catalyst_native_remainder_preserves_components_and_terminal_wear",
            () -> catalystRemainders());
        // Two identically damaged gems in a 2x1 grid must not match the vanilla repair recipe.
        RuntimeChecks.check("combined18_catalyst_native_crafting_repair_rejected", () -> {
            ItemStack first = new ItemStack(NativeAbyssalPort.TRANSMUTATION_GEM.get());
            first.setDamageValue(8);
            ItemStack second = first.copy();
            CraftingInput input = CraftingInput.of(2, 1, List.of(first, second));
            return !RepairItemRecipe.INSTANCE.matches(input, server.overworld());
        });
        // Posts the place event with the gem in the first slot and then in the second. The check
        // passes only when both posts return true.
        RuntimeChecks.check("combined18_catalyst_native_grindstone_event_rejects_both_orders", () -> {
            ItemStack gem = new ItemStack(NativeAbyssalPort.TRANSMUTATION_GEM.get());
            ItemStack ordinary = new ItemStack(Items.DIAMOND_PICKAXE);
            return GrindstoneEvent.OnPlaceItem.BUS.post(
                new GrindstoneEvent.OnPlaceItem(gem, ordinary, 0)) &&
                GrindstoneEvent.OnPlaceItem.BUS.post(
                    new GrindstoneEvent.OnPlaceItem(ordinary.copy(), gem.copy(), 0));
        });
        // Uses the gem as both the left item and the repair material; the check passes only when
        // the post returns true.
        RuntimeChecks.check("combined18_catalyst_native_anvil_event_rejects_repair_material", () -> {
            ItemStack gem = new ItemStack(NativeAbyssalPort.TRANSMUTATION_GEM.get());
            return AnvilUpdateEvent.BUS.post(
                new AnvilUpdateEvent(gem, gem.copy(), null, 0L, null));
        });
    }

    /**
     * For damage 0, 9 and 10 on a gem whose max damage must be 10, getCraftingRemainder must leave
     * the source stack unchanged. Below 10, the remainder must equal the source at count 1 with
     * damage one higher, so damage 9 gives a remainder at damage 10. At damage 10, the remainder
     * must be null or empty.
     */
    private static boolean catalystRemainders() {
        for (int damage : List.of(0, 9, 10)) {
            ItemStack stack = new ItemStack(NativeAbyssalPort.TRANSMUTATION_GEM.get());
            stack.setDamageValue(damage);
            CompoundTag data = new CompoundTag();
            data.putString("combined18_foreign", "retain");
            data.putFloat("PotEnergy", 42.5f);
            // The extra custom data entries let ItemStack.matches confirm that the remainder keeps
            // unrelated components.
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
            ItemStack before = stack.copy();
            ItemStackTemplate template = stack.getCraftingRemainder();
            if (!ItemStack.matches(before, stack) || stack.getMaxDamage() != 10) {
                return false;
            }
            if (damage == 10) {
                if (template != null && !template.create().isEmpty()) {
                    return false;
                }
                continue;
            }
            if (template == null) {
                return false;
            }
            // copyWithCount keeps the components of before, so only the damage is changed for the
            // comparison.
            ItemStack expected = before.copyWithCount(1);
            expected.setDamageValue(damage + 1);
            if (!ItemStack.matches(expected, template.create())) {
                return false;
            }
        }
        return true;
    }

    private Combined18FortuneChecks() {}
}
