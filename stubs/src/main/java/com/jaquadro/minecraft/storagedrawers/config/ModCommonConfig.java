// Stand-in for storagedrawers' common config: conversion-upgrade and compacting settings (each at its default).
package com.jaquadro.minecraft.storagedrawers.config;

import java.util.List;
import java.util.function.Supplier;

public final class ModCommonConfig {
    public static final ModCommonConfig INSTANCE = new ModCommonConfig();

    /**
     * Every list in these nested classes is fixed empty, whereas the real mod reads these values
     * from its loaded config file.
     */
    public final Upgrades UPGRADES = new Upgrades();
    public final Drawers DRAWERS = new Drawers();

    public static final class Upgrades {
        public final ConversionUpgrade conversionUpgrade = new ConversionUpgrade();
    }

    public static final class ConversionUpgrade {
        public final Supplier<List<String>> oreTypes = List::of;
        public final Supplier<List<String>> oreMaterials = List::of;
        public final Supplier<List<String>> tagWhitelist = List::of;
        public final Supplier<List<String>> tagBlacklist = List::of;
        public final Supplier<List<String>> itemEquivGroups = List::of;
    }

    public static final class Drawers {
        public final Compacting compacting = new Compacting();
    }

    public static final class Compacting {
        public final Supplier<List<String>> compRules = List::of;
    }

    private ModCommonConfig() {}
}
