/*
 * Lets subclasses supply only holder creation and binding, while this class wires row clicks and
 * counts the caller's list. onCreateViewHolder ignores viewType and calls onCreateViewHolderAbs.
 * onBindViewHolder binds through onBindViewHolderAbs first and then, when a listener is set,
 * attaches a click handler to the row. Rows bound before setItemClickListener get no click handler
 * until they are bound again.
 */
package norridex.lht201.csst.horn.alarm4home.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a caller-owned list. Subclasses build and bind their holders through
 * the two abstract methods; a click on a row goes to the listener set with setItemClickListener.
 */
public abstract class CommonBaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<T> datas;
    /**
     * resourceId is stored for subclasses; this class never reads it.
     */
    protected int resourceId;

    private OnItemClickListener itemClickListener;

    public CommonBaseRecyclerAdapter(Context context, List<T> datas, int resourceId) {
        this.context = context;
        this.datas = datas;
        this.resourceId = resourceId;
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolderAbs(ViewGroup parent);

    public abstract void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolderAbs(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        onBindViewHolderAbs(holder, position);
        // Rows bound after setItemClickListener report their clicks to it.
        if (itemClickListener != null) {
            // The position is fixed at bind time, and the handler reads itemClickListener only
            // when clicked, so a listener set later is used by rows already wired.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.OnItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {
        public CommonRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(View v, int position);
    }
}
