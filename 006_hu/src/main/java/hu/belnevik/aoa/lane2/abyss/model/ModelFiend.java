// Placeholder model: the entity's art (its bones) is not in the project, so it draws nothing.
package hu.belnevik.aoa.lane2.abyss.model;

import net.tslat.aoa3.port.render.LegacyModel;

public class ModelFiend extends LegacyModel {}
