/*
 * Binds a serializable lambda listener to the Forge event bus that matches its parameter type,
 * found by reflection. The event class is read from the lambda's SerializedLambda signature.
 * Payload and capability registration listeners go to their own installers. Listeners on
 * cancellable buses are wrapped through PortCancellation so they can read or set cancellation, and
 * all other listeners are added to the bus directly. With a null group, buses come only from each
 * event's static BUS field.
 */
package dev.torretec.forgeweave.forge;

import dev.torretec.forgeweave.forge.network.PayloadRegistration;
import dev.torretec.forgeweave.forge.network.PortPayloads;

import java.io.Serializable;
import java.lang.invoke.MethodType;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.listener.Priority;

public final class PortBus {
	private final BusGroup group;

	public PortBus(BusGroup group) {
		this.group = group;
	}

	public BusGroup group() {
		if (group == null) throw new IllegalStateException("Game bus has no mod registry group");
		return group;
	}

	public <E> void addListener(Listener<E> listener) {
		addListener(Priority.NORMAL, false, listener);
	}

	public <E> void addListener(byte priority, Listener<E> listener) {
		addListener(priority, false, listener);
	}

	public <E> void addListener(byte priority, boolean receiveCancelled, Listener<E> listener) {
		try {
			// The event type is read from the serialized lambda's instantiated signature.
			Method replacement = listener.getClass().getDeclaredMethod("writeReplace");
			replacement.setAccessible(true);
			SerializedLambda lambda = (SerializedLambda) replacement.invoke(listener);
			// The instantiated type carries the real event class, so a lambda taking SomeEvent
			// yields a one-parameter type whose parameter is SomeEvent.
			MethodType methodType = MethodType.fromMethodDescriptorString(
					lambda.getInstantiatedMethodType(), listener.getClass().getClassLoader());
			if (methodType.parameterCount() != 1) throw new IllegalArgumentException("Event listener must have one argument");
			Class<?> type = methodType.parameterType(0);
			if (type == PayloadRegistration.class) {
				PortPayloads.install(group(), (Consumer<PayloadRegistration>) listener);
				return;
			}
			// Matched by class name and handed off through a static install(BusGroup, Consumer)
			// method called by reflection.
			if (type.getName().equals("dev.torretec.forgeweave.forge.capabilities.RegisterCapabilitiesEvent")) {
				type.getMethod("install", BusGroup.class, Consumer.class).invoke(null, group(), listener);
				return;
			}
			Object bus;
			if (group != null) {
				try {
					// Group-scoped buses come from a static getBus(BusGroup) method, and events
					// without one fall back to their global BUS field.
					bus = type.getMethod("getBus", BusGroup.class).invoke(null, group);
				} catch (NoSuchMethodException missing) {
					bus = type.getField("BUS").get(null);
				}
			} else {
				bus = type.getField("BUS").get(null);
			}
			if (bus instanceof CancellableEventBus cancellable) {
				if (receiveCancelled) {
					if (priority != Priority.NORMAL) {
						throw new IllegalArgumentException("Cancellation monitors require normal priority in this target");
					}
					// The monitor sees the current cancelled state and must leave it unchanged;
					// calling set with a different value throws.
					cancellable.addListener((event, cancelled) -> {
						if (PortCancellation.invoke(listener, event, cancelled) != cancelled) {
							throw new IllegalStateException("Cancellation monitor cannot change a Forge event result");
						}
					});
				} else {
					// invoke starts from false and returns the listener's final flag as the cancel
					// result, so calling PortCancellation.set inside the listener cancels the
					// event.
					cancellable.addListener(priority, event -> { return PortCancellation.invoke(listener, event, false); });
				}
			} else {
				if (receiveCancelled) throw new IllegalArgumentException("Event cannot be cancelled: " + type.getName());
				((EventBus) bus).addListener(priority, listener);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot bind listener to a native Forge typed bus", e);
		}
	}

	@FunctionalInterface
	public interface Listener<E> extends Consumer<E>, Serializable {}
}
