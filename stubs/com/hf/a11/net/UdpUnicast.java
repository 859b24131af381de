package com.hf.a11.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Wi-Fi module SDK's UdpUnicast, written from its callers
 * com.hf.manager.HFIotpDeviceDriver and the stand-in com.hf.a11.model.ATCommand: a UDP socket that
 * sends to one module (ip:port) and receives only what that module sends back. Text goes as UTF-8,
 * one datagram per send. The constructor, open and close declare no checked exceptions: open throws
 * IllegalStateException when the address cannot be resolved or no socket can be made.
 */
public class UdpUnicast {

    private static final int BUFFER_SIZE = 1024;

    private final String mIp;
    private final int mPort;
    private InetAddress mAddress;
    private volatile DatagramSocket mSocket;

    public UdpUnicast(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    public synchronized void open() {
        if (mSocket != null) {
            return;
        }
        try {
            mAddress = InetAddress.getByName(mIp);
            mSocket = new DatagramSocket();
        } catch (IOException e) {
            throw new IllegalStateException("cannot open UDP to " + mIp + ":" + mPort, e);
        }
    }

    public synchronized void close() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    /**
     * Sends text as one datagram. Returns false when the socket is not open or the send failed.
     */
    public boolean send(String text) {
        DatagramSocket socket = mSocket;
        if (socket == null) {
            return false;
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, mAddress, mPort));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Waits up to timeoutMillis (more than 0) for a datagram from the module and returns its text,
     * or null when none came. Datagrams from other senders are skipped. Throws IOException when the
     * socket is not open or gets closed while waiting.
     */
    public String receive(int timeoutMillis) throws IOException {
        DatagramSocket socket = mSocket;
        if (socket == null) {
            throw new IOException("not open");
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            socket.setSoTimeout((int) left);
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                return null;
            }
            if (mAddress.equals(packet.getAddress()) && packet.getPort() == mPort) {
                return new String(packet.getData(), packet.getOffset(), packet.getLength(),
                        StandardCharsets.UTF_8);
            }
        }
    }
}
