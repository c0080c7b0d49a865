/*
 * Wraps LegacyWorldgen.dispatch so that procedures tied to a server level run as risk origins. The
 * level is taken from the data map through FutureWorldgenOrigin.server. With no level, the
 * procedure runs unwrapped.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.structureauthority.FutureRuntimeChecks;
import hu.belnevik.structureauthority.FutureWorldgenOrigin;
import hu.belnevik.structureauthority.RiskOriginContext;

import java.util.HashMap;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "hu.belnevik.futurepreservation.worldgen.LegacyWorldgen", remap = false)
public abstract class FutureProcedureOrigin {
    @WrapMethod(method = "dispatch(Ljava/lang/String;Ljava/util/HashMap;)V")
    private static void authorityFutureProcedure(String type, HashMap<String, Object> data, Operation<Void> original) {
        ServerLevel level = FutureWorldgenOrigin.server(data);
        if (level == null) {
            original.call(type, data);
            return;
        }
        // Procedures with a server level only run on the server thread.
        if (!level.getServer().isSameThread()) return;
        try (var scope = RiskOriginContext.enter(level)) {
            // Setting the JVM system property structureauthority.future.qa to true passes each
            // dispatch to FutureRuntimeChecks.observed before it runs, while still inside the
            // context.
            if (Boolean.getBoolean("structureauthority.future.qa"))
                FutureRuntimeChecks.observed(type, data, level);
            original.call(type, data);
        }
    }
}
