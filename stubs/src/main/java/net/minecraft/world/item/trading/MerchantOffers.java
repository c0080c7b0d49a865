// Stand-in for Minecraft's MerchantOffers: a merchant's list of trades.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
}
