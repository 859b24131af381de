/*
 * Shows each SingleDevice as a card in a RecyclerView. The inflated card's views are found once
 * per ViewHold. Binding picks the card colour, icon, introduction text and type label from the
 * device's numeric type: 8000, 1 or 2, or 8003. Binding then overwrites the name with the device's
 * own name and sets an online or offline label from getIsOnline.
 */
package norridex.lht201.csst.horn.alarm4home.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.bean.SingleDevice;
import norridex.lht201.csst.horn.alarm4home.common.CommonBaseRecyclerAdapter;

import java.util.List;

public class MainDevicesAdapter extends CommonBaseRecyclerAdapter<SingleDevice> {
    public MainDevicesAdapter(Context context, List<SingleDevice> datas) {
        super(context, datas, R.layout.item_main_device);
    }

    @Override
    public int getItemCount() {
        // The item count is simply the size of the list given to the constructor, so changes to
        // that list show only after a notify call.
        return datas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderAbs(ViewGroup parent) {
        return new ViewHold(LayoutInflater.from(context).inflate(resourceId, parent, false));
    }

    @Override
    public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position) {
        SingleDevice device = datas.get(position);
        ViewHold vh = (ViewHold) holder;

        // Types 1 and 2 share the same card style. Any other type sets no colour, icon or texts
        // here, so those views keep whatever they showed before.
        switch (device.getType()) {
            case 8000:
                vh.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.d1_color));
                vh.deviceName.setText(context.getString(R.string.d1_name));
                vh.ico.setImageResource(R.mipmap.main_card_d1_ico);
                vh.deviceIntroduction.setText(R.string.d1_introduction);
                vh.deviceType.setText(R.string.d1_name);
                break;
            case 1:
            case 2:
                vh.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.t1_color));
                vh.deviceName.setText(R.string.t1_info_type_t1);
                vh.ico.setImageResource(R.mipmap.main_card_t1_ico);
                vh.deviceIntroduction.setText(R.string.t1_introduction);
                vh.deviceType.setText(R.string.t1_info_type_t1);
                break;
            case 8003:
                vh.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.v8003_color));
                vh.deviceName.setText(context.getString(R.string.v8003_name));
                vh.ico.setImageResource(R.mipmap.main_card_v8003_ico);
                vh.deviceIntroduction.setText(R.string.v8003_introduction);
                vh.deviceType.setText(R.string.v8003_name);
                break;
        }

        // Replaces the default name the switch set, so the card always shows the device's own
        // name.
        vh.deviceName.setText(device.getName());
        vh.deviceStatue.setText(device.getIsOnline() ? R.string.t1_fitting_online : R.string.t1_fitting_offline);

    }

    /**
     * Holds the six card views found once at inflation, so binding a reused card only sets their
     * content.
     */
    class ViewHold extends CommonBaseRecyclerAdapter<SingleDevice>.CommonRecyclerViewHolder {
        private CardView cardView;
        private TextView deviceName;
        private TextView deviceStatue;
        private TextView deviceIntroduction;
        private TextView deviceType;
        private ImageView ico;


        public ViewHold(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card);
            deviceName = (TextView) itemView.findViewById(R.id.main_card_device_name);
            deviceStatue = (TextView) itemView.findViewById(R.id.main_card_device_line_statue);
            deviceIntroduction = (TextView) itemView.findViewById(R.id.main_card_introduction);
            deviceType = (TextView) itemView.findViewById(R.id.main_card_type);
            ico = (ImageView) itemView.findViewById(R.id.main_card_device_ico);
        }
    }
}
