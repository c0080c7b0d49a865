// Stand-in for the inventory mod's (org.anti_ad) feature switches, each a ConfigBoolean.
package org.anti_ad.mc.ipnext.config;

public final class Features {
    public static final Features INSTANCE = new Features();
    private final ConfigBoolean sorting = new ConfigBoolean(true), refill = new ConfigBoolean(true),
            lockSlots = new ConfigBoolean(true), profiles = new ConfigBoolean(true),
            scrolling = new ConfigBoolean(true), trading = new ConfigBoolean(true),
            highlight = new ConfigBoolean(true);

    public ConfigBoolean getENABLE_SORTING_AND_MOVING() { return sorting; }
    public ConfigBoolean getENABLE_AUTO_REFILL() { return refill; }
    public ConfigBoolean getENABLE_LOCK_SLOTS() { return lockSlots; }
    public ConfigBoolean getENABLE_PROFILES() { return profiles; }
    public ConfigBoolean getITEM_SCROLLING() { return scrolling; }
    public ConfigBoolean getVILLAGER_TRADING_ENABLE() { return trading; }
    public ConfigBoolean getHIGHLIGHT_FOUSED_ITEMS() { return highlight; }
}
