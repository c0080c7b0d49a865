// Stand-in for ironchest's upgrade types: which chest type an upgrade item turns into which.
package com.progwml6.ironchest.common.item;

import com.progwml6.ironchest.common.block.IronChestsTypes;

public enum IronChestsUpgradeType {
    WOOD_TO_IRON(IronChestsTypes.WOOD, IronChestsTypes.IRON),
    IRON_TO_GOLD(IronChestsTypes.IRON, IronChestsTypes.GOLD),
    GOLD_TO_DIAMOND(IronChestsTypes.GOLD, IronChestsTypes.DIAMOND);

    public final IronChestsTypes source;
    public final IronChestsTypes target;

    IronChestsUpgradeType(IronChestsTypes source, IronChestsTypes target) {
        this.source = source;
        this.target = target;
    }
}
