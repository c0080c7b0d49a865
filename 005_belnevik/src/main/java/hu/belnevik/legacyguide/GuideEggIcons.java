/*
 * Egg icons for guide entities that have no spawn egg of their own. Each spec names its icon item
 * (registered under legacy_tf_guide by register, before the item register is attached), the
 * original egg colours and the entity it stands for. resolve prefers the entity type's own
 * "<id>_spawn_egg" item and falls back to the spec's icon; anything else has no icon.
 */
package hu.belnevik.legacyguide;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/** Guide-owned egg icons for eggless entities, and the lookup the book uses for egg stacks. */
public final class GuideEggIcons {
    public record Spec(String itemPath, int baseColor, int overlayColor, String originalEntity) {}

    /** Keyed by the original entity id. */
    public static final Map<String, Spec> SPECS = new LinkedHashMap<>();
    private static final Map<String, RegistryObject<Item>> ICONS = new LinkedHashMap<>();

    static {
        spec(new Spec("naga_egg", 0x0A0A0A, 0x7AA02E, "twilightforest:naga"));
        spec(new Spec("lich_egg", 0xAAAAAA, 0x3F3F50, "twilightforest:lich"));
        spec(new Spec("minoshroom_egg", 0xA6252D, 0x7E6E58, "twilightforest:minoshroom"));
        spec(new Spec("hydra_egg", 0x151712, 0x282D22, "twilightforest:hydra"));
    }

    private static void spec(Spec spec) {
        SPECS.put(spec.originalEntity(), spec);
    }

    public static void register() {
        for (Spec spec : SPECS.values()) {
            if (ICONS.containsKey(spec.itemPath())) continue;
            ICONS.put(spec.itemPath(), GuideMod.ITEMS.register(spec.itemPath(),
                    () -> new Item(new Item.Properties().setId(GuideMod.ITEMS.key(spec.itemPath())))));
        }
    }

    /** The egg stack for an entity: its native spawn egg, else the guide's icon, else empty. */
    public static ItemStack resolve(String entity, EntityType<?> type) {
        if (type != null) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            Identifier egg = id == null ? null : Identifier.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_spawn_egg");
            if (egg != null && BuiltInRegistries.ITEM.containsKey(egg)) return new ItemStack(BuiltInRegistries.ITEM.getValue(egg));
        }
        Spec spec = SPECS.get(entity);
        RegistryObject<Item> icon = spec == null ? null : ICONS.get(spec.itemPath());
        return icon == null || !icon.isPresent() ? ItemStack.EMPTY : new ItemStack(icon.get());
    }

    private GuideEggIcons() {}
}
