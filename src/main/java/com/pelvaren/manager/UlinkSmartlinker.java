package com.pelvaren.manager;

import android.content.Context;
import android.util.Log;

import com.hf.smartlink.ISmartLinker;
import com.hf.smartlink.OnSmartLinkListener;
import com.hf.smartlink.SmartLinkedModule;
import com.pelvaren.UlinkNative;
import com.pelvaren.UlinkPidDev;

import java.util.ArrayList;

/**
 * Drives a device-linking search from a background thread, reporting through the listener set
 * beforehand.
 */
public class UlinkSmartlinker implements ISmartLinker {
	private volatile boolean mIsSmartLinking;
	// The search start() began last; an older one that wakes after stop() and start() ends alone.
	private volatile Runnable mSearch;
	private OnSmartLinkListener listener ;
	
	private class UlinkSmartLinkRunnable implements Runnable {
		private String ssid ;
		private String deviceMac ;
		private String password ;
		
		
		public UlinkSmartLinkRunnable(String ssid, String password,String deviceMac) {
			this.ssid = ssid ;
			this.password = password ;
			this.deviceMac =deviceMac ;
		}
		
		public void run() {
			long staTime =System.currentTimeMillis() ;
			UlinkNative.readPidListInit(ssid, password) ;
			// Cleared by stop() or a match. Leaving the loop that way skips onLinkTimeOut.
			while(mIsSmartLinking && mSearch == this){// 60s超时
				
				// Timeout is 60 s from thread start. With a 5 s sleep per pass, that gives about
				// 12 reads.
				if(System.currentTimeMillis()-staTime <60*1000){
					//read list
					ArrayList<UlinkPidDev> lst=UlinkNative.readPidList(64);
					if(lst!=null){
						for(UlinkPidDev item:lst){
							// Gives 16 uppercase hex digits, e.g. dev0=0x1A, dev1=0x2B →
							// "0000001A0000002B"; compared ignoring case.
							String mac=String.format("%08X%08X", item.getDev0(), item.getDev1());
							if(mac.equalsIgnoreCase(deviceMac)){
								Log.e("HFSMARTLINK ","config wifi onlink."); 
								UlinkNative.readPidListFinish();
								SmartLinkedModule mDev =new SmartLinkedModule();
								mDev.setMac(mac);
								// Called on this worker thread, not the UI thread. The listener
								// must be set before start().
								listener.onLinked(mDev);
								// Ends the outer loop only after the rest of this list and the 5 s
								// sleep.
								mIsSmartLinking=false;
							}
						}
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{				
					Log.e("HFSMARTLINK ","config wifi timeout."); 
					listener.onLinkTimeOut();
					break ;
				}
			}
			// Runs on every exit path: match, timeout or stop(), unless a newer search has started.
			if (mSearch == this) {
				UlinkNative.readPidListFinish();
				mIsSmartLinking = false ;
			}
		}
	}

	@Override
	public void setOnSmartLinkListener(OnSmartLinkListener listener) {
		this.listener = listener ;
	}

	@Override
	public void start(final Context context, String deviceMac, String password, String... ssid) throws Exception {
		this.mIsSmartLinking = true ;
		
		// ssid must hold at least one value. ssid[0] goes to readPidListInit and deviceMac is the
		// id matched against found devices.
		UlinkSmartLinkRunnable runnable=new UlinkSmartLinkRunnable(ssid[0],password,deviceMac);
		mSearch = runnable;
		Thread tt =new Thread(runnable);
		tt.start();
		
	}
	
	@Override
	public void setTimeoutPeriod(int timeout) {
	}
	
	@Override
	public void stop() {
		mIsSmartLinking = false ;

	}

	@Override
	public boolean isSmartLinking() {
		return mIsSmartLinking;
	}

}
