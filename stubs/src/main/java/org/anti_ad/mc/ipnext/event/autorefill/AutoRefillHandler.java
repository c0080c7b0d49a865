// Stand-in for the inventory mod's (org.anti_ad) auto-refill handler (mixin target); it refills
// nothing by itself here.
package org.anti_ad.mc.ipnext.event.autorefill;

public final class AutoRefillHandler {
    public static final AutoRefillHandler INSTANCE = new AutoRefillHandler();

    public void handleAutoRefill() {}
}
