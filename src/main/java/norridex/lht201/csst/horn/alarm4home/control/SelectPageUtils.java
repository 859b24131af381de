/*
 * Collects the settings for a choice screen and opens GetSelectActivity with them as intent
 * extras, using the tag as the intent action. Build it with one of the constructors, optionally
 * set the message and bottom resources, then call jump. The choice comes back to the calling
 * activity's onActivityResult with request code 0.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import android.app.Activity;
import android.content.Intent;

import norridex.lht201.csst.horn.alarm4home.activity.GetSelectActivity;

import java.util.ArrayList;

public class SelectPageUtils {

    private Activity activity;
    private String tag;
    private int title;
    private ArrayList<String> textRes;
    private ArrayList<Integer> picRes;
    private boolean[] select;
    private boolean isSingleSelect;
    private boolean[] visible;

    /**
     * Zero means unset, because jump adds these extras only when they are non-zero.
     */
    private int message = 0;
    private int bottom = 0;


    /**
     * visible stays null with this constructor, so jump puts a null visible extra.
     */
    public SelectPageUtils(Activity context, String tag, int title, ArrayList<String> textRes, ArrayList<Integer> picRes, boolean[] select, boolean isSingleSelect) {
        activity = context;
        this.tag = tag;
        this.title = title;
        this.textRes = textRes;
        this.picRes = picRes;
        this.select = select;
        this.isSingleSelect = isSingleSelect;
    }

    /**
     * Both picRes and visible stay null here.
     */
    public SelectPageUtils(Activity context, String tag, int title, ArrayList<String> textRes, boolean[] select, boolean isSingleSelect) {
        activity = context;
        this.tag = tag;
        this.title = title;
        this.textRes = textRes;
        this.select = select;
        this.isSingleSelect = isSingleSelect;
    }

    /**
     * picRes stays null here.
     */
    public SelectPageUtils(Activity context, String tag, int title, ArrayList<String> textRes, boolean[] select, boolean[] visible, boolean isSingleSelect) {
        activity = context;
        this.tag = tag;
        this.title = title;
        this.textRes = textRes;
        this.select = select;
        this.visible = visible;
        this.isSingleSelect = isSingleSelect;
    }

    public void jump() {
        Intent intent = new Intent(activity, GetSelectActivity.class);
        intent.setAction(tag);
        intent.putExtra("title", title);
        intent.putExtra("isSingleSelect", isSingleSelect);
        intent.putExtra("select", select);
        intent.putExtra("visible", visible);
        intent.putExtra("textRes", textRes);
        intent.putExtra("picRes", picRes);
        if (message != 0) {
            intent.putExtra("message", message);
        }

        if (bottom != 0) {
            intent.putExtra("bottom", bottom);
        }
        activity.startActivityForResult(intent, 0);

    }


    /**
     * Only takes effect if it is called before jump.
     */
    public void setMessageRes(int res) {
        this.message = res;
    }

    public void setBottomRes(int res) {
        this.bottom = res;
    }
}
