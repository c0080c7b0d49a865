// Stand-in for the inventory mod's (org.anti_ad) boolean setting: holds one value.
package org.anti_ad.mc.ipnext.config;

public final class ConfigBoolean {
    private boolean value;

    public ConfigBoolean(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
