package dev.melmelin.rpganimation.animation;

/** Which animation provider owns actions that several providers can animate. */
public enum AnimationPreference { AUTO, RPG, PUNCHY, BETTER_COMBAT }
