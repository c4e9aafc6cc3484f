/*
 * Builds one NeoForge client config spec in a static initializer and exposes each entry as a
 * public static handle that other client code reads with get(). The builder keeps a current
 * section path through matched push and pop calls, so each define lands under whatever sections
 * are open at that moment. Entries are grouped as compatibility, action priority, basic actions,
 * context animations, detail gestures, a few top-level toggles, and an activity section with
 * sharing, display, gesture and timing subsections. Three maps are filled in loops over enum
 * constants or channel keys, so those entries follow the constants instead of being listed by
 * hand.
 */
package dev.melmelin.rpganimation.client;

import dev.melmelin.rpganimation.animation.AnimationChannels;
import dev.melmelin.rpganimation.animation.AnimationPreference;
import dev.melmelin.rpganimation.animation.BasicAction;
import dev.melmelin.rpganimation.animation.ContextClip;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static state, assigned once when the class is first loaded.
 */
public final class ClientConfig {
    public static final ModConfigSpec SPEC;

    /**
     * A LinkedHashMap keeps entries in the order AnimationChannels.keys() returned them; each key
     * maps to an enum setting that defaults to AUTO.
     */
    public static final Map<String, ModConfigSpec.EnumValue<AnimationPreference>> ACTION_OWNERS = new LinkedHashMap<>();
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ADDITIONAL_ANIMATION_OWNERS;
    /**
     * Gets one entry for every BasicAction constant; the EnumMap iterates in declaration order
     * regardless of insertion order.
     */
    public static final Map<BasicAction, ModConfigSpec.BooleanValue> BASIC = new EnumMap<>(BasicAction.class);
    public static final ModConfigSpec.BooleanValue WALKING, RUNNING, EATING;
    public static final ModConfigSpec.BooleanValue PUNCHY_HANDOFF, BETTER_COMBAT_HANDOFF, SAROS_HANDOFF,
            RAGDOLLIFIED_HANDOFF, CARRY_ON_HANDOFF, CORPSE_HANDOFF;
    /**
     * Non-detail clips are added by the contextAnimations loop and detail clips by the rpgDetails
     * loop; a detail clip whose detailGroup is not one of the five listed groups gets no entry, so
     * get returns null for it.
     */
    public static final Map<ContextClip, ModConfigSpec.BooleanValue> CONTEXT = new EnumMap<>(ContextClip.class);
    public static final ModConfigSpec.BooleanValue RELUCTANT_WAKE, ENABLED, DROP_ANIMATION, PICKUP_ANIMATION,
            BED_ANIMATION;
    public static final ModConfigSpec.BooleanValue REDUCED_MOTION, FIRST_PERSON_COMPATIBILITY, SHARE_ACTIVITY,
            SHARE_TYPING, SHARE_COMMANDS, SHARE_BROWSING, SHARE_IDLE, VIEW_ACTIVITY, BUBBLES,
            BROWSING_INDICATOR, IDLE_INDICATOR, ACTIVITY_TAB, ACTIVITY_PANEL, TYPING_GESTURE,
            BROWSING_GESTURE, IDLE_GESTURE, SHARE_INVENTORY_PREVIEW, BOOK_PREVIEWS,
            SOPHISTICATED_PREVIEWS, TRAVELER_PREVIEWS, VIEW_INVENTORY_PREVIEW;
    public static final ModConfigSpec.IntValue IDLE_SECONDS, ACTIVITY_DISTANCE;

    static {
        // Every push below must be matched by a pop before build, otherwise every later entry is
        // nested inside the wrong section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Calling translation just before push sets the label for the section itself rather than
        // for an entry.
        b.translation("rpg_animation.configuration.compatibility").push("compatibility");
        // Each list element must be a String of a lowercase letter followed by 1 to 63 lowercase
        // letters, digits or underscores, so valid ids are 2 to 64 characters long: "my_mod2"
        // passes, while "a" and "MyMod" are rejected.
        ADDITIONAL_ANIMATION_OWNERS = b.comment("Optional mod IDs that should own all player poses and first-person "
            + "presentation when installed. Leave empty for selective per-action control. This does not inspect "
            + "those mods' internal enabled state.")
            .translation("rpg_animation.configuration.compatibility.additionalOwners")
            .defineListAllowEmpty("additionalAnimationOwners", List.of(), () -> "",
                v -> v instanceof String id && id.matches("[a-z][a-z0-9_]{1,63}"));
        // All six handoff switches in this section default to true.
        PUNCHY_HANDOFF = b.comment("Enable Punchy choices in per-action priority. Automatic uses a documented "
            + "overlap profile for first person; it cannot inspect internal settings or resource-pack mappings. "
            + "Third-person RPG poses remain available.")
            .translation("rpg_animation.configuration.compatibility.punchy").define("punchyHandoff", true);
        BETTER_COMBAT_HANDOFF = b.comment("Enable Better Combat choices in per-action priority. Automatic yields "
            + "overlapping combat actions during attacks; unrelated RPG actions remain enabled.")
            .translation("rpg_animation.configuration.compatibility.betterCombat").define("betterCombatHandoff", true);
        SAROS_HANDOFF = b.comment("Yield player presentation while Saros owns that player as an active ragdoll. "
            + "Does not alter physics or revive behaviour.")
            .translation("rpg_animation.configuration.compatibility.saros").define("sarosHandoff", true);
        RAGDOLLIFIED_HANDOFF = b.comment("Yield player presentation while Ragdollified hides that player. "
            + "Corpses belonging to an old player entity do not suppress the respawned player.")
            .translation("rpg_animation.configuration.compatibility.ragdollified")
            .define("ragdollifiedHandoff", true);
        CARRY_ON_HANDOFF = b.comment("Yield RPG player poses while Carry On reports a carried block or entity. "
            + "Does not change carrying mechanics.")
            .translation("rpg_animation.configuration.compatibility.carryOn").define("carryOnHandoff", true);
        CORPSE_HANDOFF = b.comment("Keep Corpse's dummy player free of live-player gestures and inventory panels; "
            + "respawned players remain animated.")
            .translation("rpg_animation.configuration.compatibility.corpse").define("corpseHandoff", true);
        b.pop();

        // The file path uses actionPriority while the translation key uses actionOwners; saved
        // values are looked up by the path.
        b.translation("rpg_animation.configuration.actionOwners").push("actionPriority");
        for (String action : AnimationChannels.keys()) {
            // Each channel key becomes both the entry name and the suffix of its translation key,
            // and every entry shares the same comment text.
            ACTION_OWNERS.put(action, b.comment("AUTO: documented overlap profile and live Better Combat attack "
                    + "state. RPG: prefer ours. PUNCHY: yield first person when installed. "
                    + "BETTER_COMBAT: yield both views when installed. Missing selected mods fall back to RPG; "
                    + "compatibility master switches still apply.")
                .translation("rpg_animation.configuration.owner." + action)
                .defineEnum(action, AnimationPreference.AUTO));
        }
        b.pop();

        b.translation("rpg_animation.configuration.basic").push("basicActions");
        for (BasicAction a : BasicAction.values()) {
            // Selects a subsection for the constant; default yields null for any constant not
            // listed, which keeps it directly under basicActions. For example, LAND_SOFT is stored
            // at basicActions.movement.land_soft.
            String group = switch (a) {
                case LAND_SOFT, LAND_HARD, CLIMB, SWIM_PUSH, SWIM_LOOP, SWIM_EXIT,
                     DISMOUNT_HORSE, DISMOUNT_CAMEL, DISMOUNT_SMALL -> "movement";
                case SHIELD, SHIELD_HIT, BOW_DRAW, BOW_RELEASE, CROSSBOW_LOAD, CROSSBOW_AIM,
                     CROSSBOW_RELEASE -> "equipment";
                case BUTTON, LEVER, PAGE, PLACE -> "interactions";
                case SLEEP_SETTLE -> "rest";
                default -> null;
            };
            // The push here and the pop below use the same null check, so the path is back at
            // basicActions before the next constant.
            if (group != null) b.translation("rpg_animation.configuration.basic." + group).push(group);
            String key = a.name().toLowerCase(Locale.ROOT);
            BASIC.put(a, b.comment("Display cosmetic " + key + " motions. Gameplay is unchanged.")
                .translation("rpg_animation.configuration.basic." + key).define(key, true));
            if (group != null) b.pop();
        }
        // Defined after the loop and before the pop, so these three sit directly under
        // basicActions next to any ungrouped constants.
        WALKING = b.translation("rpg_animation.configuration.basic.walking")
            .comment("Footfall-driven shoulder motion while walking on the ground.").define("walking", true);
        RUNNING = b.translation("rpg_animation.configuration.basic.running")
            .comment("Stronger opposing arms and forward lean while sprinting.").define("running", true);
        EATING = b.translation("rpg_animation.configuration.basic.eating")
            .comment("Bite rhythm for either hand. Consumption timing remains vanilla.").define("eating", true);
        b.pop();
        // Unlike its neighbouring sections, this one is pushed without a translation key.
        b.push("contextAnimations");
        for (ContextClip c : ContextClip.values()) {
            // Detail clips are skipped here because the rpgDetails loop defines them, so no clip
            // is defined twice under different paths.
            if (c.detail()) continue;
            CONTEXT.put(c, b.comment("Enable cosmetic " + c.name().toLowerCase(Locale.ROOT) + " gestures on this client.")
                .translation("rpg_animation.configuration.context." + c.name().toLowerCase(Locale.ROOT))
                .define(c.name().toLowerCase(Locale.ROOT), true));
        }
        b.pop();

        b.translation("rpg_animation.configuration.details").push("rpgDetails");
        // This list sets the order of the detail subsections, and only clips whose detailGroup
        // equals one of these five strings are defined.
        for (String group : List.of("environment", "equipment", "workstations", "seats", "social")) {
            b.translation("rpg_animation.configuration.details." + group).push(group);
            for (ContextClip c : ContextClip.values()) {
                // Every group makes a full pass over all clips and keeps only the detail clips of
                // that group, which gives five scans in total.
                if (!c.detail() || !c.detailGroup().equals(group)) continue;
                CONTEXT.put(c, b.comment("Display this cosmetic gesture. Server settings and per-action ownership "
                    + "also apply; gameplay is unchanged.")
                    .translation("rpg_animation.configuration.context." + c.name().toLowerCase(Locale.ROOT))
                    .define(c.name().toLowerCase(Locale.ROOT), true));
            }
            b.pop();
        }
        b.pop();

        // After the rpgDetails pop these toggles sit at the top level of the file, not inside any
        // section.
        RELUCTANT_WAKE = b.comment("Show occasional seated face-rub variation when leaving bed.")
            .translation("rpg_animation.configuration.reluctantWake").define("reluctantWake", true);
        PICKUP_ANIMATION = b.comment("Animate successful ground-item pickups; movement and inventory rules stay unchanged.")
            .translation("rpg_animation.configuration.pickupAnimation").define("pickupAnimation", true);
        DROP_ANIMATION = b.comment("Animate successful item drops locally and on visible players; item rules are unchanged.")
            .translation("rpg_animation.configuration.dropAnimation").define("dropAnimation", true);
        BED_ANIMATION = b.comment("Animate bed entry and exit for your camera and visible players. "
            + "Does not change sleeping rules.")
            .translation("rpg_animation.configuration.bedAnimation").define("bedAnimation", true);
        // Each string passed to comment becomes its own comment line in the file.
        ENABLED = b.comment("Enable the wake-up intro. Set false to disable both first-entry playback and previews.",
            "Disabling during playback ends it. Skipped first-entry intros remain marked as seen.")
            .translation("rpg_animation.configuration.enabled").define("enabled", true);
        // Defaults to false, so camera motion during the intro is on unless the player opts out.
        REDUCED_MOTION = b.comment("Keep normal eye height and use a single fade without camera movement or repeated blinks.")
            .translation("rpg_animation.configuration.reducedMotion").define("reducedMotion", false);
        FIRST_PERSON_COMPATIBILITY = b.comment("Temporarily suppress First-person Model's body during the wake-up intro to avoid camera clipping.",
                "Only applies when First-person Model is installed; its saved settings are never changed.")
            .translation("rpg_animation.configuration.firstPersonCompatibility")
            .define("firstPersonCompatibility", true);
        // Sharing covers what this client sends about its own player, and display covers what it
        // shows about other players.
        b.translation("rpg_animation.configuration.activity").push("activity");
        b.translation("rpg_animation.configuration.activity.sharing").push("sharing");
        // The keys enabled and inventoryPreview are used under both sharing and display; they do
        // not clash because their section paths differ.
        SHARE_ACTIVITY = b.comment("Allow other players to see your activity status. Inventory images "
                + "require the separate explicit preview opt-in.")
            .translation("rpg_animation.configuration.activity.sharing.enabled").define("enabled", true);
        SHARE_TYPING = b.comment("Share when ordinary chat is open and your coarse typing speed.")
            .translation("rpg_animation.configuration.activity.sharing.typing").define("typing", true);
        // Defaults to false, so typing in slash commands is shared only after an explicit opt-in.
        SHARE_COMMANDS = b.comment("Also show typing while entering slash commands. Command text is never sent.")
            .translation("rpg_animation.configuration.activity.sharing.commands").define("commands", false);
        SOPHISTICATED_PREVIEWS = b.comment("Include the Sophisticated backpack window and upgrade panels when "
                + "inventory image sharing is enabled.")
            .translation("rpg_animation.configuration.activity.sharing.sophisticated")
            .define("sophisticatedBackpackPreviews", true);
        TRAVELER_PREVIEWS = b.comment("Include Traveler backpack windows and visible side widgets when inventory "
                + "image sharing is enabled.")
            .translation("rpg_animation.configuration.activity.sharing.traveler")
            .define("travelersBackpackPreviews", true);
        BOOK_PREVIEWS = b.comment("Include visible book pages in opt-in preview sharing; may include text you write. "
                + "Does not share signing screens or chat.")
            .translation("rpg_animation.configuration.activity.sharing.books").define("bookPreviews", true);
        // Defaults to false, unlike most entries; the backpack and book preview switches above add
        // content only once this opt-in is on.
        SHARE_INVENTORY_PREVIEW = b.comment("Opt in to sharing a low-resolution image of your inventory window, "
                + "including visible items and resource-pack appearance, with nearby players. Never captures chat "
                + "or the desktop.")
            .translation("rpg_animation.configuration.activity.sharing.preview").define("inventoryPreview", false);
        SHARE_BROWSING = b.comment("Share inventory/container activity and a coarse click pulse, never contents.")
            .translation("rpg_animation.configuration.activity.sharing.browsing").define("browsing", true);
        SHARE_IDLE = b.comment("Share an idle status after the configured time without input.")
            .translation("rpg_animation.configuration.activity.sharing.idle").define("idle", true);
        b.pop();
        b.translation("rpg_animation.configuration.activity.display").push("display");
        VIEW_ACTIVITY = b.comment("Master switch for activity indicators, panels and gestures on this client.")
            .translation("rpg_animation.configuration.activity.display.enabled").define("enabled", true);
        BUBBLES = b.comment("Show an animated typing indicator above visible players.")
            .translation("rpg_animation.configuration.activity.display.typingBubbles").define("typingBubbles", true);
        BROWSING_INDICATOR = b.comment("Show a browsing indicator above visible players.")
            .translation("rpg_animation.configuration.activity.display.inventoryIndicator").define("inventoryIndicator", true);
        IDLE_INDICATOR = b.comment("Show Zzz above idle players.")
            .translation("rpg_animation.configuration.activity.display.idleIndicator").define("idleIndicator", true);
        ACTIVITY_TAB = b.comment("Show activity beside player names in the Tab list.")
            .translation("rpg_animation.configuration.activity.display.tabStatus").define("tabStatus", true);
        // Controls viewing only; the player's own sharing is controlled by the separate
        // inventoryPreview entry under sharing.
        VIEW_INVENTORY_PREVIEW = b.comment("Show inventory-window previews from players who opt in. "
                + "Does not enable sharing your own screen.")
            .translation("rpg_animation.configuration.activity.display.preview").define("inventoryPreview", true);
        ACTIVITY_PANEL = b.comment("Show the floating panel for inventory previews shared by other players.")
            .translation("rpg_animation.configuration.activity.display.floatingPanel").define("floatingPanel", true);
        b.pop();
        b.translation("rpg_animation.configuration.activity.gestures").push("gestures");
        TYPING_GESTURE = b.comment("Continuous alternating hand movements while typing, easing out after a pause.")
            .translation("rpg_animation.configuration.activity.gestures.typing").define("typing", true);
        BROWSING_GESTURE = b.comment("Look down and reach toward the generic panel when clicking.")
            .translation("rpg_animation.configuration.activity.gestures.browsing").define("browsing", true);
        IDLE_GESTURE = b.comment("Relax shoulders and nod the head slowly while idle.")
            .translation("rpg_animation.configuration.activity.gestures.idle").define("idle", true);
        b.pop();
        b.translation("rpg_animation.configuration.activity.timing").push("timing");
        // Defaults to 300 seconds, five minutes, and is limited to the range 30 to 3600 seconds,
        // which is half a minute to one hour.
        IDLE_SECONDS = b.comment("Seconds without keyboard, mouse or avatar activity before idle. Applies live.")
            .translation("rpg_animation.configuration.activity.idleSeconds").defineInRange("idleSeconds", 300, 30, 3600);
        // Defaults to 24 blocks, limited to 4 to 64.
        ACTIVITY_DISTANCE = b.comment("Maximum distance in blocks for world indicators and panels. Tab status is independent.")
            .translation("rpg_animation.configuration.activity.distance").defineInRange("distance", 24, 4, 64);
        b.pop();
        // Closes the activity section, which returns the path to the root before build.
        b.pop();

        // Only entries defined before this call belong to the spec, which is why every handle is
        // assigned first.
        SPEC = b.build();
    }

    /**
     * Prevents instances; everything is reached through the static fields.
     */
    private ClientConfig() {}
}
