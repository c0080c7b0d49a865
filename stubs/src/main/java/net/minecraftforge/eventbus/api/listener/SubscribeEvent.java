// Stand-in for Forge EventBus 7's @SubscribeEvent, read by the stand-in loader.
package net.minecraftforge.eventbus.api.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    byte priority() default Priority.NORMAL;

    boolean alwaysCancelling() default false;
}
