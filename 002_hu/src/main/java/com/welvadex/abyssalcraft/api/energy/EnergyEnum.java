package com.welvadex.abyssalcraft.api.energy;

/** The kinds used by PE manipulators. */
public final class EnergyEnum {
    private EnergyEnum() {}

    /** The deities a statue can stand for, in statue index order. */
    public enum DeityType { CTHULHU, HASTUR, JZAHAR, AZATHOTH, NYARLATHOTEP, YOGSOTHOTH, SHUBNIGGURATH }

    /** What an amplifier raises: the reach, the length of an effect, or the PE made. */
    public enum AmplifierType { RANGE, DURATION, POWER }
}
