/** Stand-in for NeoForge's ScreenEvent: rendering of and input on the open screen. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class Render extends ScreenEvent {
        protected Render(Screen screen) {
            super(screen);
        }

        public static class Post extends Render {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }

    public abstract static class KeyPressed extends ScreenEvent {
        protected KeyPressed(Screen screen) {
            super(screen);
        }

        /**
         * Not cancellable in this stub, since it does not implement ICancellableEvent; in NeoForge
         * this event is cancellable, which stops the screen from handling the key.
         */
        public static class Pre extends KeyPressed {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }

    public abstract static class CharacterTyped extends ScreenEvent {
        protected CharacterTyped(Screen screen) {
            super(screen);
        }

        /**
         * Not cancellable here either, unlike NeoForge, where cancelling it keeps the character
         * from the screen.
         */
        public static class Pre extends CharacterTyped {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }

    public abstract static class MouseButtonPressed extends ScreenEvent {
        protected MouseButtonPressed(Screen screen) {
            super(screen);
        }

        public static class Post extends MouseButtonPressed {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }

    public abstract static class MouseScrolled extends ScreenEvent {
        protected MouseScrolled(Screen screen) {
            super(screen);
        }

        public static class Post extends MouseScrolled {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }

    public abstract static class MouseDragged extends ScreenEvent {
        protected MouseDragged(Screen screen) {
            super(screen);
        }

        public static class Post extends MouseDragged {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }
}
