/*
 * Supplies FcItem rows to a list, where each row is an FCListItem view filled by setFcItem. The
 * data can be replaced with setFcItems, or redrawn with refresh after the list was changed in
 * place; both notify the attached view.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.journal.core.model.FcItem;

import com.raltanex.ajf.R;
import com.raltanex.ajf.views.FCListItem;

import java.util.ArrayList;

public class FcListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<FcItem> fcItems;

    public FcListAdapter(Context context, ArrayList<FcItem> fcItems) {
        this.context = context;
        this.fcItems = fcItems;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public FcItem getItem(int position) {
        if (fcItems == null) return null;
        return fcItems.get(position);
    }

    public void setFcItems(ArrayList<FcItem> fcItems) {
        this.fcItems = fcItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fcItems.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of fc_list_item to be an FCListItem; recycled rows are
        // rebound by the same setFcItem call.
        View ret = (convertView != null) ? convertView : View.inflate(context, R.layout.fc_list_item, null);
        ((FCListItem) ret).setFcItem(fcItems.get(position));
        return ret;
    }

}
