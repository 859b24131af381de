package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the camera barcode scanner activity com.google.zxing.client.android.CaptureActivity
 * (the app's customised copy), written from its callers activity/EnrollActivity, MainActivity and
 * activity/D1Activity. There is no camera here: the code is typed into a text field.
 * Extras in: "titleText" (String) is shown as the title; "isShowRemind" (boolean) shows a one-line
 * hint; "remindMark" and "scanType" are not used.
 * On OK: RESULT_OK with String extra "result" = the typed text and boolean extra "input" = true;
 * LAST_INPUT_STRING is set to the typed text. Back gives RESULT_CANCELED.
 * The views are built in code (no layout resource); their ids are android.R.id.title, message
 * (hint), edit and button1 (OK).
 */
public class CaptureActivity extends Activity {

    /**
     * The last code typed here. Callers clear it once they have used it.
     */
    public static String LAST_INPUT_STRING;

    private EditText mCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(this);
        titleView.setId(android.R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setText(intent.getStringExtra("titleText"));
        root.addView(titleView);

        if (intent.getBooleanExtra("isShowRemind", false)) {
            TextView remindView = new TextView(this);
            remindView.setId(android.R.id.message);
            remindView.setSingleLine(true);
            remindView.setText("Type the code printed on the device, then press OK.");
            root.addView(remindView);
        }

        mCodeView = new EditText(this);
        mCodeView.setId(android.R.id.edit);
        mCodeView.setSingleLine(true);
        root.addView(mCodeView);

        Button okView = new Button(this);
        okView.setId(android.R.id.button1);
        okView.setText("OK");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCode(mCodeView.getText().toString());
            }
        });
        root.addView(okView);

        setContentView(root);
    }

    private void returnCode(String code) {
        LAST_INPUT_STRING = code;

        Intent data = new Intent();
        data.putExtra("result", code);
        data.putExtra("input", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
