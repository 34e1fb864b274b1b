/*
 * Backs a ListView with a full list of entries and a parallel boolean mask marking which ones
 * match the current filter. setItems replaces the list and sizes the mask to it, and applyFilter
 * fills the mask. getCount, getItem and getView then see only matching rows, because
 * toRealPosition turns each visible position into a real index. With filtering off, the mask is
 * ignored and positions map one to one.
 */
package app.applist;

import zenteto.textlauncher.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class AppListAdapter extends BaseAdapter {

    public final ArrayList<AppEntry> items = new ArrayList<>();
    /**
     * One flag per entry in items, in the same order; applyFilter relies on its length equalling
     * items.size(), which setItems ensures.
     */
    public boolean[] matches = new boolean[0];
    public boolean filtering;

    public void applyFilter(String filter) {
        // An empty filter turns filtering off rather than matching everything, so getCount returns
        // items.size() without scanning the mask.
        if (filter.isEmpty()) {
            filtering = false;
        }
        else {
            filtering = true;
            filter = filter.toLowerCase();
            for (int i = 0; i < matches.length; ++i) {
                matches[i] = items.get(i).lowerLabel.contains(filter);
            }
        }
        notifyDataSetChanged();
    }

    @Override
	public AppEntry getItem(int visibleIndex) {
		return items.get(toRealPosition(visibleIndex));
	}

    // Maps a position among the matching items to its index in the full list.
    public final int toRealPosition(int visibleIndex) {
        if (!filtering) return visibleIndex;
        // Example: with mask [false, true, false, true] and visibleIndex 1, the match counter
        // reaches 1 at index 3, so 3 is returned.
        int visiblePosition = -1;
        int foundIndex = -1;
        for (boolean visible : matches) {
            if (visible) ++visiblePosition;
            ++foundIndex;
            if (visiblePosition == visibleIndex) break;
        }
        return foundIndex;
    }

    public void setItems(List<AppEntry> list) {
        items.clear();
        items.addAll(list);
        matches = new boolean[list.size()];
        filtering = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (!filtering) {
            return items.size();
        }
        else {
            int visibleCount = 0;
            for (boolean visible : matches) {
                if (visible) ++visibleCount;
            }
            return visibleCount;
        }
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model, parent, false);
        }

        TextView textView = (TextView)view;
        AppEntry item = getItem(position);
        textView.setText(item.label);
        return view;
    }
}
