// Stand-in for the reliquary mod's Config: its common options (only the chest-loot switch is read here).
package reliquary.reference;

import java.util.function.Supplier;

public final class Config {
    public static final Common COMMON = new Common();

    public static final class Common {
        public final Supplier<Boolean> chestLootEnabled = () -> true;
    }

    private Config() {}
}
