/*
 * Screen that issues one of two device commands through D1Manage.sendListenOrCall. The intent
 * action chosen by SetActivity, "2way" or "listen", sets the title, the button label and the code,
 * 1 or 0, that the button's handler sends. A progress dialog covers the send until its listener
 * reports success or failure.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;

public class Set2WayAndListenActivity extends MyBaseActivity {
    {
        layoutResID = R.layout.activity_d1_set_2way_and_listen;
        onCreateFlag = true;
    }

    private D1Manage d1Manage;

    /**
     * Read from the launching intent. initView calls equals on it, so the intent must carry an
     * action.
     */
    private String action;
    /**
     * Code passed to sendListenOrCall: 1 for "2way" and 0 for "listen". Any other action leaves it
     * at 0 and keeps the layout's default title.
     */
    private int actionInt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate runs, so they are ready for any init hook the base
        // class calls from there.
        d1Manage = new D1Manage(this);
        Intent intent = getIntent();
        action = intent.getAction();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        TextView mTitleView = ((TextView) findViewById(R.id.title_string));
        Button button = ((Button) findViewById(R.id.button));
        if (action.equals("2way")) {
            mTitleView.setText(R.string.d1_set_2_way);
            button.setText(R.string.d1_set_2_way);
            actionInt = 1;
        } else if (action.equals("listen")) {
            mTitleView.setText(R.string.d1_set_listen_in);
            button.setText(R.string.d1_set_listen_in);
            actionInt = 0;
        }
    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }


    public void onclick_inquiry(View view) {
        showProgressDialog(getString(R.string.t1_operation_sending), true);

        d1Manage.sendListenOrCall(actionInt, new SMSControl.OnSmsSendListener() {
            @Override
            public void onSuccess() {
                dismissProgressDialog();
                showSuccessDialog(R.string.command_send);
            }

            @Override
            public void onFail(int errorCode) {
                dismissProgressDialog();
                showWarningMessage(R.string.t1_operation_failed);
            }
        });
    }
}
