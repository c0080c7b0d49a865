/*
 * Decides whether a toast is blocked. Global switches are checked first, then the exact-class
 * blacklist, then the flag for the toast's family.
 */
package hu.belnevik.toastcontrol;

import java.util.Set;
import java.util.function.Consumer;

public final class ToastPolicy {
    public enum Family { ADVANCEMENT, RECIPE, SYSTEM, TUTORIAL, OTHER }

    /**
     * The first matching family wins and subclasses count, so a custom subclass of SystemToast is
     * treated as SYSTEM.
     */
    public static Family family(Class<?> toast, Class<?> advancement, Class<?> recipe, Class<?> system, Class<?> tutorial) {
        if (advancement.isAssignableFrom(toast)) return Family.ADVANCEMENT;
        if (recipe.isAssignableFrom(toast)) return Family.RECIPE;
        if (system.isAssignableFrom(toast)) return Family.SYSTEM;
        if (tutorial.isAssignableFrom(toast)) return Family.TUTORIAL;
        return Family.OTHER;
    }

    public static boolean blocked(ToastSettings settings, Family family, Class<?> toast, Set<Class<?>> blacklist) {
        // The blacklist uses exact class equality, so a subclass of a blacklisted class is not
        // blocked by it.
        if (settings.all()
                || settings.allVanilla() && family != Family.OTHER
                || settings.allNonVanilla() && family == Family.OTHER
                || blacklist.contains(toast)) return true;

        return switch (family) {
            case ADVANCEMENT -> settings.advancements();
            case RECIPE -> settings.recipes();
            case SYSTEM -> settings.system();
            case TUTORIAL -> settings.tutorials();
            // A toast outside the four families is blocked only by the global switches or the
            // blacklist.
            case OTHER -> false;
        };
    }

    public static boolean loggedBlocked(ToastSettings settings, Family family, Class<?> toast, Set<Class<?>> blacklist, Consumer<Class<?>> logger) {
        // The class is logged before the decision, so allowed and blocked toasts are both printed.
        if (settings.printClasses()) logger.accept(toast);
        return blocked(settings, family, toast, blacklist);
    }

    private ToastPolicy() {}
}
