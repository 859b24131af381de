/*
 * Lists T1Fitting parts with a switch each that shows and changes whether the part is armed in one
 * defence mode. The mode is fixed by the constructor. Binding shows the part's name and position.
 * It then sets the switch from the flag that belongs to the mode, and reports user changes through
 * OnChangeArmListener with the part id, mode and new state. Parts whose type group is not 0x01 to
 * 0x03 are always shown checked and disabled, with no listener.
 */
package norridex.lht201.csst.horn.alarm4home.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.bean.T1Fitting;
import norridex.lht201.csst.horn.alarm4home.common.CommonBaseAdapter;
import norridex.lht201.csst.horn.alarm4home.common.CommonViewHolder;

import java.util.List;

public class T1SetFittingItemAdapter extends CommonBaseAdapter<T1Fitting> {
    private int mode = 0;//0代表外出防御 1代表在家防御 2代表撤防 默认外出防御
    /**
     * Gets every user toggle. The adapter does not change the item itself, so the listener must
     * update the data if the change should survive a rebind.
     */
    private OnChangeArmListener listener;

    public interface OnChangeArmListener {
        void change(String PartId, int mode, boolean isChecked);
    }

    public T1SetFittingItemAdapter(Context context, List<T1Fitting> datas, int mode, OnChangeArmListener listener) {
        super(context, datas, R.layout.item_t1_fitting_set);
        this.mode = mode;
        this.listener = listener;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T1Fitting item = datas.get(position);

        if (getCount() == 0) return null;
        CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);


        TextView name = (TextView) holder.getView(R.id.t1_fitting_name);
        TextView zone = (TextView) holder.getView(R.id.t1_fitting_position);
        SwitchCompat set = (SwitchCompat) holder.getView(R.id.t1_fitting_set);

        name.setText(item.getName(context));
        name.setSelected(true);
        zone.setText(item.getPosition(context));
        zone.setSelected(true);

        // The high nibble of the type is the group. For example, 0x31 gives 3, so the switch can
        // be changed, while 0x41 gives 4, which locks it on.
        byte types = (byte) ((item.getType() >> 4) & 0x0f);

        boolean enable = true;

        if (types == 0x01 || types == 0x02 || types == 0x03) {//如果是对应的三类的话可以选择
            enable = true;
        } else {
            enable = false;
        }


        // A reused row's listener belongs to the part it showed before, so setChecked must not
        // call it.
        set.setOnCheckedChangeListener(null);
        // The mode picks which stored flag the switch shows. A mode other than 0 to 2 leaves the
        // switch as the reused row had it.
        if (mode == 0) {
            set.setChecked(item.isMasterAwayDefend());

        } else if (mode == 1) {
            set.setChecked(item.isMasterHomeDefend());

        } else if (mode == 2) {
            set.setChecked(item.isMasterUnDefend());
        }
        // Part types outside the switchable groups are shown checked and disabled. The row returns
        // before a listener is attached, so this setChecked calls nothing.
        if (!enable) {
            set.setChecked(true);
            set.setEnabled(false);
            return holder.getConvertView();
        }

        // Re-enabled because a reused row may have been disabled for a locked part.
        set.setEnabled(true);
        set.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sends the part id, the adapter's mode and the new state. The item captured is
                // the one bound in this call.
                listener.change(item.getDevicePartId(), mode, isChecked);
            }
        });

        return holder.getConvertView();
    }
}
