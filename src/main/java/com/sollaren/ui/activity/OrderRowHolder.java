/*
 * Caches the child views of one order_row layout and fills them from an OrderItem for
 * OrderListAdapter. Each getter looks its view up by id on first use and keeps it, so later binds
 * of a recycled row skip findViewById. bind copies the item's text lines and checked state and
 * lets the activity restyle the row through updateRowState. It then either shows the distance with
 * a rotated direction arrow and a compass label, or hides both. The unit choice and unit label
 * come from the adapter, so every holder of one adapter formats distances the same way.
 */
package com.sollaren.ui.activity;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaren.mcomet.R;

import java.util.Locale;

class OrderRowHolder {
    final OrderActivity activity;
    private CheckBox checkBox;
    private TextView shortInfoView;
    private TextView firstView;
    private TextView secondView;
    private TextView thirdView;
    private TextView fourthView;
    private TextView distanceView;
    private ImageView directionView;
    private TextView directionLabelView;
    private ViewGroup directionContainer;
    private ViewGroup line1;
    private ViewGroup line2;
    private View rowView;
    private OrderItem item;
    private Resources resources;
    private boolean imperial;
    private String unitLabel;

    /**
     * Every cached view starts as null, so each getter looks its view up lazily against this row
     * the first time it is called.
     */
    OrderRowHolder(OrderActivity activity, View row, Resources resources, boolean useMiles, String unitLabel) {
        this.activity = activity;

        this.checkBox = null;
        this.firstView = null;
        this.secondView = null;
        this.thirdView = null;
        this.fourthView = null;
        this.distanceView = null;
        this.directionView = null;
        this.directionLabelView = null;
        this.directionContainer = null;
        this.shortInfoView = null;
        this.line1 = null;
        this.line2 = null;
        this.rowView = null;
        this.item = null;
        this.rowView = row;
        this.resources = resources;
        this.imperial = useMiles;
        this.unitLabel = unitLabel;
    }

    /**
     * Maps a bearing in degrees to one of 16 compass-point names. Each name covers a 22.5 degree
     * sector centred on its direction. For example, 200 falls in 191.25..213.75 and yields
     * south-south-west, and -45 becomes 315 and yields north-west.
     */
    private String directionName(Resources resources, float az) {
        String name = "";

        // Bearings may come in as -180..180; map them onto 0..360
        if (az < 0f) {
            az += 360f;
        }

        // North straddles 0, so it needs an or-test instead of a single range: 350 and 5 both land
        // here.
        if (az >= 348.75f || az < 11.25f) {
            name = resources.getString(R.string.north);
        }
        else if (az >= 11.25f && az < 33.75f) {
            name = resources.getString(R.string.north_north_east);
        }
        else if (az >= 33.75f && az < 56.25f) {
            name = resources.getString(R.string.north_east);
        }
        else if (az >= 56.25f && az < 78.75f) {
            name = resources.getString(R.string.east_north_east);
        }
        else if (az >= 78.75f && az < 101.25f) {
            name = resources.getString(R.string.east);
        }
        else if (az >= 101.25f && az < 123.75f) {
            name = resources.getString(R.string.east_south_east);
        }
        else if (az >= 123.75f && az < 146.25f) {
            name = resources.getString(R.string.south_east);
        }
        else if (az >= 146.25f && az < 168.75f) {
            name = resources.getString(R.string.south_south_east);
        }
        else if (az >= 168.75f && az < 191.25f) {
            name = resources.getString(R.string.south);
        }
        else if (az >= 191.25f && az < 213.75f) {
            name = resources.getString(R.string.south_south_west);
        }
        else if (az >= 213.75f && az < 236.25f) {
            name = resources.getString(R.string.south_west);
        }
        else if (az >= 236.25f && az < 258.75f) {
            name = resources.getString(R.string.west_south_west);
        }
        else if (az >= 258.75f && az < 281.25f) {
            name = resources.getString(R.string.west);
        }
        else if (az >= 281.25f && az < 303.75f) {
            name = resources.getString(R.string.west_north_west);
        }
        else if (az >= 303.75f && az < 326.25f) {
            name = resources.getString(R.string.north_west);
        }
        else {
            // The only range left over is 326.25..348.75, which is north-north-west.
            name = resources.getString(R.string.north_north_west);
        }

        return name;
    }

    OrderItem getItem() {
        return this.item;
    }

    void bind(OrderItem item) {
        this.item = item;
        // The holder is put in the checkbox tag so that a click handler given only the checkbox
        // view can reach this holder and, through getItem, the bound item.
        this.getCheckBox().setTag(this);
        this.getCheckBox().setChecked(item.isChecked());
        this.getShortInfoView().setText(item.shortInfo);
        this.getFirstView().setText(item.firstLine);
        this.getSecondView().setText(item.secondLine);
        this.getThirdView().setText(item.thirdLine);
        this.getFourthView().setText(item.fourthLine);
        // The activity is told the checked state after the text views are filled, so it can adjust
        // the row's appearance to match.
        this.activity.updateRowState(this, item.isChecked());

        TextView distanceView = this.getDistanceView();
        ViewGroup directionContainer = this.getDirectionContainer();
        float distance = item.getDistance();

        // A distance of -1 marks an order without coordinates. Distance and direction show only
        // when that is not the case and the "ord_dist_show" setting equals 1.
        if ( (distance > -1f) && ( this.activity.config.getInt("ord_dist_show") == 1 ) ) {
            distanceView.setVisibility(View.VISIBLE);
            directionContainer.setVisibility(View.VISIBLE);

            if (this.imperial) {
                // The distance arrives in metres. For example, 2500 m becomes 1.553 miles, shown
                // as "1.6", or 2.5 km, shown as "2.5".
                distance = (float) (distance * 0.000621371d);
            } else {
                distance = (float) (distance / 1000.0d);
            }

            // Locale.US always uses "." as the decimal separator, whatever the device locale. The
            // unit label follows the number with no space.
            distanceView.setText(String.format(Locale.US, "%.1f%s", distance,
                    this.unitLabel));

            // Direction
            Matrix matrix = new Matrix();
            ImageView directionView = this.getDirectionView();

            directionView.setScaleType(ImageView.ScaleType.MATRIX);

            // The rotation pivot is the drawable's centre, computed by integer division, so an
            // intrinsic width of 25 pivots at 12. The view must already hold a drawable, or
            // getDrawable returns null and this line throws.
            int imageWidth = directionView.getDrawable().getIntrinsicWidth();
            int imageHeight = directionView.getDrawable().getIntrinsicHeight();

            // Rotating about the centre turns the arrow by the bearing in degrees while keeping it
            // in place inside the view.
            matrix.setRotate(item.getBearing(), (float) (imageWidth / 2), (float) (imageHeight / 2));
            directionView.setImageMatrix(matrix);
            this.getDirectionLabelView().setText(this.directionName(this.resources, item.getBearing()));
        }
        else {
            // GONE, unlike INVISIBLE, lets the row layout reclaim the space of both views.
            distanceView.setVisibility(View.GONE);
            directionContainer.setVisibility(View.GONE);
        }
    }

    CheckBox getCheckBox() {
        if (this.checkBox == null) {
            this.checkBox = (CheckBox) this.rowView.findViewById(R.id.check);
            // The activity becomes the click listener only on the first lookup, so each holder's
            // checkbox is wired exactly once.
            this.checkBox.setOnClickListener(this.activity);
        }

        return this.checkBox;
    }

    TextView getShortInfoView() {
        if (this.shortInfoView == null) {
            // Like every getter here, this returns null if the row layout has no such id, and then
            // the lookup is repeated on the next call.
            this.shortInfoView = (TextView) this.rowView.findViewById(R.id.short_info);
        }

        return this.shortInfoView;
    }

    TextView getFirstView() {
        if (this.firstView == null) {
            this.firstView = (TextView) this.rowView.findViewById(R.id.first);
        }

        return this.firstView;
    }

    TextView getSecondView() {
        if (this.secondView == null) {
            this.secondView = (TextView) this.rowView.findViewById(R.id.second);
        }

        return this.secondView;
    }

    TextView getThirdView() {
        if (this.thirdView == null) {
            this.thirdView = (TextView) this.rowView.findViewById(R.id.third);
        }

        return this.thirdView;
    }

    TextView getFourthView() {
        if (this.fourthView == null) {
            this.fourthView = (TextView) this.rowView.findViewById(R.id.fourth);
        }

        return this.fourthView;
    }

    ViewGroup getLine1() {
        if (this.line1 == null) {
            this.line1 = (ViewGroup) this.rowView.findViewById(R.id.line1);
        }

        return this.line1;
    }

    ViewGroup getLine2() {
        if (this.line2 == null) {
            this.line2 = (ViewGroup) this.rowView.findViewById(R.id.line2);
        }

        return this.line2;
    }

    TextView getDistanceView() {
        if (this.distanceView == null) {
            this.distanceView = (TextView) this.rowView.findViewById(R.id.distance);
        }

        return this.distanceView;
    }

    ImageView getDirectionView() {
        if (this.directionView == null) {
            this.directionView = (ImageView) this.rowView.findViewById(R.id.direction);
        }

        return this.directionView;
    }

    TextView getDirectionLabelView() {
        if (this.directionLabelView == null) {
            this.directionLabelView = (TextView) this.rowView.findViewById(R.id.direction_label);
        }

        return this.directionLabelView;
    }

    ViewGroup getDirectionContainer() {
        if (this.directionContainer == null) {
            this.directionContainer = (ViewGroup) this.rowView.findViewById(R.id.direction_container);
        }

        return this.directionContainer;
    }
}
