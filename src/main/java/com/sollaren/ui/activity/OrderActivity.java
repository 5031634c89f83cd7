/*
 * Order list screen backed by the shared OrderStore. reloadOrders loads the rows through
 * LoadOrdersTask, applySort reorders them to match the store, the update service refreshes them,
 * and, when enabled, DistanceTask gives them distances from GPS fixes. Its static methods change
 * an order's status. showStatusDialog offers the statuses the order allows. applyStatusNow writes,
 * sends and saves the choice at once, while applyStatusLater only stages it with a start time for
 * a status form or an ORDER_UPDATE broadcast. saveOrderChanges later copies a staged status into
 * currentOrder when the ids match.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sollaren.data.Order;
import com.sollaren.data.OrderStore;
import com.sollaren.data.Settings;
import com.sollaren.mcomet.Broadcasts;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.component.CancellableProgressDialog;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.XmlWriter;

import java.util.Vector;

/**
 * The list of dispatched orders: sorted by sequence or distance, refreshed from the server, and
 * the place where a status change chosen for an order is applied and sent. The static pending
 * values stage a status change for the status form (TaskActivity) and for a lost-form restore.
 */
public class OrderActivity extends BaseListActivity implements View.OnClickListener {
    /**
     * Broadcast when a status is applied without a form; onCreate registers refreshReceiver for
     * it.
     */
    public static final String ORDER_UPDATE = "com.sollaren.mcomet.OrderActivity.ORDER_UPDATE";

    // The staged status change: name, status id, purge flag and the order it is for
    public static String pendingStatus = null;
    public static long pendingStatusId = 0L;
    public static boolean pendingPurge = false;
    /**
     * Stays -1 until an order is staged; saveOrderChanges applies the staged status only when this
     * equals currentOrder's id.
     */
    public static long pendingOrderId = -1L;

    public static boolean formOnly = false;
    public static boolean taskLaunched = false;
    public static boolean timeTracking = false;
    public static boolean pendingFlag = false;
    public static boolean statusMode = false;
    /**
     * Unix seconds when the staged status started, set by applyStatusLater; while it is 0,
     * sendOrderUpdate sends the current time and a duration of -1.
     */
    public static int statusTime = 0;
    /**
     * Position of the order's current status in the store's status lists, set by showStatusDialog;
     * it is -1 when no status matches.
     */
    public static int statusIndex = -1;
    public static Order currentOrder = null;
    public static OrderStore orderList = OrderStore.getInstance();

    // The screen on display, which gets the reply to a sent order update
    private static OrderActivity shown = null;

    /**
     * OrderItem rows, which applySort puts into the store's order.
     */
    Vector orderRows = new Vector();
    Settings config;
    private BroadcastReceiver refreshReceiver = new OrderRefreshReceiver(this);
    /**
     * Set only after both receivers are registered; onDestroy uses it to skip both
     * unregisterReceiver and removeUpdates.
     */
    private boolean registered = false;
    /**
     * A single instance, so removeUpdates in onDestroy removes the same listener that was
     * requested.
     */
    private LocationListener locationListener = new OrderLocationListener(this);

    public OrderActivity() {
        super(R.layout.order_activity, R.string.orders);
    }

    public static String getOrderField(Order order, String key, int offset) {
        return ReadOrderActivity.findOrderField(order, key, offset);
    }

    /** True while the order being worked on is still in the store. */
    public static boolean isOrderAvailable() {
        // The order is looked up again because currentOrder can still refer to an order the store
        // no longer holds.
        return currentOrder != null && orderList.findOrderById(currentOrder.orderId, true) != null;
    }

    /** Posts the order's current status to the server; the reply marks the order synced. */
    public static void sendOrderUpdate(Order order) {
        if (order == null) {
            return;
        }
        // The order being sent becomes currentOrder, whichever order was staged before.
        currentOrder = order;
        order.synced = false;
        int now = MiscUtils.getUnixTime();
        StringBuffer xml = new StringBuffer(XmlWriter.emptyString);
        XmlWriter.appendOpenTag(xml, "tsk");
        XmlWriter.appendUserId(xml, Settings.getInstance().getInt("user_id"));
        XmlWriter.appendIntElement(xml, "st", now);
        XmlWriter.appendLongElement(xml, "ti", -1L);
        // With statusTime 1000 and now 1600, this sends sp 1000 and du 600; with statusTime 0, it
        // sends sp equal to now and du -1.
        XmlWriter.appendIntElement(xml, "sp", statusTime > 0 ? statusTime : now);
        XmlWriter.appendIntElement(xml, "du", statusTime > 0 ? now - statusTime : -1);
        XmlWriter.appendLongElement(xml, "oi", order.orderId);
        // si carries the order's stamp, which applyStatusNow sets to the chosen status id before
        // calling this method.
        XmlWriter.appendLongElement(xml, "si", order.stamp);
        XmlWriter.appendEndTag(xml, "tsk");
        MainApp.getHttpPosterService().enqueueTagged(MainApp.getAccountInfo(), xml.toString(), false, new OrderUpdateListener(),
                "Order: #" + order.orderNumber + " " + order.productName, 2);
    }

    /** Called on the poster's thread when the server has taken an order update. */
    static void onOrderUpdateSent() {
        // shown is read once into a local, so a concurrent onDestroy cannot null it between the
        // check and the use; posting moves the update off the poster's thread onto the activity's
        // handler.
        OrderActivity activity = shown;
        if (activity != null) {
            activity.handler.post(new OrderStatusUpdateTask(activity));
        }
    }

    /** The choice of statuses this order allows, with the order's current one selected. */
    public static void showStatusDialog(Activity activity, Order order) {
        if (order == null) {
            return;
        }
        OrderStore store = OrderStore.getInstance();
        statusMode = Settings.getInstance().getInt("use_order_status_mode") == 1;
        Vector options = new Vector();
        Vector names = new Vector();
        int current = -1;
        // Both bounds keep k inside sourceIds and ossNames when their sizes differ.
        for (int k = 0; k < store.sourceIds.length && k < store.ossNames.size(); k++) {
            // The order's current status is always offered, even when isAllowedFor(k) would reject
            // it; if several entries share the stamp, the last one becomes current.
            if (store.sourceIds[k] == order.stamp) {
                current = k;
            } else if (!order.isAllowedFor(k)) {
                continue;
            }
            // options maps a dialog position to its status index; for example, if statuses 0, 2
            // and 3 are listed, position 1 stands for k = 2.
            options.add(Integer.valueOf(k));
            names.add(store.ossNames.elementAt(k));
        }
        statusIndex = current;
        String[] items = (String[]) names.toArray(new String[names.size()]);
        // The preselected position is the position of current in options, or -1 when the stamp
        // matched no status, in which case nothing is checked.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.order_status)
                .setSingleChoiceItems(items, options.indexOf(Integer.valueOf(current)), new StatusSelectionListener(options))
                .setPositiveButton(R.string.ok, new StatusConfirmListener(current, activity, order))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static void stageStatus(Order order, int k) {
        OrderStore store = OrderStore.getInstance();
        pendingStatus = (String) store.ossNames.elementAt(k);
        pendingStatusId = store.sourceIds[k];
        // Bit k of store.version marks a status that purges: with version 5 (binary 101), k = 2
        // gives 4 > 0 (true), and k = 1 gives 0 (false).
        pendingPurge = (store.version & 1L << k) > 0L;
        pendingOrderId = order.orderId;
        currentOrder = order;
        store.findOrderById(order.orderId, true);
    }

    /**
     * Stages status k and starts its time; the order takes it when its status form is sent, or at
     * once through ORDER_UPDATE when the status has no form.
     */
    public static void applyStatusLater(Activity activity, Order order, int k) {
        // The start time is taken before staging, so the later sendOrderUpdate reports du as the
        // seconds since this choice.
        statusTime = MiscUtils.getUnixTime();
        timeTracking = true;
        stageStatus(order, k);
        long value = OrderStore.getInstance().getValueFor(order, pendingStatus);
        if (value > 0L) {
            try {
                Intent taskIntent = TaskActivity.createTaskIntent(activity, false, true, value);
                // Set before startActivity and cleared again if the launch throws, so it stays
                // false when launching the form fails.
                taskLaunched = true;
                activity.startActivity(taskIntent);
            } catch (Exception e) {
                taskLaunched = false;
                Dialogs.showError(activity, e);
            }
            // Returning here skips the broadcast, so the order takes the status only once its form
            // is sent.
            return;
        }
        Broadcasts.sendAction(activity, ORDER_UPDATE);
    }

    /** Writes status k into the order, sends and saves it, then opens its status form if it has one. */
    public static void applyStatusNow(Activity activity, Order order, int k) {
        stageStatus(order, k);
        // The status name is stored in productName, which the row's first line and the update's
        // log tag display.
        order.productName = pendingStatus;
        order.stamp = pendingStatusId;
        order.removable = pendingPurge;
        sendOrderUpdate(order);
        OrderStore store = OrderStore.getInstance();
        // dirty is forced so that saveIfDirty always writes the store.
        store.dirty = true;
        store.saveIfDirty();
        // A positive value opens the status form for result with request code 1, which
        // onActivityResult handles like any other code.
        if (store.getOrderValue(order) > 0L) {
            try {
                store.findOrderById(order.orderId, true);
                activity.startActivityForResult(TaskActivity.createTaskIntent(activity, true, true), 1);
            } catch (Exception e) {
                Dialogs.showError(activity, e);
            }
            return;
        }
        Broadcasts.sendAction(activity, ORDER_UPDATE);
    }

    /** Rows for every order in the store, in the store's order. */
    Vector buildOrderRows() {
        Vector rows = new Vector();
        int count = orderList.getCount();
        for (int i = 0; i < count; i++) {
            Order order = (Order) orderList.orders.elementAt(i);
            // Hidden orders get no row, so there can be fewer rows than getCount.
            if (order.hidden) {
                continue;
            }
            OrderItem item = new OrderItem(this);
            item.setRecord(order);
            item.setShortInfo(order.toLabel(true));
            item.setFirstLine(order.orderNumber + " " + order.productName);
            item.setSecondLine(order.note);
            // Only the first two detail lines are shown, each trimmed: "A\n B\nC" gives "A" and
            // "B", and a missing line gives an empty text.
            Vector lines = MiscUtils.splitString(order.getDisplayDetails(), '\n');
            item.setThirdLine(lines.size() > 0 ? ((String) lines.elementAt(0)).trim() : "");
            item.setFourthLine(lines.size() > 1 ? ((String) lines.elementAt(1)).trim() : "");
            item.setSearchText((order.toLabel(false) + " " + order.getDetails()).toLowerCase());
            rows.add(item);
        }
        return rows;
    }

    /** Sorts the store by the chosen order and puts the rows in the same order. */
    void applySort() {
        // This reorders the shared store itself, not only the rows; each setting is on when its
        // value is 1.
        orderList.setSorting(settings.getInt("ord_desc_sort") == 1, settings.getInt("ord_dist_sort") == 1);
        Vector sorted = new Vector();
        Vector rows = orderRows;
        // Rows are matched to orders by identity, in the store's new order, using a nested scan of
        // rows times orders; orders without a row, such as hidden ones, add nothing.
        for (int i = 0; i < orderList.orders.size(); i++) {
            for (int j = 0; j < rows.size(); j++) {
                if (((OrderItem) rows.get(j)).getRecord() == orderList.orders.elementAt(i)) {
                    sorted.add(rows.get(j));
                    break;
                }
            }
        }
        orderRows = sorted;
        // The adapter is notified through the handler, and only once the list has an adapter.
        handler.post(new Runnable() {
            public void run() {
                ListView list = getListView();
                if (list.getAdapter() != null) {
                    ((OrderListAdapter) list.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    /** A checked row shows its detail lines. */
    void updateRowState(OrderRowHolder holder, boolean checked) {
        holder.getLine2().setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    void reloadOrders() {
        // The task casts its parameters to the typed array it takes
        new LoadOrdersTask(this).execute(new Void[0]);
    }

    /** Gives the order being worked on the staged status and saves the store. */
    void saveOrderChanges() {
        // The staged status is applied only to the order it was staged for; the store is saved
        // either way.
        if (currentOrder != null && pendingStatus != null && currentOrder.orderId == pendingOrderId) {
            currentOrder.productName = pendingStatus;
            currentOrder.stamp = pendingStatusId;
            currentOrder.removable = pendingPurge;
            orderList.findOrderById(currentOrder.orderId, true);
        }
        orderList.dirty = true;
        orderList.saveIfDirty();
    }

    /** Listens for GPS fixes; each one works out the distance and direction to every order. */
    void startPositionUpdates() {
        if (settings.getInt("ord_dist_show") != 1) {
            return;
        }
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Uses GPS only, with 60 seconds and 50 metres as the minimum time and distance
            // between updates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 50f, locationListener);
        } catch (Exception e) {
            // A failure here, such as a SecurityException, is only logged, and the list then works
            // without distances.
            DebugLog.log("OrderActivity: no location updates - " + e);
        }
    }

    void onPosition(Location location) {
        // The task casts its parameters to the typed array it takes
        new DistanceTask(this).execute(new Location[] { location });
    }

    void refreshFromServer() {
        CancellableProgressDialog dialog = CancellableProgressDialog.showDialog(this, getString(R.string.refreshing),
                getString(R.string.please_wait), true, true, new OrderCancelLockListener(this));
        MainApp.getUpdateService().enqueue(4L, false, new OrderProgressUpdateListener(this, dialog));
    }

    private void showSortDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.sort)
                .setItems(R.array.order_sort, new SortOrderDialogListener(this))
                .setNegativeButton(R.string.cancel, new OrderRefreshClickListener(this))
                .setOnCancelListener(new OrderCancelListener(this))
                .show();
    }

    @Override
    public void onClick(View view) {
        if (view instanceof CheckBox) {
            OrderRowHolder holder = (OrderRowHolder) view.getTag();
            boolean checked = ((CheckBox) view).isChecked();
            holder.getItem().setChecked(checked);
            updateRowState(holder, checked);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MainApp.firstSetupCompleted) {
            Intent intent = new Intent(this, MainMenuActivity.class);
            intent.putExtra("class", OrderActivity.class);
            startActivity(intent);
            finish();
            // Returning before the receivers are registered leaves registered false, so onDestroy
            // neither unregisters nor removes location updates.
            return;
        }
        config = settings;
        statusMode = settings.getInt("use_order_status_mode") == 1;
        // onDestroy clears shown only while it still points to this instance, so a newer screen
        // keeps its place when an older one is destroyed later.
        shown = this;
        // One receiver gets both the new-orders broadcast and ORDER_UPDATE.
        registerReceiver(refreshReceiver, new IntentFilter("com.sollaren.mcomet.OrderUpdater.NEW_ORDERS"));
        registerReceiver(refreshReceiver, new IntentFilter(ORDER_UPDATE));
        registered = true;
        reloadOrders();
        startPositionUpdates();

        // A form left open for an order when the app stopped is reopened with its staged status
        Intent intent = getIntent();
        // A restore is recognised by orderIdCandidate alone; unless formOnly is set, it also
        // resumes time tracking and marks the task as launched.
        if (intent.hasExtra("orderIdCandidate")) {
            pendingStatus = intent.getStringExtra("orderStatusCandidate");
            pendingStatusId = intent.getLongExtra("orderStatusIdCandidate", 0L);
            pendingPurge = intent.getBooleanExtra("orderPurgeCandidate", false);
            pendingOrderId = intent.getLongExtra("orderIdCandidate", -1L);
            formOnly = intent.getBooleanExtra("formOnly", false);
            // The order is looked up by the separate orderId extra, not by orderIdCandidate.
            currentOrder = orderList.findOrderById(intent.getLongExtra("orderId", -1L), true);
            timeTracking = !formOnly;
            taskLaunched = !formOnly;
            MainApp.getInstance().startTaskActivity(this, intent.getLongExtra("fieldSetId", -1L), false, false, true,
                    intent.getLongExtra("timeStarted", 0L), false, true);
        }
    }

    @Override
    public void onDestroy() {
        if (shown == this) {
            shown = null;
        }
        if (registered) {
            unregisterReceiver(refreshReceiver);
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        OrderItem item = (OrderItem) l.getAdapter().getItem(position);
        currentOrder = item.getRecord();
        Intent intent = new Intent(this, ReadOrderActivity.class);
        intent.putExtra("order_id", currentOrder.orderId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code returning RESULT_OK, including the status form's code 1, drops
        // removable orders and reloads the list.
        if (resultCode == RESULT_OK) {
            orderList.removeIfRemovable();
            reloadOrders();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Ids 1, 2 and 3 are matched in onMenuItemSelected, so a change here must also be made
        // there.
        menu.add(0, 1, 0, R.string.refresh);
        menu.add(0, 2, 0, R.string.sort);
        menu.add(0, 3, 0, R.string.map);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            refreshFromServer();
            break;
        case 2:
            showSortDialog();
            break;
        case 3:
            startActivity(new Intent(this, OrderMapActivity.class));
            break;
        }
        return true;
    }
}
