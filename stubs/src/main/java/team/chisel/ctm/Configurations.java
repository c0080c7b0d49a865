// Stand-in for CTM's configuration: whether connected textures are switched off.
package team.chisel.ctm;

public final class Configurations {
    public static boolean disableCTM;

    public static boolean isDisabled() {
        return disableCTM;
    }

    private Configurations() {}
}
