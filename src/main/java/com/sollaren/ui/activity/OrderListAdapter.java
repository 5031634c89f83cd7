/*
 * Shows the activity's shared orderRows vector in a list, optionally narrowed by a text filter.
 * filterItems builds filteredIndexes, a vector of positions into orderRows. getCount, getItem and
 * getItemId translate list positions through that vector whenever it is present. getView inflates
 * or recycles an order_row view and keeps an OrderRowHolder in its tag. It also attaches a
 * RowTouchListener so that taps on the horizontal scroll area still click the row, then binds the
 * item. The distance unit is chosen once, at construction, from the default locale's country.
 */
package com.sollaren.ui.activity;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;

import com.sollaren.mcomet.R;

import java.util.Locale;
import java.util.Vector;

class OrderListAdapter extends BaseAdapter {
    /**
     * Null means unfiltered. Otherwise each entry is an Integer index into activity.orderRows, in
     * ascending order, and the entries are valid for the orderRows they were built from.
     */
    private Vector filteredIndexes;
    private boolean useMiles;
    private Resources resources;
    private String unitLabel;

    final OrderActivity activity;

    public OrderListAdapter(OrderActivity activity) {
        // Initialise
        this.filteredIndexes = null;
        this.activity = activity;
        // This compares ISO3 country codes, so miles are used only when the default country is
        // USA, for example en_US or es_US. Every other country, and a locale with no country (ISO3
        // code ""), gets kilometres. getISO3Country throws MissingResourceException for a country
        // that has no three-letter code.
        this.useMiles = Locale.getDefault().getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country());
        this.resources = activity.getResources();

        if (this.useMiles) {
            this.unitLabel = this.resources.getString(R.string.miles);
        }
        else {
            this.unitLabel = this.resources.getString(R.string.kilometers);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        if (this.filteredIndexes != null) {
            return this.filteredIndexes.size();
        }
        else {
            return this.activity.orderRows.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (this.filteredIndexes != null) {
            // With filteredIndexes [2, 5], list position 1 maps to orderRows index 5.
            int orderRecIndex = ((Integer) this.filteredIndexes.get(position)).intValue();
            return this.activity.orderRows.get(orderRecIndex);
        }
        else {
            return this.activity.orderRows.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        if (this.filteredIndexes != null) {
            // The id is the unfiltered orderRows index, so a row keeps the same id whether or not
            // a filter is active.
            return ((Integer) this.filteredIndexes.get(position)).intValue();
        }
        else {
            return position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderRowHolder rowHolder;
        View rowView;

        if (convertView == null) {
            // Inflate the row view
            LayoutInflater inflater = this.activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.order_row, null);

            // Bind the row onto the scrollview
            HorizontalScrollView scrollView = (HorizontalScrollView) rowView.findViewById(R.id.scroll_view);
            // The listener captures position when it is created, so a new one is attached on every
            // getView call instead of being reused.
            scrollView.setOnTouchListener(new RowTouchListener(this, rowView, position));

            // Build the row holder object
            rowHolder = new OrderRowHolder(this.activity, rowView, this.resources, this.useMiles, this.unitLabel);
            // The holder is stored as the view tag so a recycled convertView can hand it back, and
            // its cached child views are reused.
            rowView.setTag(rowHolder);

            // Populate the address data
            rowHolder.bind((OrderItem) this.getItem(position));
        }
        else {
            rowView = convertView;
            // The tag is cast to OrderRowHolder without a check, so every convertView must have
            // been created by this adapter.
            rowHolder = (OrderRowHolder) convertView.getTag();
            // A recycled row reports taps at its new position
            rowView.findViewById(R.id.scroll_view).setOnTouchListener(new RowTouchListener(this, rowView, position));

            // Populate the address data
            rowHolder.bind((OrderItem) this.getItem(position));
        }

        // Make sure the short info view has been looked up
        rowHolder.getShortInfoView();

        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public void filterItems(String filterText) {
        // Null or empty text clears the filter, and getCount falls back to the full orderRows
        // size.
        if ( (filterText == null) || (filterText.length() == 0 )) {
            this.filteredIndexes = null;
        }
        else {
            // Only the filter is lowercased. For example, "Main" becomes "main" and matches the
            // search text "12 main st" at any position.
            filterText = filterText.toLowerCase();
            this.filteredIndexes = new Vector();

            // Build an index of records that contain the filter text
            int count = this.activity.orderRows.size();

            for (int index = 0; index < count; index++) {
                OrderItem item = (OrderItem) this.activity.orderRows.get(index);

                if (item.getSearchText().indexOf(filterText) >= 0) {
                    this.filteredIndexes.add(Integer.valueOf(index));
                }
            }
        }

        // Notifying in both branches makes the list redraw with the new count and position
        // mapping.
        this.notifyDataSetChanged();

    }

}
