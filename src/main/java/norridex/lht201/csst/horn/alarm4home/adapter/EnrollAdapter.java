/*
 * Drives an enrollment list where each row edits one D1Fitting: a label, a barcode field, a zone
 * spinner and a scan button. A typed or scanned code takes effect only when the barcode field
 * loses focus. IOperation.juggLegal then accepts or rejects it, and an accepted code sets the
 * part's barcode and its type, parsed from two hex characters. The spinner writes the part's data
 * state, and setSpinner maps that state back to a spinner position, locking the spinner for high
 * type values. The page set through setPage changes the label offset and hides the zone area, and
 * canGoSet tells callers whether the last check passed.
 */
package norridex.lht201.csst.horn.alarm4home.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.bean.D1Fitting;
import norridex.lht201.csst.horn.alarm4home.common.CommonBaseAdapter;
import norridex.lht201.csst.horn.alarm4home.common.CommonViewHolder;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;

import java.util.List;

public class EnrollAdapter extends CommonBaseAdapter<D1Fitting> {

    private Context mContext;
    private IOperation iOperation;

    /**
     * Becomes false when a focus-loss check rejects a code, and true when a code is accepted or
     * the field is left empty. It holds only the most recent row's result.
     */
    public boolean canGoSet = true;

    public EnrollAdapter(Context context, List<D1Fitting> datas, IOperation operation) {
        super(context, datas, R.layout.item_enroll);
        iOperation = operation;
        mContext = context;
    }

    /**
     * Read inside getView, so a new value from setPage shows only once the rows are bound again.
     */
    private int page = 0;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        D1Fitting item = datas.get(position);

        TextView lab = (TextView) holder.getView(R.id.lab);
        final EditText id = (EditText) holder.getView(R.id.code);
        final AppCompatSpinner zone = (AppCompatSpinner) holder.getView(R.id.zone);
        final ImageView scan = (ImageView) holder.getView(R.id.scan);


        // Pages 0 to 3 show the raw part id, page 4 subtracts 55 and page 5 subtracts 63. For
        // example, id 56 on page 4 is labelled "1". Other pages leave the label text unchanged.
        if (page < 4) {
            lab.setText(String.valueOf(item.getDevicePartId()));
        } else if (page == 4) {
            lab.setText(String.valueOf(item.getDevicePartId() - 55));
        } else if (page == 5) {
            lab.setText(String.valueOf(item.getDevicePartId() - 63));
        }

        id.setText(item.getBarCode());

        // The listener is made on every bind and captures this position, so the check always
        // writes into the item the row shows now.
        id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {//判断焦点丢弃的时候
                    String code = id.getText().toString().trim();

                    ///扫码时 扫到不符合的码的时候判断合法
                    if (!TextUtils.isEmpty(code)) {
                        // The code is upper-cased before validation, so the stored barcode is
                        // always in upper case.
                        code = code.toUpperCase();
                        boolean juggLegal = iOperation.juggLegal(code, position);
                        if (juggLegal) {
                            datas.get(position).setBarCode(code);//如果扫到的码序列号正确,则赋给条形码
                            // The type is read from the characters at index 3 and 4 as hex. For
                            // example, "ABC3F..." gives "3F", which is 63. Non-hex characters
                            // there make parseInt throw NumberFormatException.
                            int type = Integer.parseInt(code.subSequence(3, 5).toString(), 16);
                            datas.get(position).setType(type);
                            // The spinner is set again because the new type may be 64 or more,
                            // which selects position 2 and locks it.
                            setSpinner(position, zone);
                            holder.getView(R.id.zone_layout).setVisibility(page > 3 ? View.GONE : View.VISIBLE);
                            canGoSet = true;
                        } else {
                            // A rejected code is cleared both in the field and in the data, so no
                            // invalid barcode is kept.
                            id.setText("");
                            datas.get(position).setBarCode("");
                            canGoSet = false;
                        }
                    } else {
                        canGoSet = true;
                        //如果现在是空的 但原来不是空的 说明是类型没有改变 只是序列号没了
                        ///判断原来是什么
                        if (!TextUtils.isEmpty(datas.get(position).getBarCode())) {
                            for (D1Fitting fitting : D1Manage.DEVICE.getPartsInfo()) {
                                if (fitting.getDevicePartId() == datas.get(position).getDevicePartId()) {
                                    datas.get(position).setName("blank");
                                    datas.get(position).setBarCode("");
                                    return;
                                }
                            }

                            datas.get(position).setBarCode("");//位置不一样就不管转不转移直接把序列号置空
                        }
                    }
                }
            }
        });

        // Runs on every bind so a reused row shows this item's spinner state and lock instead of
        // the previous item's.
        setSpinner(position, zone);
        //只有前几页才显示报警区
        holder.getView(R.id.zone_layout).setVisibility(page > 3 ? View.GONE : View.VISIBLE);

        // Spinner position 0 stores data state 6, position 1 stores 5 and position 2 stores 1.
        // setSpinner applies the reverse mapping.
        zone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
                switch (selected) {
                    case 0:
                        datas.get(position).setDataState(6);
                        break;
                    case 1:
                        datas.get(position).setDataState(5);
                        break;
                    case 2:
                        datas.get(position).setDataState(1);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taking focus onto the scan button makes the barcode field lose focus, so its
                // pending text is checked before iOperation.scan starts.
                scan.setFocusableInTouchMode(true);
                scan.requestFocus();//为了实现失去焦点,进行判断
                iOperation.scan(position);


            }
        });


        return holder.getConvertView();
    }

    /**
     * Types that are nonzero and at least 64 force position 2 and disable the spinner; for
     * example, 0x40 (64) locks it. Lower types pick position 1 for state 5, 0 for state 6 and 2
     * otherwise, and re-enable the spinner, since a reused row may have been disabled.
     */
    private void setSpinner(int position, AppCompatSpinner zone) {

        int type = datas.get(position).getType();
        if (type != 0 && type >= 64) {

            zone.setSelection(2);
            zone.setEnabled(false);
        } else {
            int dataState = datas.get(position).getDataState();

            if (dataState == 5) {
                zone.setSelection(1);
            } else if (dataState == 6) {
                zone.setSelection(0);
            } else {
                zone.setSelection(2);
            }
            zone.setEnabled(true);
        }
    }


    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Callbacks for the screen: scan starts a scan for the row at index, and juggLegal reports
     * whether the upper-cased code is acceptable for that row.
     */
    public interface IOperation {
        void scan(int index);

        boolean juggLegal(String id, int index);
    }
}
