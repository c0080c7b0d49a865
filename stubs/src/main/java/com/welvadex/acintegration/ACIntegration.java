// Stand-in for the acintegration mod's main class: its enable switch.
package com.welvadex.acintegration;

import java.util.function.Supplier;

public final class ACIntegration {
    public static final Supplier<Boolean> ENABLED = () -> true;

    private ACIntegration() {}
}
