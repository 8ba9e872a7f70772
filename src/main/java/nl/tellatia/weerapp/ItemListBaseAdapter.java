/*
 * Feeds a ListView from a list of alert details. It inflates the row layout only when no recycled
 * view is given, then fills the row's three text fields from the item at that position.
 */
package nl.tellatia.weerapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the stored alerts: each row shows an alert's type, condition and persistence text.
 */
public class ItemListBaseAdapter extends BaseAdapter {
	private ArrayList<ItemDetails> itemDetails;
	private LayoutInflater inflater;

	public ItemListBaseAdapter(Context context, ArrayList<ItemDetails> results) {
		// The caller's list itself is kept, not a copy, so later changes to it show up in the
		// count and the rows.
		itemDetails = results;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return itemDetails.size();
	}

	public Object getItem(int position) {
		return itemDetails.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so it changes when items before it are removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_details_view, parent, false);
		}
		ItemDetails item = itemDetails.get(position);
		((TextView) convertView.findViewById(R.id.type)).setText(item.getType());
		((TextView) convertView.findViewById(R.id.condition)).setText(item.getCondition());
		((TextView) convertView.findViewById(R.id.persistent)).setText(item.getPersistent());
		return convertView;
	}
}
