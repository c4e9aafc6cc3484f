/** Stand-in for NeoForge's ViewportEvent: lets mods adjust the camera for a frame. */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ViewportEvent extends Event {
    private final float partialTick;

    protected ViewportEvent(float partialTick) {
        this.partialTick = partialTick;
    }

    public float getPartialTick() {
        return partialTick;
    }

    /** The camera's pitch and roll in degrees, which listeners may change. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float pitch;
        private float roll;

        public ComputeCameraAngles(float partialTick, float pitch, float roll) {
            super(partialTick);
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }
}
