// Stand-in for Minecraft's Merchant: something players trade with.
package net.minecraft.world.item.trading;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    void setTradingPlayer(Player player);
    Player getTradingPlayer();
    MerchantOffers getOffers();
    void overrideOffers(MerchantOffers offers);
    void notifyTrade(MerchantOffer offer);
    void notifyTradeUpdated(ItemStack stack);
    int getVillagerXp();
    void overrideXp(int xp);
    boolean showProgressBar();
    SoundEvent getNotifyTradeSound();
    boolean isClientSide();
    boolean stillValid(Player player);

    /** Opens the trade screen; it is the client's, so the stand-in only links the customer. */
    default void openTradingScreen(Player player, Component name, int level) {
        setTradingPlayer(player);
    }
}
