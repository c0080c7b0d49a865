// Placeholder model: the entity's art (its bones) is not in the project, so it draws nothing.
package hu.belnevik.aoa.hunter.model;

import net.tslat.aoa3.port.render.LegacyModel;

public class ModelVoidWalker extends LegacyModel {}
