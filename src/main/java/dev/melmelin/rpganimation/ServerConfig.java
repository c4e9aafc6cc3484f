/*
 * Builds the synced ModConfigSpec once in a static initializer. It pushes and pops sections so
 * each value lands in its group: feature toggles, preview limits, one switch per gesture clip, and
 * seat compatibility. RpgAnimation registers SPEC, and RpgDetailsServer reads CONTEXT, GESTURES
 * and SEAT_TYPES through get().
 */
package dev.melmelin.rpganimation;

import dev.melmelin.rpganimation.animation.ContextClip;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Synced server settings: feature toggles, preview limits, per-gesture switches and seat types. */
public final class ServerConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue CONTEXT;
    public static final ModConfigSpec.BooleanValue ACTIVITY;
    public static final ModConfigSpec.BooleanValue PREVIEWS;
    public static final ModConfigSpec.BooleanValue BASIC_ACTIONS;
    public static final ModConfigSpec.BooleanValue SOPHISTICATED_BACKPACKS;
    public static final ModConfigSpec.BooleanValue TRAVELERS_BACKPACK;
    public static final ModConfigSpec.BooleanValue TELEPORT_RESET;
    public static final ModConfigSpec.BooleanValue UNKNOWN_MOUNT_ANIMATIONS;
    public static final ModConfigSpec.IntValue PREVIEW_WIDTH;
    public static final ModConfigSpec.IntValue PREVIEW_INTERVAL;
    public static final ModConfigSpec.IntValue PREVIEW_RECIPIENTS;
    public static final ModConfigSpec.IntValue PREVIEW_BYTES;
    public static final ModConfigSpec.IntValue ACTIVITY_RANGE;
    /**
     * Filled for every ContextClip in the static block, so a lookup by any clip finds an entry.
     */
    public static final Map<ContextClip, ModConfigSpec.BooleanValue> GESTURES = new EnumMap<>(ContextClip.class);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SEAT_TYPES;

    private ServerConfig() {}

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Values are stored under these section names, so renaming a section moves its keys.
        b.translation("rpg_animation.configuration.server").push("serverFeatures");
        // Off by default, unlike every other feature toggle here.
        UNKNOWN_MOUNT_ANIMATIONS = b.comment("Use generic RPG mounting/dismounting on unrecognised creatures. "
                        + "Disabled protects custom riding behaviour, including Alex's Mobs Continued. "
                        + "Vanilla mount profiles remain enabled; generic poses are not fitted to every creature.")
                .translation("rpg_animation.configuration.server.unknownMounts")
                .define("unknownMountAnimations", false);
        TELEPORT_RESET = b.comment("Clear cosmetic gestures and motion history after successful position-changing teleports, including Waystones. "
                        + "Does not change travel mechanics.")
                .translation("rpg_animation.configuration.server.teleportReset")
                .define("resetAnimationsOnTeleport", true);
        BASIC_ACTIONS = b.comment("Enable cosmetic basic actions and successful interaction notifications; does not change gameplay.")
                .translation("rpg_animation.configuration.server.basic").define("basicActions", true);
        SOPHISTICATED_BACKPACKS = b.comment("Observe Sophisticated worn backpacks, including slots registered by its integrations, for cosmetic equip gestures.")
                .translation("rpg_animation.configuration.server.sophisticatedBackpacks").define("sophisticatedBackpackAnimations", true);
        TRAVELERS_BACKPACK = b.comment("Observe Traveler worn backpacks through its attachment/accessory integration for cosmetic equip gestures.")
                .translation("rpg_animation.configuration.server.travelersBackpack").define("travelersBackpackAnimations", true);
        CONTEXT = b.comment("Enable automatic contextual gestures and their environmental checks.")
                .translation("rpg_animation.configuration.server.context").define("contextAnimations", true);
        ACTIVITY = b.comment("Enable player activity sharing. Disabling clears remote status.")
                .translation("rpg_animation.configuration.server.activity").define("activity", true);
        PREVIEWS = b.comment("Permit opt-in inventory image sharing. Client consent is still required.")
                .translation("rpg_animation.configuration.server.previews").define("inventoryPreviews", true);
        // Defaults to 24 blocks and is limited to 4 to 64.
        ACTIVITY_RANGE = b.comment("Maximum range for detailed activity poses, in blocks. Tab status remains global for subscribers.")
                .translation("rpg_animation.configuration.server.range").defineInRange("activityRange", 24, 4, 64);

        // pop closes the feature section before the preview-limits section opens; each push must
        // stay paired with a pop.
        b.pop().translation("rpg_animation.configuration.server.bandwidth").push("previewLimits");
        PREVIEW_WIDTH = b.comment("Maximum preview width; height remains bounded to96. Lower values reduce traffic.")
                .translation("rpg_animation.configuration.server.width").defineInRange("maxWidth", 96, 32, 128);
        // 40 ticks is two seconds at 20 TPS; the allowed range is one to five seconds.
        PREVIEW_INTERVAL = b.comment("Minimum ticks between captures/uploads.20 ticks is one second at20 TPS.")
                .translation("rpg_animation.configuration.server.interval").defineInRange("intervalTicks", 40, 20, 100);
        PREVIEW_RECIPIENTS = b.comment("Maximum nearby subscribers per shared image.")
                .translation("rpg_animation.configuration.server.recipients").defineInRange("maxRecipients", 8, 1, 16);
        // The default of 262,144 bytes is 256 KiB per 20 ticks; the range runs from 32 KiB to 4
        // MiB.
        PREVIEW_BYTES = b.comment("Aggregate image payload bytes forwarded per20 server ticks, before compression. Excess updates are deferred.")
                .translation("rpg_animation.configuration.server.bytes").defineInRange("bytesPerSecond", 262_144, 32_768, 4_194_304);
        b.pop().translation("rpg_animation.configuration.server.gestures").push("gestures");
        // Each clip's key and translation suffix is its enum name lower-cased with Locale.ROOT, so
        // the keys do not change with the system locale. Every gesture defaults to enabled.
        for (ContextClip clip : ContextClip.values()) {
            GESTURES.put(clip, b.translation("rpg_animation.configuration.context." + clip.name().toLowerCase(Locale.ROOT))
                    .define(clip.name().toLowerCase(Locale.ROOT), true));
        }
        b.pop().push("seatCompatibility");
        // Entries are compared with the registry ID's string form, so they must be written as
        // namespace:path. The validator keeps only strings that parse as an identifier, and new
        // entries default to the one built-in seat ID.
        SEAT_TYPES = b.comment("Seat entity registry IDs. Only explicitly listed mounts receive seat transitions; never ordinary animals or boats.")
                .defineListAllowEmpty("entityTypes", List.of("sit:entity_sit"), () -> "sit:entity_sit",
                        value -> value instanceof String id && Identifier.tryParse(id) != null);
        b.pop();
        SPEC = b.build();
    }
}
