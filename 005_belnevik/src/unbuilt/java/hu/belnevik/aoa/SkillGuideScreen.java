/*
 * Builds a client screen that explains one skill. It shows a header with the icon, the title and a
 * progress bar, and below it a paged body listing current effects, the next milestone, training
 * advice and every milestone. The static helpers milestones, effects and training turn a JSON
 * resource and other rule classes into translatable components. That JSON is loaded once when the
 * class initializes. extractRenderState rebuilds and wraps the whole body every frame, then
 * recomputes pageCount and clamps page; the arrow buttons created in init change page, so init
 * must run before the first render.
 */
package hu.belnevik.aoa;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.aoa.hunter.HunterCombatBonus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class SkillGuideScreen extends Screen {
    /**
     * A benefit that applies from the given level upward. Lists of these are sorted by level, and
     * the sort is stable, so entries with equal levels keep the order they were added in.
     */
    public record Milestone(int level, Component benefit) {
    }

    /**
     * Colors are ARGB ints; the leading FF makes them fully opaque.
     */
    private static final int LINE_COLOR = 0xFFDEE7E4;
    private static final int WARNING_COLOR = 0xFFFFCE86;

    private final Screen parent;
    public final NativeSkillState.Skill skill;
    /**
     * page is a zero-based page index. pageCount starts at 1 so the next button's clamp yields 0
     * before any render; both are recalculated on every render.
     */
    private int page, pageCount = 1;
    /**
     * Assigned only in init and read by extractRenderState.
     */
    private Button previous, next;

    /**
     * One wrapped visual row with its color; an EMPTY row acts as a paragraph spacer.
     */
    private record Line(FormattedCharSequence text, int color) {
    }

    public SkillGuideScreen(Screen parent, NativeSkillState.Skill skill) {
        super(Component.translatable("aoa3.guide.title", name(skill)));
        this.parent = parent;
        this.skill = skill;
    }

    /**
     * Prefixes every guide key, so tr("next", …) resolves "aoa3.guide.next" with the given
     * arguments.
     */
    private static Component tr(String key, Object... args) {
        return Component.translatable("aoa3.guide." + key, args);
    }

    public static Component name(NativeSkillState.Skill skill) {
        // The enum name is lower-cased with the ROOT locale, so HUNTER maps to "aoa3.skill.hunter"
        // whatever the default locale is.
        return Component.translatable("aoa3.skill." + skill.name().toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * When skills are enabled the level is clamped to 1..100 (0 gives 1, 150 gives 100). When they
     * are disabled every skill is treated as level 100.
     */
    public static int effectiveLevel(int level, boolean skillsEnabled) {
        return skillsEnabled ? Math.clamp(level, 1, 100) : 100;
    }

    /**
     * Initialized with the class. A missing resource fails requireNonNull, and a wrong schema
     * throws, so either error makes the class fail to initialize.
     */
    private static final JsonObject SOURCE_MILESTONES = loadMilestones();

    private static JsonObject loadMilestones() {
        try (var input = SkillGuideScreen.class
                .getResourceAsStream("/assets/aoa3/skill-guide/milestones.json")) {
            var json = JsonParser
                    .parseString(new String(java.util.Objects.requireNonNull(input).readAllBytes(),
                            java.nio.charset.StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // Only schema 1 is accepted. A missing "schema" member makes get return null and
            // throws too.
            if (json.get("schema").getAsInt() != 1)
                throw new IllegalStateException("Unknown skill guide schema");
            return json;
        } catch (java.io.IOException exception) {
            // A static initializer cannot throw checked exceptions, so the IOException is wrapped.
            throw new java.io.UncheckedIOException(exception);
        }
    }

    /**
     * Builds a fresh list on each call and returns an immutable copy sorted by level.
     */
    public static List<Milestone> milestones(NativeSkillState.Skill skill) {
        var milestones = new ArrayList<Milestone>();
        switch (skill) {
            case HUNTER -> {
                for (int level : new int[] { 1, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 })
                    milestones.add(new Milestone(level, tr("hunter_damage", HunterCombatBonus.percent(level))));
                // Shares level 70 with a damage row; the stable sort keeps the damage row first.
                milestones.add(new Milestone(70, tr("hunter_penumbra")));
                // Each "hunter" row needs entity, level and xp. An id missing from the entity
                // registry throws, and the display name comes from the key
                // "entity.<namespace>.<path>".
                for (var value : SOURCE_MILESTONES.getAsJsonArray("hunter")) {
                    var row = value.getAsJsonObject();
                    var id = net.minecraft.resources.Identifier.parse(row.get("entity").getAsString());
                    if (!net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.containsKey(id))
                        throw new IllegalStateException("Unregistered guide Hunter " + id);
                    milestones.add(new Milestone(row.get("level").getAsInt(), tr("hunter_mob",
                            Component.translatable("entity." + id.getNamespace() + "." + id.getPath()),
                            number(row.get("xp").getAsDouble()))));
                }
            }
            case HAULING -> {
                // Each "hauling" row needs item, level, kind and an integer xp. The kind selects
                // the key "hauling_<kind>", and the item must be registered or this throws.
                for (var value : SOURCE_MILESTONES.getAsJsonArray("hauling")) {
                    var row = value.getAsJsonObject();
                    var id = net.minecraft.resources.Identifier.parse(row.get("item").getAsString());
                    if (!net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(id))
                        throw new IllegalStateException("Unregistered guide catch " + id);
                    milestones.add(new Milestone(row.get("level").getAsInt(), tr("hauling_" + row.get("kind").getAsString(),
                            new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(id)).getHoverName(),
                            row.get("xp").getAsInt())));
                }
            }
            case BUTCHERY -> {
                for (int level : new int[] { 1, 15, 30, 50, 70, 90 })
                    milestones.add(new Milestone(level,
                            tr("critical", number(AoASkillTriggers.butcheryMultiplier(level)))));
            }
            case FORAGING -> {
                for (var level : new int[] { 1, 20, 40, 60, 80 })
                    milestones.add(new Milestone(level,
                            tr("foraging_rate", AoASkillTriggers.foragingDenominator(level))));
            }
            case LOGGING -> {
                for (var level : new int[] { 1, 20, 40, 60, 80 })
                    milestones.add(new Milestone(level,
                            tr("logging_rate", AoASkillTriggers.loggingDenominator(level))));
                milestones.add(new Milestone(51, tr("logging_double")));
            }
            case EXPEDITION -> {
                for (var level : new int[] { 10, 20, 30, 40, 50, 60, 70, 80, 90 })
                    milestones.add(new Milestone(level, tr("fall",
                            number(100 * (1 - AoASkillTriggers.expeditionFallMultiplier(level))))));
            }
            case INNERVATION -> {
                for (int level = 5; level <= 100; level += 5) {
                    // Levels 5, 10 … 100. Level 35 passes 7 and "3.5".
                    milestones.add(new Milestone(level, tr("health", level / 5, number(level / 10.0))));
                }
            }
            // These skills get no milestones here; only the master-armor entry below can still be
            // added.
            case ALCHEMY, ENGINEERING, AUGURY -> {
            }
            case ANIMA -> {
                for (var tablet : TabletRules.Kind.values())
                    milestones.add(new Milestone(tablet.level, Component.empty()
                            .append(new ItemStack(AoaLegacy.item(tablet.id())).getHoverName())
                            .append(": ").append(tr("tablet." + tablet.name().toLowerCase(java.util.Locale.ROOT)))));
            }
            case RUNATION -> {
                for (var rune : AoAUtilityBlocks.RUNES)
                    milestones.add(new Milestone(Math.max(1, rune.level()),
                            tr("rune", new ItemStack(AoaLegacy.item(rune.name() + "_rune")).getHoverName())));
                milestones.add(new Milestone(20, tr("randomizer")));
            }
            case INFUSION -> {
                for (var pet : AoaPixons.KINDS)
                    milestones.add(new Milestone(pet.level(), tr("pixon",
                            Component.translatable("entity.aoa3." + pet.name() + "_pixon"))));
                for (var stone : AoaInfusion.STONES)
                    milestones.add(new Milestone(stone.level(), tr("stone",
                            new ItemStack(AoaLegacy.item(stone.name() + "_infusion_stone")).getHoverName())));
            }
            case CREATION -> {
                // Scans the whole catalog and keeps only Slab entries.
                for (var value : AoaLegacy.CATALOG.values())
                    if (value.get() instanceof AoaCreation.Slab slab)
                        milestones.add(new Milestone(slab.level,
                                tr("slab", new ItemStack(slab).getHoverName(), number(slab.cost))));
            }
        }
        // Skills in the skill-armor set get a level-100 entry, and Anima's entry gets extra text
        // appended.
        if (AoaSkillArmor.SKILLS.contains(skill)) {
            var armor = tr("master_armor", name(skill));
            if (skill == NativeSkillState.Skill.ANIMA)
                armor = Component.empty().append(armor).append(" ").append(tr("anima.armor"));
            milestones.add(new Milestone(100, armor));
        }
        milestones.sort(java.util.Comparator.comparingInt(Milestone::level));
        return List.copyOf(milestones);
    }

    public static String number(double value) {
        // One decimal with the ROOT locale, so the separator is always a dot: 2.5 gives "2.5" and
        // 3 gives "3.0".
        return String.format(java.util.Locale.ROOT, "%.1f", value);
    }

    /**
     * Describes what applies at the given level; the screen passes the effective level. The
     * returned list is mutable.
     */
    public static List<Component> effects(NativeSkillState.Skill skill, int level) {
        var effects = new ArrayList<Component>();
        switch (skill) {
            case ANIMA -> {
                // Level 1 gives "0.0" and level 21 gives "10.0".
                effects.add(tr("anima.cost", number(0.5 * (level - 1))));
                effects.add(tr("anima.drain"));
            }
            case ALCHEMY, ENGINEERING, AUGURY -> {
                effects.add(tr(skill.name().toLowerCase(java.util.Locale.ROOT) + ".planned"));
            }
            case HUNTER -> {
                effects.add(tr("hunter_damage", HunterCombatBonus.percent(level)));
                effects.add(tr("hunter.effect"));
            }
            case FORAGING -> effects.add(tr("foraging_rate", AoASkillTriggers.foragingDenominator(level)));
            case LOGGING -> {
                effects.add(tr("logging_rate", AoASkillTriggers.loggingDenominator(level)));
                // Matches the level-51 "logging_double" milestone.
                if (level > 50)
                    effects.add(tr("logging_double"));
            }
            case EXPEDITION -> effects.add(tr("fall",
                    number(100 * (1 - AoASkillTriggers.expeditionFallMultiplier(level)))));
            // Integer division runs first, so level 37 passes 7 and "3.5", the same as the
            // level-35 milestone.
            case INNERVATION -> effects.add(tr("health", level / 5, number((level / 5) / 2.0)));
            case BUTCHERY -> {
                effects.add(tr("critical", number(AoASkillTriggers.butcheryMultiplier(level))));
                effects.add(tr("rage", number(TabletRules.butcheryRegen(level) * 20)));
            }
            // Covers every skill without its own case, such as HAULING, RUNATION, INFUSION and
            // CREATION, with a "<skill>.effect" key.
            default -> effects.add(tr(skill.name().toLowerCase(java.util.Locale.ROOT) + ".effect"));
        }
        return effects;
    }

    public static Component training(NativeSkillState.Skill skill) {
        return tr(skill.name().toLowerCase(java.util.Locale.ROOT) + ".training");
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened the guide instead of closing to the game.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    protected void init() {
        // Centers a column at most 620 wide with margins of at least 8: width 800 gives left 90
        // and right 710, and width 400 gives left 8.
        int left = Math.max(8, (width - 620) / 2), right = width - left;
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), ignored -> onClose())
                .bounds(left, height - 29, 80, 20).build());
        previous = addRenderableWidget(Button.builder(Component.literal("<"),
                ignored -> page = Math.max(0, page - 1)).bounds(right - 131, height - 29, 36, 20).build());
        next = addRenderableWidget(Button.builder(Component.literal(">"),
                ignored -> page = Math.min(pageCount - 1, page + 1)).bounds(right - 36, height - 29, 36, 20).build());
    }

    /**
     * Wraps a paragraph to the width and then adds a blank spacer row in the same color.
     */
    private void append(List<Line> lines, Component text, int color, int width) {
        for (var line : font.split(text, width))
            lines.add(new Line(line, color));
        lines.add(new Line(FormattedCharSequence.EMPTY, color));
    }

    /**
     * Both values reflect the most recent render.
     */
    public int pageCount() {
        return pageCount;
    }

    public int page() {
        return page;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xF510151D);
        // textWidth leaves 14 pixels of padding on each side, matching the x offset left + 14 used
        // for body text.
        int left = Math.max(8, (width - 620) / 2), right = width - left, textWidth = right - left - 28;
        graphics.fill(left, 9, right, 65, 0xFF24333C);
        graphics.fill(left, 9, left + 3, 65, 0xFF88BD98);
        // Until progression data arrives, current is null. The screen then shows a waiting message
        // and only the widgets, and returns early.
        var stats = AoaProgressionClient.current;
        // Stats arrays are indexed by skill ordinal, so they must follow the enum order.
        int value = stats == null ? 1 : stats.levels()[skill.ordinal()];
        if (stats != null)
            AoaProgressionClient.icon(graphics, skill.ordinal(), left + 12, 17, 36);
        int titleWidth = right - left - 72;
        graphics.text(font, font.plainSubstrByWidth(title.getString(), titleWidth), left + 59, 17, 0xFFF0E8CB, false);
        if (stats == null) {
            graphics.text(font, Component.translatable("aoa3.progression.waiting"), left + 59, 35, 0xFFBCC9D0, false);
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            return;
        }
        // The fraction is truncated to a whole percent: 0.456 gives 45.
        var progress = tr("progress", value,
                (int) (AoaProgressionClient.fraction(skill.ordinal()) * 100.0),
                number(stats.xp()[skill.ordinal()]), number(LegacyRules.xpForNextLevel(value)));
        // When the header is narrower than 350, it shows a compact line and the full progress text
        // moves into the body as its first paragraph.
        graphics.text(font, titleWidth < 350 ? tr("compact_progress", value,
                (int) (AoaProgressionClient.fraction(skill.ordinal()) * 100.0)) : progress,
                left + 59, 33, 0xFFB8C7D4, false);
        graphics.fill(left + 59, 51, right - 13, 55, 0xFF101820);
        // The filled width is (right - left - 72) * fraction, which equals the full track width
        // from left + 59 to right - 13.
        graphics.fill(left + 59, 51, left + 59 + (int) ((right - left - 72) * AoaProgressionClient.fraction(skill.ordinal())),
                55, 0xFF87B68B);

        var lines = new ArrayList<Line>();
        if (titleWidth < 350)
            append(lines, progress, 0xFFB8C7D4, textWidth);
        // The effective level drives effects and milestone lock state; the raw value is only
        // displayed.
        int effective = effectiveLevel(value, stats.skillsEnabled());
        if (!stats.skillsEnabled())
            append(lines, tr("skills_disabled"), WARNING_COLOR, textWidth);
        else if (value > 100)
            append(lines, tr("effective_cap"), WARNING_COLOR, textWidth);
        append(lines, tr("current"), 0xFFEDCF8C, textWidth);
        if (skill == NativeSkillState.Skill.HUNTER && !stats.skillsEnabled()) {
            append(lines, tr("hunter_disabled"), 0xFFDEE7E4, textWidth);
        } else {
            for (var effect : effects(skill, effective))
                append(lines, effect, 0xFFDEE7E4, textWidth);
        }
        var milestones = milestones(skill);
        // Milestones are sorted, so this finds the lowest level not yet reached. With skills
        // disabled the effective level is 100, so nothing up to 100 is upcoming.
        var upcoming = milestones.stream().filter(entry -> entry.level() > effective).findFirst();
        if (upcoming.isPresent())
            append(lines, tr("next", upcoming.get().level(), upcoming.get().benefit()), 0xFFA9CFE6, textWidth);
        append(lines, tr("training"), 0xFFEDCF8C, textWidth);
        append(lines, training(skill), LINE_COLOR, textWidth);
        append(lines, tr("not_gifts"), 0xFFA9B7C2, textWidth);
        if (!milestones.isEmpty()) {
            append(lines, tr("milestones"), 0xFFEDCF8C, textWidth);
            for (var entry : milestones)
                append(lines, tr(entry.level() <= effective ? "unlocked" : "locked",
                        entry.level(), entry.benefit()), entry.level() <= effective ? 0xFFA9D9B2 : 0xFF9BAFBF, textWidth);
        }
        // Rows per page come from the height left after the header and footer, at least 1. For
        // example, 25 lines at 10 rows give ceil 3 pages.
        int lineHeight = font.lineHeight + 2, rows = Math.max(1, (height - 115) / lineHeight);
        pageCount = Math.max(1, (lines.size() + rows - 1) / rows);
        // Re-clamps because a resize or shorter content can leave page beyond the last page.
        page = Math.clamp(page, 0, pageCount - 1);
        graphics.fill(left, 73, right, height - 37, 0xFF1B252E);
        // Draws only the slice of rows starting at page * rows.
        for (int row = 0, index = page * rows; row < rows && index < lines.size(); row++, index++) {
            var line = lines.get(index);
            graphics.text(font, line.text(), left + 14, 79 + row * lineHeight, line.color(), false);
        }
        // Set after clamping, so the arrows disable at the first and last pages.
        previous.active = page > 0;
        next.active = page + 1 < pageCount;
        // Centered between the two arrow buttons.
        graphics.centeredText(font, tr("page", page + 1, pageCount), right - 66, height - 23, 0xFFD4DEDF);
        // The superclass draws the widgets last, on top of the fills.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
