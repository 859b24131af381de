package norridex.lht201.csst.horn.alarm4home.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.bean.D1Fitting;
import norridex.lht201.csst.horn.alarm4home.bean.SingleDevice;
import norridex.lht201.csst.horn.alarm4home.common.Lg;
import norridex.lht201.csst.horn.alarm4home.common.PreDeviceHelper;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1EventManage;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.UserManage;
import norridex.lht201.csst.horn.alarm4home.db.MyDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles SMS messages received from D1 and 8003 devices on a worker thread.
 */
public class SMSReceiverService extends IntentService {
	private String TAG = "SMSReceiverService";
	private MyDB myDB ;
	
	public SMSReceiverService() {
		super("SMSReceiverService");
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		myDB = new MyDB(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		myDB.close();
	}


	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		//get phone and message
		String phone = intent.getStringExtra("phone");
		String message = intent.getStringExtra("message");
		Lg.i(TAG, "phone:" + phone + " message:" + message);
		
		//find which device's number is equal the received phone's
		PreDeviceHelper.getI().updateDeviceList(myDB.getD1And8003Info(1));	//D1及8003设备, a deleted one no longer matches
		List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
		if (deviceList == null || deviceList.size() == 0) {
			if (UserManage.user == null || UserManage.user.getUserId() == 0) {
				return;
			}
			PreDeviceHelper.getI().addDeviceList(myDB.getD1And8003Info(1));
			deviceList = PreDeviceHelper.getI().getDeviceList();
			if (deviceList == null || deviceList.size() == 0) {
				return;
			}
		}
		
		for (SingleDevice info : deviceList) {
			String deviceNumber = info.getPhone();
			if (!TextUtils.isEmpty(deviceNumber) && (phone.endsWith(deviceNumber) || deviceNumber.endsWith(phone))) {	//电话，无区号
				if (info.getType() == 8003 && message.startsWith("ID")) {
					deal8003Message(info.getDeviceId(), deviceNumber, message);
				}
				if (info.getType() == 8000) {
					D1 shown = D1Manage.DEVICE;	//a reply from another panel must not switch the open screens' device
					dealD1Message(info.getDeviceId(), deviceNumber, message);
					D1Manage.DEVICE = shown;
				}
				break;
			}
		}
	}

    
    /**
     * handle message of 8003
     * @param device_id
     * @param phone
     * @param message
     */
    private void deal8003Message(int device_id, String phone, String message){
		String str = message.toUpperCase();
		String[] strs = str.split("\\n");
		if(strs.length < 3){
			return;
		}
		String proMessage = strs[1].replace("PROG:", "");
		String actMessage = strs[2].replace("ACT:","");
		int defend_state;
		if(actMessage.equalsIgnoreCase("OK") && !proMessage.equalsIgnoreCase(getString(R.string.t1_stay_alarm))){
			if(proMessage.equalsIgnoreCase(getString(R.string.t1_away_alarm))){
				defend_state = 1;
			}else if(proMessage.equalsIgnoreCase(getString(R.string.player_disalarm))){
				defend_state = 2;
			}else{
				return;
			}
		}else{
			defend_state = 0;
		}
		
		//update database
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		names.add("defend_state");
		values.add(defend_state);
		myDB.updateData(
				"v8003", 
				names, 
				values, 
				"device_id=?", 
				new String[]{device_id+""});
    }
    
    /**
     * handle message of D1, including query result and other device's operation
     * @param device_id
     * @param phone
     * @param message
     */
    private void dealD1Message(int device_id, String phone, String message){
    	String[] strs = message.split("\\n");
		String messageIndex = strs[0];	//first line of message
		
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		boolean reuslt = false;
		
		if(strs.length >= 2 && messageIndex.startsWith("ZCODE")){	//zone
			reuslt = d1QueryEnrollResult("zone", device_id, strs);
			if(!reuslt){
				return;
			}
		}else if(strs.length == 9 && messageIndex.startsWith("KCODE")){	//remote
			reuslt = d1QueryEnrollResult("remote", device_id, strs);
			if(!reuslt){
				return;
			}
		}else if(strs.length == 3 && messageIndex.startsWith("SCODE")){	//siren
			reuslt = d1QueryEnrollResult("siren", device_id, strs);
			if(!reuslt){
				return;
			}
		}else if(strs.length >= 2 && messageIndex.startsWith("SS")){	//system status
			reuslt = d1QuerySystemStatueResult(device_id, strs, names, values);
			if(!reuslt){
				return;
			}
		}else if(strs.length == 2 && messageIndex.startsWith("UserPass")){	//user code
			reuslt = d1QueryUserResult("userCode", device_id, strs, names, values);
			if(!reuslt){
				return;
			}
		}else if(strs.length == 2 && messageIndex.startsWith("UserNo")){	//panel id
			reuslt = d1QueryUserResult("panelId", device_id, strs, names, values);
			if(!reuslt){
				return;
			}
		}else if(strs.length == 6 && messageIndex.startsWith("TEL")){	//phone no
			reuslt = d1QueryPhoneSmSResult("tel", device_id, strs, names, values);
			if(!reuslt){
				return;
			}
		}else if(strs.length == 6 && messageIndex.startsWith("SMS")){	//sms
			reuslt = d1QueryPhoneSmSResult("sms", device_id, strs, names, values);
			if(!reuslt){
				return;
			}
		}else if(strs.length == 2 && messageIndex.startsWith("ZNAME")){	//zone name
			reuslt = d1QueryZoneOrRFIDNameResult("zone", device_id, strs, names, values);
			if(!reuslt){
				return;
			}
		}else if(strs.length == 2 && messageIndex.startsWith("RNAME")){	//rfid name
			reuslt = d1QueryZoneOrRFIDNameResult("rfid", device_id, strs, names, values);
			if(!reuslt){
				return;
			}
		}else if(strs.length == 2 && messageIndex.startsWith("DATE")){	//date
			reuslt = d1QueryDateResult(device_id, strs, names, values);
			if(!reuslt){
				return;
			}
		}else if(strs.length == 4 && messageIndex.startsWith("TIME")){	//entry delay, exit delay, siren time
			reuslt = d1QueryDelayTimeResult(device_id, strs, names, values);
			if(!reuslt){
				return;
			}
		//other device's arm/disarm event
		}else if(strs.length >= 2 && messageIndex.startsWith("EC")){
			//save data to db
			D1EventManage eventManage = new D1EventManage(this);
			eventManage.saveDate(phone,strs);
			eventManage.finish();
			//send event refresh braodcase
			Intent intent = new Intent("D1.SetEventLogActivity.RefreshBroadcastReceiver.refresh");
			sendBroadcast(intent);
			return;
		}else if(strs.length >= 2 && strs[1].contains("ARM")){
			reuslt = d1ArmOperation(device_id, strs, names, values);
			if(!reuslt){
				return;
			}
		}else{
			return;
		}
		
		//update database
		myDB.updateData(
				"d1", 
				names, 
				values, 
				"device_id=?", 
				new String[]{device_id+""});
    }

    /**
     * handle d1 device's operation message(arm stay/arm away/disarm)
     * @param device_id
     * @param strs
     * @param names
     * @param values
     * @return
     */
	private boolean d1ArmOperation(int device_id, String[] strs, ArrayList<String> names, ArrayList<Object> values) {
		D1 device = D1Manage.DEVICE;
		boolean reuslt = false;
		boolean isVisible = false;
		if(device != null && device.getDeviceId() == device_id){
			isVisible = true;
		}
		names.add("defend_state");
		if(strs[1].contains("ARM STAY")){
			values.add(2);
			if(isVisible){
				device.setDefendState(2);
			}
			reuslt = true;
		}else if(strs[1].contains("ARM AWAY")){	
			values.add(1);
			if(isVisible){
				device.setDefendState(1);
			}
			reuslt = true;
		}else if(strs[1].contains("DISARM")){	
			values.add(3);
			if(isVisible){
				device.setDefendState(3);
			}
			reuslt = true;
		}
		
		if(reuslt){
			//distribute the action to other interfaces in the same application!
			Intent it = new Intent("com.D1Activity.RefreshBroadcastReceiver.refresh");
			sendBroadcast(it);
		}
		return reuslt;
	}
	

	/**
     * handle d1 device's query message(zone/remote/siren result)
     * the parts are saved through D1Manage here, so it always returns false
     * @param type
     * @param device_id
     * @param strs
     * @return
     */
    private boolean d1QueryEnrollResult(String type, int device_id, String[] strs){
    	D1Manage manage = new D1Manage(this);
		D1 device = D1Manage.DEVICE;
		boolean isVisible = false;
		if(device != null && device.getDeviceId() == device_id){
			isVisible = true;
		}else{
			device = manage.getDevice(device_id);
		}
		
		List<D1Fitting> parts = device.getPartsInfo();
		if(parts == null){
			parts = new ArrayList<D1Fitting>();
		}
		
		int minId = 0;
		int maxId = 0;
		try {
			minId = Integer.parseInt(strs[1].substring(0,2), type.equals("siren") ? 16 : 10);	//siren ids are hex
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if(type.equals("zone")){
			maxId = minId + 7;
			if(maxId > 16 && maxId < 31){
				maxId += 14;
			}
			if(maxId > 46){
				maxId = 46;
			}
		}else if(type.equals("remote")){
			minId = 56;
			maxId = 63;
		}else if(type.equals("siren")){
			minId = 64;
			maxId = 65;
		}
		
		//先删除该类所有情防部件
		if(parts.size() != 0){
			ArrayList<D1Fitting> deleteParts = new ArrayList<D1Fitting>();
			for(int i=0; i<parts.size(); i++){
				D1Fitting fitting = parts.get(i);
				int partId = fitting.getDevicePartId();
				if(partId > maxId){
					break;
				}
				if(partId >= minId && partId <= maxId){
					deleteParts.add(fitting);
				}
			}
			for(D1Fitting fitting : deleteParts){
				parts.remove(fitting);
			}
		}
		
		//再添加所有情防部件
		for(int i=1; i<strs.length; i++){
			D1Fitting fitting = new D1Fitting();
			try {
				int num = 0;	//fitting's number
				int typeNo = 0;	//fitting's type
				int id = 0;	//fitting's id
				int defend = 0;	//fitting's data state
				if(!type.equals("siren")){
					if(strs[i].length() == 2){
						continue;
					}
					num = Integer.parseInt(strs[i].substring(0,2));
					typeNo = Integer.parseInt(strs[i].substring(2,3));
					id = Integer.parseInt(strs[i].substring(3,10), 16);
					defend = Integer.parseInt(strs[i].substring(10,12));
				}else{
					id = Integer.parseInt(strs[i], 16);
					if(id == 0){
						continue;
					}
					num = i;
					typeNo = 100;
				}
				
				if(type.equals("zone")){
					fitting.setDevicePartId(num);
				}else if(type.equals("remote")){
					num += 55;
					fitting.setDevicePartId(num);
				}else if(type.equals("siren")){
					num += 63;
					fitting.setDevicePartId(num);
				}
				
				switch (typeNo) {
				case 1:
					fitting.setType(49);
					break;
				case 2:
					fitting.setType(33);
					break;
				case 3:
					fitting.setType(81);
					break;
				case 4:
					fitting.setType(64);
					break;
				case 5:
					fitting.setType(145);
					break;
				case 7:
					fitting.setType(115);
					break;
				case 100:
					fitting.setType(149);
					break;
				default:
					break;
				}
				fitting.setDataState(defend);
				StringBuffer barCode = new StringBuffer();
				barCode.append("LH");
				if(fitting.getType() == 145 || fitting.getType() == 149){
					barCode.append("7");
				}else{
					barCode.append("0");
				}
				barCode.append(String.format("%x", fitting.getType())).append("01");
				barCode.append(String.format("%012x", id));
				fitting.setBarCode(barCode.toString().toUpperCase());
				parts.add(fitting);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		//排序
		if(parts.size() != 0){
			Collections.sort(parts);
		}
		
		//save datas to memory
		device.setPartsInfo(parts);
		//update database only when the parts info is not empty
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		String partsInfo = device.getPartsInfoString();
		if(!TextUtils.isEmpty(partsInfo)){
			names.add("parts_info");
			values.add(partsInfo);
			manage.updateDevice(names, values);
		}
		if(isVisible){	//only send broadcast when the query is this device
			//distribute the action to other interfaces in the same application!
			Intent it = new Intent("com.D1Activity.RefreshBroadcastReceiver.refresh");
			sendBroadcast(it);
			Intent enrollRefresh = new Intent("com.EnrollActivity.RefreshBroadcastReceiver.refresh");
			sendBroadcast(enrollRefresh);
		}
		return false;
    }
    
	/**
     * handle d1 device's query message(system status result)
     * @param device_id
     * @param strs
     * @param names
     * @param values
     * @return
     */
	private boolean d1QuerySystemStatueResult(int device_id, String[] strs, ArrayList<String> names, ArrayList<Object> values){
		D1 device = D1Manage.DEVICE;
		boolean isVisible = false;
		if(device != null && device.getDeviceId() == device_id){
			isVisible = true;
		}
		names.add("system_status");
		StringBuffer str = new StringBuffer();
		for(int i=1; i<strs.length; i++){
			str.append(strs[i] + "\n");
		}
		String status = str.toString();
		if(!TextUtils.isEmpty(status)){
			values.add(status);
			if(isVisible){
				device.setSystemStatus(status);
				//distribute the action to other interfaces in the same application!
				Intent it = new Intent("D1.SetSystemStatusActivity.RefreshBroadcastReceiver.refresh");
				sendBroadcast(it);
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
     * handle d1 device's query message(date result)
     * @param device_id
     * @param strs
     * @param names
     * @param values
     * @return
     */
	private boolean d1QueryDateResult(int device_id, String[] strs, ArrayList<String> names, ArrayList<Object> values) {
		D1 device = D1Manage.DEVICE;
		boolean isVisible = false;
		if(device != null && device.getDeviceId() == device_id){
			isVisible = true;
		}
		names.add("device_date");
		values.add(strs[1]);
		if(isVisible){
			device.setDeviceDate(strs[1]);
			//distribute the action to other interfaces in the same application!
			Intent it = new Intent("D1.SetDateActivity.RefreshBroadcastReceiver.refresh");
			sendBroadcast(it);
		}
		return true;
	}
	
	/**
     * handle d1 device's query message(time result)
     * @param device_id
     * @param strs
     * @param names
     * @param values
     * @return
     */
	private boolean d1QueryDelayTimeResult(int device_id, String[] strs, ArrayList<String> names, ArrayList<Object> values) {
		D1 device = D1Manage.DEVICE;
		boolean isVisible = false;
		if(device != null && device.getDeviceId() == device_id){
			isVisible = true;
		}
		names.add("delay_time");
		int entryDelay = 20,exitDelay = 20,sirenTime = 20;
		Pattern p = Pattern.compile(".*:(\\d*)");
		for(int i=1; i<strs.length; i++){
			String temp = strs[i];
			Matcher m = p.matcher(temp);
			if(m.find()){
				int time = Integer.parseInt(m.group(1));
				if(temp.contains("TrumpTime")){
					sirenTime = time;
				}else if(temp.contains("OutDelay")){
					exitDelay = time;
				}else if(temp.contains("CominDelay")){
					entryDelay = time;
				}
			}
		}
		StringBuffer times = new StringBuffer();
		times.append(entryDelay).append(",");
		times.append(exitDelay).append(",");
		times.append(sirenTime);
		values.add(times.toString());
		if(isVisible){
			device.setEntryDelay(entryDelay);
			device.setExitDelay(exitDelay);
			device.setSirenTime(sirenTime);
			//distribute the action to other interfaces in the same application!
			Intent it = new Intent("D1.SetDelayActivity.RefreshBroadcastReceiver.refresh");
			sendBroadcast(it);
		}
		return true;
	}

	/**
     * handle d1 device's query message(user code /panel id result)
     * @param type 区别(userCode/panelId)
     * @param device_id
     * @param strs
     * @param names
     * @param values
     * @return
     */
	private boolean d1QueryUserResult(String type, int device_id, String[] strs, ArrayList<String> names, ArrayList<Object> values) {
		D1 device = D1Manage.DEVICE;
		boolean isVisible = false;
		if(device != null && device.getDeviceId() == device_id){
			isVisible = true;
		}
		if("userCode".equals(type)){
			names.add("user_code");
		}else if("panelId".equals(type)){
			names.add("panel_id");
		} 
		values.add(strs[1]);
		if(isVisible){
			Intent it = null;
			if("userCode".equals(type)){
				device.setUserCode(strs[1]);
				//distribute the action to other interfaces in the same application!
				it = new Intent("D1.SetUserCodeActivity.RefreshBroadcastReceiver.refresh");
			}else if("panelId".equals(type)){
				device.setPanelId(strs[1]);
				//distribute the action to other interfaces in the same application!
				it = new Intent("D1.SetPanelActivity.RefreshBroadcastReceiver.refresh");
			}
			sendBroadcast(it);
		}
		return true;
	}
	
	/**
     * handle d1 device's query message(phone no / sms result)
     * @param type 区别(tel/sms)
     * @param device_id
     * @param strs
     * @param names
     * @param values
     * @return
     */
	private boolean d1QueryPhoneSmSResult(String type, int device_id, String[] strs, ArrayList<String> names, ArrayList<Object> values){
		D1 device = D1Manage.DEVICE;
		boolean isVisible = false;
		if(device != null && device.getDeviceId() == device_id){
			isVisible = true;
		}
		if("tel".equals(type)){
			names.add("phone_no");
		}else if("sms".equals(type)){
			names.add("sms");
		}
		
		List<String> nos = new ArrayList<String>();
		Pattern p = Pattern.compile("\\d\\[(\\d+)\\]");
		for(int i=1; i<strs.length; i++){
			Matcher m = p.matcher(strs[i]);
			if(m.find()){
				String phoneNo = m.group(1);
				nos.add(phoneNo);
			}else{
				nos.add("");
			}
		}
		
		String[] ret = nos.toArray(new String[6]);
		values.add(new Gson().toJson(ret));
		if(isVisible){
			if("tel".equals(type)){
				device.setPhoneNo(ret);
			}else if("sms".equals(type)){
				device.setSms(ret);
			}
			//distribute the action to other interfaces in the same application!
			Intent it = new Intent("D1.SetSmsActivity.RefreshBroadcastReceiver.refresh");
			sendBroadcast(it);
		}
		return true;
	}
	
	/**
     * handle d1 device's query message(zone/rfid name result)
     * @param type 区别(zone/rfid)
     * @param device_id
     * @param strs
     * @param names
     * @param values
     * @return
     */
	private boolean d1QueryZoneOrRFIDNameResult(String type, int device_id, String[] strs, ArrayList<String> names, ArrayList<Object> values){
		D1Manage manage = new D1Manage(this);
		D1 device = D1Manage.DEVICE;
		boolean isVisible = false;
		if(device != null && device.getDeviceId() == device_id){
			isVisible = true;
		}else{
			device = manage.getDevice(device_id);
		}
		
		String[] itemNames = null;
		int length = 10;
		if("zone".equals(type)){
			names.add("zone_name");
			itemNames = device.getZoneName();
		}else if("rfid".equals(type)){
			names.add("rfid_name");
			itemNames = device.getRfidName();
			length = 5;
		}
		if(itemNames == null || itemNames.length != length){
			itemNames = new String[length];
		}
		
		Pattern p = Pattern.compile("(\\d{2})\\[(.*?)\\]");
		Matcher m = p.matcher(strs[1]);
		if(m.find()){
			String index = m.group(1);
			int offset = Integer.valueOf(index);
			String name = m.group(2);
			if(offset >= 1 && offset <= itemNames.length){
				itemNames[offset-1] = name;
			}
		}
		values.add(new Gson().toJson(itemNames));
		if(isVisible){
			if("zone".equals(type)){
				device.setZoneName(itemNames);
			}else if("rfid".equals(type)){
				device.setRfidName(itemNames);
			}
			//distribute the action to other interfaces in the same application!
			Intent it = new Intent("D1.SetZonenameAndRFIDActivity.RefreshBroadcastReceiver.refresh");
			sendBroadcast(it);
		}
		return true;
	}

}
