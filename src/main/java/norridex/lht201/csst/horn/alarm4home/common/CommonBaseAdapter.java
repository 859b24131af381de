package norridex.lht201.csst.horn.alarm4home.common;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a caller-owned list; subclasses implement getView. The list is kept by
 * reference, so changes made to it show after notifyDataSetChanged.
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;
    protected int resourceId;

    public CommonBaseAdapter(Context context, List<T> datas, int resourceId) {
        this.context = context;
        this.datas = datas;
        this.resourceId = resourceId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
