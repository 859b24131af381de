/*
 * SQLite helper for a database file named device.db under ComBase's file path, whose schema comes
 * from createTable rather than from onCreate. The constructor opens the database and creates the
 * tables, and every other method uses that cached handle. insertData and updateData turn parallel
 * column and value lists into ContentValues; on a -1 result they run createTable again and return
 * false. getD1And8003Info merges one user's rows from the d1 and v8003 tables into one list,
 * tagging each with a type code.
 */
package norridex.lht201.csst.horn.alarm4home.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import norridex.lht201.csst.horn.alarm4home.bean.SingleDevice;
import norridex.lht201.csst.horn.alarm4home.common.ComBase;
import norridex.lht201.csst.horn.alarm4home.common.Lg;

import java.util.ArrayList;

/**
 * 数据库帮助类
 *
 * */
public class MyDB extends SQLiteOpenHelper {
	/**
	 * Opened once in the constructor and shared through getDatabase with callers such as
	 * V8003Manage.
	 */
	private SQLiteDatabase database;

	private static String TAG = MyDB.class.getName();

    public MyDB(Context context) {
        // The version is fixed at 1, and onCreate and onUpgrade are empty, so tables exist only
        // because createTable runs.
        super(context, ComBase.getFilePath(context)+ "device.db", null, 1);
        database = getReadableDatabase();
        // Every statement uses IF NOT EXISTS, so running this on each construction leaves existing
        // tables and data as they are.
        createTable();
    }

	/**
	 * 获取数据库实例
	 */

	public SQLiteDatabase getDatabase() {
		return database;
	}
	
	/**
	 * 关闭数据库
	 */

	@Override
	public void close() {
		// Closes only the cached handle and only while it is open, so repeated calls do nothing.
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 获取用户全部设备信息
	 * 
	 * @param userId
	 */
	public ArrayList<SingleDevice> getD1And8003Info(int userId) {
		// D1 rows come first with type 8000, followed by 8003 rows with type 8003; the list is
		// empty when the user has neither.
		ArrayList<SingleDevice> all = new ArrayList<SingleDevice>();
		SingleDevice device;
		Cursor d1Cursor = database.query("d1", null, "user_id=?",
				new String[] { String.valueOf(userId) }, null, null, null);
		if (d1Cursor != null) {
			while (d1Cursor.moveToNext()) {
				device = new SingleDevice();
				device.setDeviceId(d1Cursor.getInt(d1Cursor.getColumnIndex("device_id")));
				device.setName(d1Cursor.getString(d1Cursor.getColumnIndex("name")));
				device.setPhone(d1Cursor.getString(d1Cursor.getColumnIndex("phone")));
				// D1设备类型
				device.setType(8000);
				all.add(device);
			}
		} else {
			Lg.i(TAG, "用户" + userId + "无D1");
		}
        d1Cursor.close();
		Cursor v8003Cursor = database.query("v8003", null, "user_id=?",
				new String[] { String.valueOf(userId) }, null, null, null);
		if (v8003Cursor != null) {
			while (v8003Cursor.moveToNext()) {
				device = new SingleDevice();
				device.setDeviceId(v8003Cursor.getInt(v8003Cursor.getColumnIndex("device_id")));
				device.setName(v8003Cursor.getString(v8003Cursor.getColumnIndex("name")));
                device.setPhone(v8003Cursor.getString(v8003Cursor.getColumnIndex("phone")));
				// 8003设备类型
				device.setType(8003);
				all.add(device);
			}
		} else {
			Lg.i(TAG, "用户" + userId + "无8003");
		}
        v8003Cursor.close();
		return all;
	}

	/**
	 * 通用增加
	 *
	 * @param columns
	 *            字段，注意与values值类型对应
	 * @param values
	 *            对应字段的值
	 */
	public boolean insertData(String tableName, ArrayList<String> columns,
			ArrayList<Object> values) {
		ContentValues cv = new ContentValues();
		// Values that are not Integer, Long or String, including null, are skipped, so their
		// columns are omitted. A skipped NOT NULL column such as phone makes the insert return -1.
		for (int i = 0; i < columns.size(); i++) {
			if (values.get(i) instanceof Integer) {
				cv.put(columns.get(i), (Integer) values.get(i));
			} else if (values.get(i) instanceof Long) {
				cv.put(columns.get(i), (Long) values.get(i));
			} else if (values.get(i) instanceof String) {
				cv.put(columns.get(i), (String) values.get(i));
			}
		}
		// A -1 result, for example from a missing table, recreates the tables and returns false
		// without retrying the insert.
		long result = database.insert(tableName, null, cv);
		if (result == -1) {
			this.createTable();
			return false;
		} else {
			Log.i(TAG, columns.toString() + "\n" + values.toString() + "success insert");
			return true;
		}
	}

	/**
	 * 通用删除
	 *
	 * @param tableName
	 * @param whereClause
	 *            删除条件
	 * @param whereArgs
	 *            条件参数
	 */
	public boolean deleteData(String tableName, String whereClause,
			String[] whereArgs) {
		// The result is a count of deleted rows, so a clause that matches nothing still returns
		// true.
		int result = database.delete(tableName, whereClause, whereArgs);
		if (result == -1) {
			this.createTable();
			return false;
		} else {
			Lg.i(TAG, "success delete");
			return true;
		}
	}

	/**
	 * 通用更新
	 *
	 * @param columns
	 *            字段，注意与values值类型对应
	 * @param values
	 *            对应字段的值
	 */
	public boolean updateData(String tableName, ArrayList<String> columns,
			ArrayList<?> values, String whereClause, String[] whereArgs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.size(); i++) {
			if (values.get(i) instanceof Integer) {
				cv.put(columns.get(i), (Integer) values.get(i));
			} else if (values.get(i) instanceof Long) {
				cv.put(columns.get(i), (Long) values.get(i));
			} else if (values.get(i) instanceof String) {
				cv.put(columns.get(i), (String) values.get(i));
			}
		}
		// As with delete, the result is a row count, so zero matching rows still counts as
		// success.
		long result = database.update(tableName, cv, whereClause, whereArgs);
		if (result == -1) {
			this.createTable();
			return false;
		} else {
			Log.i(TAG, columns.toString() + "\n" + values.toString() + "success update");
			return true;
		}
	}
	

	/**
	 * 创建表
	 * 
	 */
	public void createTable() {
		// device_id INTEGER PRIMARY KEY aliases the rowid, so inserts that omit it get the next id
		// automatically.
		database.execSQL("CREATE TABLE IF NOT EXISTS [v8003] (" +
                "[device_id] INTEGER PRIMARY KEY," +
                "[name] CHAR NOT NULL," +
                "[user_id] INT64 NOT NULL," +
                "[phone] CHAR NOT NULL," +
                "[button1] INT," +
                "[button2] INT," +
                "[defend_state] INT," +
                " [user_code] CHAR);");

		database.execSQL("CREATE TABLE IF NOT EXISTS [d1] (" +
                "[device_id] INTEGER PRIMARY KEY," +//0
                "[name] CHAR NOT NULL," +//1
                "[user_id] INT64 NOT NULL," +//2
                "[phone] CHAR NOT NULL," +//3
                "[defend_state] INT," +//4
                "[zone_name] VARCHAR2," +//5
                "[rfid_name] VARCHAR2," +//6
                "[delay_time] CHAR," +//7
                "[device_date] CHAR," +//8
                "[panel_id] CHAR," +//9
                "[sms] CHAR," +//10
                "[phone_no] CHAR," +//11
                "[user_code] CHAR," +//12
                "[language] CHAR," +//13
                "[system_status] VARCHAR2," +//14
                "[parts_info] VARCHAR2);");//15

		// create_time defaults to the local time at insert, so callers need only supply phone and
		// context.
		database.execSQL("CREATE TABLE IF NOT EXISTS [d1_event] (" +
                "[phone] CHAR NOT NULL, " +
                "[context] CHAR, " +
                "[create_time] TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))); ");
	}
}
