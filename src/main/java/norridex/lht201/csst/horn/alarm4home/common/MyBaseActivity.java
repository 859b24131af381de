package norridex.lht201.csst.horn.alarm4home.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of every screen. Subclasses set layoutResID (and onCreateFlag) in their constructor, so
 * both are known before onCreate. The layout is set in onCreate. With onCreateFlag true the hooks
 * initView, initButton and initListView run there, in that order; with it false they run once at
 * the first onResume, before super.onResume() returns to the subclass.
 */
public abstract class MyBaseActivity extends AppCompatActivity {

    protected int layoutResID;
    protected boolean onCreateFlag;
    protected MyBaseActivity activity;

    /**
     * The hooks run only once, whichever path starts them.
     */
    private boolean initDone = false;

    private Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    private ProgressDialog customProgressDialog;

    /**
     * A task handed to run(MyRun) or run(MyRun, delay); it always runs on the UI thread.
     */
    public interface MyRun {
        void run();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(layoutResID);
        if (onCreateFlag) {
            initAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!initDone) {
            initAll();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog left open on a destroyed screen leaks its window.
        dismissProgressDialog();
        dismissCustomProgressDialog();
        super.onDestroy();
    }

    private void initAll() {
        initDone = true;
        initView();
        initButton();
        initListView();
    }

    public abstract void initView();

    public abstract void initButton();

    public abstract void initListView();

    /**
     * Runs the task on the UI thread; callable from any thread, e.g. a Timer.
     */
    public void run(final MyRun task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    /**
     * Runs the task on the UI thread after delay ms.
     */
    public void run(final MyRun task, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, delay);
    }

    /**
     * A new progress dialog replaces the one already shown.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        if (isFinishing()) return;
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog is shown.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public void showSuccessDialog(int messageRes) {
        showSuccessDialog(messageRes, null);
    }

    public void showSuccessDialog(int messageRes, DialogInterface.OnClickListener onOk) {
        showMessage(getString(messageRes), onOk);
    }

    public void showWarningMessage(String message) {
        showMessage(message, null);
    }

    public void showWarningMessage(int messageRes) {
        showMessage(getString(messageRes), null);
    }

    public void showWarningMessage(int messageRes, DialogInterface.OnClickListener onOk) {
        showMessage(getString(messageRes), onOk);
    }

    /**
     * OK runs listeners[0]; Cancel only closes the dialog.
     */
    public void showConfirmMessage(String message, DialogInterface.OnClickListener... listeners) {
        if (isFinishing()) return;
        DialogInterface.OnClickListener onOk = null;
        if (listeners != null && listeners.length > 0) {
            onOk = listeners[0];
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void showConfirmMessage(int messageRes, DialogInterface.OnClickListener... listeners) {
        showConfirmMessage(getString(messageRes), listeners);
    }

    /**
     * Dialog with a title, the given content view and an OK button. An icon of 0 shows none.
     */
    public void showCustomDialog(int icon, int titleRes, View view, DialogInterface.OnClickListener onOk) {
        if (isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setView(view)
                .setPositiveButton(android.R.string.ok, onOk);
        if (icon != 0) {
            builder.setIcon(icon);
        }
        builder.show();
    }

    /**
     * Plain progress indicator used by BlockRefreshUnit. Both calls may come from a Timer thread,
     * so they are moved to the UI thread.
     */
    public void showCustomProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    customProgressDialog.dismiss();
                }
                customProgressDialog = new ProgressDialog(MyBaseActivity.this);
                customProgressDialog.setCancelable(false);
                customProgressDialog.show();
            }
        });
    }

    public void dismissCustomProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (customProgressDialog != null) {
                    if (customProgressDialog.isShowing()) {
                        customProgressDialog.dismiss();
                    }
                    customProgressDialog = null;
                }
            }
        });
    }

    private void showMessage(String message, DialogInterface.OnClickListener onOk) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }
}
