/*
 * Shows each string of a list as a numbered row with an editable field and save and query buttons.
 * Typing writes the text back into the list at the row's position. It does this through a
 * TextWatcher kept in the field's tag. Button taps call the IOperation callback with that
 * position. The action string only chooses the hint: "zone" or "rfid", with any other value
 * leaving the hint as it was.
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

public class ZoneNameOrRFIDAdapter extends CommonBaseAdapter<String> {

    private IOperation iOperation;
    /**
     * Compared with equals in getView, so a null action makes every bind throw.
     */
    private String action;

    public ZoneNameOrRFIDAdapter(Context context, List<String> menuEntryList, String action, IOperation iOperation) {
        super(context, menuEntryList, R.layout.item_d1_set_name);
        this.iOperation = iOperation;
        this.action = action;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView,
                parent, resourceId);
        final String info = datas.get(pos);
        TextView textView = (TextView) holder.getView(R.id.lab);
        final EditText editText = (EditText) holder.getView(R.id.value0);
        // Row labels are one-based: position 0 shows "1".
        textView.setText((pos + 1) + "");
        // A reused row drops the watcher of the position it showed before, so setText below
        // writes nowhere else.
        editText.removeTextChangedListener((TextWatcher) editText.getTag());
        editText.setText(info);

        if (action.equals("zone")) {
            editText.setHint(R.string.d1_zone_hint);
        } else if (action.equals("rfid")) {
            editText.setHint(R.string.d1_rfid_hint);
        }

        // keep the edited text in the backing list
        TextWatcher watcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                datas.set(pos, s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        };
        // Added only after setText(info), so filling the field while binding does not write back
        // into the list.
        editText.addTextChangedListener(watcher);
        // The tag keeps this watcher so the next bind of this recycled view can remove it.
        editText.setTag(watcher);
        // One listener serves both buttons and picks the action by view id; pos is the position
        // this row had at the bind that set the listener.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.save) {
                    iOperation.save(pos);
                } else if (id == R.id.query) {
                    iOperation.query(pos);
                }
            }
        };
        holder.getView(R.id.save).setOnClickListener(listener);
        holder.getView(R.id.query).setOnClickListener(listener);
        return holder.getConvertView();
    }

    /**
     * Each method gets the list position of the row whose button was tapped.
     */
    public interface IOperation {
        void save(int position);

        void query(int position);
    }
}
