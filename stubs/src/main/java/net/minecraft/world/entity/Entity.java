/** Stand-in for Minecraft's Entity: the plain state the mod reads, held in fields a caller can set. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private static int nextId;
    private final EntityType<?> type;
    private final int id = ++nextId;
    public UUID uuid = UUID.randomUUID();
    public Level level;
    public Vec3 position = Vec3.ZERO;
    public Vec3 deltaMovement = Vec3.ZERO;
    public double xOld;
    public double yOld;
    public double zOld;
    public double yo;
    public float yRot;
    public float xRot;
    public int tickCount;
    public boolean onGround;
    public boolean removed;
    public Entity vehicle;
    public Pose pose = Pose.STANDING;
    public boolean inWater;
    public boolean underWater;
    public boolean inLava;
    public boolean swimming;
    public boolean onFire;
    public boolean sprinting;
    public boolean invisible;
    public int ticksFrozen;
    public float eyeHeight = 1.62F;
    public float bbWidth = 0.6F;
    public float bbHeight = 1.8F;
    public RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    /** Moves the entity, keeping the previous position as the old one. */
    public void setPos(double x, double y, double z) {
        // Each move shifts the old position, so getPosition interpolates from the last setPos;
        // Minecraft's setPos leaves the old position alone and updates it once per tick.
        xOld = position.x;
        yOld = yo = position.y;
        zOld = position.z;
        position = new Vec3(x, y, z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xOld, getX()), Mth.lerp(partialTick, yOld, getY()), Mth.lerp(partialTick, zOld, getZ()));
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public Vec3 getLookAngle() {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float horizontal = Mth.cos(pitch);
        return new Vec3(Mth.sin(yaw) * horizontal, -Mth.sin(pitch), Mth.cos(yaw) * horizontal);
    }

    public float getEyeHeight() {
        return getEyeHeight(pose);
    }

    /** Follows the pose as the game's does: 0.2 lying down, else the standing height. */
    public float getEyeHeight(Pose pose) {
        // Every pose but sleeping gives the eyeHeight field, so crouching and swimming keep 1.62,
        // unlike Minecraft, where those poses lower the eyes.
        return pose == Pose.SLEEPING ? 0.2F : eyeHeight;
    }

    public Vec3 getEyePosition() {
        return position.add(0, getEyeHeight(), 0);
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0, getEyeHeight(), 0);
    }

    public AABB getBoundingBox() {
        double half = bbWidth / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + bbHeight, getZ() + half);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        // Only sets the flag, and the entity stays in its level's entities, unlike Minecraft,
        // which also takes it out of the level.
        removed = true;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean isUnderWater() {
        return underWater;
    }

    public boolean isInLava() {
        return inLava;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public boolean isOnFire() {
        return onFire;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public RandomSource getRandom() {
        return random;
    }
}
