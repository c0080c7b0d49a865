/*
 * Registers the blank realmstone, a pre-written five-page worn book, the corrupted traveller
 * entity type with its attributes, and the traveller menu type. Reading the worn book on the
 * server gives the player a blank realmstone if their inventory has none. Using the blank on the
 * client hands the player to OPEN_CHALLENGES, and right-clicking a traveller on the server opens a
 * TravellerMenu bound to that traveller. register must run before TRAVELLER is read, because the
 * attribute listener and the menu both depend on it.
 */
package hu.belnevik.aoa.portal;

import hu.belnevik.aoa.AoAUtilityBlocks;
import hu.belnevik.aoa.AoaConfig;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.lane4.barathos.HuskRealmstoneChallenge;

import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

public final class StartingAccess {
  /**
   * Until client code assigns a real consumer, any client-side use of a Blank throws
   * IllegalStateException from this default.
   */
  public static Consumer<Player> OPEN_CHALLENGES = player -> { throw new IllegalStateException("Realmstone client UI not installed"); };
  /**
   * Null until register runs; the attribute listener calls get() on it, so the registration must
   * exist before that event fires.
   */
  public static RegistryObject<EntityType<Traveller>> TRAVELLER;

  public static void register(FMLJavaModLoadingContext context) {
    AoaLootItems.item("blank_realmstone", properties -> new Blank(properties.stacksTo(1)));
    // The book's title and author are fixed, generation is 0 and the final true marks the content
    // as resolved; rangeClosed(1, 5) yields the translation keys aoa3.worn_book.page.1 through
    // aoa3.worn_book.page.5, five pages in all.
    AoaLootItems.item("worn_book", properties -> new WornBook(properties.stacksTo(1)
        .component(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
          Filterable.passThrough("A Worn Book"), "Corrupted Traveller", 0, IntStream.rangeClosed(1, 5)
          .mapToObj(page -> Filterable.<Component>passThrough(Component.translatable("aoa3.worn_book.page." + page))).toList(), true))));
    // The hitbox is 0.5625 wide and 2 tall, clients track it within 8 chunks, and position updates
    // go out every 3 ticks.
    TRAVELLER = AoaLegacy.ENTITIES.register("corrupted_traveller", () -> EntityType.Builder.of(Traveller::new, MobCategory.CREATURE)
        .sized(0.5625f, 2f).clientTrackingRange(8).updateInterval(3)
        .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("corrupted_traveller"))));
    // A max health of 50 matches the setHealth(50f) in the Traveller constructor.
    EntityAttributeCreationEvent.BUS.addListener(event -> event.put(TRAVELLER.get(),
      PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, 50d).add(Attributes.MOVEMENT_SPEED, 0.329d).build()));
    TravellerMenu.MENUS.register(context.getModBusGroup());
  }

  /**
   * Walks every inventory slot and returns on the first stack of the blank realmstone, whatever
   * its count.
   */
  public static boolean hasBlank(Player player) {
    for (var stack : player.getInventory()) {
      if (stack.is(AoaLegacy.item("blank_realmstone"))) return true;
    }
    return false;
  }

  /**
   * Returns true only when a new blank was handed out, and false when the player already held one.
   * The chat message is skipped only for a ServerPlayer whose connection is null.
   */
  public static boolean giveMissingBlank(Player player) {
    if (hasBlank(player)) return false;
    AoAUtilityBlocks.give(player, new ItemStack(AoaLegacy.item("blank_realmstone")));
    if (!(player instanceof ServerPlayer server) || server.connection != null) {
      player.sendSystemMessage(Component.translatable("aoa3.worn_book.dropped_realmstone"));
    }
    return true;
  }

  public static final class Traveller extends PathfinderMob {
    public Traveller(EntityType<? extends Traveller> type, Level level) {
      super(type, level);
      setHealth(50f);
      // The glow follows the EASY_TRAVELLER value read at construction, so a traveller that
      // already exists keeps its glow when the setting changes.
      setGlowingTag(AoaConfig.EASY_TRAVELLER.get());
      ((GroundPathNavigation) getNavigation()).setCanOpenDoors(true);
    }

    /**
     * A lower number means a higher priority. Floating comes first, then doors, then looking at
     * players within 3 blocks with probability 1, then strolling away from water at a 0.6 speed
     * modifier.
     */
    protected void registerGoals() {
      goalSelector.addGoal(0, new FloatGoal(this));
      goalSelector.addGoal(4, new OpenDoorGoal(this, true));
      goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 3f, 1f));
      goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6d));
    }

    /**
     * Spawn-count checks see AMBIENT, even though the type is built as CREATURE.
     */
    public MobCategory getClassification(boolean spawnCount) { return MobCategory.AMBIENT; }

    /**
     * The traveller despawns by distance only outside the overworld; in the overworld it stays
     * however far away players are.
     */
    public boolean removeWhenFarAway(double distance) {
      return level().dimension() != Level.OVERWORLD;
    }

    /**
     * The menu is opened only on the server and keeps a reference to this traveller. Both sides
     * return SUCCESS, so the click is consumed either way.
     */
    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
      if (!level().isClientSide()) {
        player.openMenu(new SimpleMenuProvider((id, inventory, viewer) -> new TravellerMenu(id, inventory, this), getDisplayName()));
      }
      return InteractionResult.SUCCESS;
    }
  }

  public static final class Blank extends Item {
    public Blank(Properties properties) { super(properties); }

    /**
     * After every melee hit made with the blank, the challenge logic decides what happens next.
     */
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
      HuskRealmstoneChallenge.afterBlankMeleeHit(stack, target, attacker);
    }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
      // Only the client calls into OPEN_CHALLENGES; the server does nothing but still reports
      // SUCCESS.
      if (level.isClientSide()) OPEN_CHALLENGES.accept(player);
      return InteractionResult.SUCCESS;
    }
  }

  public static final class WornBook extends WrittenBookItem {
    public WornBook(Properties properties) { super(properties); }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
      // The missing blank is granted on the server before the normal book opening, which both
      // sides still run through super.
      if (!level.isClientSide()) giveMissingBlank(player);
      return super.use(level, player, hand);
    }

    /**
     * Turns off the enchantment glint for this book.
     */
    public boolean isFoil(ItemStack stack) { return false; }
  }
}
