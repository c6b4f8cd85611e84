package socket;

import com.google.gson.Gson;
import com.green.guard.data.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import events.EventListener;

/**
 * The link to the parent's server: one JSON object a line each way, {"cmd": int, "data": string}.
 * Each line received is posted on EventBus as a MessageEvent.
 */
public class MessageClient implements EventListener {

    /** host:port of the server's message port. */
    public static String server = "127.0.0.1:9800";

    private final Gson gson = new Gson();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile PrintWriter out;

    /** Connects and reads the server's lines on a thread of its own. */
    public void connect() {
        Thread reader = new Thread(this::read, "message-client");
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        String[] hostPort = server.split(":");
        try (Socket s = new Socket(hostPort[0], Integer.parseInt(hostPort[1]))) {
            socket = s;
            out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            LinkState.connected.set(true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                EventBus.getDefault().post(gson.fromJson(line, MessageEvent.class));
            }
        } catch (IOException e) {
            System.out.println("message link closed: " + e.getMessage());
        } finally {
            LinkState.connected.set(false);
        }
    }

    /** Writes one line to the server off the calling thread; dropped while not connected. */
    public void send(int cmd, String data) {
        if (sender.isShutdown()) {
            return;
        }
        sender.execute(() -> {
            if (out != null) {
                out.println(gson.toJson(new MessageEvent(cmd, data)));
            }
        });
    }

    @Override
    public void sendEvent(int cmd, String data) {
        send(cmd, data);
    }

    public void close() {
        sender.shutdown();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
