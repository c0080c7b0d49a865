/*
 * Registers the settlement structure type as hexxit26:settlement when the structure-type registry
 * event fires. The registry and SettlementStructure.type() share the single TYPE instance, whose
 * codec is SettlementStructure.CODEC.
 */
package hu.belnevik.hexxit26.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "hexxit26")
public final class SettlementRegistration {
    public static final StructureType<SettlementStructure> TYPE =
            () -> SettlementStructure.CODEC;

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(Registries.STRUCTURE_TYPE,
                Identifier.parse("hexxit26:settlement"), () -> TYPE);
    }

    private SettlementRegistration() {}
}
