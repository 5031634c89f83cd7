/*
 * Robolectric tests for the order screens, run against a local test server that the rule starts
 * and syncs before each test. Most tests open the order list from the main menu and open one order
 * by tapping its row. They then drive its buttons and dialogs, and check three things: the XML
 * bodies the server kept under the tsk root, the local OrderStore, and what the screens show. Some
 * tests first edit the server's orders.xml and sync again, so the app sees changed data. The main
 * looper only runs when the helpers pump it, so await, pass and press are what let queued UI and
 * sync work finish.
 */
package com.sollaren.ui.activity;

import static com.sollaren.ui.activity.ScreensTestSupport.await;
import static com.sollaren.ui.activity.ScreensTestSupport.awaitReceived;
import static com.sollaren.ui.activity.ScreensTestSupport.editServer;
import static com.sollaren.ui.activity.ScreensTestSupport.fix;
import static com.sollaren.ui.activity.ScreensTestSupport.gps;
import static com.sollaren.ui.activity.ScreensTestSupport.map;
import static com.sollaren.ui.activity.ScreensTestSupport.openFromMenu;
import static com.sollaren.ui.activity.ScreensTestSupport.pass;
import static com.sollaren.ui.activity.ScreensTestSupport.received;
import static com.sollaren.ui.activity.ScreensTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.sollaren.data.Order;
import com.sollaren.data.OrderStore;
import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.R;
import com.sollaren.update.OrderUpdater;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Orders: synced from the stand-in server, listed, sorted, opened, status changes, distance, map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ScreensOrdersTest {
    /**
     * Before each test the rule runs the first setup, then the orders sync (mask 4) and the
     * messages sync (mask 2), and binds the position service; each test therefore starts with the
     * server's two seed orders.
     */
    @Rule
    public ScreensTestSupport screens = new ScreensTestSupport();

    /**
     * The list is filled asynchronously after the screen starts, so this pumps the main looper
     * until the adapter has exactly the two seeded rows; the null check covers the time before any
     * adapter is set.
     */
    private static OrderActivity openOrders() throws Exception {
        final OrderActivity orders = openFromMenu(R.id.ordersButton, OrderActivity.class);
        await("order rows", new Callable<Boolean>() {
            public Boolean call() {
                return orders.getListView().getAdapter() != null && orders.getListView().getAdapter().getCount() == 2;
            }
        });
        return orders;
    }

    /**
     * Reads the order number of the row at a position; the adapter's items are expected to be
     * OrderItem.
     */
    private static String number(ListView list, int position) {
        return ((OrderItem) list.getAdapter().getItem(position)).getRecord().orderNumber;
    }

    /**
     * Clicks the row with a null view, passing the position as the id too; startedBy then builds
     * the ReadOrderActivity from the last matching intent the list started.
     */
    private static ReadOrderActivity open(OrderActivity orders, int position) {
        orders.getListView().performItemClick(null, position, position);
        return startedBy(orders, ReadOrderActivity.class);
    }

    @Test
    public void ordersAreListedSortedAndOpened() throws Exception {
        OrderActivity orders = openOrders();
        ListView list = orders.getListView();
        // In the default ascending sort WO-501 comes first.
        assertEquals("WO-501", number(list, 0));

        // Menu item 2 opens the sort dialog, and its item 1 makes the sort descending, as the two
        // assertions below confirm.
        shadowOf(orders).clickMenuItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A zero-length pass runs the tasks already queued on the main looper, so the list is
        // re-sorted before it is read.
        ScreensTestSupport.pass(Duration.ZERO);
        assertEquals("WO-502", number(list, 0));
        assertEquals(1, Settings.getInstance().getInt("ord_desc_sort"));

        // After the descending sort, position 1 holds WO-501, whose address is 12 Harbour Road.
        ReadOrderActivity read = open(orders, 1);
        String details = ((TextView) read.findViewById(R.id.content)).getText().toString();
        assertTrue(details, details.contains("12 Harbour Road"));
    }

    @Test
    public void detailsWithOnlyALatitudeKeepTheirFirstLine() throws Exception {
        // editServer asserts each searched text is present, so both edits must match orders.xml
        // exactly. This one changes the <ri> value. The next one removes the longitude line, which
        // leaves only the latitude.
        editServer("orders.xml", "<ri>9001</ri>", "<ri>9011</ri>");
        editServer("orders.xml", "\nLON: -77.0365", "");
        // Re-syncs orders only (mask 4); 0 is the success code.
        assertEquals(0, ScreensTestSupport.sync(4L, false));
        ReadOrderActivity read = open(openOrders(), 0);
        String details = ((TextView) read.findViewById(R.id.content)).getText().toString();
        // The address line must survive, and no LAT: line may appear when the longitude is
        // missing.
        assertTrue(details, details.contains("12 Harbour Road") && !details.contains("LAT:"));
    }

    @Test
    public void nextStatusIsSentToTheServer() throws Exception {
        OrderActivity orders = openOrders();
        ReadOrderActivity read = open(orders, 1);
        // button_one moves the order to its next status and closes the order screen.
        read.findViewById(R.id.button_one).performClick();
        assertTrue(read.isFinishing());

        // Waits until the server has kept one tsk body, then checks that it names order 502 and
        // status 12.
        String update = awaitReceived("tsk", 1);
        assertTrue(update, update.contains("<oi>502</oi>") && update.contains("<si>12</si>"));
        Order order = OrderStore.getInstance().findOrderByNumber("WO-502");
        // The store keeps the status label in productName, and it changes before the server has
        // answered.
        assertEquals("En route", order.productName);
        // synced turns true only after the update reaches the server, so this is polled rather
        // than asserted at once.
        await("synced", () -> order.synced);
    }

    @Test
    public void anOrderSyncRequestKeepsTheOpenOrderCurrent() throws Exception {
        OrderStore store = OrderStore.getInstance();
        // The lookup is called for its side effect: the assertion below expects it to leave WO-501
        // as current, and building an order sync request must not replace it.
        store.findOrderByNumber("WO-501");
        new OrderUpdater().buildRequest();
        assertEquals("WO-501", store.current.orderNumber);
    }

    @Test
    public void statusWithAFormSendsTheFormForTheOrder() throws Exception {
        OrderActivity orders = openOrders();
        ReadOrderActivity read = open(orders, 0);
        // button_two opens the status list. Item 2 is picked and confirmed with the positive
        // button, which leads to the status form.
        read.findViewById(R.id.button_two).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        ScreensTestSupport.press(dialog, AlertDialog.BUTTON_POSITIVE);

        String sent = sendStatusForm(read);
        assertTrue(sent, sent.contains("<oi>501</oi>") && sent.contains("Ann"));
        assertEquals("On site", OrderStore.getInstance().findOrderByNumber("WO-501").productName);
    }

    @Test
    public void statusModeWritesTheNextAllowedStatusAtOnceThenAsksForItsForm() throws Exception {
        // With the status mode on, and with <sf>11,13</sf> added to the order, button_one writes
        // the next allowed status at once.
        Settings.getInstance().setInt("use_order_status_mode", 1);
        editServer("orders.xml", "<ri>9001</ri>", "<ri>9011</ri><sf>11,13</sf>");
        assertEquals(0, ScreensTestSupport.sync(4L, false));
        OrderActivity orders = openOrders();
        ReadOrderActivity read = open(orders, 0);
        read.findViewById(R.id.button_one).performClick();
        assertEquals("On site", OrderStore.getInstance().findOrderByNumber("WO-501").productName);

        String sent = sendStatusForm(read);
        // The form body (the second tsk) carries the order id and the status 13 side by side.
        assertTrue(sent, sent.contains("<oi>501</oi><si>13</si>"));
    }

    @Test
    public void statusModeBackOnTheRequiredFormOnlyWarns() throws Exception {
        Settings.getInstance().setInt("use_order_status_mode", 1);
        editServer("orders.xml", "<ri>9001</ri>", "<ri>9011</ri><sf>11,13</sf>");
        assertEquals(0, ScreensTestSupport.sync(4L, false));
        ReadOrderActivity read = open(openOrders(), 0);
        read.findViewById(R.id.button_one).performClick();
        // Drains the form that button_one opened, so the next startedBy sees only the form that
        // button_three opens.
        startedBy(read, TaskActivity.class);
        // the order's form opened again from the order screen, after the status was sent
        read.findViewById(R.id.button_three).performClick();
        TaskActivity form = startedBy(read, TaskActivity.class);
        ScreensTestSupport.type(form.fields[0], "Ann");
        // Going back on a partly filled required form only shows a warning titled "Form must be
        // completed".
        form.onBackPressed();
        assertEquals("Form must be completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Fills in and sends the status form (502) that the order screen opened; the update for On site (13) goes first. */
    private static String sendStatusForm(ReadOrderActivity read) throws Exception {
        // Reads the kept files in name order, oldest first: index 0 is the status update for 13
        // and index 1 is the form with <ti>502</ti>.
        TaskActivity form = startedBy(read, TaskActivity.class);
        ScreensTestSupport.type(form.fields[0], "Ann");
        form.findViewById(R.id.button_one).performClick();
        awaitReceived("tsk", 2);
        String update = received("tsk").get(0);
        String sent = received("tsk").get(1);
        assertTrue(update, update.contains("<oi>501</oi>") && update.contains("<si>13</si>"));
        assertTrue(sent, sent.contains("<ti>502</ti>"));
        return sent;
    }

    @Test
    public void distanceFromAGpsFixAndTheOrderMap() throws Exception {
        // Distances are shown only when ord_dist_show is 1, and only once the GPS provider is
        // enabled.
        Settings.getInstance().setInt("ord_dist_show", 1);
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        final OrderActivity orders = openOrders();
        final ListView list = orders.getListView();
        gps().simulateLocation(fix(38.8977, -77.0));
        // The location update is handled asynchronously, so this polls until the first row has a
        // distance above 0.
        await("distances", () -> ((OrderItem) orders.orderRows.get(0)).getDistance() > 0);
        View row = list.getAdapter().getView(0, null, list);
        TextView distance = (TextView) row.findViewById(R.id.distance);
        assertEquals(View.VISIBLE, distance.getVisibility());
        // The server data gives this order longitude -77.0365, which is west of the location's
        // -77.0. That gap of 0.0365° at about 38.9° north spans about 1.96 mi, which matches the
        // 2.0 mi shown.
        assertEquals("2.0 mi", distance.getText().toString());
        assertEquals("W", ((TextView) row.findViewById(R.id.direction_label)).getText().toString());
        // The second order has no coordinates, so its distance view is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.distance).getVisibility());

        // Menu item 3 opens the order map. The two-second pass gives the map fragment time to
        // load, and only WO-501, the order with coordinates, gets a marker.
        shadowOf(orders).clickMenuItem(3);
        OrderMapActivity map = startedBy(orders, OrderMapActivity.class);
        pass(Duration.ofSeconds(2));
        GoogleMap shown = map(map, R.id.orderMap);
        assertEquals(1, shown.getMarkers().size());
        shown.clickMarker(shown.getMarkers().get(0));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("WO-501"));
    }

    @Test
    public void anOrderCancelledOrLockedByTheServer() throws Exception {
        OrderActivity orders = openOrders();
        ReadOrderActivity cancelled = open(orders, 1);
        // Deleting WO-502's whole record from the server file makes the next refresh drop it, and
        // its open order screen must then close.
        editServer("orders.xml", "<o user=\"1001\"><ri>9002</ri><oi>502</oi><on>WO-502</on><st>Open</st><si>11</si><sq>2</sq>"
                + "<s>Yearly inspection</s><l>40 Mill Lane</l></o>", "");
        // Gives WO-501 the single allowed status 11, so its status cannot be advanced.
        editServer("orders.xml", "<ri>9001</ri>", "<ri>9011</ri><sf>11</sf>");
        // Menu item 1 refreshes the list from the server.
        shadowOf(orders).clickMenuItem(1);
        await("refresh", () -> orders.getListView().getAdapter().getCount() == 1);
        await("the cancelled order closed", () -> cancelled.isFinishing());

        ReadOrderActivity locked = open(orders, 0);
        // The button is refused: the screen stays open and the status remains Open.
        locked.findViewById(R.id.button_one).performClick();
        assertFalse(locked.isFinishing());
        assertEquals("Open", OrderStore.getInstance().findOrderByNumber("WO-501").productName);
        locked.findViewById(R.id.button_two).performClick();
        // The status dialog offers one entry only; after a one-second pass, no tsk body has
        // reached the server.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        pass(Duration.ofSeconds(1));
        assertTrue(received("tsk").isEmpty());
    }
}
