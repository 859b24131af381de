/*
 * Carries the data of one device record: eighteen private fields, each with a plain getter and
 * setter that store and return the value without checks or derived values. A field reads 0, false
 * or null until its setter is called.
 */
package norridex.lht201.csst.horn.alarm4home.bean;

import java.io.Serializable;

/**
 * Serializable so instances can go through Java serialization; every field is a primitive or a
 * String, so the whole object serializes without extra code.
 */
public class ChildrenDevice implements Serializable{
	private int deviceId;
	private int dataState;
	/**
	 * The only long field; its getter and setter keep the full 64-bit value.
	 */
	private long addOn;
	private int userId;
	/**
	 * barcode, location and name stay null until set; no setter replaces null with an empty
	 * string.
	 */
	private String barcode;
	private String location;
	private String name;
	private int type;
	private int id;
	/**
	 * The low-voltage flag and the three master flags below are independent booleans; nothing here
	 * keeps the three master flags exclusive of each other.
	 */
	private boolean lowVoltage;
	private boolean masterAwayDefend;
	private boolean masterHomeDefend;
	private boolean masterUnDefend;
	private int devicePartId;
	private int state;
	private int manufacturerCode;
	private int companyCode;
	private int partCode;
	
	
	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public boolean isLowVoltage() {
		return lowVoltage;
	}

	public boolean isMasterAwayDefend() {
		return masterAwayDefend;
	}
	
	public boolean isMasterHomeDefend(){
		return masterHomeDefend;
	}

	public boolean isMasterUnDefend(){
		return masterUnDefend;
	}

	public int getCompanyCode(){
		return companyCode;
	}

	public int getDataState() {
		return dataState;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getDevicePartId() {
		return devicePartId;
	}

	public int getId() {
		return id;
	}
	
	public int getManufacturerCode() {
		return manufacturerCode;
	}

	public int getPartCode() {
		return partCode;
	}

	public int getType() {
		return type;
	}

	public int getUserId() {
		return userId;
	}
	
	public long getAddOn() {
		return addOn;
	}

	public String getBarcode() {
		return barcode;
	}
	
	public String getLocation() {
		return location;
	}
	
	public String getName() {
		return name;
	}

	public void setAddOn(long addOn) {
		this.addOn = addOn;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	
	public void setCompanyCode(int companyCode) {
		this.companyCode = companyCode;
	}

	public void setDataState(int dataState) {
		this.dataState = dataState;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setDevicePartId(int devicePartId) {
		this.devicePartId = devicePartId;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}

	public void setLowVoltage(boolean lowVoltage) {
		this.lowVoltage = lowVoltage;
	}
	
	public void setManufacturerCode(int manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}
	public void setMasterAwayDefend(boolean masterAwayDefend) {
		this.masterAwayDefend = masterAwayDefend;
	}
	public void setMasterHomeDefend(boolean masterHomeDefend) {
		this.masterHomeDefend = masterHomeDefend;
	}
	public void setMasterUnDefend(boolean masterUnDefend) {
		this.masterUnDefend = masterUnDefend;
	}
	
	
	public void setName(String name) {
		this.name = name;
	}


	public void setPartCode(int partCode) {
		this.partCode = partCode;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	}
