/*
 * Holds one fitting record that can be sorted, copied and compared by value. Sorting uses
 * devicePartId alone, while equals and hashCode use all five fields. So two fittings with the same
 * id but different names compare as 0 yet are not equal.
 */
package norridex.lht201.csst.horn.alarm4home.bean;

import java.util.Arrays;

public class D1Fitting implements Comparable<D1Fitting>, Cloneable {
	private int devicePartId;
	private String name;
	private int type;
	private String barCode;
	private int dataState;

	/**
	 * A new fitting starts with type 0 and dataState 1; devicePartId is 0 and both strings are
	 * null.
	 */
	public D1Fitting() {
		type = 0;
		dataState = 1;
	}

	public int getDevicePartId() {
		return devicePartId;
	}

	public void setDevicePartId(int devicePartId) {
		this.devicePartId = devicePartId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public int getDataState() {
		return dataState;
	}

	public void setDataState(int dataState) {
		this.dataState = dataState;
	}

	public String toString() {
		return "D1Fitting{" + "devicePartId='" + devicePartId + '\'' + ", name='" + name + '\'' + ", type=" + type + ", barCode='" + barCode
		     + '\'' + ", dataState=" + dataState + '}';
	}

	@Override
	public int compareTo(D1Fitting another) {
		// Ascending by devicePartId; compared with > and < rather than subtraction, so extreme ids
		// cannot overflow the result.
		if (another.getDevicePartId() > getDevicePartId()) {
			return -1;
		} else if (another.getDevicePartId() < getDevicePartId()) {
			return 1;
		}
		return 0;
	}

	@Override
	public D1Fitting clone() {
		// Object.clone makes a field-by-field copy; with only ints and Strings, setters on the
		// copy never change the original. The catch cannot run because the class implements
		// Cloneable, so null is not returned in practice.
		D1Fitting d1Fittings = null;
		try {
			d1Fittings = (D1Fitting) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return d1Fittings;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof D1Fitting) {
			D1Fitting d1fitting = (D1Fitting) obj;
			if (d1fitting.getDevicePartId() == this.getDevicePartId()
			    && stringEqual(d1fitting.getName(), this.getName())
			    && d1fitting.getType() == this.getType()
			    && stringEqual(d1fitting.getBarCode(), this.getBarCode())
			    && d1fitting.getDataState() == this.getDataState()) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// As in equals, a null name or code counts as an empty string.
		return Arrays.hashCode(new Object[]{devicePartId, name == null ? "" : name, type,
				barCode == null ? "" : barCode, dataState});
	}

	// null is treated as an empty string
	private boolean stringEqual(String string01, String string02) {
		if (string01 == null) {
			string01 = "";
		}
		if (string02 == null) {
			string02 = "";
		}
		return string01.equals(string02);
	}

}
