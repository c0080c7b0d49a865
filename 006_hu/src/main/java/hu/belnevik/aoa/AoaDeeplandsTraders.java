/*
 * Defines eight trader mobs and the shop each one runs. register creates one entity type per Kind
 * and attaches its attributes. Each Trader builds its offers lazily on the first getOffers call,
 * using a per-kind pool from sourceOffers. Fixed kinds offer the whole pool, with each trade
 * usable once. Lottomen pick a random subset seeded from their UUID and keep per-offer use counts
 * in a '|'-joined string that is saved with the entity. Kind also sets health, spawn odds, home
 * dimension, despawning, invulnerability and loot.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalDeeplandsMob;
import hu.belnevik.aoa.hunter.OriginalHunterMob;
import hu.belnevik.aoa.hunter.OriginalMobLoot;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

public final class AoaDeeplandsTraders {
    /**
     * Each constant holds its registry id, max health, spawn chance denominator and home dimension
     * path. A null realm, as for UNDEAD_HERALD, lets it spawn in any dimension.
     */
    public enum Kind {
        UNDEAD_HERALD("undead_herald", 25, 100, null), ROCKY_LOTTOMAN("rocky_lottoman", 20, 10, "deeplands"),
        ABYSSAL_LOTTOMAN("abyssal_lottoman", 20, 10, "abyss"),
        BARON_LOTTOMAN("baron_lottoman", 20, 10, "barathos"), CRYSTAL_LOTTOMAN("crystal_lottoman", 20, 10, "crystevia"),
        CRYSTAL_TRADER("crystal_trader", 30, 10, "crystevia"), DUNGEON_KEEPER("dungeon_keeper", 30, 1, "immortallis"),
        TOKEN_COLLECTOR("token_collector", 30, 1, "immortallis");

        public final String id;
        public final String realm;
        final int hp;
        /**
         * Spawn odds are one in chance: checkSpawnRules passes only when random.nextInt(chance) is
         * 0, so 10 gives a 1 in 10 roll and 1 always passes.
         */
        final int chance;

        Kind(String id, int hp, int chance, String realm) {
            this.id = id;
            this.hp = hp;
            this.chance = chance;
            this.realm = realm;
        }

        /**
         * Exactly the four lottoman kinds. Every other kind counts as fixed and gets its full
         * offer list.
         */
        public boolean lottoman() {
            return this == ROCKY_LOTTOMAN || this == CRYSTAL_LOTTOMAN || this == ABYSSAL_LOTTOMAN
                    || this == BARON_LOTTOMAN;
        }

        public boolean fixed() {
            return !lottoman();
        }

        /**
         * Immortal kinds are made permanently invulnerable in the Trader constructor and drop no
         * loot.
         */
        public boolean immortal() {
            return this == DUNGEON_KEEPER || this == TOKEN_COLLECTOR;
        }

        /**
         * For example, ROCKY_LOTTOMAN gives textures/entities/npcs/lottoman/rocky_lottoman.png,
         * while CRYSTAL_TRADER uses the trader/ folder.
         */
        public String texture() {
            return "textures/entities/npcs/" + (lottoman() ? "lottoman/" : "trader/") + id + ".png";
        }

        /**
         * Unlike texture, non-lottoman loot paths use the plural traders/ folder, for example
         * entities/npcs/traders/dungeon_keeper.
         */
        public String loot() {
            return "entities/npcs/" + (lottoman() ? "lottoman/" : "traders/") + id;
        }
    }

    /**
     * register fills this with one entry per Kind. The attribute listener reads it, so register
     * must run before attribute creation is fired.
     */
    public static final Map<Kind, RegistryObject<EntityType<Trader>>> TYPES = new EnumMap<>(Kind.class);

    /**
     * Each type's factory captures its Kind, so a spawned Trader takes its kind from its entity
     * type rather than from saved data.
     */
    public static void register() {
        for (Kind k : Kind.values())
            TYPES.put(k, AoaLegacy.ENTITIES.register(k.id, () -> EntityType.Builder
                    .of((type, world) -> new Trader(type, world, k), MobCategory.AMBIENT).sized(0.5625F, 2.0F)
                    .clientTrackingRange(8).updateInterval(3)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(k.id)))));
        // Max health comes from the kind's hp, for example 30 for the dungeon keeper. The registry
        // objects are resolved with get() only when the event fires.
        EntityAttributeCreationEvent.BUS.addListener(e -> TYPES
                .forEach((k, o) -> e.put(o.get(), PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, k.hp)
                        .add(Attributes.MOVEMENT_SPEED, 0.329).add(Attributes.FOLLOW_RANGE, 16).build())));
    }

    /**
     * Looks up an item by its full id, such as lootbags:epic. It throws instead of returning a
     * default when the item is absent, so a missing reward fails as soon as a lottoman pool is
     * built.
     */
    private static Item existing(String id) {
        Identifier loc = Identifier.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(loc))
            throw new IllegalStateException("Actual approved trader reward missing: " + id);
        return BuiltInRegistries.ITEM.getValue(loc);
    }

    /**
     * Gives the banner item a translatable custom name; for example, ShadowBanner becomes the key
     * block.ShadowBanner.name.
     */
    private static ItemStack banner(Item item, String translation) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable("block." + translation + ".name"));
        return stack;
    }

    public static final class Trader extends PathfinderMob implements Merchant {
        public final Kind kind;
        private Player customer;
        private MerchantOffers offers;
        /**
         * Counts how many times a lottoman's shown offers were all used up. Each sell-out widens
         * the next random pick by one.
         */
        private int additionalTrades;
        /**
         * Use counts of the current offers, such as 5|2|0, rebuilt after each counted trade and
         * saved. An empty string means there are no counts to restore.
         */
        private String statuses = "";

        public Trader(EntityType<? extends Trader> type, Level level, Kind kind) {
            super(type, level);
            this.kind = kind;
            // Dungeon keepers and token collectors cannot be damaged.
            if (kind.immortal())
                setPermanentlyInvulnerable(true);
            // Tops health up to the kind's max health attribute.
            setHealth(getMaxHealth());
            ((GroundPathNavigation) getNavigation()).setCanOpenDoors(true);
        }

        @Override
        protected void registerGoals() {
            // Lower numbers take precedence: floating comes first, then fleeing or trading, then
            // doors, idle looking and strolling.
            goalSelector.addGoal(0, new FloatGoal(this));
            // Flees hunter and Deeplands mobs that come within 8 blocks.
            goalSelector.addGoal(1,
                    new AvoidEntityGoal<>(this, OriginalHunterMob.class, 8.0F, 0.8, 1.0));
            goalSelector.addGoal(1,
                    new AvoidEntityGoal<>(this, OriginalDeeplandsMob.class, 8.0F, 0.8, 1.0));
            // Stands still and watches the player while trading
            goalSelector.addGoal(1, new Goal() {
                {
                    // Claiming the move, look and jump flags keeps the stroll and look-at-player
                    // goals from running while a player trades.
                    setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
                }

                // Runs only while a trading player is set and within 16 blocks, the same range
                // stillValid uses. In water, in lava or off the ground it does not start.
                public boolean canUse() {
                    return isAlive() && !isInWater() && !isInLava() && onGround() && !syncVelocity
                            && customer != null
                            && distanceTo(customer) <= 16;
                }

                public void start() {
                    getNavigation().stop();
                }

                // Clearing customer when the goal ends drops the trading player, for example after
                // they walk past 16 blocks, so stillValid then returns false.
                public void stop() {
                    customer = null;
                }

                public void tick() {
                    if (customer != null)
                        getLookControl().setLookAt(customer, 10, 10);
                }
            });
            goalSelector.addGoal(4, new OpenDoorGoal(this, true));
            goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
            goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        }

        /**
         * Builds a fresh, mutable pool on every call. generate removes picked entries from it, so
         * the list must not be shared.
         */
        private List<Offer> sourceOffers() {
            List<Offer> list = new ArrayList<>();
            if (kind.lottoman()) {
                // Barathos lottomen take baron_tokens; the others take their realm's tokens, such
                // as deeplands_tokens.
                Item token = AoaLegacy.item(kind == Kind.BARON_LOTTOMAN ? "baron_tokens" : kind.realm + "_tokens");
                list.add(new Offer(token, 28, new ItemStack(AoaLegacy.item("lotto_totem"))));
                list.add(new Offer(token, 15, new ItemStack(existing("lootbags:epic"))));
                list.add(new Offer(token, 10, new ItemStack(existing("lootbags:uncommon"))));
                list.add(new Offer(token, 21, new ItemStack(existing("lootbags:rare"))));
            } else if (kind == Kind.TOKEN_COLLECTOR) {
                Item token = AoaLegacy.item("dungeon_tokens");
                list.add(new Offer(token, 1, banner(Items.BANNER.yellow(), "ImmortalBanner")));
                list.add(new Offer(token, 1, new ItemStack(AoaLegacy.item("vulcane"))));
                String[] parts = {"fire", "impairment", "poison", "power", "wither", "equality", "battle"};
                // prices lines up with parts by index, for example 13 tokens for
                // vulcane_augment_fire and 20 for vulcane_augment_battle.
                int[] prices = {13, 9, 10, 5, 15, 25, 20};
                for (int i = 0; i < parts.length; i++)
                    list.add(new Offer(token, prices[i], new ItemStack(AoaLegacy.item("vulcane_augment_" + parts[i]))));
                list.add(new Offer(token, 28, new ItemStack(AoaLegacy.item("vulcammer_maul"))));
                list.add(new Offer(token, 26, new ItemStack(AoaLegacy.item("meteor_staff"))));
            } else if (kind == Kind.DUNGEON_KEEPER) {
                list.add(new Offer(AoaLegacy.item("silver_coin"), 5, new ItemStack(AoaLegacy.item("progress_coin0"))));
                Item token = AoaLegacy.item("dungeon_tokens");
                Item[] blocks = {Items.CUT_SANDSTONE, Items.CHISELED_SANDSTONE, Items.SMOOTH_SANDSTONE,
                        Items.QUARTZ_PILLAR, Items.QUARTZ_PILLAR, Items.COARSE_DIRT, Items.LADDER, Items.GLASS,
                        Items.SEA_LANTERN};
                // Stack sizes pair with blocks by index: 16 cut sandstone, 12 each of the next
                // four, down to 4 sea lanterns, each for one token.
                int[] stacks = {16, 12, 12, 12, 12, 16, 8, 8, 4};
                for (int i = 0; i < blocks.length; i++) {
                    ItemStack stack = new ItemStack(blocks[i], stacks[i]);
                    // The first quartz pillar offer is placed along the x axis
                    if (i == 3)
                        stack.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(Map.of("axis", "x")));
                    list.add(new Offer(token, 1, stack));
                }
            } else if (kind == Kind.CRYSTAL_TRADER) {
                // Each of the six crystals trades one for three tokens and sixteen for a matching
                // druse; then two weapons cost twelve rainbow druse each, fourteen offers in all.
                String[] colours = {"blue", "green", "purple", "red", "white", "yellow"};
                for (String c : colours)
                    list.add(new Offer(AoaLegacy.item(c + "_crystal"), 1,
                            new ItemStack(AoaLegacy.item("crystevia_tokens"), 3)));
                for (String c : colours)
                    list.add(
                            new Offer(AoaLegacy.item(c + "_crystal"), 16, new ItemStack(AoaLegacy.item(c + "_druse"))));
                for (String c : new String[]{"crystal_maul", "crystal_greatblade"})
                    list.add(new Offer(AoaLegacy.item("rainbow_druse"), 12, new ItemStack(AoaLegacy.item(c))));
            } else {
                // Only the path of the dimension id is compared here, so any namespace matches.
                // Creeponia is matched by full id, the overworld adds a void banner, and other
                // dimensions get no extra offer.
                String path = level().dimension().identifier().getPath();
                if (path.equals("abyss"))
                    list.add(new Offer(AoaLegacy.item("abyss_tokens"), 10,
                            banner(Items.BANNER.black(), "ShadowBanner")));
                else if (path.equals("deeplands"))
                    list.add(new Offer(AoaLegacy.item("deeplands_tokens"), 10,
                            banner(Items.BANNER.blue(), "DeepBanner")));
                else if (path.equals("crystevia"))
                    list.add(new Offer(AoaLegacy.item("crystevia_tokens"), 10,
                            banner(Items.BANNER.cyan(), "CrystalBanner")));
                else if (path.equals("barathos"))
                    list.add(new Offer(AoaLegacy.item("baron_tokens"), 10, banner(Items.BANNER.red(), "BaronBanner")));
                else if (level().dimension().identifier().equals(AoaLegacy.id("creeponia")))
                    list.add(new Offer(AoaLegacy.item("creeponia_tokens"), 10,
                            new ItemStack(AoaLegacy.item("creepy_banner"))));
                else if (level().dimension().equals(Level.OVERWORLD))
                    list.add(new Offer(AoaLegacy.item("silver_coin"), 10, banner(Items.BANNER.purple(), "VoidBanner")));
                // These four banners are always offered for ten silver coins each, after any
                // dimension banner.
                for (Map.Entry<Item, String> banner : List.of(Map.entry(Items.BANNER.lime(), "CreationBanner"),
                        Map.entry(Items.BANNER.yellow(), "EnergyBanner"), Map.entry(Items.BANNER.lightBlue(), "SoulBanner"),
                        Map.entry(Items.BANNER.red(), "BloodBanner")))
                    list.add(new Offer(AoaLegacy.item("silver_coin"), 10, banner(banner.getKey(), banner.getValue())));
            }
            return list;
        }

        /**
         * Replaces offers entirely. It is called by getOffers on first use and by notifyTrade
         * after a sell-out.
         */
        private void generate() {
            List<Offer> pool = sourceOffers();
            offers = new MerchantOffers();
            // Fixed kinds list the whole pool in order, each offer usable once, and never read
            // statuses.
            if (kind.fixed()) {
                for (Offer offer : pool)
                    offers.add(new MerchantOffer(new ItemCost(offer.cost, offer.count), offer.reward, 1, 0, 0));
                return;
            }
            // Seeded from the UUID so the same offers come back after reloading
            Random rng = new Random(1 + getUUID().getMostSignificantBits() + getUUID().getLeastSignificantBits());
            // Always at least one offer. With a lottoman pool of four, nextInt gives 0 to 3, so 1
            // to 3 offers are shown.
            int max = Math.max(rng.nextInt(pool.size()), 1);
            // Each sell-out adds one more offer: a base of 2 with additionalTrades 1 becomes 3,
            // capped at the pool size of 4.
            if (additionalTrades > 0 && max < pool.size())
                max = Math.min(max + additionalTrades, pool.size());
            // Picks without replacement. Because the seed is the same, the first picks repeat, so
            // a widened list keeps the earlier offers in place and adds new ones after them.
            for (int i = 0; i < max; i++) {
                Offer offer = pool.remove(rng.nextInt(pool.size()));
                // Lottoman offers allow five uses each.
                offers.add(new MerchantOffer(new ItemCost(offer.cost, offer.count), offer.reward, 5, 0, 0));
            }
            // Restore the saved use counts, one per offer separated by '|'
            if (!statuses.isEmpty()) {
                // Counts apply by position: 5|2 marks the first offer used five times and the
                // second twice. Counts beyond the offer list are ignored.
                String[] counts = statuses.split("\\|");
                for (int i = 0; i < Math.min(counts.length, offers.size()); i++)
                    for (int j = 0; j < Integer.parseInt(counts[i]); j++)
                        offers.get(i).increaseUses();
            }
        }

        /**
         * Builds offers lazily, so statuses loaded from save data are applied on first access.
         */
        public MerchantOffers getOffers() {
            if (offers == null)
                generate();
            return offers;
        }

        /**
         * Swaps in the given list without touching statuses.
         */
        public void overrideOffers(MerchantOffers offers) {
            this.offers = offers;
        }

        public void notifyTrade(MerchantOffer offer) {
            offer.increaseUses();
            // Fixed kinds, and lists of four or more offers, return here, so their uses are not
            // recorded in statuses.
            if (kind.fixed() || getOffers().size() >= 4)
                return;
            // Once every shown offer has reached its use limit, the pick widens by one and is
            // rebuilt with cleared counts.
            if (offers.stream().allMatch(MerchantOffer::isOutOfStock)) {
                additionalTrades++;
                statuses = "";
                generate();
                // Pushes the rebuilt list to the open trading screen, so the player sees it
                // without reopening.
                if (customer instanceof ServerPlayer player && player.connection != null)
                    player.sendMerchantOffers(player.containerMenu.containerId, offers, 1, 0, false, false);
            }
            // Records the current use counts for saving, such as 1|0 after a first trade; after a
            // sell-out this gives all zeros.
            statuses = offers.stream().map(v -> Integer.toString(v.getUses())).collect(Collectors.joining("|"));
        }

        public void notifyTradeUpdated(ItemStack item) {
        }

        /**
         * Traders give no villager xp, show no level bar, and play no trade sound.
         */
        public int getVillagerXp() {
            return 0;
        }

        public void overrideXp(int xp) {
        }

        public boolean showProgressBar() {
            return false;
        }

        public SoundEvent getNotifyTradeSound() {
            return SoundEvents.EMPTY;
        }

        public boolean isClientSide() {
            return level().isClientSide();
        }

        public Player getTradingPlayer() {
            return customer;
        }

        public void setTradingPlayer(Player player) {
            customer = player;
        }

        /**
         * The menu stays valid only for the same player, a living trader and a distance of 16
         * blocks or less.
         */
        public boolean stillValid(Player player) {
            return isAlive() && customer == player && distanceTo(player) <= 16;
        }

        @Override
        public int getMaxSpawnClusterSize() {
            // Traders spawn one at a time.
            return 1;
        }

        @Override
        public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
            // Requires the home realm (any dimension when realm is null), a one-in-chance roll,
            // and a valid spawn block below.
            return (kind.realm == null || level().dimension().identifier().equals(AoaLegacy.id(kind.realm)))
                    && random.nextInt(kind.chance) == 0 && level
                            .getBlockState(blockPosition().below())
                            .isValidSpawn(level, blockPosition().below(), getType());
        }

        @Override
        public boolean removeWhenFarAway(double distance) {
            // A null-realm trader despawns only after 72000 ticks alive, one hour at 20 ticks a
            // second. Realm traders despawn only when outside their realm, whatever the distance.
            return kind.realm == null ? tickCount > 72000
                    : !level().dimension().identifier().equals(AoaLegacy.id(kind.realm));
        }

        @Override
        protected InteractionResult mobInteract(Player player, InteractionHand hand) {
            // Name tags and sneaking fall back to default handling, so the trader can be named
            // without opening the shop.
            if (player.getItemInHand(hand).is(Items.NAME_TAG))
                return super.mobInteract(player, hand);
            if (!isAlive() || player.isShiftKeyDown())
                return super.mobInteract(player, hand);
            // Only the server opens the menu; both sides report success for the interaction.
            if (!level().isClientSide() && (customer == null || customer == player)) {
                setTradingPlayer(player);
                openTradingScreen(player, getDisplayName(), 1);
            }
            return InteractionResult.SUCCESS;
        }

        @Override
        protected void addAdditionalSaveData(ValueOutput output) {
            super.addAdditionalSaveData(output);
            // Only lottoman progress is saved; the offers themselves are rebuilt from the UUID
            // seed.
            output.putInt("AdditionalTrades", additionalTrades);
            output.putString("TradeStatuses", statuses);
        }

        @Override
        protected void readAdditionalSaveData(ValueInput input) {
            super.readAdditionalSaveData(input);
            additionalTrades = input.getIntOr("AdditionalTrades", 0);
            statuses = input.getStringOr("TradeStatuses", "");
            // Dropping the cached offers makes the next getOffers rebuild them with the loaded
            // counts.
            offers = null;
        }

        @Override
        protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean killedByPlayer) {
            // Immortal kinds drop nothing; others use the loot path from Kind.loot.
            if (!kind.immortal())
                OriginalMobLoot.drop(this, level, source, killedByPlayer, kind.loot(), true);
        }
    }

    /**
     * One pool entry: count of the cost item paid for the reward stack.
     */
    private record Offer(Item cost, int count, ItemStack reward) {
    }

    private AoaDeeplandsTraders() {
    }
}
