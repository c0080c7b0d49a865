/*
 * Presents a paged in-game guide for one skill. The header shows the player's level, XP and a
 * progress bar, and the body lists wrapped text blocks for current effects, the next milestone,
 * training hints and every milestone marked unlocked or locked. The static helpers milestones,
 * effects, training and effectiveLevel build that text from skill rules, synced progression state
 * and a bundled JSON table loaded once when the class initializes. They are public, so other code
 * can reuse them. Each render rebuilds all lines, recomputes the page count and clamps the current
 * page, which the back, previous and next buttons from init navigate.
 */
package hu.belnevik.aoa;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.aoa.hunter.HunterCombatBonus;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class SkillGuideScreen extends Screen {
    /**
     * A level threshold paired with the text describing what it unlocks; milestone lists are
     * sorted by level, so the first entry above a level is the next one to reach.
     */
    public record Milestone(int level, Component benefit) {}
    /**
     * One already-wrapped display row with its colour, so paging can count rows exactly.
     */
    private record Line(FormattedCharSequence text, int color) {}

    private final Screen parent;
    public final NativeSkillState.Skill skill;
    private Button previous, next;
    /**
     * page is zero-based and kept within 0..pageCount-1. pageCount is recomputed on every render
     * from the number of wrapped lines, so before the first render it is 1 and the next button
     * cannot advance.
     */
    private int page, pageCount = 1;

    public SkillGuideScreen(Screen parent, NativeSkillState.Skill skill) {
        super(Component.translatable("aoa3.guide.title", name(skill)));
        this.parent = parent;
        this.skill = skill;
    }

    /**
     * Prefixes every guide key with aoa3.guide., so callers pass only the suffix; for example
     * tr("page", 2, 5) resolves aoa3.guide.page with those two arguments.
     */
    private static Component tr(String key, Object... arguments) {
        return Component.translatable("aoa3.guide." + key, arguments);
    }

    public static Component name(NativeSkillState.Skill skill) {
        return Component.translatable("aoa3.skill." + skill.name().toLowerCase(Locale.ROOT));
    }

    /**
     * While skills are enabled, levels count only within 1..100: raw 130 gives 100 and raw 0 gives
     * 1. With skills disabled, every skill is treated as fully levelled at 100 whatever the raw
     * value.
     */
    public static int effectiveLevel(int raw, boolean skillsEnabled) {
        return skillsEnabled ? Math.clamp(raw, 1, 100) : 100;
    }

    /**
     * Read once when the class initializes; any failure throws from the static initializer, so the
     * class becomes unusable rather than showing a partial guide.
     */
    private static final JsonObject SOURCE_MILESTONES = loadMilestones();

    private static JsonObject loadMilestones() {
        try (var input = SkillGuideScreen.class.getResourceAsStream(
                "/assets/aoa3/skill-guide/milestones.json")) {
            // requireNonNull turns a missing resource into an immediate exception rather than a
            // later parse failure, and the explicit UTF-8 decoding keeps parsing independent of
            // the platform default charset.
            var document = JsonParser.parseString(new String(Objects.requireNonNull(input).readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // Only schema 1 is accepted; the hauling and hunter rows read below rely on its item,
            // entity, kind, level and xp fields.
            if (document.get("schema").getAsInt() != 1) {
                throw new IllegalStateException("Unknown skill guide schema");
            }
            return document;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static List<Milestone> milestones(NativeSkillState.Skill skill) {
        // Inactive skills get no milestones, which also hides the milestone section of the screen.
        if (!skill.active()) return List.of();
        var result = new ArrayList<Milestone>();
        switch (skill) {
            case ANIMA -> {
                for (var kind : TabletRules.Kind.values()) {
                    result.add(new Milestone(kind.level, Component.empty().append(new ItemStack(
                            AoaLegacy.item(kind.id())).getHoverName()).append(": ").append(
                            tr("tablet." + kind.name().toLowerCase(Locale.ROOT)))));
                }
            }
            case CREATION -> {
                for (var item : AoaLegacy.CATALOG.values()) {
                    if (item.get() instanceof AoaCreation.Slab slab) {
                        result.add(new Milestone(slab.level, tr("slab", new ItemStack(slab)
                                .getHoverName(), number(slab.cost))));
                    }
                }
            }
            case INFUSION -> {
                for (var kind : AoaPixons.KINDS) {
                    result.add(new Milestone(kind.level(), tr("pixon", Component.translatable(
                            "entity.aoa3." + kind.name() + "_pixon"))));
                }
                for (var stone : AoaInfusion.STONES) {
                    result.add(new Milestone(stone.level(), tr("stone", new ItemStack(AoaLegacy.item(
                            stone.name() + "_infusion_stone")).getHoverName())));
                }
            }
            // The three loot bag thresholds come from synced progression state, so they are absent
            // until the client has received it; the JSON rows are always added.
            case HAULING -> {
                var state = AoaProgressionClient.current;
                if (state != null) {
                    result.add(new Milestone(state.epicLevel(), tr("hauling_bag", Component.translatable(
                            "item.lootbags.epic"))));
                    result.add(new Milestone(state.legendaryLevel(), tr("hauling_bag", Component.translatable(
                            "item.lootbags.legendary"))));
                    result.add(new Milestone(state.artifactLevel(), tr("hauling_bag", Component.translatable(
                            "item.lootbags.artifact"))));
                }
                for (var element : SOURCE_MILESTONES.getAsJsonArray("hauling")) {
                    var row = element.getAsJsonObject();
                    var itemId = Identifier.parse(row.get("item").getAsString());
                    // A JSON entry naming an unregistered item throws instead of being skipped, so
                    // a bad table fails loudly the first time this skill's guide is built.
                    if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
                        throw new IllegalStateException("Unregistered guide catch " + itemId);
                    }
                    result.add(new Milestone(row.get("level").getAsInt(), tr("hauling_" + row.get("kind")
                            .getAsString(), new ItemStack(BuiltInRegistries.ITEM.getValue(itemId))
                            .getHoverName(), row.get("xp").getAsInt())));
                }
            }
            case HUNTER -> {
                // One damage milestone at level 1 and every ten levels after it, each showing the
                // percent HunterCombatBonus gives at that level.
                for (var level : new int[]{1, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100}) {
                    result.add(new Milestone(level, tr("hunter_damage", HunterCombatBonus.percent(level))));
                }
                result.add(new Milestone(70, tr("hunter_penumbra")));
                for (var element : SOURCE_MILESTONES.getAsJsonArray("hunter")) {
                    var row = element.getAsJsonObject();
                    var entityId = Identifier.parse(row.get("entity").getAsString());
                    if (!BuiltInRegistries.ENTITY_TYPE.containsKey(entityId)) {
                        throw new IllegalStateException("Unregistered guide Hunter " + entityId);
                    }
                    // Hunter XP is formatted to one decimal through number, while hauling XP above
                    // is passed as a raw int.
                    result.add(new Milestone(row.get("level").getAsInt(), tr("hunter_mob", Component.translatable(
                            "entity." + entityId.getNamespace() + "." + entityId.getPath()), number(
                            row.get("xp").getAsDouble()))));
                }
            }
            case FORAGING -> {
                for (var level : new int[]{1, 20, 40, 60, 80}) {
                    result.add(new Milestone(level, tr("foraging_rate",
                            AoASkillTriggers.foragingDenominator(level))));
                }
            }
            case LOGGING -> {
                for (var level : new int[]{1, 20, 40, 60, 80}) {
                    result.add(new Milestone(level, tr("logging_rate",
                            AoASkillTriggers.loggingDenominator(level))));
                }
                result.add(new Milestone(51, tr("logging_double")));
            }
            case EXPEDITION -> {
                for (var level : new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90}) {
                    result.add(new Milestone(level, tr("fall", number(100F * (1F - AoASkillTriggers
                            .expeditionFallMultiplier(level))))));
                }
            }
            case INNERVATION -> {
                // Each fifth level adds a step: level 35 gives 7 and "3.5", matching what effects
                // shows at that level.
                for (var level = 5; level <= 100; level += 5) {
                    result.add(new Milestone(level, tr("health", level / 5, number(level / 10D))));
                }
            }
            default -> {}
        }
        // Skills with a master armour set get a final level 100 milestone; Anima's text is
        // extended with an extra translated note.
        if (AoaSkillArmor.SKILLS.contains(skill)) {
            var armor = tr("master_armor", name(skill));
            if (skill == NativeSkillState.Skill.ANIMA) {
                armor = Component.empty().append(armor).append(" ").append(tr("anima.armor"));
            }
            result.add(new Milestone(100, armor));
        }
        // List.sort is stable, so entries sharing a level, such as the level 100 armour and the
        // level 100 damage step, keep the order they were added in. The returned copy is
        // unmodifiable.
        result.sort(Comparator.comparingInt(Milestone::level));
        return List.copyOf(result);
    }

    /**
     * Always one decimal with a dot separator because of Locale.ROOT; for example 12 becomes
     * "12.0" in every client language.
     */
    public static String number(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Describes what the given level currently grants; the screen passes the effective level, so
     * values stop at the level 100 figures. Skills without their own case fall back to a per-skill
     * .effect key, and the returned list is mutable.
     */
    public static List<Component> effects(NativeSkillState.Skill skill, int level) {
        if (!skill.active()) return List.of();
        var result = new ArrayList<Component>();
        switch (skill) {
            case HUNTER -> {
                result.add(tr("hunter_damage", HunterCombatBonus.percent(level)));
                result.add(tr("hunter.effect"));
            }
            case FORAGING -> result.add(tr("foraging_rate",
                    AoASkillTriggers.foragingDenominator(level)));
            case LOGGING -> {
                result.add(tr("logging_rate", AoASkillTriggers.loggingDenominator(level)));
                // Matches the level 51 milestone listed by milestones.
                if (level > 50) result.add(tr("logging_double"));
            }
            case EXPEDITION -> result.add(tr("fall", number(100F * (1F - AoASkillTriggers
                    .expeditionFallMultiplier(level)))));
            // Integer division happens before the halving, so levels between multiples of five
            // round down: level 37 gives 7 and "3.5".
            case INNERVATION -> result.add(tr("health", level / 5, number(level / 5 / 2D)));
            // The bloodlust config values are read as fractions and shown as percentages, so 0.25
            // becomes "25.0%".
            case BUTCHERY -> result.add(tr("butchery.effect", number(AoaConfig
                    .BLOODLUST_DAMAGE.get() * 100D) + "%", number(AoaConfig.BLOODLUST_RESISTANCE.get() * 100D) + "%"));
            case ANIMA -> {
                // Level 1 costs nothing and each further level adds half a point: level 21 shows
                // "10.0".
                result.add(tr("anima.cost", number((level - 1) * 0.5D)));
                result.add(tr("anima.drain"));
            }
            case ALCHEMY -> result.add(tr(skill.name().toLowerCase(Locale.ROOT) + ".planned"));
            default -> result.add(tr(skill.name().toLowerCase(Locale.ROOT) + ".effect"));
        }
        return result;
    }

    public static Component training(NativeSkillState.Skill skill) {
        return tr(skill.name().toLowerCase(Locale.ROOT) + ".training");
    }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Returns to the screen that opened the guide instead of closing every screen.
     */
    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }

    @Override protected void init() {
        // Centres a column at most 620 wide with an 8 pixel minimum margin: width 900 gives margin
        // 140 and right edge 760. extractRenderState repeats this formula, so both places must
        // change together.
        var margin = Math.max(8, (width - 620) / 2);
        var right = width - margin;
        addRenderableWidget(Button.builder(Component.translatable("gui.back"),
                button -> onClose()).bounds(margin, height - 29, 80, 20).build());
        // The paging buttons only move page. extractRenderState sets their active state and
        // re-clamps page each frame, and the clamp here uses the pageCount from the last render.
        previous = addRenderableWidget(Button.builder(Component.literal("<"),
                button -> page = Math.max(0, page - 1)).bounds(right - 131, height - 29, 36, 20).build());
        next = addRenderableWidget(Button.builder(Component.literal(">"),
                button -> page = Math.min(pageCount - 1, page + 1)).bounds(right - 36, height - 29, 36, 20).build());
    }

    /**
     * Wraps text to the given width and adds a blank row after it, so every block ends with an
     * empty line that also counts toward paging; the width parameter shadows the screen's width
     * field.
     */
    private void append(List<Line> lines, Component text, int color, int width) {
        for (var line : font.split(text, width)) lines.add(new Line(line, color));
        lines.add(new Line(FormattedCharSequence.EMPTY, color));
    }
    public int pageCount() { return pageCount; }
    public int page() { return page; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xF510151D);
        var margin = Math.max(8, (width - 620) / 2);
        var right = width - margin;
        var textWidth = right - margin - 28;
        graphics.fill(margin, 9, right, 65, 0xFF24333C);
        graphics.fill(margin, 9, margin + 3, 65, 0xFF88BD98);
        var state = AoaProgressionClient.current;
        // Without synced state the header falls back to level 1 and no icon. The raw level can
        // exceed 100 and is capped only through effectiveLevel further down.
        var level = state == null ? 1 : state.levels()[skill.ordinal()];
        if (state != null) AoaProgressionClient.icon(graphics, skill.ordinal(), margin + 12, 17, 36);
        var headerWidth = right - margin - 72;
        graphics.text(font, font.plainSubstrByWidth(title.getString(), headerWidth),
                margin + 59, 17, 0xFFF0E8CB, false);
        // Until progression data arrives, only the waiting notice and the widgets are drawn; the
        // body, page count and button states keep their previous values.
        if (state == null) {
            graphics.text(font, Component.translatable("aoa3.progression.waiting"),
                    margin + 59, 35, 0xFFBCC9D0, false);
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            return;
        }
        var progress = tr("progress", level, (int) (AoaProgressionClient.fraction(skill.ordinal()) *
                100D), number(state.xp()[skill.ordinal()]), number(LegacyRules.xpForNextLevel(level)));
        // Narrow headers show a short summary; the full progress line goes into the page body instead
        graphics.text(font, headerWidth < 350
                ? tr("compact_progress", level, (int) (AoaProgressionClient.fraction(skill.ordinal()) * 100D))
                : progress, margin + 59, 33, 0xFFB8C7D4, false);
        graphics.fill(margin + 59, 51, right - 13, 55, 0xFF101820);
        // The filled part spans up to right-margin-72 pixels, the same length as the dark track
        // ending at right-13, so a fraction of 1 fills it exactly.
        graphics.fill(margin + 59, 51, margin + 59 + (int) ((right - margin - 72) *
                AoaProgressionClient.fraction(skill.ordinal())), 55, 0xFF87B68B);
        var lines = new ArrayList<Line>();
        // Pairs with the compact header above: the full progress text moves into the body so its
        // XP figures are still shown.
        if (headerWidth < 350) {
            append(lines, progress, 0xFFB8C7D4, textWidth);
        }
        var effective = effectiveLevel(level, state.skillsEnabled());
        if (!state.skillsEnabled()) {
            append(lines, tr("skills_disabled"), 0xFFFFCE86, textWidth);
        } else if (level > 100) {
            append(lines, tr("effective_cap"), 0xFFFFCE86, textWidth);
        }
        append(lines, tr("current"), 0xFFEDCF8C, textWidth);
        // With skills disabled, effective is 100, which would show the full Hunter bonus, so
        // Hunter gets a dedicated notice instead.
        if (skill == NativeSkillState.Skill.HUNTER && !state.skillsEnabled()) {
            append(lines, tr("hunter_disabled"), 0xFFDEE7E4, textWidth);
        } else for (var effect : effects(skill, effective)) {
            append(lines, effect, 0xFFDEE7E4, textWidth);
        }
        var known = milestones(skill);
        // milestones is sorted by level, so the first entry above the effective level is the
        // nearest one still to reach. This local shadows the next button field, hence this.next
        // below.
        var next = known.stream().filter(milestone -> milestone.level() > effective).findFirst();
        if (next.isPresent()) {
            append(lines, tr("next", next.get().level(), next.get().benefit()), 0xFFA9CFE6, textWidth);
        }
        append(lines, tr("training"), 0xFFEDCF8C, textWidth);
        append(lines, training(skill), 0xFFDEE7E4, textWidth);
        append(lines, tr("not_gifts"), 0xFFA9B7C2, textWidth);
        if (!known.isEmpty()) {
            append(lines, tr("milestones"), 0xFFEDCF8C, textWidth);
            for (var milestone : known) {
                append(lines, tr(milestone.level() <= effective ? "unlocked" : "locked", milestone.level(),
                        milestone.benefit()), milestone.level() <= effective ? 0xFFA9D9B2 : 0xFF9BAFBF, textWidth);
            }
        }
        var lineHeight = font.lineHeight + 2;
        // The 115 pixels cover the header, body padding and button row, and at least one row
        // always fits; with 25 lines and 10 visible rows, pageCount is (25+9)/10 = 3.
        var visible = Math.max(1, (height - 115) / lineHeight);
        pageCount = Math.max(1, (lines.size() + visible - 1) / visible);
        // Re-clamped every frame because a resize or changed progression can shrink the line count
        // below the current page.
        page = Math.clamp(page, 0, pageCount - 1);
        graphics.fill(margin, 73, right, height - 37, 0xFF1B252E);
        for (var row = 0; row < visible && page * visible + row < lines.size(); row++) {
            var line = lines.get(page * visible + row);
            graphics.text(font, line.text(), margin + 14, 79 + row * lineHeight, line.color(), false);
        }
        // Button states follow the page count just computed.
        previous.active = page > 0;
        this.next.active = page + 1 < pageCount;
        graphics.centeredText(font, tr("page", page + 1, pageCount), right - 66, height - 23, 0xFFD4DEDF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
