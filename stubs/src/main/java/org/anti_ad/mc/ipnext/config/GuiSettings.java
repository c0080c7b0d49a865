// Stand-in for the inventory mod's (org.anti_ad) GUI settings: which container buttons it shows.
package org.anti_ad.mc.ipnext.config;

public final class GuiSettings {
    public static final GuiSettings INSTANCE = new GuiSettings();
    private final ConfigBoolean sort = new ConfigBoolean(true), columns = new ConfigBoolean(true),
            rows = new ConfigBoolean(true), moveAll = new ConfigBoolean(true);

    public ConfigBoolean getSHOW_REGULAR_SORT_BUTTON() { return sort; }
    public ConfigBoolean getSHOW_SORT_IN_COLUMNS_BUTTON() { return columns; }
    public ConfigBoolean getSHOW_SORT_IN_ROWS_BUTTON() { return rows; }
    public ConfigBoolean getSHOW_MOVE_ALL_BUTTON() { return moveAll; }
}
