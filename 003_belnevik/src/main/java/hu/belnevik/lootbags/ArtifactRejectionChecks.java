/*
 * Runs a server-side self-test of the recycler when the jei and mezz_config mod files carry an
 * unreviewed content hash, collecting named pass/fail results in insertion order and writing them
 * as pretty JSON to qa/lootbags-rejected-jei.json. It compares the live hashes with two pinned
 * strings and with the bundled economy-artifacts.json, then reads RecycleEconomy's diagnostics and
 * audit. Next it places a recycler at 0,100,0 in the overworld and ticks it, expecting input,
 * credit and output to stay untouched. Any throwable stops the checks and is recorded, and the
 * server is halted afterwards in every case.
 */
package hu.belnevik.lootbags;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.ModList;

final class ArtifactRejectionChecks {
  static void run(MinecraftServer server) {
    LinkedHashMap<String, Boolean> checks = new LinkedHashMap<>();
    ArrayList<String> errors = new ArrayList<>();
    String observed = "";
    try {
      // The first string is the hash both mod files must report here, and the second is the only
      // value the bundled pins may hold.
      String old = "966d8231c31b28cd4ef8d2972afda2da1acf9c32b19d2d26f930c47a8507691b",
          fixed = "754e07d11b59a04d6f733698de5c8ee21d8510a193b10214e9382155474ff454";
      // observed is assigned before any check so the report can carry it if a later step throws;
      // it stays empty if hashing itself throws.
      observed = PackRecipeAudit.contentHash(ModList.getModFileById("jei").getFile().findResource(""));
      checks.put("previous_jei_parent_loaded_with_exact_unapproved_hash", observed.equals(old)
          && PackRecipeAudit.contentHash(ModList.getModFileById("mezz_config").getFile().findResource("")).equals(old));
      // A missing resource or a missing pin key throws, which skips every later put; passed then
      // fails through the size test as well as through errors.
      try (var in = ArtifactRejectionChecks.class.getResourceAsStream("/lootbags/economy-artifacts.json")) {
        var pins = JsonParser
            .parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8))
            .getAsJsonObject();
        checks.put("only_exact_fixed_jei_parent_is_approved",
            pins.get("jei").isJsonPrimitive() && pins.get("mezz_config").isJsonPrimitive()
                && pins.get("jei").getAsString().equals(fixed)
                && pins.get("mezz_config").getAsString().equals(fixed));
      }
      // The size test rules out extra entries, and the set test requires both exact messages in
      // either order.
      checks.put("only_expected_two_artifact_errors", RecycleEconomy.diagnostics.size() == 2
          && Set.copyOf(RecycleEconomy.diagnostics).equals(Set.of("unreviewed artifact jei / " + old,
              "unreviewed artifact mezz_config / " + old)));
      checks.put("native_data_and_recipe_seals_still_match",
          RecycleEconomy.audit.errors.stream().noneMatch(error -> error.startsWith("unreviewed data set"))
              && RecycleEconomy.violatedRecipes == 0);
      var world = server.overworld();
      var pos = new BlockPos(0, 100, 0);
      world.setBlock(pos, LootBagsPort.RECYCLER.get().defaultBlockState(), Block.UPDATE_ALL);
      var machine = (MachineEntity) world.getBlockEntity(pos);
      var input = new ItemStack(Items.GUNPOWDER, 3);
      // Credit is seeded directly so that any spending during the ticks shows as a changed value.
      long credit = 1_093_529L;
      machine.setItem(0, input.copy());
      machine.fixtureCredit(credit);
      // Twenty ticks give the machine repeated chances to act before the state is compared.
      for (int i = 0; i < 20; i++) {
        machine.tick();
      }
      checks.put("unapproved_artifact_preserves_input_credit_and_empty_output",
          !RecycleEconomy.available() && ItemStack.matches(input, machine.getItem(0))
              && machine.credit() == credit && machine.getItem(1).isEmpty());
      // A bag for legacy id 0 is put in output slot 1 to show that existing output is neither
      // taken nor replaced.
      var paid = LootBagsPort.bag(BagDefinition.byLegacy(0));
      machine.setItem(1, paid.copy());
      for (int i = 0; i < 20; i++) {
        machine.tick();
      }
      checks.put("unapproved_artifact_preserves_existing_paid_output",
          ItemStack.matches(paid, machine.getItem(1)) && ItemStack.matches(input, machine.getItem(0))
              && machine.credit() == credit);
    } catch (Throwable error) {
      errors.add(error.toString());
      error.printStackTrace();
    }
    LinkedHashMap<String, Object> result = new LinkedHashMap<>();
    result.put("checks", checks);
    result.put("errors", errors);
    result.put("observed_logical_jei_hash", observed);
    result.put("diagnostics", RecycleEconomy.diagnostics);
    // Six puts are expected, so an early throw shows both as fewer entries and as a non-empty
    // errors list.
    result.put("passed", checks.size() == 6 && !checks.containsValue(false) && errors.isEmpty());
    try {
      Files.createDirectories(Path.of("qa"));
      Files.writeString(Path.of("qa/lootbags-rejected-jei.json"),
          new GsonBuilder().setPrettyPrinting().create().toJson(result) + "\n");
    } catch (Exception error) {
      throw new IllegalStateException(error);
    } finally {
      // halt sits in finally, so the server stops even when the report cannot be written, and the
      // wrapped exception still propagates.
      server.halt(false);
    }
  }

  private ArtifactRejectionChecks() {}
}
