/*
 * Maps a vanilla entity id to the mount and dismount actions, with dismounting derived from
 * mounting.
 */
package dev.melmelin.rpganimation.animation;

public final class MountCompatibility {
    private MountCompatibility() {
    }

    /**
     * Horses, donkeys, camels, llamas, pigs and striders get dedicated actions. Any other id gets
     * OTHER_MOUNT only when allowGeneric is set, and null otherwise.
     */
    public static BasicAction mounting(String entityId, boolean allowGeneric) {
        return switch (entityId) {
            case "minecraft:horse", "minecraft:skeleton_horse", "minecraft:zombie_horse" -> BasicAction.HORSE;
            case "minecraft:donkey", "minecraft:mule" -> BasicAction.DONKEY;
            case "minecraft:camel" -> BasicAction.CAMEL;
            case "minecraft:llama", "minecraft:trader_llama" -> BasicAction.LLAMA;
            case "minecraft:pig" -> BasicAction.PIG;
            case "minecraft:strider" -> BasicAction.STRIDER;
            default -> allowGeneric ? BasicAction.OTHER_MOUNT : null;
        };
    }

    /**
     * Collapses the mount action into three dismount kinds. Camels and the small mounts are named;
     * horses, donkeys, llamas and OTHER_MOUNT all fall to DISMOUNT_HORSE. The method returns null
     * exactly when mounting does.
     */
    public static BasicAction dismounting(String entityId, boolean allowGeneric) {
        BasicAction mounting = mounting(entityId, allowGeneric);
        if (mounting == null) return null;
        return switch (mounting) {
            case CAMEL -> BasicAction.DISMOUNT_CAMEL;
            case PIG, STRIDER -> BasicAction.DISMOUNT_SMALL;
            default -> BasicAction.DISMOUNT_HORSE;
        };
    }
}
