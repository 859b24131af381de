/*
 * Lets the user assign scanned part codes to numbered slots of the D1 device, one tab page at a
 * time, and sends the changes by SMS. The full sorted parts list (mAllD1Fittings, shared with d1)
 * is cut into a page of rows by setCurrentPageFitting: stored parts become clones and free numbers
 * become blank rows, which the adapter then edits. A scan goes out to CaptureActivity and comes
 * back through onActivityResult, where juggCode validates the code before it fills the row.
 * confirm merges the page back into the full list and sends the changed rows. On success it saves
 * the list and rebuilds the page, and a refresh broadcast also rebuilds it.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.adapter.EnrollAdapter;
import norridex.lht201.csst.horn.alarm4home.bean.D1Fitting;
import norridex.lht201.csst.horn.alarm4home.common.CheckScanCodeUnit;
import norridex.lht201.csst.horn.alarm4home.common.Lg;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.common.MySampleDate;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;
import norridex.lht201.csst.horn.alarm4home.control.Tt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EnrollActivity extends MyBaseActivity {
    private static final String TAG = "EnrollActivity";

    /**
     * Tab positions 0 to 5 choose the page in setCurrentPageFitting, the type rule in juggCode and
     * the command in query, so those three switches must stay in step with the tab order built in
     * initView.
     */
    private TabLayout mTableLayout;

    /**
     * Every stored part, sorted after each rebuild and each confirm. Once initListView runs it is
     * the list d1 reported or was given, and setCurrentPageFitting copies d1's parts into it when
     * d1 holds a different, non-empty list.
     */
    private List<D1Fitting> mAllD1Fittings;
    /**
     * Rows for the selected tab, one per slot number, so an adapter row position is also the index
     * used by scan, juggCode and onActivityResult. The adapter was built on this object, so it is
     * only cleared and refilled, never replaced.
     */
    private ArrayList<D1Fitting> mCurrentPageFittings;
    /**
     * Copy of the rows that were shown before the latest page rebuild.
     */
    private ArrayList<D1Fitting> mLastPageFittings;

    private D1Manage d1Manage;
    private D1 d1;

    private EnrollAdapter mEnrollAdapter;

    private ListView mFittingsView;

    private RefreshBroadcastReceiver receiver;

    /**
     * Row index of the last scan request, read back in onActivityResult; -1 until a scan starts.
     */
    private int mAddFittingPosition = -1;

    /**
     * onSuccess shows the success dialog only while this is above zero and then lowers it, so
     * repeated onSuccess calls for one send show the dialog once.
     */
    private int showSmsSuccess = 1;

    public EnrollActivity() {
        layoutResID = R.layout.activity_d1_enroll;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are set before the base onCreate runs; initListView and setCurrentPageFitting read
        // d1.
        d1Manage = new D1Manage(EnrollActivity.this);
        d1 = D1Manage.DEVICE;
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so refresh broadcasts rebuild the page
        // only while this screen exists.
        receiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RefreshBroadcastReceiver.REFRESH_PAGE);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void initView() {

        TextView textView = (TextView) findViewById(R.id.title_string);
        textView.setText(R.string.d1_set_enroll);

        mTableLayout = (TabLayout) findViewById(R.id.my_tab);
        mTableLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Each label names the slot numbers its tab shows; the remote tab covers 56 to 63 and the
        // siren tab 64 and 65, as set in setCurrentPageFitting.
        mTableLayout.addTab(mTableLayout.newTab().setText("1-8"));
        mTableLayout.addTab(mTableLayout.newTab().setText("9-16"));
        mTableLayout.addTab(mTableLayout.newTab().setText("31-38"));
        mTableLayout.addTab(mTableLayout.newTab().setText("39-46"));
        mTableLayout.addTab(mTableLayout.newTab().setText(getString(R.string.remoteControl_Name)));
        mTableLayout.addTab(mTableLayout.newTab().setText(getString(R.string.t1_set_siren_light)));

        mTableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Rebuilds the rows for the new tab from the stored list, so edits on the old tab
                // that were not confirmed are dropped.
                int page = tab.getPosition();
                setCurrentPageFitting(page);
                mEnrollAdapter.setPage(page);
                mEnrollAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initButton() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button takes focus while the click is handled and gives up touch-mode
                // focus afterwards.
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                switch (v.getId()) {
                    case R.id.bottom_left:
                        // Saving first shows a reminder dialog, and confirm runs only from that
                        // dialog's listener.
                        showConfirmMessage(R.string.d1_remind_zone_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirm();
                            }
                        });
                        break;
                    case R.id.bottom_right:
                        query();
                        break;
                    case R.id.close:
                        findViewById(R.id.remind).setVisibility(View.GONE);
                        break;
                }
                v.setFocusableInTouchMode(false);
            }
        };
        findViewById(R.id.bottom_left).setOnClickListener(onClickListener);
        findViewById(R.id.bottom_right).setOnClickListener(onClickListener);
        findViewById(R.id.close).setOnClickListener(onClickListener);
    }

    @Override
    public void initListView() {
        // getPartsInfo may return null; an empty list keeps the later size() and sort calls valid.
        // d1 gets that same list, so the parts confirm adds are the ones onSuccess saves.
        mAllD1Fittings = d1.getPartsInfo();
        if (mAllD1Fittings == null) {
            mAllD1Fittings = new ArrayList<>();
            d1.setPartsInfo(mAllD1Fittings);
        }
        mCurrentPageFittings = new ArrayList<>();
        mLastPageFittings = new ArrayList<>();
        // Fills page 0 before the adapter is built, so the first draw shows slots 1 to 8.
        setCurrentPageFitting(0);
        mEnrollAdapter = new EnrollAdapter(EnrollActivity.this, mCurrentPageFittings, new EnrollAdapter.IOperation() {
            @Override
            public void scan(int position) {
                // Remembers the row so onActivityResult knows where the scanned code goes; the
                // request code 0 is not checked on return.
                mAddFittingPosition = position;
                Intent intent = new Intent(EnrollActivity.this, CaptureActivity.class);
                // Whether the scanner shows its reminder comes from the stored mark
                // addD1FittingRemind, which defaults to true.
                intent.putExtra("isShowRemind", MySampleDate.getSingleMark(EnrollActivity.this, "addD1FittingRemind", true));
                intent.putExtra("remindMark", "addD1FittingRemind");
                intent.putExtra("titleText", getString(R.string.add_device_title));
                intent.putExtra("scanType", CheckScanCodeUnit.Action.ADD_T1_FITTING.ordinal());
                startActivityForResult(intent, 0);
            }

            @Override
            public boolean juggLegal(String barCode, int position) {
                // Codes the adapter checks pass the same juggCode rules as scanned codes.
                return juggCode(barCode, position);
            }
        });
        mFittingsView = (ListView) findViewById(R.id.list);
        mFittingsView.setAdapter(mEnrollAdapter);
    }

    /**
     * Rebuilds mCurrentPageFittings as one row per slot number in the page's half-open range
     * [start, end), merging in clones of stored parts. Example: page 0 with stored ids 2 and 5
     * gives the range 1 to 9; rows 2 and 5 are clones, while rows 1, 3, 4, 6, 7 and 8 are new
     * fittings holding only their id. Because rows are clones, adapter edits do not touch
     * mAllD1Fittings until confirm.
     */
    private void setCurrentPageFitting(int page) {
        mTableLayout.setFocusableInTouchMode(true);
        mTableLayout.requestFocus();
        int enrollNumberOfStart = 0;
        int enrollNumberOfEnd = 0;
        if (mAllD1Fittings == null) {
            return;
        }
        mLastPageFittings.clear();
        mLastPageFittings.addAll(mCurrentPageFittings);
        mCurrentPageFittings.clear();
        // Maps tab position to the first slot number. Pages hold 8 slots except the siren page,
        // which holds 2 (64 and 65). An unknown page falls back to slots 0 to 7.
        switch (page) {
            case 0:
                enrollNumberOfStart = 1;
                enrollNumberOfEnd = enrollNumberOfStart + 8;
                break;
            case 1:
                enrollNumberOfStart = 9;
                enrollNumberOfEnd = enrollNumberOfStart + 8;
                break;
            case 2:
                enrollNumberOfStart = 31;
                enrollNumberOfEnd = enrollNumberOfStart + 8;
                break;
            case 3:
                enrollNumberOfStart = 39;
                enrollNumberOfEnd = enrollNumberOfStart + 8;
                break;
            case 4:
                enrollNumberOfStart = 56;
                enrollNumberOfEnd = enrollNumberOfStart + 8;
                break;
            case 5:
                enrollNumberOfStart = 64;
                enrollNumberOfEnd = enrollNumberOfStart + 2;
                break;
            default:
                enrollNumberOfStart = 0;
                enrollNumberOfEnd = enrollNumberOfStart + 8;
                break;
        }

        // Pulls d1's parts in when d1 holds a non-empty list that is not the same object as
        // mAllD1Fittings, so a list replaced on d1 shows up here.
        if (d1.getPartsInfo() != null && d1.getPartsInfo().size() != 0) {
            if (mAllD1Fittings.size() == 0) {
                mAllD1Fittings.addAll(d1.getPartsInfo());
            }
            if (mAllD1Fittings != d1.getPartsInfo()) {
                mAllD1Fittings.clear();
                mAllD1Fittings.addAll(d1.getPartsInfo());
            }
        }
        int positionOfLast = -1;
        if (mAllD1Fittings.size() != 0) {
            // The skip loop and the merge walk the list in order and only match ids that arrive in
            // ascending sequence, so they need the list sorted.
            Collections.sort(mAllD1Fittings);
            // skip the fittings that lie before this page's first number
            positionOfLast = 0;
            while (positionOfLast < mAllD1Fittings.size()
                    && mAllD1Fittings.get(positionOfLast).getDevicePartId() < enrollNumberOfStart) {
                positionOfLast++;
            }
        }
        // positionOfLast advances only when a stored part matches the current slot number; -1
        // means there are no stored parts, so every slot gets a blank row.
        for (int enrollNumber = enrollNumberOfStart; enrollNumber < enrollNumberOfEnd; enrollNumber++) {
            if (positionOfLast != -1 && positionOfLast < mAllD1Fittings.size() && mAllD1Fittings.get(positionOfLast).getDevicePartId() == enrollNumber) {
                mCurrentPageFittings.add(mAllD1Fittings.get(positionOfLast).clone());
                positionOfLast++;
            } else {
                D1Fitting fitting = new D1Fitting();
                fitting.setDevicePartId(enrollNumber);
                mCurrentPageFittings.add(fitting);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan leaves the row untouched.
        if (resultCode == RESULT_OK) {
            String barCode = data.getStringExtra("result");
            Lg.i(TAG, "on Activity Result :" + barCode);
            // juggCode uppercases only its own copy, so the row keeps the code in the case the
            // scanner returned.
            if (juggCode(barCode, mAddFittingPosition)) {
                mCurrentPageFittings.get(mAddFittingPosition).setBarCode(barCode);
                // Characters 3 and 4 are read as hex for the type; for example, "91" gives 145 and
                // "95" gives 149.
                mCurrentPageFittings.get(mAddFittingPosition).setType(
                        Integer.parseInt(barCode.subSequence(3, 5).toString(), 16));
                mEnrollAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true only for a 19-character code made of "LH" and 17 hex digits, where the sign
     * digit is 0 or 7 and the batch starts with 0 or 1. No other row or stored part may hold the
     * code, and its type must fit the selected tab. Each failure shows a toast or warning first.
     * Layout: head 0-1, sign 2, type 3-4, batch 5-6, order 7-18. position must be a valid row
     * index, because the second duplicate check reads that row.
     */
    private boolean juggCode(String barCode, int position) {
        // Uppercasing makes the LH prefix check and the hex check case-blind.
        barCode = barCode.toUpperCase();
        if (TextUtils.isEmpty(barCode) == true) {
            return false;
        }
        if (barCode.length() != 19) {
            Tt.show(EnrollActivity.this, getString(R.string.main_device_code_fail));
            return false;
        }
        if (barCode.startsWith("LH") == false) {
            Tt.show(EnrollActivity.this, getString(R.string.main_device_code_fail));
            return false;
        }
        for (char check : barCode.substring(2, barCode.length()).toCharArray()) {
            if ((check >= 'a' && check <= 'f') || (check >= 'A' && check <= 'F') || (check >= '0' && check <= '9')) ;
            else {
                Tt.show(EnrollActivity.this, getString(R.string.main_device_code_fail));
                return false;
            }
        }

        String head = barCode.substring(0, 2);
        String sign = barCode.substring(2, 3);
        String type = barCode.substring(3, 5);
        String batch = barCode.substring(5, 7);
        String order = barCode.substring(7, 19);
        if (sign.equals("0") || sign.equals("7")) {
            //这里只做一个通信码的初步扫描
        } else {
            Tt.show(EnrollActivity.this, getString(R.string.main_device_code_fail));
            return false;
        }
        if (batch.startsWith("0") || batch.startsWith("1")) {

        } else {
            Tt.show(EnrollActivity.this, getString(R.string.main_device_code_fail));
            return false;
        }
        // A code already in another row of this page is refused; the target row is skipped, so
        // re-entering its own code passes.
        if (mCurrentPageFittings != null && mCurrentPageFittings.size() != 0) {
            for (int i = 0; i < mCurrentPageFittings.size(); ++i) {
                if (i != position && barCode.equalsIgnoreCase(mCurrentPageFittings.get(i).getBarCode())) {
                    Tt.show(EnrollActivity.this, getString(R.string.duima_fail_device_repeat));
                    return false;
                }
            }
        }
        // Stored parts with the target row's slot number are skipped, so a slot may keep the code
        // it already has, while a code stored under any other slot is refused.
        if (mAllD1Fittings != null && mAllD1Fittings.size() != 0) {
            for (int i = 0; i < mAllD1Fittings.size(); ++i) {
                if (mAllD1Fittings.get(i).getDevicePartId() != mCurrentPageFittings.get(position).getDevicePartId()
                        && barCode.equalsIgnoreCase(mAllD1Fittings.get(i).getBarCode())) {
                    Tt.show(EnrollActivity.this, getString(R.string.duima_fail_device_repeat));
                    return false;
                }
            }
        }
        // Zone tabs 0 to 3 refuse types 91 and 95, the remote tab takes only 91, and the siren tab
        // takes only 95. For example, a code whose type digits are 91 passes only on tab 4.
        switch (mTableLayout.getSelectedTabPosition()) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (type.equals("91") || type.equals("95")) {
                    showWarningMessage(getString(R.string.Set_Add_Fail));
                    return false;
                }
                break;
            case 4:
                if (!type.equals("91")) {
                    showWarningMessage(getString(R.string.Set_Add_Fail2));
                    return false;
                }
                break;
            case 5:
                if (!type.equals("95")) {
                    showWarningMessage(getString(R.string.scan_fail_siren));
                    return false;
                }
                break;
            default:
        }
        return true;
    }

    /**
     * Inner receiver that calls refreshInfo for the refresh action and ignores any other action.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        public static final String REFRESH_PAGE = "com.EnrollActivity.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (REFRESH_PAGE.equals(intent.getAction())) {
                refreshInfo();
            }
        }
    }

    /**
     * Merges the current page back into mAllD1Fittings and sends the changed rows; it does nothing
     * while the adapter's canGoSet is false. mAllD1Fittings is changed here, before the send
     * result is known, and onFail leaves it as changed.
     */
    private void confirm() {
        if (!mEnrollAdapter.canGoSet) {
            return;
        }
        ArrayList<D1Fitting> fittings = new ArrayList<>();
        for (D1Fitting fitting : mCurrentPageFittings) {
            // On the two-row siren page every row is sent, as a copy. Elsewhere only rows that are
            // not already in mAllD1Fittings and carry a code or a name are sent.
            if (mCurrentPageFittings.size() == 2) {
                fittings.add(fitting.clone());
            } else if (!mAllD1Fittings.contains(fitting) && (!TextUtils.isEmpty(fitting.getBarCode()) || !TextUtils.isEmpty(fitting.getName()))) {
                fittings.add(fitting);
            }
            // Drops the stored part with this row's slot number, if there is one. The scan stops
            // at the first id beyond the page's last slot, which relies on the sorted order.
            // Example: on page 0 with stored ids 3 and 12, row 3 removes id 3, and row 4 stops at
            // 12.
            for (D1Fitting allfitting : mAllD1Fittings) {
                if (allfitting.getDevicePartId() > mCurrentPageFittings.get(mCurrentPageFittings.size() - 1).getDevicePartId()) {
                    break;
                }
                if (allfitting.getDevicePartId() == fitting.getDevicePartId()) {
                    mAllD1Fittings.remove(allfitting);
                    break;
                }
            }
            // Only rows with a code go back into the stored list, so clearing a row's code removes
            // its slot from mAllD1Fittings even if the row keeps a name.
            if (!TextUtils.isEmpty(fitting.getBarCode())) {
                mAllD1Fittings.add(fitting.clone());
            } else if (mCurrentPageFittings.size() == 2) {
                // The sent copy carries "0000000000" for an empty siren slot; the row stays empty.
                fittings.get(fittings.size() - 1).setBarCode("0000000000");
            }
        }
        Collections.sort(mAllD1Fittings);
        // With nothing to send, the stored list is still re-sorted, but no SMS goes out.
        if (fittings.size() == 0) {
            Tt.show(EnrollActivity.this, getString(R.string.nothing_change));
            return;
        }
        showProgressDialog(getString(R.string.t1_operation_sending), true);
        d1Manage.sendSetEroll(fittings, new SMSControl.OnSmsSendListener() {
            @Override
            public void onSuccess() {
                dismissProgressDialog();
                if (showSmsSuccess > 0) {
                    showSuccessDialog(R.string.command_send);
                }
                showSmsSuccess--;

                ArrayList<String> item = new ArrayList<>();
                ArrayList<Object> value = new ArrayList<>();
                // Persisted under "parts_info", read from the parts just set on d1. The page is
                // updated only when updateDevice returns true.
                d1.setPartsInfo(mAllD1Fittings);
                String partsInfo = d1.getPartsInfoString();
                if (!TextUtils.isEmpty(partsInfo)) {
                    item.add("parts_info");
                    value.add(partsInfo);
                    if (d1Manage.updateDevice(item, value) == true) {
                        refreshInfo();
                    }
                }
            }

            @Override
            public void onFail(int errorCode) {
                dismissProgressDialog();
                showWarningMessage(R.string.t1_operation_failed);
            }
        });
        // Reset after the send is handed off, so the next confirm can show its success dialog
        // again.
        showSmsSuccess = 1;
    }

    /**
     * Asks the device to report its stored codes for the selected tab. Zone tabs pass their first
     * slot number as two digits, while the remote and siren tabs use their own queries and return
     * early. With no tab selected, the zone query goes out with an empty number.
     */
    private void query() {
        showProgressDialog(getString(R.string.t1_operation_sending), true);
        StringBuffer buffer = new StringBuffer();
        switch (mTableLayout.getSelectedTabPosition()) {
            case 0:
                buffer.append("01");
                break;
            case 1:
                buffer.append("09");
                break;
            case 2:
                buffer.append("31");
                break;
            case 3:
                buffer.append("39");
                break;
            case 4:
                d1Manage.sendQueryRemoteCode(new SMSControl.OnSmsSendListener() {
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
                return;
            case 5:
                d1Manage.sendQuerySirenCode(new SMSControl.OnSmsSendListener() {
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
                return;
        }
        d1Manage.sendQueryZoneCode(buffer.toString(), new SMSControl.OnSmsSendListener() {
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

    /**
     * Skipped while the activity is finishing, because a broadcast or a late send result can still
     * arrive then; otherwise it rebuilds the selected tab's rows from the stored list.
     */
    private void refreshInfo() {
        if (isFinishing()) {
            return;
        }
        int position = mTableLayout.getSelectedTabPosition();
        setCurrentPageFitting(position);
        mEnrollAdapter.setPage(position);
        mEnrollAdapter.notifyDataSetChanged();
    }
}
