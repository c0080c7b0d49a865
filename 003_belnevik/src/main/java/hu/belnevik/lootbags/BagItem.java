/*
 * Item for one bag definition. Using it generates loot into the bag and opens the five-slot bag
 * menu, while sneak-using it on a block that holds a container generates loot and pours it into
 * that container. Name colour and tooltip lines come from BagText's rule for the definition, which
 * may differ from the definition's own JSON. Loot work happens only on a ServerLevel, so on the
 * client use simply reports SUCCESS.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

final class BagItem extends Item {
  final BagDefinition definition;

  BagItem(Properties properties, BagDefinition definition) {
    super(properties);
    this.definition = definition;
  }

  @Override
  public InteractionResult use(Level level, Player player, InteractionHand hand) {
    InteractionTrace.playerEvent("bag.use.enter", player);
    // Sneaking is reserved for the container dump in useOn, so use passes instead of opening the
    // bag.
    if (player.isShiftKeyDown()) {
      InteractionTrace.playerEvent("bag.use.sneaking_pass", player);
      return InteractionResult.PASS;
    }
    ItemStack bag = player.getItemInHand(hand);
    try {
      if (level instanceof ServerLevel world) {
        // When generation fails, the player gets an overlay message and the menu never opens.
        if (!LootCatalog.generate(world, bag, player.position())) {
          InteractionTrace.playerEvent("bag.use.no_loot", player);
          player.sendOverlayMessage(Component.translatable("lootbags.unavailable"));
          return InteractionResult.FAIL;
        }
        InteractionTrace.playerEvent("bag.use.generated", player);
        // The factory captures this exact stack and hand, so BagMenu can later check that the same
        // stack object is still held there.
        var opened = player.openMenu(new SimpleMenuProvider(
            (id, inventory, p) -> BagMenu.bag(id, inventory, bag, hand), bag.getHoverName()));
        InteractionTrace.note("bag.use.open_menu_result", Map.of(
            "present", opened.isPresent(), "id", opened.orElse(-1)));
        InteractionTrace.playerEvent("bag.use.server_menu", player);
      }
      return InteractionResult.SUCCESS;
    } catch (RuntimeException | Error failure) {
      InteractionTrace.note("bag.use.failure", Map.of("exception", failure.toString()));
      throw failure;
    }
  }

  @Override
  public InteractionResult useOn(UseOnContext context) {
    Player player = context.getPlayer();
    // A null player, such as use by a non-player, always passes.
    if (player == null || !player.isShiftKeyDown()) {
      return InteractionResult.PASS;
    }
    if (context.getLevel() instanceof ServerLevel world
        && world.getBlockEntity(context.getClickedPos()) instanceof Container target) {
      ItemStack bag = context.getItemInHand();
      if (!LootCatalog.generate(world, bag, context.getClickLocation())) {
        return InteractionResult.FAIL;
      }
      // Each stack is offered to every slot of the target, and the remainder replaces it: 64 items
      // with room for 40 leave 24 in the bag. The list is then written back, and the bag is
      // consumed only once it is fully empty.
      List<ItemStack> items = StackOps.contents(bag);
      for (int i = 0; i < items.size(); i++) {
        items.set(i, StackOps.insert(target, 0, target.getContainerSize(), items.get(i)));
      }
      StackOps.contents(bag, items);
      if (StackOps.emptyBag(bag)) {
        bag.shrink(1);
      }
      return InteractionResult.SUCCESS;
    }
    return InteractionResult.PASS;
  }

  @Override
  public Component getName(ItemStack stack) {
    // The colour argument is BAGTEXTCOLOR's entries joined by colons, so ["a","b"] becomes "a:b".
    BagDefinition rule = BagText.rule(definition);
    return BagText.styled(
        rule.original().getAsJsonArray("BAGTEXTCOLOR").asList().stream().map(JsonElement::getAsString)
            .collect(Collectors.joining(":")),
        super.getName(stack));
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                              Consumer<Component> text, TooltipFlag flag) {
    BagDefinition rule = BagText.rule(definition);
    String key = StackOps.opened(stack) ? "BAGTEXTOPENED" : "BAGTEXTUNOPENED";
    // When the rule's text differs from the definition's own, every rule line is shown. Otherwise
    // the first line is passed only as the styling argument, and the text comes from
    // lootbags.flavor.<id>.opened or .unopened.
    if (!rule.original().get(key).equals(definition.original().get(key))) {
      for (JsonElement line : rule.original().getAsJsonArray(key)) {
        text.accept(BagText.line(line.getAsString(), rule));
      }
    } else {
      String original = rule.original().getAsJsonArray(key).get(0).getAsString();
      text.accept(BagText.styled(original, Component.translatable("lootbags.flavor." + definition.id()
          + "." + (StackOps.opened(stack) ? "opened" : "unopened"))));
    }
    // Extra BAGTEXTSHIFT lines appear only while BagText.shift reports true.
    if (BagText.shift.getAsBoolean()) {
      for (JsonElement line : rule.original().getAsJsonArray("BAGTEXTSHIFT")) {
        text.accept(BagText.line(line.getAsString(), rule));
      }
    }
    text.accept(Component.translatable(StackOps.opened(stack) ? "lootbags.opened" : "lootbags.open"));
    // The stats come from the rule, not the definition, so they follow the same overrides as the
    // text.
    text.accept(Component.translatable("lootbags.stats", rule.min(), rule.max(), rule.insert(), rule.extract()));
    text.accept(Component.translatable("lootbags.development"));
  }
}
