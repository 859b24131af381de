/*
 * Shows a selectable list of names, with an optional icon for each, and marks chosen rows with a
 * check image. The selection lives in the boolean array given to the constructor, which clicks
 * change in place, so the caller reads the result from its own array. In single-select mode a
 * click selects that row, clears every other entry and redraws the list. In multi-select mode a
 * click toggles the row.
 */
package norridex.lht201.csst.horn.alarm4home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.CommonBaseAdapter;
import norridex.lht201.csst.horn.alarm4home.common.CommonViewHolder;

import java.util.List;

public class SelectAdapter extends CommonBaseAdapter<String> {

    private boolean singleSelect;
    /**
     * The caller's array is stored as is and changed in place. It must have an entry for each
     * name, or getView goes out of range.
     */
    private boolean[] select;
    /**
     * Stays null when no second list is given, and then no row shows a picture.
     */
    private List<Integer> picRes;

    /**
     * @param context      上下文
     * @param singleSelect 是否是单选 如果是 则其他选项为false
     * @param select       一开始选中状态是什么
     * @param item         [0]必传,具体每一项的名称,[1]可传,上下顺序与名称对应
     */
    public SelectAdapter(Context context, boolean singleSelect, boolean[] select, List... item) {
        // item[0] is a raw List taken as the row names, so a list of some other type fails only
        // when a row is bound.
        super(context, item[0], R.layout.item_select);
        this.singleSelect = singleSelect;
        this.select = select;
        if (item.length > 1 && item[1] != null) picRes = item[1];
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        //要装同一位置的 名称图片 以及选中与否
        final ImageView pic = (ImageView) holder.getView(R.id.pic);
        TextView name = (TextView) holder.getView(R.id.name);
        final ImageView check = (ImageView) holder.getView(R.id.check);

        name.setText(datas.get(position));
        check.setVisibility(select[position] ? View.VISIBLE : View.INVISIBLE);
        // The picture is hidden first so a reused row shows none unless this row has a resource.
        pic.setVisibility(View.GONE);
        if (picRes != null) {
            pic.setImageResource(picRes.get(position));
            pic.setVisibility(View.VISIBLE);
        }

        // The click listener sits on the whole row, so tapping anywhere in it selects or toggles.
        holder.getView(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // In single mode, clicking an already selected row keeps it selected. In multi
                // mode, each click flips the row's state.
                if (singleSelect) {//单选直接选中
                    select[position] = true;
                    changeOtherSelect(position);
                } else select[position] = !select[position];//多选反转
                // Updates this row's check at once. In single mode the other rows are redrawn by
                // notifyDataSetChanged in changeOtherSelect.
                check.setVisibility(select[position] ? View.VISIBLE : View.INVISIBLE);
            }
        });


        return holder.getConvertView();
    }

    //单选时清除其他项的选中状态
    private void changeOtherSelect(int position) {
        for (int i = 0; i < select.length; i++) {
            if (i != position) select[i] = false;
        }
        notifyDataSetChanged();
    }
}
