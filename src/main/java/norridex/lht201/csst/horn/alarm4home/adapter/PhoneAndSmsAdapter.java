/*
 * Shows a list of editable strings, one numbered row each, used for phone numbers or SMS entries
 * depending on action. Each bind fills the EditText from the list and sets a hint that depends on
 * action. It then attaches a TextWatcher that writes every edit back into the list at that
 * position. The watcher is kept in the field's tag so the next bind of a reused row can remove it.
 */
package norridex.lht201.csst.horn.alarm4home.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.CommonBaseAdapter;
import norridex.lht201.csst.horn.alarm4home.common.CommonViewHolder;

import java.util.List;

public class PhoneAndSmsAdapter extends CommonBaseAdapter<String> {
    /**
     * Only "sms" and "phone" change the hint; other values leave it as it was. getView calls
     * equals on it, so it must not be null.
     */
    private String action;//phone,sms

    public PhoneAndSmsAdapter(Context context, List<String> datas, String action) {
        super(context, datas, R.layout.item_d1_sms);
        this.action = action;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String phone = datas.get(position);
        CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);

        TextView lab = (TextView) holder.getView(R.id.lab);
        EditText code = (EditText) holder.getView(R.id.code);

        // The label is numbered from 1, so position 0 shows "1".
        lab.setText(String.valueOf(position + 1));

        // A reused row drops the watcher of the position it showed before, so setText below
        // writes nowhere else.
        code.removeTextChangedListener((TextWatcher) code.getTag());
        code.setText(phone);

        if (action.equals("sms")) {
            code.setHint(R.string.d1_sms_hint);
        } else if (action.equals("phone")) {
            code.setHint(R.string.d1_add_hint_phone_no);
        }

        // Writes the whole current text back into the list after each change, so the list always
        // mirrors the field without any save step.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                datas.set(position, s.toString());
            }
        };
        code.addTextChangedListener(watcher);
        // Kept so the next bind of this view can remove this watcher before it sets new text.
        code.setTag(watcher);

        return holder.getConvertView();
    }
}
