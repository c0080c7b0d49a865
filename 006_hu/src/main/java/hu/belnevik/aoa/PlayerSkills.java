/*
 * Keeps each player's skill levels, XP, per-skill option values and four deity tribute counters in
 * one compound tag under the player's persistent data, and sends a full stats snapshot to the
 * client after changes. Reads clamp stored values into range. Writes take the root and skill
 * subtag, edit a copy, put both back and then sync server players. XP gain goes through add, then
 * buffs, then Progress.add, then write, and ends with a wire notice, an innervation refresh and a
 * level-up sound. register() adds listeners that carry the data across clones, reapply the
 * max-health bonus and resync, and clear tributes on dimension change or death.
 */
package hu.belnevik.aoa;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class PlayerSkills {
    private static final String KEY = "aoa3:legacy_stats";
    public static NativeSkillState.Progress read(Player player, NativeSkillState.Skill skill) {
        CompoundTag root = player.getPersistentData().getCompoundOrEmpty(KEY);
        CompoundTag tag = root.getCompoundOrEmpty(skill.name());
        // A missing Level reads as 1 and is clamped to 1..1000, so a stored 0 becomes 1. Negative
        // Exp becomes 0.
        return new NativeSkillState.Progress(Math.clamp(tag.getIntOr("Level", 1), 1, 1000), Math.max(0F, tag.getFloatOr("Exp", 0F)));
    }

    public static void write(Player player, NativeSkillState.Skill skill, NativeSkillState.Progress progress) {
        CompoundTag root = player.getPersistentData().getCompoundOrEmpty(KEY);
        // The root and subtag may be new empty tags when the key is absent, so the edited copy and
        // the root are both put back below. That put-back is what makes the write persist.
        CompoundTag tag = root.getCompoundOrEmpty(skill.name()).copy();
        tag.putInt("Level", progress.level());
        tag.putFloat("Exp", progress.xp());
        root.put(skill.name(), tag);
        // Every progress write stamps NativeSchema as 1. Option and tribute writes do not.
        root.putInt("NativeSchema", 1);
        player.getPersistentData().put(KEY, root);
        if (player instanceof ServerPlayer sp) sync(sp);
    }

    public static void add(Player player, NativeSkillState.Skill skill, float xp) {
        // When skills are disabled or the skill is inactive, XP is dropped before validation, so
        // bad input does not throw in that case.
        if (!AoaConfig.SKILLS.get() || !skill.active()) return;
        if (!Float.isFinite(xp) || xp < 0) throw new IllegalArgumentException("Finite nonnegative skill XP required");
        NativeSkillState.Progress before = read(player, skill);
        // Buffs scale the raw amount. The adjusted value is the one stored, sent to the client and
        // used for level changes.
        float adjusted = PlayerBuffs.applyXp(player, skill, xp);
        NativeSkillState.Progress after = before.add(adjusted);
        write(player, skill, after);
        // Tells the client the gain and whether the level changed. It is guarded on the connection
        // because it may be absent.
        if (player instanceof ServerPlayer sp && sp.connection != null)
            AoaWire.gain(sp, skill, adjusted, after.level() != before.level());
        // Innervation level feeds max health, so the modifier is refreshed at once rather than
        // waiting for the next 20-tick pass.
        if (skill == NativeSkillState.Skill.INNERVATION) applyInnervation(player);
        // A sound plays only when the new level is at most 100 or exactly 1000. For example 98 to
        // 99 plays LEVEL_UP, 99 to 100 plays LEVEL_100, and 150 to 151 plays nothing.
        if (after.level() != before.level() && (after.level() <= 100 || after.level() == 1000))
            player.level().playSound(null, player.blockPosition(), after.level() < 100 ? AoaSounds.LEVEL_UP.get() : AoaSounds.LEVEL_100.get(), SoundSource.PLAYERS, 1F, 1F);
    }
    public static int effective(Player player, NativeSkillState.Skill skill) {
        // Level is capped at 100, so level 340 counts as 100. With skills disabled, every player
        // counts as 100.
        return AoaConfig.SKILLS.get() ? Math.min(100, read(player, skill).level()) : 100;
    }
    public static int effectiveAnima(Player player) { return effective(player, NativeSkillState.Skill.ANIMA); }
    public static void addSelyan(Player player, int amount) { addTribute(player, "SELYAN", amount); }
    public static int skillData(Player player, NativeSkillState.Skill skill) {
        // A missing Opt defaults to 1 for EXPEDITION and 0 for every other skill.
        return player.getPersistentData().getCompoundOrEmpty(KEY).getCompoundOrEmpty(skill.name()).getIntOr("Opt", skill == NativeSkillState.Skill.EXPEDITION ? 1 : 0);
    }
    public static void setSkillData(Player player, NativeSkillState.Skill skill, int value) {
        CompoundTag root = player.getPersistentData().getCompoundOrEmpty(KEY);
        CompoundTag tag = root.getCompoundOrEmpty(skill.name()).copy();
        tag.putInt("Opt", value);
        root.put(skill.name(), tag);
        player.getPersistentData().put(KEY, root);
        if (player instanceof ServerPlayer sp) sync(sp);
    }
    // Options 0-3 and 4-7 each cycle within their own group.
    public static void cycleExpedition(Player player) {
        int old = skillData(player, NativeSkillState.Skill.EXPEDITION);
        // Traced through: 2 goes to 3, 3 wraps to 0, 5 goes to 6 and 7 wraps to 4.
        setSkillData(player, NativeSkillState.Skill.EXPEDITION, old > 3 ? (old == 7 ? 4 : old + 1) : (old == 3 ? 0 : old + 1));
    }

    /**
     * This order fixes the index of each deity in the snapshot's tributes array.
     */
    private static final List<String> DEITIES = List.of("EREBON", "LUXON", "PLUTON", "SELYAN");
    public static int getTribute(Player player, String deity) {
        if (!DEITIES.contains(deity)) throw new IllegalArgumentException(deity);
        // With resources disabled, every deity reports 200 and the stored value is ignored.
        return AoaConfig.RESOURCES.get() ? player.getPersistentData().getCompoundOrEmpty(KEY).getIntOr(deity, 0) : 200;
    }

    public static void addTribute(Player player, String deity, int amount) {
        if (!DEITIES.contains(deity)) throw new IllegalArgumentException(deity);
        CompoundTag root = player.getPersistentData().getCompoundOrEmpty(KEY);
        // A holy_sword in either hand doubles the amount, including negative amounts.
        boolean holy = BuiltInRegistries.ITEM.getKey(player.getMainHandItem().getItem()).equals(AoaLegacy.id("holy_sword"))
                || BuiltInRegistries.ITEM.getKey(player.getOffhandItem().getItem()).equals(AoaLegacy.id("holy_sword"));
        // The result is clamped to 0..200. For example 190 plus a doubled 10 gives 210, which is
        // stored as 200.
        root.putInt(deity, Math.clamp(root.getIntOr(deity, 0) + (holy ? amount * 2 : amount), 0, 200));
        player.getPersistentData().put(KEY, root);
        if (player instanceof ServerPlayer sp) sync(sp);
    }

    public static void setTribute(Player player, String deity, int value) {
        if (!DEITIES.contains(deity)) throw new IllegalArgumentException(deity);
        CompoundTag root = player.getPersistentData().getCompoundOrEmpty(KEY);
        root.putInt(deity, Math.clamp(value, 0, 200));
        player.getPersistentData().put(KEY, root);
        if (player instanceof ServerPlayer sp) sync(sp);
    }

    public static void resetTribute(Player player, String deity) { setTribute(player, deity, 0); }
    /**
     * No sync happens here. The dimension-change and death listeners call sync themselves right
     * after.
     */
    public static void resetTributes(Player player) {
        CompoundTag root = player.getPersistentData().getCompoundOrEmpty(KEY);
        for (String deity : DEITIES) root.putInt(deity, 0);
        player.getPersistentData().put(KEY, root);
    }

    public static AoaWire.Stats snapshot(Player player) {
        // Arrays are indexed by enum ordinal, so this assumes at most 15 skills and 4 resources.
        int[] levels = new int[15], options = new int[15], tributes = new int[4];
        float[] xps = new float[15], resources = new float[4];
        for (NativeSkillState.Skill skill : NativeSkillState.Skill.values()) {
            NativeSkillState.Progress p = read(player, skill);
            levels[skill.ordinal()] = p.level(); xps[skill.ordinal()] = p.xp();
            options[skill.ordinal()] = skillData(player, skill);
        }
        for (PlayerResources.Resource resource : PlayerResources.Resource.values())
            resources[resource.ordinal()] = PlayerResources.get(player, resource);
        for (int i = 0; i < 4; i++) {
            // This goes through getTribute, so with resources disabled the client sees 200 for
            // every deity.
            tributes[i] = getTribute(player, DEITIES.get(i));
        }
        return new AoaWire.Stats(player.getUUID(), levels, xps, options, resources, tributes, AoaConfig.SKILLS.get(), AoaConfig.RESOURCES.get(),
                PlayerCombatState.active(player), PlayerResources.bloodlustRemaining(player),
                AoaConfig.HAULING_EPIC_LEVEL.get(), AoaConfig.HAULING_LEGENDARY_LEVEL.get(), AoaConfig.HAULING_ARTIFACT_LEVEL.get());
    }

    /**
     * Without a connection nothing is sent and the snapshot is not built.
     */
    public static void sync(ServerPlayer player) { if (player.connection != null) AoaWire.stats(player, snapshot(player)); }

    private static final Identifier INNERVATION = AoaLegacy.id("innervation_health_buff");
    public static void applyInnervation(Player player) {
        AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null) return;
        // Each 5 effective levels give 1 max health. Level 47 gives 9, and the cap of 100 gives at
        // most 20. With skills disabled the bonus is 0 even though effective would return 100.
        double bonus = AoaConfig.SKILLS.get() ? Math.floor(effective(player, NativeSkillState.Skill.INNERVATION) / 5.0) : 0;
        AttributeModifier existing = attr.getModifier(INNERVATION);
        // An unchanged amount returns early, so the frequent reapply calls do not churn the
        // modifier.
        if (existing != null && existing.amount() == bonus) return;
        if (existing != null) attr.removeModifier(INNERVATION);
        // The modifier is transient and not saved with the player. That is why login, respawn,
        // clone and the 20-tick pass each reapply it.
        if (bonus > 0) attr.addTransientModifier(new AttributeModifier(INNERVATION, bonus, AttributeModifier.Operation.ADD_VALUE));
        // Lowering max health can leave current health above it, so current health is clamped
        // down.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    public static void register() {
        PlayerEvent.Clone.BUS.addListener(event -> {
            CompoundTag data = event.getOriginal().getPersistentData().getCompoundOrEmpty(KEY);
            // The new entity gets a copy, so it does not share one tag object with the discarded
            // original.
            event.getEntity().getPersistentData().put(KEY, data.copy());
            applyInnervation(event.getEntity());
        });
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(event -> {
            applyInnervation(event.getEntity());
            if (event.getEntity() instanceof ServerPlayer sp) sync(sp);
        });
        PlayerEvent.PlayerRespawnEvent.BUS.addListener(event -> {
            applyInnervation(event.getEntity());
            if (event.getEntity() instanceof ServerPlayer sp) sync(sp);
        });
        PlayerEvent.PlayerChangedDimensionEvent.BUS.addListener(event -> {
            if (event.getEntity() instanceof ServerPlayer sp) { resetTributes(sp); sync(sp); }
        });
        LivingDeathEvent.BUS.addListener((byte) -127, event -> {
            if (event.getEntity() instanceof ServerPlayer sp) { resetTributes(sp); PlayerCombatState.disable(sp); sync(sp); }
        });
        TickEvent.PlayerTickEvent.Post.BUS.addListener(event -> {
            // Every 20 ticks a server player gets innervation reapplied and a full stats sync.
            if (event.player() instanceof ServerPlayer sp && sp.tickCount % 20 == 0) { applyInnervation(sp); sync(sp); }
        });
    }
}
