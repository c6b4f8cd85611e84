package com.green.guard.data;

/**
 * A message passed on EventBus: the server's commands and the app's own relays.
 */
public class MessageEvent {
    public final int cmd;
    public final String data;

    public MessageEvent(int cmd, String data) {
        this.cmd = cmd;
        this.data = data;
    }

    public int getCmd() {
        return cmd;
    }
}
