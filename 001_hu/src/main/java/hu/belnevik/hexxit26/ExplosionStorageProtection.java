/*
 * Shields storage from explosions by taking positions holding a bag block or grave block out of
 * the blast's block list, and dropped item entities carrying a bag item out of its entity list, so
 * neither is destroyed.
 */
package hu.belnevik.hexxit26;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hexxit26")
public final class ExplosionStorageProtection {
	@SubscribeEvent(priority = -127)
	public static void detonate(ExplosionEvent.Detonate event) {
		event.getAffectedBlocks().removeIf(position -> {
			BlockState state = event.getLevel().getBlockState(position);
			return state.getBlock() instanceof Hexxit26.BagBlock || state.is(Graves.BLOCK.get());
		});
		event.getAffectedEntities().removeIf(entity -> entity instanceof ItemEntity dropped
				&& dropped.getItem().getItem() instanceof Hexxit26.BagItem);
	}
}
