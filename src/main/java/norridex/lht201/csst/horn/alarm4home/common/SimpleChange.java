package norridex.lht201.csst.horn.alarm4home.common;

import android.content.Context;
import android.view.View;

/**
 * Single choice among a row of views. executeChange(flag) marks item flag as the chosen one
 * through changeOther. By default the chosen view gets selectedRes as background and the others
 * normalRes; screens that paint the rows themselves pass null views and override changeOther.
 */
public class SimpleChange {

    private View[] views;
    private int selectedRes;
    private int normalRes;

    public SimpleChange(Context context, View[] views, int selectedRes, int normalRes) {
        this.views = views;
        this.selectedRes = selectedRes;
        this.normalRes = normalRes;
    }

    public void executeChange(int flag) {
        changeOther(flag);
    }

    public void changeOther(int flag) {
        if (views == null) return;
        for (int i = 0; i < views.length; i++) {
            views[i].setBackgroundResource(i == flag ? selectedRes : normalRes);
        }
    }
}
