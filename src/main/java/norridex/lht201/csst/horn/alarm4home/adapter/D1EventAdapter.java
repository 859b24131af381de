/*
 * Shows event records in a RecyclerView, one row per string map. The constructor hands the list
 * and the row layout to the base adapter, which keeps them as datas and resourceId.
 * onCreateViewHolderAbs inflates that layout into a ViewHold that finds its three text views once.
 * onBindViewHolderAbs then copies the "addtime", "ZoneNo" and "ZoneDemo" entries of the map at
 * that position into those views.
 */
package norridex.lht201.csst.horn.alarm4home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.CommonBaseRecyclerAdapter;

import java.util.HashMap;
import java.util.List;

public class D1EventAdapter extends CommonBaseRecyclerAdapter<HashMap<String, String>> {


    public D1EventAdapter(Context context, List<HashMap<String, String>> datas) {
        super(context, datas, R.layout.item_d1_event);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderAbs(ViewGroup parent) {
        // The row is inflated with attachToRoot false so the RecyclerView can attach it itself
        // while still using the parent's layout parameters.
        return new ViewHold(LayoutInflater.from(context).inflate(resourceId, parent, false));
    }

    @Override
    public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position) {
        ViewHold vh = (ViewHold) holder;
        // Each row is a plain HashMap, so a key the map lacks yields null from get rather than an
        // exception.
        HashMap<String, String> stringListEntry = datas.get(position);

        // The three keys must match the names used by whatever code filled the maps, since nothing
        // here checks them.
        vh.time.setText(stringListEntry.get("addtime"));
        vh.type.setText(stringListEntry.get("ZoneNo"));
        vh.action.setText(stringListEntry.get("ZoneDemo"));


    }

    /**
     * Finds the three text views once per inflated row, so binding a reused row only sets text and
     * never searches the view tree.
     */
    class ViewHold extends CommonBaseRecyclerAdapter<HashMap<String, String>>.CommonRecyclerViewHolder {
        private TextView time;
        private TextView type;
        private TextView action;


        public ViewHold(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            type = (TextView) itemView.findViewById(R.id.type);
            action = (TextView) itemView.findViewById(R.id.action);


        }
    }

}
