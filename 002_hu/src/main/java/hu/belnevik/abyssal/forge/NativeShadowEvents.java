/*
 * Registers Forge listeners once: attribute sets for each shadow kind, ground spawn placement
 * rules, death handling, a post-tick cleanup, and a stop handler. The death listener calls
 * `transform` when the killer, the damage type or the dimension qualifies. `transform` queues
 * converted non-player corpses in `removals`, and the post-tick listener discards them on their
 * server's next tick. Stopping a server clears the queue.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.RegistryObject;

/** Forge integration for the absolute shadow conversion and original size classes. */
public final class NativeShadowEvents {
	private static boolean registered;
	/**
	 * Shared between `transform`, which adds to it, and the tick listener, which empties it.
	 */
	private static final List<LivingEntity> removals = new ArrayList<>();

	/**
	 * The synchronized flag turns repeat calls into no-ops, so no listener is ever added twice.
	 */
	public static synchronized void register() {
		if (registered) return;
		registered = true;
		EntityAttributeCreationEvent.BUS.addListener(event -> {
			// The index `i` is passed to `attributes`, so each kind's stats match its position in
			// `SHADOW_TYPES`.
			for (int i = 0; i < NativeAbyssalPort.SHADOW_TYPES.size(); i++)
				event.put(NativeAbyssalPort.SHADOW_TYPES.get(i).get(), NativeShadowMob.attributes(i).build());
		});
		SpawnPlacementRegisterEvent.BUS.addListener(event -> {
			for (RegistryObject<EntityType<NativeShadowMob>> type : NativeAbyssalPort.SHADOW_TYPES)
				event.register(type.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
						Monster::checkMonsterSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
		});
		LivingDeathEvent.BUS.addListener(event -> {
			LivingEntity victim = event.getEntity();
			// Shadows never convert, and only deaths in a server level are handled.
			if (victim instanceof NativeShadowMob || !(victim.level() instanceof ServerLevel level)) return;
			DamageSource source = event.getSource();
			if (source.getEntity() instanceof NativeShadowMob
					|| source.is(NativeShadowMob.SHADOW)
					|| level.dimension().identifier().equals(Identifier.parse("abyssalcraft:dark_realm"))) transform(level, victim);
		});
		// Converted non-player corpses are discarded on the next tick of their server
		TickEvent.ServerTickEvent.Post.BUS.addListener(event -> {
			// Entries belonging to another server are skipped and stay queued. Other entries are
			// removed from the queue, and are discarded first only if still in the world and dead
			// or dying.
			Iterator<LivingEntity> iterator = removals.iterator();
			while (iterator.hasNext()) {
				LivingEntity victim = iterator.next();
				if (victim.level().getServer() != event.server()) continue;
				if (!victim.isRemoved() && victim.isDeadOrDying()) victim.discard();
				iterator.remove();
			}
		});
		ServerStoppedEvent.BUS.addListener(event -> removals.clear());
	}

	/**
	 * Players always convert, into kind 1; other victims convert half the time, sized by height. A
	 * height of at least 2.2 gives kind 2 and at least 1.2 gives kind 1, so a 1.4-tall victim
	 * becomes kind 1. The method returns null when there is no roll, creation fails or the add is
	 * refused. The victim is queued only after the add succeeds.
	 */
	static NativeShadowMob transform(ServerLevel level, LivingEntity victim) {
		boolean player = victim instanceof Player;
		if (!player && !level.getRandom().nextBoolean()) return null;
		int kind = player ? 1 : victim.getBbHeight() >= 2.2F ? 2 : victim.getBbHeight() >= 1.2F ? 1 : 0;
		NativeShadowMob shadow = NativeAbyssalPort.SHADOW_TYPES.get(kind).get()
				.create(level, EntitySpawnReason.TRIGGERED);
		if (shadow == null) return null;
		shadow.absSnapTo(victim.getX(), victim.getY(), victim.getZ(), victim.getYRot(), victim.getXRot());
		shadow.finalizeSpawn(level, level.getCurrentDifficultyAt(victim.blockPosition()),
				EntitySpawnReason.TRIGGERED, null);
		// A player's shadow takes the player's name and is made persistent. Other victims pass on
		// only a custom name they already have.
		if (player) {
			shadow.setCustomName(victim.getName());
			shadow.setPersistenceRequired();
		} else if (victim.hasCustomName()) shadow.setCustomName(victim.getCustomName());
		if (!level.addFreshEntity(shadow)) return null;
		if (!player) removals.add(victim);
		level.levelEvent(1016, victim.blockPosition(), 0);
		return shadow;
	}

	private NativeShadowEvents() {}
}
