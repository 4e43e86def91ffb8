package bus;

import org.greenrobot.eventbus.EventBus;

/** The app's message bus: the default EventBus. */
public final class MessageBus {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
