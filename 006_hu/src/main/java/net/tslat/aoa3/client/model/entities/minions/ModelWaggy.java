// Placeholder model: the entity's art (its bones) is not in the project, so it draws nothing.
package net.tslat.aoa3.client.model.entities.minions;

import net.tslat.aoa3.port.render.LegacyModel;

public class ModelWaggy extends LegacyModel {}
