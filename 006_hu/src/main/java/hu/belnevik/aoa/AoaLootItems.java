/*
 * Registers the coins, skill crystals, repair dust and occult tools, and defines the item classes
 * behind them. register() calls item() once per name. item() queues an item that is built later
 * with a matching registry id, and records the same handle in the shared catalog. Skill crystals
 * read skill levels and add XP through PlayerSkills. The three occult tools share one tool
 * material, and the pickaxe depends on ORE_VIEW being replaced on the client, because the default
 * handler only throws.
 */
package hu.belnevik.aoa;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryObject;

public final class AoaLootItems {
  private static final TagKey<Item> REPAIR = TagKey.create(Registries.ITEM, AoaLegacy.id("occult_tool_materials"));
  private static final TagKey<Block> INCORRECT = TagKey.create(Registries.BLOCK, Identifier.parse("forgeweave:incorrect_for_hardcinder_tool"));
  /**
   * ToolMaterial arguments in order: the tag of blocks it gets no drops from, 3000 durability, 11
   * mining speed, 6 attack damage bonus, 10 enchantability, and the item tag used to repair it.
   */
  private static final ToolMaterial MATERIAL = new ToolMaterial(INCORRECT, 3000, 11.0F, 6.0F, 10, REPAIR);
  /**
   * Client-side hook that the occult pickaxe runs; the default throws IllegalStateException, so it
   * must be reassigned on the physical client before a pickaxe is used there.
   */
  public static Consumer<Player> ORE_VIEW = player -> {
    throw new IllegalStateException("AoA occult ore view not installed on physical client");
  };

  public enum Kind {PICKAXE, AXE, SHOVEL}

  /** One shared coin class; only the value differs. */
  public static final class Coin extends Item {
    public final int intrinsicValue;

    public Coin(Properties properties, int intrinsicValue) {
      super(properties);
      this.intrinsicValue = intrinsicValue;
    }
  }

  /** Grants 1/denominator of the XP needed for the next level of the lowest skill
   *  that is at level 15 or above. */
  public static final class SkillCrystal extends Item {
    public final float denominator;

    public SkillCrystal(Properties properties, float denominator) {
      super(properties);
      this.denominator = denominator;
    }

    /**
     * Scans every skill and keeps the one with the smallest level that is at least 15, for example
     * levels 20, 17 and 30 give the skill at 17; because the comparison is strict, ties keep the
     * first skill in enum order. Since best starts at 1001, the result is null when no skill
     * reaches 15 and also when the lowest match is at 1000 or above.
     */
    public static NativeSkillState.Skill lowestEligible(Player player) {
      NativeSkillState.Skill chosen = null;
      int best = 1001;
      for (NativeSkillState.Skill skill : NativeSkillState.Skill.values()) {
        int level = PlayerSkills.read(player, skill).level();
        if (level >= 15 && level < best) {
          chosen = skill;
          best = level;
        }
      }
      return best >= 1000 ? null : chosen;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
      // Only the server changes XP and the stack, and both sides return PASS.
      if (!level.isClientSide()) {
        NativeSkillState.Skill skill = lowestEligible(player);
        if (skill == null) {
          player.sendOverlayMessage(Component.translatable("aoa3.skill_crystal.requires_level", 15));
        } else {
          // The grant is the next-level XP at the effective level divided by the crystal size, so
          // a giant crystal (4) on a 1000 XP step adds 250.
          PlayerSkills.add(player, skill, LegacyRules.xpForNextLevel(PlayerSkills.effective(player, skill)) / denominator);
          // Players in creative mode keep the crystal.
          if (!player.getAbilities().instabuild) {
            player.getItemInHand(hand).shrink(1);
          }
        }
      }
      return InteractionResult.PASS;
    }
  }

  /** Occult pickaxe, axe and shovel: the pickaxe opens the ore view on use, the axe fells the
   *  logs above the mined block, the shovel digs faster as it wears and makes paths. */
  public static final class OccultTool extends Item {
    public final Kind kind;

    public OccultTool(Properties properties, Kind kind) {
      super(properties);
      this.kind = kind;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
      // The shovel multiplies the base speed by 1 + damage/maxDamage: with 1500 of 3000 durability
      // used it digs 1.5 times as fast, and near the end of its durability close to twice as fast.
      float speed = super.getDestroySpeed(stack, state);
      // the occult shovel digs faster the more worn its durability is
      return kind == Kind.SHOVEL ? speed * (1.0F + (float) stack.getDamageValue() / stack.getMaxDamage()) : speed;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
      // the occult pickaxe triggers the client-side ore view
      if (this.kind == Kind.PICKAXE && level.isClientSide()) {
        AoaLootItems.ORE_VIEW.accept(player);
      }
      return InteractionResult.PASS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
      if (this.kind != Kind.SHOVEL) {
        return InteractionResult.PASS;
      }
      Player player = context.getPlayer();
      Level level = context.getLevel();
      BlockPos pos = context.getClickedPos();
      // Only a grass block clicked on any face but the bottom, with empty space above it, becomes
      // a path; every other case passes so that other handling can take the click.
      if (player == null || context.getClickedFace() == Direction.DOWN || !level.isEmptyBlock(pos.above()) || !level.getBlockState(pos).is(Blocks.GRASS_BLOCK)) {
        return InteractionResult.PASS;
      }
      // Returns FAIL rather than PASS when the player may not build at the block next to the
      // clicked face, which ends the interaction.
      if (!player.mayUseItemAt(pos.relative(context.getClickedFace()), context.getClickedFace(), context.getItemInHand())) {
        return InteractionResult.FAIL;
      }
      // The sound plays on both sides; only the server swaps the block and takes one point of
      // durability.
      level.playSound(player, pos, SoundEvents.SHOVEL_FLATTEN.value(), SoundSource.BLOCKS, 1.0F, 1.0F);
      if (!level.isClientSide()) {
        // UPDATE_ALL both notifies neighbours and sends the change to clients, and UPDATE_IMMEDIATE is
        // added on top.
        level.setBlock(pos, Blocks.DIRT_PATH.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_IMMEDIATE);
        context.getItemInHand().hurtAndBreak(1, player, context.getHand());
      }
      return InteractionResult.SUCCESS;
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity user) {
      // Extra blocks are broken only for a server-side player, through its game mode.
      if (this.kind == Kind.AXE && user instanceof ServerPlayer player) {
        BlockPos current = pos.above();
        // Climbs straight up from the block above the mined one while each block is a log and
        // below the world's maximum height.
        while (current.getY() <= level.getMaxY() && level.getBlockState(current).is(BlockTags.LOGS)) {
          float playerHardness = state.getDestroyProgress(player, level, pos);
          float logHardness = level.getBlockState(current).getDestroyProgress(player, level, current);
          // Stops at a log that cannot be mined at all, or at one where the mined block breaks
          // more than ten times faster; for example, progress 0.5 against 0.04 gives a ratio of
          // 12.5.
          if (logHardness == 0.0F || playerHardness / logHardness > 10.0F) {
            break;
          }
          // A refused break returns false and ends the chain at that log.
          if (!player.gameMode.destroyBlock(current)) {
            break;
          }
          current = current.above();
        }
      }
      // The normal mining behaviour still runs for the block that was mined.
      return super.mineBlock(stack, level, state, pos, user);
    }
  }

  public static void item(String name, Function<Item.Properties, Item> factory) {
    // The supplier runs only when the registry builds the item, so the factory receives properties
    // whose id matches the registered name.
    RegistryObject<Item> object = AoaLegacy.ITEMS.register(name,
        () -> factory.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AoaLegacy.id(name)))));
    // The catalog maps the same name to the handle before the item itself exists.
    AoaLegacy.CATALOG.put(name, object);
  }

  public static void register() {
    item("gold_coin", properties -> new Coin(properties, 400));
    item("silver_coin", properties -> new Coin(properties, 20));
    item("magic_repair_dust", Item::new);

    // crystal size; the denominator divides the XP needed for the next level
    for (Map.Entry<String, Float> size : Map.of("giant", (4.0F), "large", (8.0F), "medium", (12.0F), "small", (15.0F)).entrySet()) {
      // Each factory captures its own map entry; Map.of has no fixed iteration order, so the four
      // crystals can register in any order.
      item(size.getKey() + "_skill_crystal", properties -> new SkillCrystal(properties, size.getValue()));
    }
    // The two floats after the material are the attack damage and attack speed that each tool
    // kind's properties helper receives.
    item("occult_pickaxe", properties -> new OccultTool(properties.pickaxe(MATERIAL, 1.0F, -2.8F), Kind.PICKAXE));
    item("occult_axe", properties -> new OccultTool(properties.axe(MATERIAL, 0.0F, -3.0F), Kind.AXE));
    item("occult_shovel", properties -> new OccultTool(properties.shovel(MATERIAL, 1.5F, -3.0F), Kind.SHOVEL));
  }
}
