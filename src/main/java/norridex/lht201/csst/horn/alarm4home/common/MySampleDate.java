/*
 * Keeps one SharedPreferences file behind a lazily created singleton: Init stores a context and
 * file name for get(), while getI opens the file directly, and whichever runs first fixes the file
 * that every instance method, getInstance and deleteInfo then use. Getters return "", false or 0
 * for missing keys. The save methods write asynchronously with apply, while saveInfo and
 * deleteInfo block with commit. Boolean flags live apart in a "reminds" file that the two mark
 * methods open on first use.
 */
package norridex.lht201.csst.horn.alarm4home.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharedPrefernece操作
 */
public class MySampleDate {


    private static MySampleDate mySampleDate;
    /**
     * Static handle to the singleton's file; it stays null until getI or get builds the instance,
     * so before then getInstance returns null and deleteInfo throws.
     */
    private static SharedPreferences instance;

    private static Context mContext;
    private static String mFileName;

    private MySampleDate(Context context, String name) {
        instance= context.getSharedPreferences(name, Context.MODE_PRIVATE);

    }
    public static void Init(Context context, String name){
        mContext = context;
        mFileName = name;
    }


    /**
     * The arguments count only on the first call; later calls with another name still return the
     * file opened first.
     */
    public static MySampleDate getI(Context context, String name) {
        if (mySampleDate == null) {
            mySampleDate = new MySampleDate(context, name);
        }
        return mySampleDate;
    }

    /**
     * Needs Init beforehand: without it mContext is null and the constructor throws a
     * NullPointerException.
     */
    public static MySampleDate get() {
        if (mySampleDate == null) {
            mySampleDate = new MySampleDate(mContext, mFileName);
        }
        return mySampleDate;
    }

    public String getStringValue(String key) {

       return instance.getString(key, "");
    }

    public String getToKen() {
        return instance.getString("ToKen", "");
    }

    public static SharedPreferences getInstance() {
        return instance;
    }
    public boolean getBooleanValue(String key) {
        return instance.getBoolean(key, false);
    }

    public boolean getBooleanValue(String key, boolean defaultStaus) {
        return instance.getBoolean(key, defaultStaus);
    }

    /**
     *  获取 int 型 參数，默认为 0
     */
    public int getIntValue(String key) {
        int value = instance.getInt(key, 0);
        return value;
    }

    /**
     * apply queues the disk write and returns at once; a following get in this process already
     * sees the new value.
     */
    public void saveStringValue(String key, String values) {
        SharedPreferences.Editor edit = instance.edit();
        edit.putString(key, values);
        edit.apply();
    }


    public void saveBooleanValue(String key, boolean values) {
        SharedPreferences.Editor edit = instance.edit();
        edit.putBoolean(key, values);
        edit.apply();
    }


    public void saveIntValue(String key, int values) {
        SharedPreferences.Editor edit = instance.edit();
        edit.putInt(key, values);
        edit.apply();
    }


    public void clearPasswrdValue() {
        saveStringValue("Password", "");
    }

    public void clearIsRememberPassword() {
        saveBooleanValue("RememberPassword", false);
    }


    public void clearTokenValue() {
        saveStringValue("ToKen", "");
    }

        /** 保存信息（支持 String、Boolean、Integer）
         */
    public void saveInfo(String key, Object info) {
        SharedPreferences.Editor edit = instance.edit();

        // Dispatches on the simple class name, so a null info throws at getClass, and any other
        // type, such as Long, adds nothing yet still commits.
        String className = info.getClass().getSimpleName();
        if (className.equals("String")) {
            edit.putString(key, info.toString());

        } else if (className.equals("Boolean")) {
            edit.putBoolean(key, ((Boolean) info));

        } else if (className.equals("Integer")) {
            edit.putInt(key, ((Integer) info));
        }
        edit.commit();
    }


    public boolean exist(String key) {
        return instance.contains(key);
    }

    public static void deleteInfo(String key) {
        SharedPreferences.Editor edit = instance.edit();
        edit.remove(key);
        edit.commit();
    }

    /**获取标志位的值
     * @param key 键名
     * @param defValue 默认值
     * @return 如果存在拿到后面的值，否则返回默认值
     */
    public static boolean getSingleMark(Context context,String key,boolean defValue){
        // The reminds file is opened once, with the context of whichever mark method runs first.
        if(remindSharedPreferences == null){
            remindSharedPreferences = context.getSharedPreferences("reminds", Context.MODE_PRIVATE);
        }
        return remindSharedPreferences.getBoolean(key,defValue);
    }
    private  static SharedPreferences  remindSharedPreferences;

    /**保存标志位的变化情况
     * @param key 键名
     * @param result 结果
     */
    public static void setSingleMark(Context context, String key, boolean result){
        if(remindSharedPreferences == null){
            remindSharedPreferences = context.getSharedPreferences("reminds", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor edit = remindSharedPreferences.edit();
        edit.putBoolean(key,result);
        edit.commit();
    }



}
