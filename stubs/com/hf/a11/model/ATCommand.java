package com.hf.a11.model;

import android.util.Log;

import com.hf.a11.net.UdpUnicast;

import java.io.IOException;

/**
 * Stand-in for the Wi-Fi module SDK's ATCommand, written from its caller
 * com.hf.manager.HFIotpDeviceDriver: the AT command channel to a module over a UdpUnicast.
 *
 * Wire format (this stand-in's own; standin.ModuleDevice answers it):
 * - App to module: one command line per datagram, as com.hf.a11.utils.Utils.gernerateCMD builds
 *   it: the text followed by "\r", e.g. "AT+HORNIP=10.0.0.2\r", "AT+HORNIP\r", "AT+Z\r".
 * - Module to app: one reply per datagram: "+ok\r\n\r\n" for a command that sets or acts,
 *   "+ok=value\r\n\r\n" for a query.
 * - Handshake (enterCMDMode): the app sends "ENTERCMD\r" and the module answers "+ready\r\n\r\n".
 *   Up to 3 tries, each waiting 1 s for the answer. On success a reader thread starts that hands
 *   every later datagram from the module, as received, to ATCommandListener.onResponse; it ends
 *   when the UdpUnicast is closed. The result goes to ATCommandListener.onEnterCMDMode.
 */
public class ATCommand {

    private static final String TAG = "ATCommand";

    private static final String ENTER_CMD = "ENTERCMD\r";
    private static final String CMD_READY = "+ready";
    private static final int ENTER_TRIES = 3;
    private static final int ENTER_WAIT = 1000;
    private static final int READ_WAIT = 1000;

    private final UdpUnicast mUdpUnicast;
    private volatile ATCommandListener mListener;
    private Thread mReader;

    public ATCommand(UdpUnicast udpUnicast) {
        mUdpUnicast = udpUnicast;
    }

    public void setListener(ATCommandListener listener) {
        mListener = listener;
    }

    /**
     * Sends one command line (see Utils.gernerateCMD). Replies arrive through onResponse once
     * command mode is entered.
     */
    public void send(String cmd) {
        if (!mUdpUnicast.send(cmd)) {
            Log.e(TAG, "not sent: " + cmd.trim());
        }
    }

    /**
     * Blocks for the handshake (up to about 3 s) and then reports onEnterCMDMode.
     */
    public void enterCMDMode() {
        boolean entered = false;
        try {
            for (int i = 0; i < ENTER_TRIES && !entered; i++) {
                mUdpUnicast.send(ENTER_CMD);
                long end = System.currentTimeMillis() + ENTER_WAIT;
                long left;
                while (!entered && (left = end - System.currentTimeMillis()) > 0) {
                    String reply = mUdpUnicast.receive((int) left);
                    if (reply != null && reply.replaceAll("\r|\n", "").equals(CMD_READY)) {
                        entered = true;
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "enter CMD mode: " + e.getMessage());
        }

        if (entered) {
            startReader();
        }
        ATCommandListener listener = mListener;
        if (listener != null) {
            listener.onEnterCMDMode(entered);
        }
    }

    private synchronized void startReader() {
        if (mReader != null) {
            return;
        }
        mReader = new Thread("ATCommand reader") {
            @Override
            public void run() {
                while (true) {
                    String reply;
                    try {
                        reply = mUdpUnicast.receive(READ_WAIT);
                    } catch (IOException e) {
                        // Closed.
                        break;
                    }
                    ATCommandListener listener = mListener;
                    if (reply != null && listener != null) {
                        listener.onResponse(reply);
                    }
                }
            }
        };
        mReader.setDaemon(true);
        mReader.start();
    }
}
