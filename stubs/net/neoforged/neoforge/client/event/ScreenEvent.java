// Stand-in for screen events (NeoForge): ScreenEvent.Init.Post is posted after a screen builds its widgets and lets listeners add more.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;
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

    public abstract static class Init extends ScreenEvent {
        private final List<GuiEventListener> listeners;

        protected Init(Screen screen, List<GuiEventListener> listeners) {
            super(screen);
            this.listeners = listeners;
        }

        /** The screen's children (a read-only view). */
        public List<GuiEventListener> getListenersList() {
            return Collections.unmodifiableList(listeners);
        }

        /** Adds a widget to the screen (drawn too when it can draw). */
        public void addListener(GuiEventListener listener) {
            getScreen().addEventListener(listener);
        }

        public static class Post extends Init {
            public Post(Screen screen, List<GuiEventListener> listeners) {
                super(screen, listeners);
            }
        }
    }
}
