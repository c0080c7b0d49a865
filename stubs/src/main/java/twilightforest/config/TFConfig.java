// Stand-in for the twilightforest config: the uncrafting table's switches and its recipe and mod blacklists.
package twilightforest.config;

import java.util.ArrayList;
import java.util.List;

public final class TFConfig {
    public static boolean reverseRecipeBlacklist;
    public static List<String> disableUncraftingRecipes = new ArrayList<>();
    public static boolean allowShapelessUncrafting;
    public static boolean disableUncraftingOnly;
    public static boolean disableEntireTable;
    public static boolean allowScepterUncrafting;
    public static boolean flipUncraftingModIdList;
    public static List<String> blacklistedUncraftingModIds = new ArrayList<>();

    private TFConfig() {}
}
