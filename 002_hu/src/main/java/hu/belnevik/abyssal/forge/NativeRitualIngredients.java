/*
 * Builds item predicates for ritual ingredients and pairs offered stacks with them one to one.
 * exact, tag and anyOf make the basic predicates. legacy converts loosely typed ingredient objects
 * into these predicates and sends strings to ore, which maps old-style names onto common and forge
 * tags plus a registered vanilla item. assignment then finds a perfect matching between the
 * non-empty stacks and the requirements, using augmenting paths in assign.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeRitualIngredients {
    @FunctionalInterface
    public interface Requirement {
        boolean matches(ItemStack stack, boolean nbt);
    }

    public static Requirement exact(ItemStack prototype) {
        return exact(prototype, false);
    }

    public static Requirement exact(ItemStack prototype, boolean wildcardDamage) {
        if (prototype.isEmpty()) {
            throw new IllegalArgumentException("An empty item cannot be a ritual ingredient");
        }
        // The copy keeps later changes to the caller's stack from changing what is required.
        ItemStack required = prototype.copy();
        return (candidate, nbt) -> {
            if (candidate.isEmpty() || !ItemStack.isSameItem(required, candidate)
                    || (!wildcardDamage && required.getDamageValue() != candidate.getDamageValue())) {
                return false;
            }
            // For energy-bank block items the DIMENSION property must also match. Each side's
            // state comes from its BLOCK_STATE component applied to the block's default state, or
            // the plain default when the component is absent.
            if (required.getItem() instanceof NativeEnergyBlockItem) {
                Block block = ((NativeEnergyBlockItem) required.getItem()).getBlock();
                BlockState requiredState = required.getOrDefault(DataComponents.BLOCK_STATE,
                        BlockItemStateProperties.EMPTY).apply(block.defaultBlockState());
                BlockState candidateState = candidate.getOrDefault(DataComponents.BLOCK_STATE,
                        BlockItemStateProperties.EMPTY).apply(block.defaultBlockState());
                if (requiredState.getValue(NativeEnergyBankBlock.DIMENSION)
                        != candidateState.getValue(NativeEnergyBankBlock.DIMENSION)) {
                    return false;
                }
            }
            if (!nbt) {
                return true;
            }
            // The prototype's patch against its item defaults splits into removed and added
            // components. Damage is skipped in both loops because it was settled above. A removed
            // component must also be absent from the candidate.
            DataComponentPatch.SplitResult patch = required.getComponentsPatch().split();
            for (DataComponentType<?> removed : patch.removed()) {
                if (removed != DataComponents.DAMAGE && candidate.get(removed) != null) {
                    return false;
                }
            }
            for (TypedDataComponent<?> component : patch.added()) {
                if (component.type() == DataComponents.DAMAGE) {
                    continue;
                }
                Object requiredValue = component.value();
                Object candidateValue = candidate.get(component.type());
                // CustomData matches when the required tag is recursively contained in the candidate's tag.
                if (component.type() == DataComponents.CUSTOM_DATA) {
                    if (!(candidateValue instanceof CustomData customData)
                            || !contains(((CustomData) requiredValue).copyTag(), customData.copyTag())) {
                        return false;
                    }
                } else if (!requiredValue.equals(candidateValue)) {
                    return false;
                }
            }
            return true;
        };
    }

    public static Requirement tag(String itemTag) {
        TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(itemTag));
        // Tag membership ignores the nbt flag, components and damage.
        return (stack, nbt) -> !stack.isEmpty() && stack.is(tag);
    }

    public static Requirement anyOf(List<Requirement> requirements) {
        List<Requirement> alternatives = List.copyOf(requirements);
        if (alternatives.isEmpty()) {
            throw new IllegalArgumentException("No ingredient alternatives");
        }
        return (stack, nbt) -> alternatives.stream().anyMatch(entry -> entry.matches(stack, nbt));
    }

    public static Requirement legacy(Object ingredient) {
        // Conversion goes by runtime type, and arrays and lists convert their elements
        // recursively. An empty array or list is rejected by anyOf.
        if (ingredient instanceof Requirement) {
            return (Requirement) ingredient;
        }
        if (ingredient instanceof ItemStack) {
            ItemStack stack = (ItemStack) ingredient;
            // A stack with damage value 32767 yields a requirement that ignores damage; any other
            // stack needs equal damage.
            return exact(stack, stack.getDamageValue() == 32767);
        }
        if (ingredient instanceof Item) {
            return exact(new ItemStack((Item) ingredient));
        }
        if (ingredient instanceof Block) {
            return exact(new ItemStack((Block) ingredient));
        }
        if (ingredient instanceof String) {
            return ore((String) ingredient);
        }
        if (ingredient instanceof ItemStack[]) {
            return anyOf(java.util.Arrays.stream((ItemStack[]) ingredient).map(NativeRitualIngredients::legacy).toList());
        }
        if (ingredient instanceof List<?>) {
            return anyOf(((List<?>) ingredient).stream().map(NativeRitualIngredients::legacy).toList());
        }
        throw new IllegalArgumentException("Unsupported classic ritual ingredient: " + ingredient);
    }

    public static Requirement ore(String oreReference) {
        if (oreReference.contains(":")) {
            return tag(oreReference);
        }
        List<Requirement> alternatives = new ArrayList<>();
        String vanilla = null;
        // A lowercase kind prefix must be followed by an uppercase letter, and the rest becomes
        // snake_case. For example, ingotCopperAlloy gives c:ingots/copper_alloy and
        // forge:ingots/copper_alloy.
        java.util.regex.Matcher materialName = java.util.regex.Pattern.compile(
                "^(ingot|nugget|dust|gem|block|ore|plate|rod|gear)([A-Z].*)$").matcher(oreReference);
        if (materialName.matches()) {
            String kind = materialName.group(1);
            String material = materialName.group(2)
                    .replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(java.util.Locale.ROOT);
            String group = switch (kind) {
                case "ingot" -> "ingots";
                case "nugget" -> "nuggets";
                case "dust" -> "dusts";
                case "gem" -> "gems";
                case "block" -> "storage_blocks";
                case "ore" -> "ores";
                case "plate" -> "plates";
                case "rod" -> "rods";
                case "gear" -> "gears";
                default -> throw new IllegalStateException();
            };
            alternatives.add(tag("c:" + group + "/" + material));
            alternatives.add(tag("forge:" + group + "/" + material));
            // The vanilla fallback follows the kind: blockIron gives iron_block, gemAmethyst gives
            // amethyst_shard, and dustRedstone gives redstone but dustTin gives tin_dust. oreIron
            // gives iron_ore, with deepslate_iron_ore added ahead of it.
            vanilla = switch (kind) {
                case "block" -> material + "_block";
                case "gem" -> material.equals("amethyst") ? "amethyst_shard" : material;
                case "dust" -> Set.of("redstone", "glowstone").contains(material)
                        ? material : material + "_dust";
                default -> material + "_" + kind;
            };
            if (kind.equals("ore")) {
                addVanilla(alternatives, "deepslate_" + material + "_ore");
            }
        } else {
            // Unprefixed names must be in this fixed set, or conversion throws. Their fallback
            // item is an oak variant or the name itself, so sand gives the sand item.
            String tag = switch (oreReference) {
                case "logWood" -> "minecraft:logs";
                case "plankWood" -> "minecraft:planks";
                case "stickWood" -> "c:rods/wooden";
                case "treeSapling" -> "minecraft:saplings";
                case "treeLeaves" -> "minecraft:leaves";
                case "string" -> "c:strings";
                case "stone" -> "c:stones";
                case "cobblestone" -> "c:cobblestones";
                case "sand" -> "minecraft:sand";
                default -> null;
            };
            if (tag == null) {
                throw new IllegalArgumentException("Unmapped legacy ore name: " + oreReference);
            }
            alternatives.add(tag(tag));
            vanilla = switch (oreReference) {
                case "logWood" -> "oak_log";
                case "plankWood" -> "oak_planks";
                case "stickWood" -> "stick";
                case "treeSapling" -> "oak_sapling";
                case "treeLeaves" -> "oak_leaves";
                default -> oreReference;
            };
        }
        if (vanilla != null) {
            addVanilla(alternatives, vanilla);
        }
        return anyOf(alternatives);
    }

    private static void addVanilla(List<Requirement> alternatives, String path) {
        Identifier id = Identifier.withDefaultNamespace(path);
        // Unregistered names are skipped silently, leaving the tags as the only alternatives.
        if (BuiltInRegistries.ITEM.containsKey(id)) {
            alternatives.add(exact(new ItemStack(BuiltInRegistries.ITEM.getValue(id))));
        }
    }

    /**
     * Structural containment: compounds recurse key by key and allow extra keys in actual, while
     * other tags must be equal. For example, {a:{b:1}} is contained in {a:{b:1,c:2},d:3} but not
     * in {a:{b:2}}.
     */
    private static boolean contains(Tag required, Tag actual) {
        if (required instanceof CompoundTag requiredCompound) {
            if (!(actual instanceof CompoundTag actualCompound)) {
                return false;
            }
            for (String key : requiredCompound.keySet()) {
                if (!actualCompound.contains(key) || !contains(requiredCompound.get(key), actualCompound.get(key))) {
                    return false;
                }
            }
            return true;
        }
        return required.equals(actual);
    }

    /** Perfect bipartite matching: each surviving stack may satisfy one pedestal. */
    public static Optional<int[]> assignment(List<Requirement> pedestals, ItemStack[] offeringPedestals, boolean nbtSensitive) {
        // Nulls are dropped first, so result indices refer to the filtered requirement list.
        List<Requirement> requirements = pedestals.stream().filter(Objects::nonNull).toList();
        if (requirements.size() > 8 || offeringPedestals.length > 8) {
            throw new IllegalArgumentException("Classic rituals have at most eight pedestals");
        }
        List<ItemStack> items = new ArrayList<>();
        List<Integer> pedestalIndices = new ArrayList<>();
        for (int index = 0; index < offeringPedestals.length; index++) {
            if (!java.util.Objects.requireNonNull(offeringPedestals[index]).isEmpty()) {
                items.add(offeringPedestals[index]);
                pedestalIndices.add(index);
            }
        }
        // Every non-empty stack must be used, so a surplus or missing offering fails before
        // matching; a null slot throws.
        if (requirements.size() != items.size()) {
            return Optional.empty();
        }
        int[] itemForPedestal = new int[requirements.size()];
        Arrays.fill(itemForPedestal, -1);
        // Each item gets a fresh tried array and may displace earlier items along an augmenting
        // path. Example: requirements A and B, slots x, empty, y, where x fits both and y only A.
        // x takes A, then y claims A and pushes x on to B, giving [1, 0].
        for (int item = 0; item < items.size(); item++) {
            if (!assign(item, items, requirements, itemForPedestal, new boolean[requirements.size()], nbtSensitive)) {
                return Optional.empty();
            }
        }
        // Item indices become slot indices, so the example gives [2, 0]. Equal counts and full
        // placement guarantee no entry is still -1.
        for (int pedestal = 0; pedestal < itemForPedestal.length; pedestal++) {
            itemForPedestal[pedestal] = pedestalIndices.get(itemForPedestal[pedestal]);
        }
        return Optional.of(itemForPedestal);
    }

    /**
     * owner maps each pedestal to an item or -1, and tried stops revisiting within one search. A
     * taken pedestal is won only if its current item can move elsewhere.
     */
    private static boolean assign(int item, List<ItemStack> items, List<Requirement> requirements, int[] owner,
            boolean[] tried, boolean nbtSensitive) {
        for (int pedestal = 0; pedestal < requirements.size(); pedestal++) {
            if (tried[pedestal] || !requirements.get(pedestal).matches(items.get(item), nbtSensitive)) {
                continue;
            }
            tried[pedestal] = true;
            if (owner[pedestal] < 0 || assign(owner[pedestal], items, requirements, owner, tried, nbtSensitive)) {
                owner[pedestal] = item;
                return true;
            }
        }
        return false;
    }

    private NativeRitualIngredients() {}
}
