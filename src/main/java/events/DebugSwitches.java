package events;

import java.util.concurrent.atomic.AtomicBoolean;

public class DebugSwitches {
    /** Whether events (such as a refused app) are reported to the server. */
    public static final AtomicBoolean eventsEnabled = new AtomicBoolean(true);
}
