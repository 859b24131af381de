/*
 * Decodes packed event records, given as hex strings, into display maps of time, event text and
 * zone text. setText must be called before getInfoFromText. getInfoFromText expands each string to
 * a 40-bit binary string and cuts fixed bit fields out of it with BinstrToInt. It then turns the
 * zone type and number into localized strings through MyApplication.context. Zone types above 10
 * use GetStrZoneNo for the zone text, while lower types show a numbered zone label.
 */
package norridex.lht201.csst.horn.alarm4home.bean;

import android.util.Log;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class D1Event {
	/**
	 * Stored and returned only; the decoding below does not read it.
	 */
	private String createTime;
	private String[] message;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setText(String[] message) {
		this.message = message;
	}

	public ArrayList<HashMap<String, String>> getInfoFromText() {
		ArrayList<HashMap<String, String>> infolist = new ArrayList<HashMap<String, String>>();

		// message is null until setText is called, and a null array makes this loop throw.
		for (String temp : message) {
			// each entry is a 40-bit hex record: date/time, zone number and zone type
			String binarystr = Long.toBinaryString(Long.parseLong(temp, 16));
			// Left-pads to 40 characters so the offsets below count from the top bit; inputs must
			// fit in 10 hex digits for the offsets to line up, and a non-hex string throws
			// NumberFormatException.
			binarystr = String.format("%1$40s", binarystr);
			binarystr = binarystr.replace(" ", "0");
			int year = 0;
			int month = 0;
			int date = 0;
			int hour = 0;
			int min = 0;
			int zoneno = 0;
			int zonetype = 0;
			String zonedemo = "";

			// Layout from the top bit: year 7 bits, month 4, day 5, hour 5, minute 6, zone-number
			// low 5 bits, zone-number high bit, zone type 7. Example: "306F53C502" gives year 24,
			// month 3, day 15, hour 10, minute 30, zone 5 and type 2, so addtime is "24-3-15
			// 10:30".
			year = BinstrToInt(binarystr.substring(0, 7));
			month = BinstrToInt(binarystr.substring(7, 11));
			date = BinstrToInt(binarystr.substring(11, 16));
			hour = BinstrToInt(binarystr.substring(16, 21));
			min = BinstrToInt(binarystr.substring(21, 27));
			// Bit 32 is prepended as the sixth, highest bit, so the zone number ranges 0 to 63;
			// bit 32 set with bits 27-31 of 00011 gives 100011, which is 35.
			zoneno = BinstrToInt(binarystr.substring(32, 33)
					+ binarystr.substring(27, 32));
			zonetype = BinstrToInt(binarystr.substring(33, 40));
			String zonenostr = "";
			// 0x0A is 10. Above it only 33, 34 and 35 get text; types 0 and 10, and any other type
			// above 10, leave zonedemo empty.
			if (zonetype > 0x0A) {
				switch (zonetype) {
				case 33:
					zonedemo = MyApplication.context.getString(
							R.string.E21);
					break;
				case 34:
					zonedemo = MyApplication.context.getString(
							R.string.E22);
					break;
				case 35:
					zonedemo = MyApplication.context.getString(
							R.string.E23);
					break;
				default:
					break;
				}
				zonenostr = GetStrZoneNo(zoneno);
			} else {
				switch (zonetype) {
				case 1:
					zonedemo = MyApplication.context.getString(
							R.string.E1);
					break;
				case 2:
					zonedemo = MyApplication.context.getString(
							R.string.E2);
					break;
				case 3:
					zonedemo = MyApplication.context.getString(
							R.string.E3);
					break;
				case 4:
					zonedemo = MyApplication.context.getString(
							R.string.E4);
					break;
				case 5:
					zonedemo = MyApplication.context.getString(
							R.string.E5);
					break;
				case 6:
					zonedemo = MyApplication.context.getString(
							R.string.E6);
					break;
				case 7:
					zonedemo = MyApplication.context.getString(
							R.string.E7);
					break;
				case 8:
					zonedemo = MyApplication.context.getString(
							R.string.E8);
					break;
				case 9:
					zonedemo = MyApplication.context.getString(
							R.string.E9);
					break;
				default:
					break;
				}
				// Numbered zone label followed by ":" and the decimal zone number, such as the
				// label plus ":5" for zone 5.
				zonenostr = MyApplication.context.getString(
						R.string.ZoneDemoNo)
						+ ":" + zoneno;
			}
			Log.v("test", "year=" + year + " mon=" + month + " date=" + date
					+ " hour=" + hour + " min=" + min + " zoneNo=" + zoneno
					+ " zoneType=" + zonetype);
			// The year is printed as the raw 0-127 field value with no century added, and no field
			// is zero-padded.
			String addtime = String.format("%d-%d-%d %d:%d", year, month, date,
					hour, min);
			HashMap<String, String> info = new HashMap<String, String>();
			// Callers read the result by these exact keys.
			info.put("addtime", addtime);
			info.put("ZoneDemo", zonedemo);
			info.put("ZoneNo", zonenostr);
			infolist.add(info);
		}

		return infolist;
	}

	/**
	 * Reads the string most significant digit first: "101" sums 1<<2, 0<<1 and 1<<0 to 5. The
	 * widest field here is 7 bits, so the int sum cannot overflow.
	 */
	private int BinstrToInt(String binstr) {
		int temp = 0;
		char[] bint = binstr.toCharArray();

		for (int i = 0; i < bint.length; i++) {
			temp = temp + ((BinstrToIntArray(binstr))[bint.length - 1 - i] << i);
		}

		return temp;
	}

	private int[] BinstrToIntArray(String binstr) {
		char[] temp = binstr.toCharArray();
		int[] result = new int[temp.length];
		for (int i = 0; i < temp.length; i++) {
			// Subtracting 48, the code of '0', turns '0' and '1' into 0 and 1; other characters
			// are not checked.
			result[i] = temp[i] - 48;
		}

		return result;
	}

	/**
	 * Maps zone numbers 0 to 49 to the matching OE string; numbers 50 to 63, which the 6-bit field
	 * can also hold, give an empty string.
	 */
	private String GetStrZoneNo(int zoneNo) {
		String zoneNoStr = "";
		switch (zoneNo) {
		case 0:
			zoneNoStr = MyApplication.context.getString(R.string.OE0);
			break;
		case 1:
			zoneNoStr = MyApplication.context.getString(R.string.OE1);
			break;
		case 2:
			zoneNoStr = MyApplication.context.getString(R.string.OE2);
			break;
		case 3:
			zoneNoStr = MyApplication.context.getString(R.string.OE3);
			break;
		case 4:
			zoneNoStr = MyApplication.context.getString(R.string.OE4);
			break;
		case 5:
			zoneNoStr = MyApplication.context.getString(R.string.OE5);
			break;
		case 6:
			zoneNoStr = MyApplication.context.getString(R.string.OE6);
			break;
		case 7:
			zoneNoStr = MyApplication.context.getString(R.string.OE7);
			break;
		case 8:
			zoneNoStr = MyApplication.context.getString(R.string.OE8);
			break;
		case 9:
			zoneNoStr = MyApplication.context.getString(R.string.OE9);
			break;
		case 10:
			zoneNoStr = MyApplication.context.getString(R.string.OE10);
			break;
		case 11:
			zoneNoStr = MyApplication.context.getString(R.string.OE11);
			break;
		case 12:
			zoneNoStr = MyApplication.context.getString(R.string.OE12);
			break;
		case 13:
			zoneNoStr = MyApplication.context.getString(R.string.OE13);
			break;
		case 14:
			zoneNoStr = MyApplication.context.getString(R.string.OE14);
			break;
		case 15:
			zoneNoStr = MyApplication.context.getString(R.string.OE15);
			break;
		case 16:
			zoneNoStr = MyApplication.context.getString(R.string.OE16);
			break;
		case 17:
			zoneNoStr = MyApplication.context.getString(R.string.OE17);
			break;
		case 18:
			zoneNoStr = MyApplication.context.getString(R.string.OE18);
			break;
		case 19:
			zoneNoStr = MyApplication.context.getString(R.string.OE19);
			break;
		case 20:
			zoneNoStr = MyApplication.context.getString(R.string.OE20);
			break;
		case 21:
			zoneNoStr = MyApplication.context.getString(R.string.OE21);
			break;
		case 22:
			zoneNoStr = MyApplication.context.getString(R.string.OE22);
			break;
		case 23:
			zoneNoStr = MyApplication.context.getString(R.string.OE23);
			break;
		case 24:
			zoneNoStr = MyApplication.context.getString(R.string.OE24);
			break;
		case 25:
			zoneNoStr = MyApplication.context.getString(R.string.OE25);
			break;
		case 26:
			zoneNoStr = MyApplication.context.getString(R.string.OE26);
			break;
		case 27:
			zoneNoStr = MyApplication.context.getString(R.string.OE27);
			break;
		case 28:
			zoneNoStr = MyApplication.context.getString(R.string.OE28);
			break;
		case 29:
			zoneNoStr = MyApplication.context.getString(R.string.OE29);
			break;
		case 30:
			zoneNoStr = MyApplication.context.getString(R.string.OE30);
			break;
		case 31:
			zoneNoStr = MyApplication.context.getString(R.string.OE31);
			break;
		case 32:
			zoneNoStr = MyApplication.context.getString(R.string.OE32);
			break;
		case 33:
			zoneNoStr = MyApplication.context.getString(R.string.OE33);
			break;
		case 34:
			zoneNoStr = MyApplication.context.getString(R.string.OE34);
			break;
		case 35:
			zoneNoStr = MyApplication.context.getString(R.string.OE35);
			break;
		case 36:
			zoneNoStr = MyApplication.context.getString(R.string.OE36);
			break;
		case 37:
			zoneNoStr = MyApplication.context.getString(R.string.OE37);
			break;
		case 38:
			zoneNoStr = MyApplication.context.getString(R.string.OE38);
			break;
		case 39:
			zoneNoStr = MyApplication.context.getString(R.string.OE39);
			break;
		case 40:
			zoneNoStr = MyApplication.context.getString(R.string.OE40);
			break;
		case 41:
			zoneNoStr = MyApplication.context.getString(R.string.OE41);
			break;
		case 42:
			zoneNoStr = MyApplication.context.getString(R.string.OE42);
			break;
		case 43:
			zoneNoStr = MyApplication.context.getString(R.string.OE43);
			break;
		case 44:
			zoneNoStr = MyApplication.context.getString(R.string.OE44);
			break;
		case 45:
			zoneNoStr = MyApplication.context.getString(R.string.OE45);
			break;
		case 46:
			zoneNoStr = MyApplication.context.getString(R.string.OE46);
			break;
		case 47:
			zoneNoStr = MyApplication.context.getString(R.string.OE47);
			break;
		case 48:
			zoneNoStr = MyApplication.context.getString(R.string.OE48);
			break;
		case 49:
			zoneNoStr = MyApplication.context.getString(R.string.OE49);
			break;
		default:
			break;
		}
		return zoneNoStr;
	}
}
