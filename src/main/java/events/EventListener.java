package events;

/**
 * Reports an event of the device to the server.
 */
public interface EventListener {
    void sendEvent(int cmd, String data);
}
