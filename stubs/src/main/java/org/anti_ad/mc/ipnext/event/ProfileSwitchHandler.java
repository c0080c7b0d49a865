// Stand-in for the inventory mod's (org.anti_ad) profile-switch key handler (mixin target); it has
// no profiles here and never takes the key.
package org.anti_ad.mc.ipnext.event;

import org.anti_ad.mc.common.gui.NativeInputContextBase;

public final class ProfileSwitchHandler {
    public static final ProfileSwitchHandler INSTANCE = new ProfileSwitchHandler();

    public boolean onInput(NativeInputContextBase context, int key, int scanCode) {
        return false;
    }
}
