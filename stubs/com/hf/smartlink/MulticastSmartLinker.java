package com.hf.smartlink;

import android.content.Context;

/**
 * Stand-in for the Wi-Fi module SDK's MulticastSmartLinker, written from its caller
 * com.hf.manager.HFIotpDeviceDriver (mode DRIVER_RMODE_T1_HF). There is no Wi-Fi radio here, so the
 * SSID and password go nowhere: start reports, on its own thread after LINK_DELAY ms, the module
 * with the MAC it was asked for at the loopback address 127.0.0.1 (where standin.ModuleDevice plays
 * the module), through onLinked and then onCompleted. When the timeout period (milliseconds,
 * default 60 s) is shorter than LINK_DELAY, it reports onLinkTimeOut after that period instead.
 * stop() cancels a pending report. One shared instance; its listener is the one set last.
 */
public class MulticastSmartLinker implements ISmartLinker {

    private static final String MODULE_IP = "127.0.0.1";
    private static final int LINK_DELAY = 1000;

    private static MulticastSmartLinker sInstance;

    private volatile OnSmartLinkListener mListener;
    private int mTimeoutPeriod = 60 * 1000;
    private LinkRun mRun;

    public static synchronized MulticastSmartLinker getInstance() {
        if (sInstance == null) {
            sInstance = new MulticastSmartLinker();
        }
        return sInstance;
    }

    private MulticastSmartLinker() {
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void start(Context context, String deviceMac, String password, String... ssid)
            throws Exception {
        stop();
        mRun = new LinkRun(deviceMac, mTimeoutPeriod);
        Thread thread = new Thread(mRun, "MulticastSmartLinker");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void setTimeoutPeriod(int timeout) {
        mTimeoutPeriod = timeout;
    }

    @Override
    public synchronized void stop() {
        if (mRun != null) {
            mRun.running = false;
            mRun = null;
        }
    }

    @Override
    public synchronized boolean isSmartLinking() {
        return mRun != null && mRun.running;
    }

    private class LinkRun implements Runnable {
        private final String mac;
        private final int timeout;
        volatile boolean running = true;

        LinkRun(String mac, int timeout) {
            this.mac = mac;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            boolean timedOut = timeout < LINK_DELAY;
            try {
                Thread.sleep(timedOut ? Math.max(timeout, 0) : LINK_DELAY);
            } catch (InterruptedException e) {
                running = false;
            }
            if (!running) {
                return;
            }
            running = false;
            OnSmartLinkListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (timedOut) {
                listener.onLinkTimeOut();
            } else {
                SmartLinkedModule module = new SmartLinkedModule();
                module.setMac(mac);
                module.setIp(MODULE_IP);
                listener.onLinked(module);
                listener.onCompleted();
            }
        }
    }
}
