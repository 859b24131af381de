/*
 * Builds the ListView row for one D1Fitting, showing an icon, a product name, the part's own name
 * and an alarm-mode label. The upper four bits of the part's type pick the icon. For the 0x09
 * group the full type byte picks a finer icon. The product name comes from
 * T1Fitting.getProduceNameByType with the full type. The label comes from the part's data state.
 * Rows are reused through CommonViewHolder.getInstance, so every field shown is set again on each
 * call.
 */
package norridex.lht201.csst.horn.alarm4home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.bean.D1Fitting;
import norridex.lht201.csst.horn.alarm4home.bean.T1Fitting;
import norridex.lht201.csst.horn.alarm4home.common.CommonBaseAdapter;
import norridex.lht201.csst.horn.alarm4home.common.CommonViewHolder;

import java.util.List;

public class D1FittingItemAdapter extends CommonBaseAdapter<D1Fitting> {

    public D1FittingItemAdapter(Context context, List<D1Fitting> datas) {
        super(context, datas, R.layout.item_d1_fitting);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With an empty list no row view is built and null is returned.
        if (getCount() == 0) return null;//为了方便,如果数据为空不显示
        // Reuses convertView when the list passes one back, otherwise inflates resourceId, and
        // gives cached lookups by view id.
        CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        D1Fitting item = datas.get(position);


        ImageView type = (ImageView) holder.getView(R.id.type);
        TextView typeName = (TextView) holder.getView(R.id.type_name);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView zone = (TextView) holder.getView(R.id.zone);


        // The selected state is set so the text can scroll when the row layout gives these views
        // marquee ellipsizing.
        typeName.setSelected(true);
        zone.setSelected(true);

        // The type's high nibble is its device group. For example, type 0x92 gives (0x92 >> 4) &
        // 0x0f = 0x09, so the remote branch runs. The mask keeps the value within 0 to 15, so the
        // byte cast cannot go negative.
        byte types = (byte) ((item.getType() >> 4) & 0x0f);

        // Groups 0x01 and 0x02 share one icon, and groups 0x04, 0x06 and 0x08 share another. Codes
        // outside 0x01 to 0x0A set no image here.
        if (types == 0x01 || types == 0x02) {
            type.setImageResource(R.mipmap.t1_fitting_infrared);
        } else if (types == 0x03) {//门磁
            type.setImageResource(R.mipmap.t1_fitting_magnetic);
        } else if (types == 0x04) {//可燃气
            type.setImageResource(R.mipmap.t1_fitting_gas);
        } else if (types == 0x05) {//烟雾
            type.setImageResource(R.mipmap.t1_fitting_smoke);
        } else if (types == 0x06) {//燃爆
            type.setImageResource(R.mipmap.t1_fitting_gas);
        } else if (types == 0x07) {//水浸
            type.setImageResource(R.mipmap.t1_fitting_water);
        } else if (types == 0x08) {//一氧化碳
            type.setImageResource(R.mipmap.t1_fitting_gas);
        } else if (types == 0x09) {//遥控器
            type.setImageResource(R.mipmap.t1_fitting_remote);
            // The full type refines the 0x09 group. 0x92 gets the emergency icon and 0x95 the
            // siren icon, while any other 0x9x value, such as 0x94, keeps the generic remote icon
            // set just above.
            switch (item.getType()) {//细分
                case 0x91://遥控器
                    type.setImageResource(R.mipmap.t1_fitting_remote);
                    break;
                case 0x92://紧急按钮
                    type.setImageResource(R.mipmap.t1_fitting_emergency);
                    break;
                case 0x93://遥控器
                    type.setImageResource(R.mipmap.t1_fitting_remote_control);
                    break;
                case 0x95://声光报警
                    type.setImageResource(R.mipmap.t1_fitting_siren);
                    break;
            }
        } else if (types == 0x0A) {
            type.setImageResource(R.mipmap.t1_fitting_water);
        }

        name.setText(item.getName());
        name.setSelected(true);
        typeName.setText(T1Fitting.getProduceNameByType(context, item.getType()));

        int dataState = item.getDataState();

        // Data state 5 picks the stay-alarm text and 6 the away-alarm text. Every other value,
        // including 0 and 1, falls through to the 24-hour enrollment text.
        String str = dataState == 5 ? context.getString(R.string.t1_stay_alarm)
                : dataState == 6 ? context.getString(R.string.t1_away_alarm)
                : context.getString(R.string.d1_enroll_24h);

        zone.setText(str);

        return holder.getConvertView();
    }

}
