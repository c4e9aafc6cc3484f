/** Stand-in for Minecraft's LivingEntity: health, hands, item use, swing and sleep state as plain fields. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class LivingEntity extends Entity {
    public final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    public float health = 20.0F;
    public float maxHealth = 20.0F;
    public int hurtTime;
    public int deathTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float scale = 1.0F;
    public boolean fallFlying;
    public boolean onClimbable;
    public boolean swinging;
    public SwingDescription currentSwing;
    /** How far the current swing has gone, 0 to 1. */
    public float attackAnim;
    public InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    public boolean usingItem;
    public int ticksUsingItem;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public Optional<BlockPos> sleepingPos = Optional.empty();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public float getScale() {
        return scale;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public boolean isUsingItem() {
        return usingItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    public ItemStack getUseItem() {
        return isUsingItem() ? getItemInHand(usedItemHand) : ItemStack.EMPTY;
    }

    public float getTicksUsingItem(float partialTick) {
        return isUsingItem() ? ticksUsingItem + partialTick : 0.0F;
    }

    public boolean isBlocking() {
        return isUsingItem() && getUseItem().getUseAnimation() == ItemUseAnimation.BLOCK;
    }

    public boolean isSwinging() {
        return swinging;
    }

    public float getAttackAnim(float partialTick) {
        // Ignores partialTick and gives the field as set, unlike Minecraft, which interpolates
        // from the previous tick's value.
        return attackAnim;
    }

    public SwingDescription getCurrentSwing() {
        return currentSwing;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public boolean onClimbable() {
        return onClimbable;
    }

    public boolean hasLineOfSight(Entity other) {
        // Only compares levels, so blocks never hide another entity, unlike Minecraft, which casts
        // a ray against blocks.
        return other.level() == level;
    }

    public boolean isSleeping() {
        return sleepingPos.isPresent();
    }

    /** The way the bed the entity sleeps in faces; null when not in a bed. */
    public Direction getBedOrientation() {
        BlockState bed = sleepingPos.map(level::getBlockState).orElse(null);
        return bed != null && bed.getBlock() instanceof BedBlock ? bed.getValue(BedBlock.FACING) : null;
    }

    public void setSleepingPos(BlockPos pos) {
        sleepingPos = Optional.of(pos);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
    }

    /** Gets out of bed, standing up on it. */
    public void stopSleeping() {
        sleepingPos.ifPresent(pos -> setPos(pos.getX() + 0.5, pos.getY() + 0.5625, pos.getZ() + 0.5));
        sleepingPos = Optional.empty();
        setPose(Pose.STANDING);
    }

    /** Takes a hit: a raised shield takes away what it blocks, the rest comes off health. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        amount -= applyItemBlocking(level, source, amount);
        if (amount <= 0.0F) {
            return false;
        }
        // The rest comes straight off health, with no armour, resistance or absorption applied as
        // in Minecraft.
        health = Math.max(0.0F, health - amount);
        hurtTime = 10;
        return true;
    }

    /** Returns how much of the damage a raised shield takes away: all of it while blocking. */
    protected float applyItemBlocking(ServerLevel level, DamageSource source, float amount) {
        // Blocks hits from any direction, unlike Minecraft, which only blocks those coming from in
        // front of the shield.
        return amount > 0.0F && isBlocking() ? amount : 0.0F;
    }

    /** The swing in progress: the hand and how the held item swings. */
    public record SwingDescription(InteractionHand hand, SwingAnimation animation) {
    }
}
