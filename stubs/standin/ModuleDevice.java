package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Wi-Fi module that com.hf.manager.HFIotpDeviceDriver configures over UDP through
 * the stand-ins com.hf.a11.model.ATCommand and com.hf.a11.net.UdpUnicast. Not part of the app.
 * It listens on 127.0.0.1, port 48899 (the driver's) unless another is given, and answers
 * each datagram (one command line, CR/LF ignored) with one datagram, as ATCommand's header
 * describes:
 * - "ENTERCMD" (the command-mode handshake): "+ready\r\n\r\n"
 * - "AT+HORNIP=v", "AT+HORNPORT=v", "AT+HORNKEY=v": keep v, answer "+ok\r\n\r\n"
 * - "AT+HORNIP", "AT+HORNPORT", "AT+HORNKEY": "+ok=" and the value kept (empty before any set)
 * - "AT+Z" (restart): "+ok\r\n\r\n"; the values are kept.
 * Other lines get no answer. The set commands answer a bare "+ok" because the driver ignores that
 * and moves on only on the query's "+ok=value" echo.
 */
public class ModuleDevice {

    public static final int DEFAULT_PORT = 48899;

    private static final String HOST = "127.0.0.1";
    private static final int BUFFER_SIZE = 1024;
    private static final int RECEIVE_WAIT = 500;
    private static final int STOP_WAIT = 2000;

    private final int port;
    private volatile String ip = "";
    private volatile String serverPort = "";
    private volatile String key = "";

    private DatagramSocket socket;
    private Thread thread;
    private volatile boolean running;

    public ModuleDevice() {
        this(DEFAULT_PORT);
    }

    public ModuleDevice(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        final DatagramSocket s = new DatagramSocket(
                new InetSocketAddress(InetAddress.getByName(HOST), port));
        s.setSoTimeout(RECEIVE_WAIT);
        socket = s;
        running = true;
        thread = new Thread("ModuleDevice") {
            @Override
            public void run() {
                serve(s);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        Thread t;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            socket.close();
            t = thread;
        }
        try {
            t.join(STOP_WAIT);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The server IP last set by AT+HORNIP=, or "". */
    public String getIp() {
        return ip;
    }

    /** The server port last set by AT+HORNPORT=, as sent, or "". */
    public String getPort() {
        return serverPort;
    }

    /** The key last set by AT+HORNKEY=, or "". */
    public String getKey() {
        return key;
    }

    private void serve(DatagramSocket s) {
        byte[] buffer = new byte[BUFFER_SIZE];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                // Closed by stop().
                break;
            }
            String line = new String(packet.getData(), packet.getOffset(), packet.getLength(),
                    StandardCharsets.UTF_8).replaceAll("\r|\n", "");
            String answer = answer(line);
            if (answer == null) {
                continue;
            }
            byte[] data = (answer + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            try {
                s.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
            } catch (SocketException e) {
                break;
            } catch (IOException e) {
                // Lost answer; the driver asks again.
            }
        }
    }

    private String answer(String line) {
        if (line.equals("ENTERCMD")) {
            return "+ready";
        }
        if (line.equals("AT+Z")) {
            return "+ok";
        }
        if (line.startsWith("AT+HORNIP=")) {
            ip = line.substring("AT+HORNIP=".length());
            return "+ok";
        }
        if (line.equals("AT+HORNIP")) {
            return "+ok=" + ip;
        }
        if (line.startsWith("AT+HORNPORT=")) {
            serverPort = line.substring("AT+HORNPORT=".length());
            return "+ok";
        }
        if (line.equals("AT+HORNPORT")) {
            return "+ok=" + serverPort;
        }
        if (line.startsWith("AT+HORNKEY=")) {
            key = line.substring("AT+HORNKEY=".length());
            return "+ok";
        }
        if (line.equals("AT+HORNKEY")) {
            return "+ok=" + key;
        }
        return null;
    }
}
