// Placeholder model: the entity's art (its bones) is not in the project, so it draws nothing.
package hu.belnevik.aoa.lane4.barathos.model;

import net.tslat.aoa3.port.render.LegacyModel;

public class ModelKeeler extends LegacyModel {}
