package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.Intent;
import android.os.Bundle;

import norridex.lht201.csst.horn.alarm4home.MainActivity;
import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Start screen that opens MainActivity after one second.
 */
public class IndexActivity extends MyBaseActivity {
    private Timer timer;

    public IndexActivity(){
        this.layoutResID = R.layout.activity_index;
        this.onCreateFlag = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        timer = new Timer();
        // The TimerTask runs on the Timer's own thread, not the main thread, so goMain is called
        // from there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                goMain();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // A screen left before the second is up opens nothing, and the timer's thread ends.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }

    private void goMain(){
        startActivity(new Intent(IndexActivity.this, MainActivity.class));
        // Finishing removes this screen, so pressing back from MainActivity does not return to it.
        finish();
    }
}
