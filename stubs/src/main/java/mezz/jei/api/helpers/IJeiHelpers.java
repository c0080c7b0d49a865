// Stand-in for JEI's IJeiHelpers: helper factories.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IFocusFactory getFocusFactory();

    mezz.jei.api.helpers.IGuiHelper getGuiHelper();
}
