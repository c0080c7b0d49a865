// Stand-in for the inventory mod's (org.anti_ad) input context handed to its key handlers.
package org.anti_ad.mc.common.gui;

public class NativeInputContextBase {
}
