/*
 * Holds one row of the order list: the Order record, four display lines, a short info string,
 * search text and a checked flag. Distance and bearing are not stored in this object. They are
 * kept in the record's priority and weight fields, so getDistance and getBearing read them back
 * from the Order.
 */
package com.sollaren.ui.activity;

import com.sollaren.data.Order;

class OrderItem {
    private boolean checked;
    String firstLine;
    String secondLine;
    String thirdLine;
    String fourthLine;
    private Order record;
    /**
     * OrderListAdapter.filterItems searches this text with indexOf using a lowercased filter. It
     * must therefore be non-null once any filter is applied, and uppercase characters stored here
     * never match.
     */
    private String searchText;
    String shortInfo;
    final OrderActivity activity;

    public OrderItem(OrderActivity activity) {
        this.activity = activity;
    }

    public Order getRecord() {
        return this.record;
    }

    /**
     * Distance is in metres, or -1 when the order has no coordinates, and bearing is in degrees.
     * setRecord must be called first, or this throws NullPointerException.
     */
    public void setDistanceAndBearing(float distance, float bearing) {
        this.record.priority = distance;
        this.record.weight = bearing;
    }

    public void setRecord(Order order) {
        this.record = order;
    }

    public void setFirstLine(String first) {
        this.firstLine = first;
    }

    public void setChecked(boolean yn) {
        this.checked = yn;
    }

    public String getSearchText() {
        return this.searchText;
    }

    public void setSecondLine(String second) {
        this.secondLine = second;
    }

    public void setThirdLine(String third) {
        this.thirdLine = third;
    }
    public boolean isChecked() {
        return this.checked;
    }

    public float getDistance() {
        return this.record.priority;
    }

    public void setFourthLine(String fourth) {
        fourthLine = fourth;
    }

    public float getBearing() {
        return this.record.weight;
    }

    public void setShortInfo(String shortInfo) {
        this.shortInfo = shortInfo;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

}
