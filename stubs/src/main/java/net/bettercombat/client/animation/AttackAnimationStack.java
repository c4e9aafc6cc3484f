/** Stand-in for Better Combat's AttackAnimationStack, written from the mod's callers only: the attack layer of a player, active while an attack plays. */
package net.bettercombat.client.animation;

public class AttackAnimationStack {
    public boolean active;

    public boolean isActive() {
        return active;
    }
}
