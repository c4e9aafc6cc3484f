/** Stand-in for NeoForge's InputEvent: raw keyboard and mouse input, and key mappings about to act. */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    /** A key changed state; action is a GLFW action (release 0, press 1, repeat 2). */
    public static class Key extends InputEvent {
        private final int key;
        private final int action;

        public Key(int key, int action) {
            this.key = key;
            this.action = action;
        }

        public int getKey() {
            return key;
        }

        public int getAction() {
            return action;
        }
    }

    public abstract static class MouseButton extends InputEvent {
        public static class Post extends MouseButton {
        }
    }

    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
    }

    /** Attack, use or pick is about to run; cancelling stops it, and swingHand says whether the hand still swings. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private boolean swingHand = true;

        public void setSwingHand(boolean value) {
            swingHand = value;
        }
    }
}
