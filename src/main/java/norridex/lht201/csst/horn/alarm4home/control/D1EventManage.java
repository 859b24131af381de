/*
 * Stores and reads event records in the d1_event table through MyDB. Each row holds a phone value
 * and a JSON array of strings. getEvent reads all rows for one phone, newest first by create_time,
 * and turns each into a D1Event.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import norridex.lht201.csst.horn.alarm4home.bean.D1Event;
import norridex.lht201.csst.horn.alarm4home.common.Lg;
import norridex.lht201.csst.horn.alarm4home.db.MyDB;

import java.util.ArrayList;

public class D1EventManage {
    private MyDB myDB;

    public D1EventManage(Context context) {
        myDB = new MyDB(context);
    }

    /**
     * 存储事件记录，data首项不保存
     */
    public void saveDate(String phone, String[] data) {
        // data needs at least one element, or the array length is negative and the allocation
        // throws; ["x","a","b"] is stored as ["a","b"].
        String[] dt = new String[data.length-1];
        System.arraycopy(data,1,dt,0,dt.length);
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Object> values = new ArrayList<>();
        keys.add("phone");
        keys.add("context");
        values.add(phone);
        values.add(new Gson().toJson(dt));
        myDB.insertData("d1_event", keys, values);
    }

    public ArrayList<D1Event> getEvent(String phone){
        ArrayList<D1Event> list = new ArrayList<>();
        SQLiteDatabase db = myDB.getDatabase();
        // saveDate never sets create_time, so the order relies on the value the table holds for
        // each row.
        Cursor cursor = db.query("d1_event",null,"phone=?",new String[]{String.valueOf(phone)},null,null,"create_time DESC");
        // A cursor with no rows still enters this branch and yields an empty list; the else branch
        // covers only a null cursor.
        if(cursor != null){
            while (cursor.moveToNext()){
                D1Event event = new D1Event();
                String text = cursor.getString(cursor.getColumnIndex("context"));
                // This parses the JSON written by saveDate back into a string array.
                event.setText(new Gson().fromJson(text, String[].class));
                event.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
                list.add(event);
            }
        }else {
           Lg.i("HF-A11 | ", "用户"+phone+"无事件记录");
        }
        cursor.close();
        return list;
    }

    /**
     * 关闭数据库
     */
    public void finish() {
        // This closes the database helper, so call it when this manager is no longer used.
        myDB.close();
    }
}
