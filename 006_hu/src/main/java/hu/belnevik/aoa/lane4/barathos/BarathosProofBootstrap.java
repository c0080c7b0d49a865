/*
 * Registers the Barathos terrain and then attaches three policies: which staffs may charge-cast,
 * which levels count as approved Barathos, and which mineralization trades are allowed. Terrain
 * and the staff binding are set up at once, while the profile and economy bindings are queued as
 * common-setup work.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.FiniteStaffCharges;
import hu.belnevik.structureauthority.StructureAuthority;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Wires the proof field families without making shared dispatchers Barathos-owned. */
public final class BarathosProofBootstrap {
    /**
     * Only these two trades pass the economy check below, and Set.of rejects duplicate elements,
     * so the entries must differ.
     */
    private static final Set<BarathosMineralization.Trade> PROOF_TRADES = Set.of(
            new BarathosMineralization.Trade("sapphire", "copper_coin", 10),
            new BarathosMineralization.Trade("varsium_ingot", "baron_tokens", 8));

    private BarathosProofBootstrap() {}

    public static void register(FMLJavaModLoadingContext context) {
        BarathosRegistration.registerTerrain(context);
        BarathosStaffs.bindChargeCast((player, hand, stack, shooter) -> {
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Items outside the aoa3 namespace return false without casting, and so does any aoa3
            // item other than the three staffs.
            if (!id.getNamespace().equals("aoa3")) return false;
            FiniteStaffCharges.Staff staff = switch (id.getPath()) {
                case "firefly_staff" -> FiniteStaffCharges.Staff.FIREFLY;
                case "warlock_staff" -> FiniteStaffCharges.Staff.WARLOCK;
                case "hive_staff" -> FiniteStaffCharges.Staff.HIVE;
                default -> null;
            };
            return staff != null && FiniteStaffCharges.tryCast(player, stack, staff, shooter);
        });
        FMLCommonSetupEvent.getBus(context.getModBusGroup()).addListener(event -> event.enqueueWork(() -> {
            // A level is approved only if its generator is a BarathosGenerator using the original
            // palette and its biome source can produce exactly one biome, keyed as the barathos
            // id. StructureAuthority must also report the level's structure state as complete.
            BarathosRegistration.bindApprovedProfile(level -> {
                        if (!(level.getChunkSource().getGenerator() instanceof BarathosGenerator generator))
                            return false;
                        return generator.hasOriginalPalette()
                                && generator.getBiomeSource().possibleBiomes().size() == 1
                                && generator.getBiomeSource().possibleBiomes().iterator().next().unwrapKey()
                                .filter(key -> key.identifier().equals(AoaLegacy.id("barathos")))
                                .isPresent()
                                && StructureAuthority.current(level).complete();
                    }, BarathosStructures.Settings.originalDefaults());
            // Approval is set membership, so it depends on how Trade defines equals.
            BarathosMineralization.bindApprovedEconomy(PROOF_TRADES::contains);
        }));
    }
}
