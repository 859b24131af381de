/*
 * Provisions a device onto Wi-Fi and then configures it, reporting every result code to the
 * callback given to init. smartLinkConfig first checks its parameters, then follows one of two
 * modes. The ulink mode registers the host through native calls, broadcasts the credentials, and
 * then sends the key. The HF mode uses the multicast smart-linker, then talks AT commands over UDP
 * port 48899 to set the host IP, the port and the key in turn. The stage is held in configId,
 * which the response listener and the polling threads share, and SMARTLINK_TYPE holds the code
 * that is reported when the dialog ends. unInit releases the HF-mode socket and sniffer.
 */
package com.hf.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hf.a11.model.ATCommand;
import com.hf.a11.model.ATCommandListener;
import com.hf.a11.model.NetworkProtocol;
import com.hf.a11.net.UdpUnicast;
import com.hf.a11.utils.Utils;
import com.hf.smartlink.HFLog;
import com.hf.smartlink.ISmartLinker;
import com.hf.smartlink.MulticastSmartLinker;
import com.hf.smartlink.OnSmartLinkListener;
import com.hf.smartlink.SmartLinkedModule;
import com.ihorn.net.HardwareAddress;
import com.pelvaren.UlinkNative;
import com.pelvaren.manager.UlinkSmartlinker;

/**
 * 设备进入配网模式，输入本设备的wifi,password连接到相对应路由器上,
 * 
 * 会返回当中一种模式
 */
public class HFIotpDeviceDriver {

	private static String TAG = "IotpDeviceDriver";
	private Context mContext;
	
	private ATCommand mATCommand;
	private UdpUnicast mUdpUnicast;
	/**
	 * Starts as the ulink mode and is overwritten by each smartLinkConfig call; unInit reads it to
	 * decide what to release.
	 */
	private int driverMode = 1;

	public static final int DRIVER_RMODE_T1_ULINK = 1;
	public static final int DRIVER_RMODE_T1_HF = 2;

	private ISmartLinked mIsmartLinked;


	//无错误
	public static final int IOTP_ERR_NONE = 0x00;
	
	public static final int IOTP_ERR_CODING = 0x13;
	
	
	//devid无效
	public static final int IOTP_ERR_DEVID_INVILD = 0x01;
	//设备离线
	public static final int IOTP_ERR_DEV_OFFLINE = 0x02;  
	//iotp服务器离线
	public static final int IOTP_ERR_SERVER_OFFLINE = 0x03;
	//iotp初始化失败
	public static final int IOTP_ERR_INIT_TOKEN = 0x04;
	//配置主机IP错误  
	public static final int IOTP_ERR_SMARTLINK_CONFIG_HOSTIP = 0x05;
	//配置设备KEY错误  
	public static final int IOTP_ERR_SMARTLINK_CONFIG_KEY = 0x06;
	//未找到设备
	public static final int IOTP_ERR_DEV_NOFOUND = 0x07;
	//pid无效  
	public static final int IOTP_ERR_PID_INVILD = 0x08;
	//密钥无效
	public static final int IOTP_ERR_KEY_INVILD = 0x09;
	
	// 配置主机端口错误
	public static final int IOTP_ERR_SMARTLINK_CONFIG_HOSTPORT = 0x0a;
	
	//iotp未初始化
	public static final int IOTP_ERR_INIT_NO = 0x12;
	
	// 配置WIFI 请求连接超时
	public static final int IOTP_ERR_SMARTLINK_CONFIG_WIFI_TIMEOUT = 0x18;
	//需要重启失败
	public static final int IOTP_ERR_SMARTLINK_CONFIG_WIFI_TIMEOUT_UNRESET = 0x1c;
	
	
	// 配网未定义的driverMode
	public static final int IOTP_ERR_SMARTLINK_DRIVER_MODE = 0x16;
	//配网未初始化monitor
	public static final int IOTP_ERR_SMARTLINK_INIT_NOLISTENER = 0x17;
	// 配置WIFI 失败
	public static final int IOTP_ERR_SMARTLINK_CONFIG_WIFI = 0x19;
	//smartlink 参数无效
	public static final int IOTP_ERR_SMARTLINK_DRIVERPARA = 0x15;
	//设备进入AT模式失败
	public static final int IOTP_ERR_SMARTLINK_ENTERAT = 0x1a;
	//设备退出AT模式失败
	public static final int IOTP_ERR_SMARTLINK_EXITAT = 0x1b;
	//iotp是否已经初始化
	private boolean iotpDriverInited = false;
	//记录配置那个阶段
    private volatile int configId = 0;
    //发送AT命令的时间
    private long sendTime ;
    //发送AT命令的当前时间
    private long currentTime;
    //发送AT命令的超时时间
    private int  configTimeOut = 3 * 1000;
    
    /**
     * Static, so it is shared by all instances. It holds the code reported when the HF dialog
     * ends: 5 after entering command mode, 10 after the IP echo, 6 after the port echo and
     * IOTP_ERR_NONE after the key echo. For example, a timeout after the port was confirmed
     * reports 6.
     */
    static public int SMARTLINK_TYPE = 0;
	/**
	 * Kept in a field only so that unInit can detach the listener and stop the sniffer.
	 */
	private ISmartLinker mSnifferSmartLinker;
	
	/**
	 * Only the first call before unInit takes effect; later calls keep the earlier context and
	 * callback.
	 */
	public void init(Context context, ISmartLinked cb) {

		if (!iotpDriverInited) {
			this.mContext = context;
			this.mIsmartLinked = cb;
			iotpDriverInited = true;
		}
		
	
	}

	//iotp模块设置结束后退出
	public void unInit() {
		Log.e(TAG, "inited = " + iotpDriverInited + " mode = " + this.driverMode);
		if (iotpDriverInited) {
			// Only the HF mode keeps resources in fields; the ulink smartlinker is local to
			// smartLinkConfig and is not released here.
			switch (this.driverMode) {
			case DRIVER_RMODE_T1_HF:
				if (mUdpUnicast != null) {
					mUdpUnicast.close();
				}
				if (mSnifferSmartLinker != null) {
					// The listener is detached before stopping so that no callback fires into a
					// torn-down driver.
					mSnifferSmartLinker.setOnSmartLinkListener(null);
					mSnifferSmartLinker.stop();
				}
				break;
			default:
				break;
			}
			iotpDriverInited = false;
		}
	}

	/**
	 * @param ssid
	 * @param pwd
	 * @param key
	 * @param host
	 * @param devMac
	 * @param driverMode
	 */
	public void smartLinkConfig(final String ssid, final String pwd,
			final String key, final String host, final String devMac, final int driverMode) {

		Log.e(TAG, "ssid=" + ssid + " , host = " + host);

		// Checks run in a fixed order: init, empty fields, devMac length, key length. The first
		// failure is reported and the method returns.
		if (!iotpDriverInited) {
			smartLinkCallbackShow(IOTP_ERR_INIT_NO);
			return;
		}
		if ((TextUtils.isEmpty(ssid)) 
		|| (TextUtils.isEmpty(pwd))
		|| (TextUtils.isEmpty(key)) 
		|| (TextUtils.isEmpty(host))
		|| (TextUtils.isEmpty(devMac)))
		{
			smartLinkCallbackShow(IOTP_ERR_SMARTLINK_DRIVERPARA);
			return;
		}
		//devid是需要12位的字符
		if (devMac.length() != 12) {
			smartLinkCallbackShow(IOTP_ERR_DEVID_INVILD);
			return;
		}
		//key须16个字符
		if (key.length() != 16) {
			smartLinkCallbackShow(IOTP_ERR_KEY_INVILD);
			return;
		}
		// The mode is stored before the switch, so an unknown mode is still recorded for unInit.
		this.driverMode = driverMode;
		switch (driverMode) {
		case DRIVER_RMODE_T1_ULINK:
		{
			// ulink 使用的mac前面补 0000
			final String ulinkMac = "0000" + devMac;
			// A nonzero result marks the driver uninitialised, so later smartLinkConfig calls
			// report IOTP_ERR_INIT_NO until init runs again.
			if (UlinkNative.ulinkInit(host, ulinkMac) != 0) {
				iotpDriverInited = false;
				//host 或ip验证不正确
				smartLinkCallbackShow(IOTP_ERR_SMARTLINK_CONFIG_HOSTIP);
			} else {
				
				Log.e("HFSMARTLINK ", "config host ok.");
				OnSmartLinkListener mMonitor = new OnSmartLinkListener() {

					@Override
					public void onLinked(SmartLinkedModule module) {
						Log.e("HFSMARTLINK ", "config wifi ok.");
						// The native key call's return code is passed straight to the callback as
						// the final result.
						int code = UlinkNative.ulinkOnlyKeyConfig(ulinkMac, key);
						Log.e("HFSMARTLINK ", "config key " + code);
						smartLinkCallbackShow(code);
					}

					@Override
					public void onCompleted() {
					}

					@Override
					public void onLinkTimeOut() {
						
						smartLinkCallbackShow(IOTP_ERR_SMARTLINK_CONFIG_WIFI_TIMEOUT);
					}
					
					
				};

				UlinkSmartlinker smartlinker = new UlinkSmartlinker();
				smartlinker.setOnSmartLinkListener(mMonitor);
				try {
					smartlinker.start(mContext, ulinkMac, pwd, ssid);

				} catch (Exception e) {
					Log.e("HFSMARTLINK ", "config WIFI ERROR.");
					smartLinkCallbackShow(IOTP_ERR_SMARTLINK_CONFIG_WIFI);
					smartlinker.stop();
					e.printStackTrace();
				}
			}
			
		}	
			break;
		case DRIVER_RMODE_T1_HF: {
			// The module is given the host's port as well, so host must be "ip:port".
			if (host.split(":").length != 2) {
				smartLinkCallbackShow(IOTP_ERR_SMARTLINK_CONFIG_HOSTPORT);
				return;
			}
			OnSmartLinkListener mMonitor = new OnSmartLinkListener() {

				@Override
				public void onLinked(SmartLinkedModule module) {

					Log.e(TAG, "onLinked()");
					// Only the module whose MAC equals devMac, ignoring case, is configured; other
					// linked modules are ignored.
					if (module.getMac().equalsIgnoreCase(devMac)) {
						try {
							// If opening fails, the socket is closed and one retry is made; a
							// second failure propagates out of onLinked.
							mUdpUnicast = new UdpUnicast(module.getIp(),48899);
							mUdpUnicast.open();
						} catch (Exception e) {
							mUdpUnicast.close();
							mUdpUnicast = new UdpUnicast(module.getIp(),48899);
							mUdpUnicast.open();
						}

						mATCommand = new ATCommand(mUdpUnicast);
						mATCommand.setListener(new ATCommandListener() {

							// atHost[0] is the host IP and atHost[1] the port, as checked by the
							// earlier two-part split.
							String[] atHost = host.split(":");

							@Override
							public void onResponse(String response) {
								// CR/LF are stripped so the echoed value can be compared by
								// prefix.
								String reply = response.replaceAll("\r|\n","");
								Log.e(TAG,reply);
								// 不带内容的 +ok 回复不处理
								if (response.equals("+ok\r\n\r\n")) {
									
									return;
								}

								// "+ok=8080" splits on "\+ok=" into ["", "8080"]; any other part
								// count is ignored.
								if (reply.startsWith("+ok=")) {
									String[] array = reply
											.split("\\+ok=");
									if (array.length != 2) { // invalid
										return;
									}
									// configId selects which echo is expected: 0 for the IP, 1 for
									// the port, 2 for the key. A matching echo advances the stage.
									// Any other value ends the dialog with the current
									// SMARTLINK_TYPE. For example, at stage 1 with port 8080,
									// "+ok=8080" calls onConfigServerPort.
									switch (configId) {
									case 0:
										if (array[1].startsWith(atHost[0])) {
											onConfigServerIp(reply);
										} else
											onConfigDeviceKey(reply);
										break;
									case 1:
										if (array[1].startsWith(atHost[1])) {
											onConfigServerPort(reply);
										} else
											onConfigDeviceKey(reply);
										break;
									case 2:
										if (array[1].startsWith(key)) {				
											SMARTLINK_TYPE = IOTP_ERR_NONE; 
											onConfigDeviceKey(reply);
										} else
											onConfigDeviceKey(reply);
										break;
									default:
										onConfigDeviceKey(reply);
										break;
									}
								}
							}

							@Override
							public void onEnterCMDMode(boolean success) {
								if (success) {
									configId = 0;			
									SMARTLINK_TYPE = 5;
									// Polls while the stage stays 0: it sets the IP, waits 1 s,
									// queries it and waits 0.5 s. The echo handled in onResponse
									// changes configId, which ends the loop.
									new Thread() {
										@Override
										public void run() {
											sendTime = System.currentTimeMillis();
											while(configId == 0){
												 currentTime = System.currentTimeMillis();

												 // The timeout counts from the thread start, not from
												 // each send; with 1.5 s cycles, about two rounds fit
												 // in 3000 ms. After onConfigDeviceKey sets -1,
												 // continue re-checks the loop condition and exits.
												 if ((currentTime - sendTime) >= configTimeOut) {
													    onConfigDeviceKey("configTimeOut");
													    continue;
												    }	 
												 HFLog.e(TAG, "onEnterCMDMode AT+HORNIP");
												 String cmd =  "AT+HORNIP=" + host.split(":")[0];
												 mATCommand.send(Utils.gernerateCMD(cmd));
												 try {
													sleep(1000);
												 } catch (InterruptedException e) {
													e.printStackTrace();
												 }
												 mATCommand.send(Utils.gernerateCMD("AT+HORNIP"));
												 try {
													sleep(500);
												 } catch (InterruptedException e) {
													e.printStackTrace();
												}
											
											}
										

										}
										
									}.start();
									
								} else {	
									//返回进入AT模式失败错误
									smartLinkCallbackShow(IOTP_ERR_SMARTLINK_ENTERAT);
								}

							}

							@Override
							public void onExitCMDMode(boolean success,
									NetworkProtocol net) {
								mUdpUnicast.close();
							}

							@Override
							public void onConfigDeviceKey(String response) {
								// Setting -1 stops every polling loop. AT+Z is then sent and the
								// current stage value is reported, once: a late echo after that is
								// ignored.
								if (configId == -1) {
									return;
								}
								// Set before the thread starts, so every polling loop stops at its
								// next condition check.
								configId = -1;

								Log.e(TAG, "response = " + response);
								
								
								new Thread() {
									@Override
									public void run() {
										mATCommand
												.send(Utils.gernerateCMD("AT+Z"));
										// This runs on a worker thread, so the callback can be
										// invoked off the caller's thread.
										smartLinkCallbackShow(SMARTLINK_TYPE);		
									}
								}.start();
						
							}

							@Override
							public void onConfigServerIp(String response) {
								Log.e(TAG, "response = " + response);
								// Moving to stage 1 ends the IP polling loop; SMARTLINK_TYPE
								// becomes 10 in case the port step fails.
								configId = 1;
								SMARTLINK_TYPE = 10;
								new Thread() {
									@Override
									public void run() {
										// sendTime is a shared field reset here, so each stage
										// gets its own 3 s timeout.
										sendTime = System.currentTimeMillis();
										while(configId == 1){
											currentTime = System.currentTimeMillis();

											if ((currentTime - sendTime) >= configTimeOut) { 
												    onConfigDeviceKey("configTimeOut");
												    continue;
											}	 
										
										String cmd = "AT+HORNPORT="+host.split(":")[1];
										mATCommand.send(Utils.gernerateCMD(cmd));
										try {
											sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										mATCommand.send(Utils.gernerateCMD("AT+HORNPORT"));
										try {
											sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										}
									}
								}.start();

							}

							@Override
							public void onConfigServerPort(String response) {
								Log.e(TAG, "response = " + response);
								// Stage 2 ends the port loop and starts key polling; a failure
								// from here reports 6.
								configId = 2;		
								
								SMARTLINK_TYPE = 6;
								new Thread() {
									@Override
									public void run() {
										sendTime = System.currentTimeMillis();
										while(configId == 2){
											currentTime = System.currentTimeMillis();

											if ((currentTime - sendTime) >= configTimeOut) { 
												    onConfigDeviceKey("configTimeOut");
												    continue;
											}
									
										String cmd = "AT+HORNKEY="+key;
										mATCommand.send(Utils.gernerateCMD(cmd));
										try {
											sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										mATCommand.send(Utils.gernerateCMD("AT+HORNKEY"));
										try {
											sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
											}
									}
								}.start();
								
							}

						});

						// enterCMDMode runs on a background thread; its outcome arrives in
						// onEnterCMDMode above, which starts the staged dialog.
						new Thread() {
							@Override
							public void run() {
								mATCommand.enterCMDMode();
							}
						}.start();
					}
				}

				@Override
				public void onCompleted() {

				}

				@Override
				public void onLinkTimeOut() {

					// When the link times out, the device IP is looked up by MAC, and "0:0:0:0" is
					// treated as not found.
					String ip = HardwareAddress.getIpByMac(devMac);
					if (ip.equals("0:0:0:0")) {
						smartLinkCallbackShow(IOTP_ERR_SMARTLINK_CONFIG_WIFI_TIMEOUT_UNRESET);
						return;
					}
					try {
						mUdpUnicast = new UdpUnicast(ip,48899);
						mUdpUnicast.open();
					} catch (Exception e) {
						mUdpUnicast.close();
						mUdpUnicast = new UdpUnicast(ip,48899);
						mUdpUnicast.open();
					}

					mATCommand = new ATCommand(mUdpUnicast);
					mATCommand.setListener(new ATCommandListener() {

						// Responses are ignored on this path; only entering command mode matters.
						@Override
						public void onResponse(String response) {
							


						}

						@Override
						public void onEnterCMDMode(boolean success) {
							// The device was reachable, so the UNRESET code is reported and AT+Z
							// is sent; failing to enter command mode reports the plain Wi-Fi
							// timeout instead.
							if (success) {
								smartLinkCallbackShow(IOTP_ERR_SMARTLINK_CONFIG_WIFI_TIMEOUT_UNRESET);
								new Thread() {
									@Override
									public void run() {
										mATCommand.send(Utils
												.gernerateCMD("AT+Z"));
									}
								}.start();
							} else {
								smartLinkCallbackShow(IOTP_ERR_SMARTLINK_CONFIG_WIFI_TIMEOUT);
							}

						}

						@Override
						public void onExitCMDMode(boolean success,
								NetworkProtocol net) {

						}

						@Override
						public void onConfigDeviceKey(String response) {

						}

						@Override
						public void onConfigServerIp(String response) {

						}

						@Override
						public void onConfigServerPort(String response) {

						}

					});

					new Thread() {
						@Override
						public void run() {
							mATCommand.enterCMDMode();
						}
					}.start();
				}
				

			};

			// The shared instance is stored so that unInit can stop it later.
			ISmartLinker smartLinker = mSnifferSmartLinker = MulticastSmartLinker.getInstance();
			smartLinker.setOnSmartLinkListener(mMonitor);
			try {
				smartLinker.start(mContext, devMac, pwd, ssid);
			} catch (Exception e) {
				smartLinkCallbackShow(IOTP_ERR_SMARTLINK_CONFIG_WIFI);
				smartLinker.stop();
				e.printStackTrace();
			}

		}
			break;
		default:
			// An unknown mode is reported, and no linker is started.
			smartLinkCallbackShow(IOTP_ERR_SMARTLINK_DRIVER_MODE);
			break;
		}
	}
	/**
	 * Drops the code when no callback is registered; it may be called from worker threads.
	 */
	private void smartLinkCallbackShow(int res) {
		if (mIsmartLinked != null)
			mIsmartLinked.onSmartLinked(res);
	}

}
