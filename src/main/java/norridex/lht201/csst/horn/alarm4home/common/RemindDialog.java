/*
 * A dialog whose body is supplied by the caller. The Builder creates it with a light,
 * no-action-bar Holo dialog theme, inflates the dialog_remind layout, and asks the
 * OnSetViewListener for a view to place inside the layout's ScrollView. It wires the close button
 * to cancel the dialog and sets the window width to 99% of ComBase.SCREEN_WIDTH.
 */
package norridex.lht201.csst.horn.alarm4home.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import norridex.lht201.csst.horn.alarm4home.R;

public class RemindDialog extends Dialog{

    public RemindDialog(Context context) {
        super(context);
    }

    public RemindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RemindDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder{
        private Context context;
        private OnSetViewListener viewListener;

        /**
         * Holds the dialog from the latest create; the close handler reads this field when it is
         * clicked.
         */
        private RemindDialog dialog;

        public Builder(Context context, OnSetViewListener viewListener){
            this.context = context;
            this.viewListener = viewListener;
        }

        public RemindDialog create(){
            dialog = new RemindDialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup group = (ViewGroup) inflater.inflate(R.layout.dialog_remind,null);
            dialog.addContentView(group,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            ScrollView layout = (ScrollView) group.findViewById(R.id.layout);
            // The listener gets the ScrollView as root along with the dialog, and the returned
            // view is added as a child. A ScrollView takes only one direct child, so this needs
            // the layout's ScrollView to be empty.
            layout.addView(viewListener.onSetView(inflater, layout, dialog));

            group.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel, not dismiss, so any cancel listener on the dialog also runs.
                    dialog.cancel();
                }
            });

            dialog.setContentView(group);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is truncated to an int: a 1080-pixel screen gives 1069 (1069.2). The
            // height keeps the theme's value.
            params.width = (int) (ComBase.SCREEN_WIDTH*0.99);

            window.setAttributes(params);
            return dialog;
        }

    }

    /**
     * Implementers must also provide DialogInterface.OnClickListener's onClick, even though the
     * Builder calls only onSetView.
     */
    public interface OnSetViewListener extends DialogInterface.OnClickListener{
        View onSetView(LayoutInflater inflater, ViewGroup root, RemindDialog dialog);
    }
}
