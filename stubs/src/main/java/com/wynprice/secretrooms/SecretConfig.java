// Stand-in for secretroomsmod's SecretConfig: its options, each at its default.
package com.wynprice.secretrooms;

import java.util.List;
import java.util.function.Supplier;

public final class SecretConfig {
    public static final Supplier<Boolean> SURVIVAL_MODE_HELMET = () -> true;
    public static final Supplier<Boolean> COPY_LIGHT = () -> true;
    public static final Supplier<Boolean> ONLY_FULL_BLOCKS = () -> true;
    public static final Supplier<List<String>> MIRROR_BLACKLIST = List::of;
    public static final Supplier<List<String>> REPLACEMENT_BLACKLIST = List::of;
    public static final Supplier<List<String>> TILE_ENTITY_WHITELIST = List::of;

    private SecretConfig() {}
}
