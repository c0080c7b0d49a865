/*
 * Defines three Creeponia trader mobs: a coin banker, a lottery seller and an explosives dealer.
 * Each kind gets its own entity type, attribute set and fixed list of source offers. register must
 * run first, because it fills TYPES and stores the protection predicate that the blank-realmstone
 * exchange checks. A trader builds its stock lazily on the first getOffers call by drawing a
 * UUID-seeded subset and restoring saved use counts. notifyTrade writes those counts into a string
 * saved with the entity, and unlocks one more offer once everything shown is sold out. Bank
 * traders always show every exchange, and notifyTrade records nothing for them.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoAUtilityBlocks;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.OriginalMobLoot;
import hu.belnevik.aoa.portal.AoaRealmPortals;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

/** Creeponia traders with their loot, dialogue and trade offers */
public final class CreeponiaTraders {
    /**
     * The id names the entity type and ends the loot-table path, lootFolder is the folder in that
     * path, and health becomes the mob's maximum health; EXPLOSIVES, for example, has 30 health.
     */
    public enum Kind {
        BANK("creep_banker", "bankers", "banker", 30),
        LOTTO("creeponia_lottoman", "lottoman", "lottoman", 20),
        EXPLOSIVES("explosives_expert", "traders", "trader", 30);

        public final String id;
        public final String lootFolder;
        public final String textureFolder;
        final double health;
        Kind(String id, String lootFolder, String textureFolder, double health) {
            this.id = id;
            this.lootFolder = lootFolder;
            this.textureFolder = textureFolder;
            this.health = health;
        }
    }

    /**
     * Filled once per Kind by register and empty until then, so type and anything that reads this
     * map must run afterwards.
     */
    static final Map<Kind, RegistryObject<EntityType<Trader>>> TYPES = new EnumMap<>(Kind.class);
    /**
     * Set by register and tested when a player offers a blank realmstone; it stays null until
     * register runs.
     */
    private static Predicate<Player> environmentalProtection;

    private CreeponiaTraders() {}

    /**
     * Registers one entity type per Kind, sized 0.5625 by 2, whose factory passes that kind into
     * the Trader. It then adds an attribute listener giving every type its kind's health, speed
     * 0.329 and follow range 16. A null predicate fails here instead of at first use.
     */
    public static void register(Predicate<Player> protection) {
        environmentalProtection = Objects.requireNonNull(protection);
        for (var kind : Kind.values()) {
            TYPES.put(kind, AoaLegacy.ENTITIES.register(kind.id, () -> EntityType.Builder
                    .<Trader>of((type, level) -> new Trader(type, level, kind), MobCategory.AMBIENT)
                    .sized(0.5625F, 2.0F).clientTrackingRange(8).updateInterval(3)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(kind.id)))));
        }
        EntityAttributeCreationEvent.BUS.addListener(event -> TYPES.forEach((kind, type) -> event.put(type.get(),
                PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, kind.health).add(Attributes.MOVEMENT_SPEED, 0.329)
                        .add(Attributes.FOLLOW_RANGE, 16).build())));
    }

    /**
     * TYPES.get returns null before register has run, so calling this earlier throws.
     */
    static EntityType<Trader> type(Kind kind) { return TYPES.get(kind).get(); }

    private static Item item(String name) { return AoaLegacy.item(name); }

    /**
     * Builds a single-cost offer with no trade XP and a zero price multiplier, so demand never
     * raises the cost.
     */
    private static MerchantOffer offer(Item from, int count, ItemStack to, int maxUses) {
        return new MerchantOffer(new ItemCost(from, count), to, maxUses, 0, 0);
    }

    /**
     * Builds an omni armour trade that costs gemenyte, with unstable gunpowder as the second cost;
     * with maxUses 1, each piece sells once before it goes out of stock.
     */
    private static MerchantOffer armour(String slot, int gemenyte, int gunpowder) {
        return new MerchantOffer(new ItemCost(item("gemenyte"), gemenyte), Optional.of(new ItemCost(item("unstable_gunpowder"), gunpowder)),
                new ItemStack(item("omni_" + slot)), 1, 0, 0);
    }

    /**
     * Builds a new list on every call; the explosives list is immutable, which is why
     * generateOffers copies it before removing entries.
     */
    private static List<MerchantOffer> sourceOffers(Kind kind, ServerLevel level) {
        if (kind == Kind.BANK) {
            var coins = new String[] {"copper_coin", "silver_coin", "gold_coin", "lunaver_coin"};
            var offers = new ArrayList<MerchantOffer>(coins.length + coins.length - 2);
            // Coins form a ladder where 20 of one tier equal 1 of the next. Tiers 0 and 1 trade in
            // both directions, but the pass for tier 2 skips the up-trade and only turns one
            // lunaver coin into 20 gold. That gives five offers: copper to silver, silver to
            // copper, silver to gold, gold to silver and lunaver to gold.
            for (int tier = 0; tier < coins.length - 1; tier++) {
                if (tier < coins.length - 2) offers.add(offer(item(coins[tier]), 20, new ItemStack(item(coins[tier + 1])), Integer.MAX_VALUE));
                offers.add(offer(item(coins[tier + 1]), 1, new ItemStack(item(coins[tier]), 20), Integer.MAX_VALUE));
            }
            return offers;
        }
        if (kind == Kind.LOTTO) {
            var token = item("creeponia_tokens");
            var offers = new ArrayList<MerchantOffer>(3);
            // The treasure box is the only possible lotto offer, and it appears only when
            // CreeponiaRewards.boxAvailable allows it for this level, so the list can be empty.
            if (CreeponiaRewards.boxAvailable(level, "treasure_box")) offers.add(offer(token, 21, new ItemStack(item("treasure_box")), 5));
            return offers;
        }
        // Explosives expert: four coin or TNT trades of five uses each, followed by four omni
        // armour pieces.
        var coin = item("copper_coin");
        return List.of(
                offer(coin, 5, new ItemStack(item("grenade")), 5),
                offer(coin, 2, new ItemStack(item("discharge_capsule"), 2), 5),
                offer(coin, 13, new ItemStack(Items.TNT), 5),
                offer(Items.TNT, 1, new ItemStack(coin, 10), 5),
                armour("helmet", 3, 2), armour("chestplate", 5, 3), armour("legs", 4, 2), armour("boots", 3, 2));
    }

    /**
     * Holds its trade state in three fields. offers is the current stock, built lazily. extra
     * counts how many additional offers have been unlocked. uses holds each shown offer's use
     * count joined with '|', in the same order as offers.
     */
    public static final class Trader extends PathfinderMob implements Merchant {
        final Kind kind;
        private Player customer;
        private MerchantOffers offers;
        private int extra;
        private String uses = "";

        Trader(EntityType<? extends Trader> type, Level level, Kind kind) {
            super(type, level);
            this.kind = kind;
            setHealth(getMaxHealth());
            ((GroundPathNavigation) getNavigation()).setCanOpenDoors(true);
        }

        @Override
        protected void registerGoals() {
            // Lower numbers win. Floating and fleeing a CreeponiaCreeper within 8 blocks come
            // before trading. While a customer is near, the trading goal's MOVE, LOOK and JUMP
            // flags suspend the door, look and stroll goals.
            goalSelector.addGoal(0, new FloatGoal(this));
            goalSelector.addGoal(1, new AvoidEntityGoal<>(this, CreeponiaCreeper.class, 8, 0.8, 1));
            goalSelector.addGoal(2, new Goal() {
                { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }

                // Active only while a customer exists within 8 blocks (64 is the squared distance)
                // and the trader stands on dry ground.
                @Override public boolean canUse() {
                    return customer != null && isAlive() && onGround() && !isInWater() && distanceToSqr(customer) <= 64;
                }

                @Override public void start() { getNavigation().stop(); }

                @Override public void tick() { if (customer != null) getLookControl().setLookAt(customer, 10, 10); }

                // Clearing the customer makes stillValid fail for the player, so walking away,
                // entering water or leaving the ground ends the session.
                @Override public void stop() { customer = null; }
            });
            goalSelector.addGoal(4, new OpenDoorGoal(this, true));
            goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 3, 1));
            goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        }

        /**
         * On the client the list stays empty. On the server, bank traders get the whole ladder.
         * Other kinds draw from a copy of their source list with a Random seeded from the UUID, so
         * the same trader draws the same offers in the same order after every reload, and saved
         * use counts line up by index.
         */
        private void generateOffers() {
            if (!(level() instanceof ServerLevel serverLevel)) {
                offers = new MerchantOffers();
                return;
            }
            var available = new ArrayList<>(CreeponiaTraders.sourceOffers(kind, serverLevel));
            offers = new MerchantOffers();
            if (kind == Kind.BANK) {
                offers.addAll(available);
                return;
            }
            if (available.isEmpty()) return;
            var random = new Random(1 + getUUID().getMostSignificantBits() + getUUID().getLeastSignificantBits());
            // The shown count is a random number from 1 to size-1, plus extra, capped at size. For
            // example, with eight explosives offers, a draw of 3 and extra 0 shows three offers,
            // while extra 6 shows min(8, 9) = 8. A single available offer always gives 1.
            var amount = Math.min(available.size(), Math.max(random.nextInt(available.size()), 1) + extra);
            // Each chosen offer is removed from the pool, so none repeats.
            for (int index = 0; index < amount; index++) offers.add(available.remove(random.nextInt(available.size())));
            // Restores the counts written by notifyTrade. Entry i belongs to offer i, and empty
            // entries are skipped. Each count is clamped to maxUses and reached by calling
            // increaseUses repeatedly. An empty uses string splits into one empty entry, so a
            // fresh trader starts unused.
            var saved = uses.split("\\|");
            for (int index = 0; index < Math.min(saved.length, offers.size()); index++) {
                if (saved[index].isEmpty()) continue;
                var offer = offers.get(index);
                for (int used = Math.min(Integer.parseInt(saved[index]), offer.getMaxUses()); offer.getUses() < used; ) {
                    offer.increaseUses();
                }
            }
        }

        /**
         * Built on the first request, and again after readAdditionalSaveData resets offers to
         * null.
         */
        @Override public MerchantOffers getOffers() {
            if (offers == null) generateOffers();
            return offers;
        }

        /**
         * Replaces the stock as a whole; extra and uses are left untouched.
         */
        @Override public void overrideOffers(MerchantOffers offers) { this.offers = offers; }

        /**
         * Banks, and traders already showing at least cap offers (3 for lotto, 9 otherwise),
         * return at once and keep no count. Otherwise the traded offer's uses rise. If every shown
         * offer is then out of stock and the source list has more, extra grows by one, saved
         * counts are wiped and a larger selection is drawn. Because the seed is unchanged, that
         * selection repeats the old offers in the same order with fresh stock and adds one more.
         */
        @Override public void notifyTrade(MerchantOffer offer) {
            var cap = kind == Kind.LOTTO ? 3 : 9;
            if (kind == Kind.BANK || getOffers().size() >= cap) return;
            offer.increaseUses();
            if (offers.stream().allMatch(MerchantOffer::isOutOfStock) && level() instanceof ServerLevel serverLevel
                    && getOffers().size() < CreeponiaTraders.sourceOffers(kind, serverLevel).size()) {
                extra++;
                uses = "";
                generateOffers();
                // Sent only when the player has a connection, with merchant level 1, no XP, no
                // progress bar and no restock flag.
                if (customer instanceof ServerPlayer serverPlayer && serverPlayer.connection != null) {
                    serverPlayer.sendMerchantOffers(serverPlayer.containerMenu.containerId, offers, 1, 0, false, false);
                }
            }
            // Stores the current counts in offer order so the next save and regeneration can
            // restore them.
            uses = offers.stream().map(current -> Integer.toString(current.getUses())).collect(Collectors.joining("|"));
        }

        @Override public void notifyTradeUpdated(ItemStack result) {
            // Creeponia trading has no XP
        }

        @Override public int getVillagerXp() { return 0; }

        @Override public void overrideXp(int xp) {
            // Creeponia trading has no XP
        }

        @Override public boolean showProgressBar() { return false; }

        @Override public SoundEvent getNotifyTradeSound() { return SoundEvents.EMPTY; }

        @Override public boolean isClientSide() { return level().isClientSide(); }

        @Override public Player getTradingPlayer() { return customer; }

        @Override public void setTradingPlayer(Player customer) { this.customer = customer; }

        @Override public boolean stillValid(Player player) { return isAlive() && customer == player && distanceToSqr(player) <= 64; }

        /**
         * Traders persist inside the creeponia dimension and may despawn anywhere else.
         */
        @Override public boolean removeWhenFarAway(double distance) { return !level().dimension().identifier().equals(AoaLegacy.id("creeponia")); }

        @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
            var stack = player.getItemInHand(hand);
            var nameTag = stack.is(Items.NAME_TAG);
            // Name tags keep the normal mob behaviour, so traders can still be named.
            if (nameTag) return super.mobInteract(player, hand);

            var creeponia = level().dimension().identifier().equals(AoaLegacy.id("creeponia"));
            // In creeponia, a blank realmstone with default components is exchanged for the
            // vox_ponds_realmstone catalog item. This happens only if the player passes the
            // protection predicate, the voxponds realm is available in this level, and the catalog
            // entry is a Realmstone for that realm. The whole held stack is replaced by empty.
            // SUCCESS is returned even when the exchange is refused, so holding a blank realmstone
            // never opens trading.
            if (creeponia && ItemStack.isSameItemSameComponents(stack, new ItemStack(CreeponiaTraders.item("blank_realmstone")))) {
                if (CreeponiaTraders.environmentalProtection.test(player) && level() instanceof ServerLevel serverLevel) {
                    var realm = AoaRealmPortals.FAMILIES.get("voxponds");
                    var target = AoaLegacy.CATALOG.get("vox_ponds_realmstone");
                    if (realm != null && target != null && target.isPresent()
                            && target.get() instanceof AoaRealmPortals.Realmstone realmstone
                            && realmstone.realm == realm && AoaRealmPortals.available(realm, serverLevel)) {
                        player.setItemInHand(hand, ItemStack.EMPTY);
                        AoAUtilityBlocks.give(player, new ItemStack(realmstone));
                        // Picks one of three dialogue keys, ending in 0 to 2.
                        player.sendSystemMessage(Component.translatable("message.dialogue.creeponiaBlankRealmstone." + random.nextInt(3)));
                    }
                }
                return InteractionResult.SUCCESS;
            }
            if (!isAlive() || player.isShiftKeyDown()) return super.mobInteract(player, hand);
            // The screen opens on the server only, and a second player is ignored while someone
            // else is the customer.
            if (!level().isClientSide() && (customer == null || customer == player)) {
                setTradingPlayer(player);
                openTradingScreen(player, getDisplayName(), 1);
            }
            return InteractionResult.SUCCESS;
        }

        /**
         * Saves the unlock count and the '|'-joined use counts; on load, offers are rebuilt from
         * these two values and the UUID seed.
         */
        @Override protected void addAdditionalSaveData(ValueOutput output) {
            super.addAdditionalSaveData(output);
            output.putInt("AdditionalTrades", extra);
            output.putString("TradeStatuses", uses);
        }

        @Override protected void readAdditionalSaveData(ValueInput input) {
            super.readAdditionalSaveData(input);
            extra = input.getIntOr("AdditionalTrades", 0);
            uses = input.getStringOr("TradeStatuses", "");
            // Clearing offers makes the next getOffers regenerate with the values just loaded.
            offers = null;
        }

        @Override protected void dropFromLootTable(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
            // Loot comes from entities/npcs/<lootFolder>/<id>, for example
            // entities/npcs/bankers/creep_banker.
            OriginalMobLoot.drop(this, level, damageSource, recentlyHit, "entities/npcs/" + kind.lootFolder + "/" + kind.id, true);
        }
    }
}
