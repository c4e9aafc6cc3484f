/*
 * Captures a player's render state for one partial tick. Position, body rotation and walk
 * animation are blended between the previous and current tick values, and the camera distance and
 * packed light are computed once, in the constructor. Every field is final except pose, and
 * mainArm, which is inherited, so the copied values do not follow later changes to the player.
 */
package dev.melmelin.rpganimation.client.pose;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.PlayerModelPart;

// Snapshot of a player's render-relevant state, interpolated for one partial tick.
public final class PlayerFrame extends HumanoidRenderState {
	/**
	 * The live entity this frame was sampled from; it can change after construction, while the
	 * copied fields below do not.
	 */
	public final AbstractClientPlayer player;

	public final float partialTick;
	public final float scale;
	public final float eyeHeight;
	public final float deathTime;
	public final float walkAnimationPos;
	public final float walkAnimationSpeed;
	public final float bodyRot;
	public final double x;
	public final double y;
	public final double z;
	public final double distanceToCameraSq;
	public final boolean isInvisible;
	public final boolean showRightSleeve;
	public final boolean showLeftSleeve;

	public final int id;
	public final int lightCoords;
	public final PlayerSkin skin;
	public final Component nameTag;
	/**
	 * Left non-final, unlike the other copied values, so it can be reassigned after construction;
	 * hasPose reads whatever it currently holds.
	 */
	public Pose pose;

	public PlayerFrame(AbstractClientPlayer player, float partialTick) {
		this.player = player;
		this.partialTick = partialTick;
		// mainArm is inherited from HumanoidRenderState, so it is assigned here rather than
		// declared in this class.
		this.mainArm = player.getMainArm();
		this.scale = player.getScale();
		this.eyeHeight = player.getEyeHeight();
		this.deathTime = player.deathTime;
		this.walkAnimationPos = player.walkAnimation.position(partialTick);
		this.walkAnimationSpeed = player.walkAnimation.speed(partialTick);
		// rotLerp blends along the shorter arc; from 350 to 10 at partialTick 0.5 it gives 360,
		// not 180.
		this.bodyRot = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
		// partialTick 0 yields xOld and 1 yields getX(); with xOld 10, x 12 and partialTick 0.25
		// the result is 10.5.
		this.x = Mth.lerp(partialTick, player.xOld, player.getX());
		this.y = Mth.lerp(partialTick, player.yOld, player.getY());
		this.z = Mth.lerp(partialTick, player.zOld, player.getZ());

		Minecraft mc = Minecraft.getInstance();
		// Must run after x, y and z are set, since it uses the blended position; the squared
		// distance skips a square root.
		this.distanceToCameraSq = mc.gameRenderer.getMainCamera().getPosition().distanceToSqr(this.x, this.y, this.z);
		this.isInvisible = player.isInvisible();

		this.id = player.getId();
		this.skin = player.getSkin();
		this.pose = player.getPose();
		this.showRightSleeve = player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
		this.showLeftSleeve = player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
		this.nameTag = player.getDisplayName();
		this.lightCoords = mc.getEntityRenderDispatcher().<AbstractClientPlayer>getRenderer(player).getPackedLightCoords(player, partialTick);
	}

	public boolean hasPose(Pose candidatePose) {
		return this.pose == candidatePose;
	}
}
