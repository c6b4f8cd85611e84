package socket;

import java.util.concurrent.atomic.AtomicBoolean;

public class LinkState {
    /** True only while the link to the server is up. */
    public static final AtomicBoolean connected = new AtomicBoolean(false);
}
