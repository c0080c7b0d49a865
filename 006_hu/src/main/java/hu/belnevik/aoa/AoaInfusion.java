/*
 * Registers the infusion content: one enhancer block per stat, two bowls, a power stone and an
 * infusion stone for each Stone, and the infusion table. Using the table while holding an infusion
 * stone converts the whole held stack at once: it grants infusion XP for every stone and rolls
 * each one for a power stone of the same name. Any other use opens AoaInfusionMenu, which handles
 * recipe crafting.
 */
package hu.belnevik.aoa;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.RegistryObject;

/** Infusion table, enhancer blocks, infusion bowls and infusion stones. */
public final class AoaInfusion {
    /**
     * level is the minimum effective INFUSION skill needed to use the stone on the table, and xp
     * is granted per stone consumed.
     */
    public record Stone(String name, int level, float xp) {}
    /**
     * Each name also forms the "_power_stone" item id that the table looks up when it hands out
     * rewards.
     */
    public static final List<Stone> STONES = List.of(
        new Stone("ambient", 20, 20), new Stone("blooming", 80, 300), new Stone("glaring", 30, 40), new Stone("gleaming", 15, 16),
        new Stone("glistening", 5, 8), new Stone("glowing", 45, 85), new Stone("radiant", 70, 220), new Stone("shining", 60, 150));

    public static class InfusionStone extends Item {
        public final Stone stone;
        public InfusionStone(Properties p, Stone stone) { super(p); this.stone = stone; }
    }

    /**
     * Gives the item properties its registry id before the factory runs, and also records the item
     * in CATALOG under the same name.
     */
    static void item(String name, Function<Item.Properties, Item> factory) {
        var item = AoaLegacy.ITEMS.register(name, () -> factory.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AoaLegacy.id(name)))));
        AoaLegacy.CATALOG.put(name, item);
    }

    public static void register() {
        // For example "damage" yields a "damage_enhancer" block and a block item of the same name.
        for (String stat : List.of("damage", "divine", "durability", "luck", "magic", "resistance", "speed", "weight")) {
            String name = stat + "_enhancer";
            var block = AoaLegacy.BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, AoaLegacy.id(name))).strength(10, 6).sound(SoundType.STONE)));
            item(name, p -> new BlockItem(block.get(), p));
        }
        // The two bowls differ in durability, 100 against 750, and in their extra constructor
        // arguments.
        item("stone_bowl", p -> new InfusionBowl(p.durability(100), 1, 0));
        item("diamond_bowl", p -> new InfusionBowl(p.durability(750), 5, 10));
        for (Stone stone : STONES) {
            item(stone.name() + "_power_stone", Item::new);
            item(stone.name() + "_infusion_stone", p -> new InfusionStone(p, stone));
        }

        // The table is registered by hand rather than through item(), because its block item needs
        // the table block, but it still gets a CATALOG entry.
        var table = AoaLegacy.BLOCKS.register("infusion_table", () -> new Table(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, AoaLegacy.id("infusion_table"))).strength(10, 9).sound(SoundType.STONE)));
        RegistryObject<Item> item = AoaLegacy.ITEMS.register("infusion_table", () -> new BlockItem(table.get(), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AoaLegacy.id("infusion_table")))));
        AoaLegacy.CATALOG.put("infusion_table", item);
    }

    public static final class Table extends Block {
        public Table(BlockBehaviour.Properties p) { super(p); }
        /**
         * The menu opens only on the server, and the level access ties it to this position so
         * stillValid can check the block and the distance.
         */
        private void open(Player player, Level level, BlockPos pos) {
            if (!level.isClientSide()) player.openMenu(new SimpleMenuProvider(
                (id, inventory, ignored) -> new AoaInfusionMenu(id, inventory, ContainerLevelAccess.create(level, pos)),
                Component.translatable("block.aoa3.infusion_table")));
        }
        @Override protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            if (held.getItem() instanceof InfusionStone stoneItem) {
                // The client reports success without acting and leaves the outcome to the server.
                if (level.isClientSide()) return InteractionResult.SUCCESS;
                Stone stone = stoneItem.stone;
                // A non-creative player below the stone's level gets SUCCESS and nothing else: the
                // stones stay and no menu opens.
                if (!player.getAbilities().instabuild && PlayerSkills.effective(player, NativeSkillState.Skill.INFUSION) < stone.level()) return InteractionResult.SUCCESS;
                int count = held.getCount();
                int powerStones = 0;
                // A full infusion set cuts the odds per stone from 1 in 100 to 1 in 33.
                int odds = AoASkillTriggers.fullSet(player, "infusion") ? 33 : 100;
                // XP covers the whole stack before any rolls; for example 10 glistening stones
                // give 8 × 10 = 80 XP.
                PlayerSkills.add(player, NativeSkillState.Skill.INFUSION, stone.xp() * count);
                // Each infused stone has a 1-in-odds chance of yielding a power stone.
                for (int i = 0; i < count; i++) if (level.getRandom().nextInt(odds) == 0) powerStones++;
                ItemStack reward = powerStones == 0 ? ItemStack.EMPTY : new ItemStack(AoaLegacy.item(stone.name() + "_power_stone"), powerStones);
                // In survival the held stack is replaced by the reward, which may be EMPTY, so
                // every infusion stone is used up; in creative the stones stay and the reward is
                // given on top.
                if (!player.getAbilities().instabuild) player.setItemInHand(hand, reward);
                else AoAUtilityBlocks.give(player, reward);
                return InteractionResult.SUCCESS;
            }
            open(player, level, pos);
            return InteractionResult.SUCCESS;
        }
        @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { open(player, level, pos); return InteractionResult.SUCCESS; }
    }
}
