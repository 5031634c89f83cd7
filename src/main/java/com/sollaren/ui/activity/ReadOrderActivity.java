/*
 * Shows one stored order, found by the "order_id" extra, as linkified text with its label prefixes
 * in bold, and lets the user move the order to its next status, open a status dialog or a form
 * task, get map directions, or close the screen. Status changes walk the status tables of the
 * OrderStore singleton and pass the chosen status to TaskActivity through static pending fields on
 * OrderActivity, which are filled before the task intent is built. OK results for request codes 1
 * and 2 purge removable orders and broadcast an order update, and a receiver listens for that
 * update and for new orders until onDestroy.
 */
package com.sollaren.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollaren.data.Order;
import com.sollaren.data.OrderStore;
import com.sollaren.mcomet.Broadcasts;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

import java.util.Vector;

public class ReadOrderActivity
  extends BaseActivity
  implements View.OnClickListener
{
  /**
   * Set to true once onDestroy runs.
   */
  private boolean destroyed = false;
  /**
   * Read from the "order_id" extra, which defaults to -1 when absent.
   */
  private long orderId;
  private Order order = null;
  private TextView statusText;
  /**
   * Registered in onCreate for two actions and unregistered in onDestroy.
   */
  private BroadcastReceiver updateReceiver = new ReadOrderReceiver(this);

  private Button nextStatusButton;	
  private Button statusButton;
  private Button formButton;
  private Button mapButton;
  private Button closeButton;
  
  /**
   * True when the user has neither permission 1024 nor option 1. It hides the next-status, status
   * and form buttons and shows the close button instead.
   */
  private boolean readOnly;

  public ReadOrderActivity()
  {
    super(R.layout.read_order_activity, R.string.order_details);
  }

  // With offset 0 returns the text after "key: ", otherwise the line that many lines below it
  public static String findOrderField(Order order, String key, int offset)
  {
    // Only the first line that starts with "key: " counts. For details "LAT: 59.3\nLON: 18.0" and
    // key "LAT", offset 0 gives "59.3" and offset 1 gives "LON: 18.0". An offset past the last
    // line makes elementAt throw, and a key with no matching line gives "".
    String prefix = new StringBuffer(key).append(": ").toString();
    Vector lines = MiscUtils.splitString(order.details, '\n');
    int count = lines.size();
    for (int j = 0; j < count; j++)
    {
      String line = ((String)lines.elementAt(j)).toString();
      if (line.startsWith(prefix))
        return offset == 0 ? line.substring(prefix.length()).trim() : ((String)lines.elementAt(j + offset)).trim();
    }
    return "";
  }

  /**
   * finishOnResult picks request code 1, and an OK result for that code closes this screen. Code 2
   * keeps the screen open. Nothing happens when no order is loaded.
   */
  private void startTask(boolean afterStatusChange, boolean finishOnResult)
  {
    if (this.order != null)
    {
      OrderActivity.pendingStatus = this.order.productName;
      OrderActivity.pendingStatusId = this.order.stamp;
      OrderActivity.pendingPurge = this.order.removable;
      OrderActivity.pendingOrderId = this.order.orderId;
      try
      {
        OrderStore.getInstance().findOrderById(this.order.orderId, true);
        Intent taskIntent = TaskActivity.createTaskIntent(this, afterStatusChange, true);
        startActivityForResult(taskIntent, finishOnResult ? 1 : 2);
      }
      catch (Exception e)
      {
        Dialogs.showError(this, e);
      }
    }
  }

  final void loadOrder()
  {
    // A missing order closes the screen at once, before any view is touched.
    this.order = OrderStore.getInstance().findOrderById(this.orderId, true);
    if (this.order == null)
    {
      finish();
      return;
    }
    this.statusText.setText(this.order.getDisplayDetails());
    // The linkified view is kept, and its text is read back so the bold spans go onto the
    // linkified text.
    this.statusText = MiscUtils.linkifyTextView(this.statusText);
    Spannable spannable = (Spannable)this.statusText.getText();
    Vector lines = MiscUtils.splitString(spannable.toString(), '\n');
    int count = lines.size();
    // Holds the start of the current line within the whole text. Each line adds its length plus
    // one for the newline. For "Name: Bo\nTel 2: 55", "Name" is bolded over 0..4. The offset then
    // becomes 9, and "Tel 2" stays plain because a digit comes before its colon.
    int offset = 0;
    // Bold every "label:" prefix whose label holds no digit
    for (int k = 0; k < count; k++)
    {
      String line = (String)lines.get(k);
      int colon = line.indexOf(58);
      if (colon != -1)
      {
        boolean hasDigit = false;
        for (int n = 0; n < colon; ++n)
          if (Character.isDigit(line.charAt(n)))
          {
            hasDigit = true;
            break;
          }
        // StyleSpan(1) is Typeface.BOLD and 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
        if (!hasDigit)
          spannable.setSpan(new StyleSpan(1), offset, offset + colon, 17);
      }
      offset = line.length() + 1 + offset;
    }
    // Here 0 is View.VISIBLE and 8 is View.GONE. The button shows only when both coordinate flags
    // and feature 1 are set, which narrows the feature-only check made in onCreate.
    this.mapButton.setVisibility((Order.getHasLatitude().booleanValue()) && (Order.getHasLongitude().booleanValue()) && (FeatureFlags.hasFeature(1)) ? 0 : 8);
  }

  public void manualStatusLater()
  {
	  DebugLog.log("ReadOrderActivity -- ManualStatusLater()");
	  
    // Stays 0 unless a next status with a positive value is found. A 0 leads to the update
    // broadcast and closing the screen.
    long statusValue = 0L;
    OrderActivity.statusTime = MiscUtils.getUnixTime();
    OrderActivity.timeTracking = true;
    OrderStore store = OrderStore.getInstance();
    long currentStamp = this.order.stamp;
    try
    {
      // With no allowed list, the next status is the entry after the current stamp in sourceIds.
      // For three ids with the stamp at index 2, i becomes -1, index 0 is chosen, and the break
      // stops the loop from starting over.
      if ((this.order.allowedIds == null) || (this.order.allowedIds.isEmpty()))
      {
        for (int i = 0; i < OrderStore.getInstance().sourceIds.length; ++i)
        {
          if (currentStamp != OrderStore.getInstance().sourceIds[i])
            continue;
          // After the last status the cycle starts over with the first one
          if (i == -1 + OrderStore.getInstance().sourceIds.length)
            i = -1;
          OrderActivity.pendingStatus = (String)OrderStore.getInstance().ossNames.elementAt(i + 1);
          OrderActivity.pendingStatusId = OrderStore.getInstance().sourceIds[(i + 1)];
          // Bit n of version marks status n as purgeable. For example, version 4 sets the flag
          // only for index 2.
          OrderActivity.pendingPurge = ((OrderStore.getInstance().version & 1L << (int)(i + 1)) > 0L);
          OrderActivity.pendingOrderId = this.order.orderId;
          store.findOrderById(this.order.orderId, true);
          statusValue = store.getValueFor(this.order, (String)store.ossNames.elementAt(i + 1));
          if (i == -1)
            break;
        }
      }
      else
      {
        for (int j = 0; j < OrderStore.getInstance().sourceIds.length; ++j)
        {
          if (currentStamp != OrderStore.getInstance().sourceIds[j])
            continue;
          // Skip to the next status this order allows
          int k = j + 1;
          // The first allowed index after the current one is chosen. If none exists before the
          // end, the method returns without broadcasting or finishing.
          while (!(this.order.isAllowedFor(k)))
          {
            ++k;
            if (k >= OrderStore.getInstance().sourceIds.length)
              return;
          }
          OrderActivity.pendingStatus = (String)OrderStore.getInstance().ossNames.elementAt(k);
          OrderActivity.pendingStatusId = OrderStore.getInstance().sourceIds[k];
          OrderActivity.pendingPurge = ((OrderStore.getInstance().version & 1L << (int)k) > 0L);
          OrderActivity.pendingOrderId = this.order.orderId;
          store.findOrderById(this.order.orderId, true);
          statusValue = store.getValueFor(this.order, (String)store.ossNames.elementAt(k));
          break;
        }
      }
    }
    catch (Exception e)
    {
    }
    // The task is started without waiting for a result, so this screen stays open and
    // onActivityResult is not reached.
    if (statusValue > 0L)
    {
      try
      {
        Intent taskIntent = TaskActivity.createTaskIntent(this, false, true, statusValue);
        OrderActivity.taskLaunched = true;
        startActivity(taskIntent);
      }
      catch (Exception e)
      {
        OrderActivity.taskLaunched = false;
        Dialogs.showError(this, e);
      }
      return;
    }
    Broadcasts.sendAction(this, "com.sollaren.mcomet.OrderActivity.ORDER_UPDATE");
    finish();
  }

  public void manualStatusNow()
  {
	DebugLog.log("ReadOrderActivity -- ManualStatusNow()");
	
    // Refers to the same object as this.order, so the status is changed in place on the stored
    // order.
    Order current = this.order;
    try
    {
      long currentStamp = current.stamp;
      // Same next-status choice as in manualStatusLater, but written straight onto the order
      // instead of into pending fields.
      if ((current.allowedIds == null) || (current.allowedIds.isEmpty()))
      {
        for (int i = 0; i < OrderStore.getInstance().sourceIds.length; ++i)
        {
          if (currentStamp != OrderStore.getInstance().sourceIds[i])
            continue;
          // After the last status the cycle starts over with the first one
          if (i == -1 + OrderStore.getInstance().sourceIds.length)
            i = -1;
          OrderActivity.pendingStatusId = OrderStore.getInstance().sourceIds[(i + 1)];
          OrderActivity.pendingOrderId = this.order.orderId;
          current.productName = ((String)OrderStore.getInstance().ossNames.elementAt(i + 1));
          current.stamp = OrderStore.getInstance().sourceIds[(i + 1)];
          current.removable = ((OrderStore.getInstance().version & 1L << (int)(i + 1)) > 0L);
          if (i == -1)
            break;
        }
      }
      else
      {
        for (int j = 0; j < OrderStore.getInstance().sourceIds.length; ++j)
        {
          if (currentStamp != OrderStore.getInstance().sourceIds[j])
            continue;
          // Skip to the next status this order allows
          int k = j + 1;
          while (!(current.isAllowedFor(k)))
          {
            ++k;
            if (k >= OrderStore.getInstance().sourceIds.length)
              return;
          }
          OrderActivity.pendingStatusId = OrderStore.getInstance().sourceIds[k];
          OrderActivity.pendingOrderId = this.order.orderId;
          current.stamp = OrderStore.getInstance().sourceIds[k];
          current.productName = ((String)OrderStore.getInstance().ossNames.elementAt(k));
          current.removable = ((OrderStore.getInstance().version & 1L << (int)k) > 0L);
          break;
        }
      }
    }
    catch (Exception e)
    {
    }
    OrderActivity.sendOrderUpdate(current);
    // The dirty flag is set first so that saveIfDirty actually writes the changed status.
    OrderStore.getInstance().dirty = true;
    OrderStore.getInstance().saveIfDirty();
    
    // The value is taken from the already-updated order. A positive value opens the task with
    // request code 1, so an OK result closes this screen.
    if (OrderStore.getInstance().getOrderValue(this.order) > 0L)
    {
      startTask(true, true);
      return;
    }
    Broadcasts.sendAction(this, "com.sollaren.mcomet.OrderActivity.ORDER_UPDATE");
    finish();	
	
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only RESULT_OK (-1) for the two task request codes is handled. Code 2, from the form button,
    // leaves the screen open after the update.
    if (((requestCode != 1) && (requestCode != 2)) || (resultCode != -1))
      return;
    OrderStore.getInstance().removeIfRemovable();
    Broadcasts.sendAction(this, "com.sollaren.mcomet.OrderActivity.ORDER_UPDATE");
    if (requestCode == 1)
    {
      finish();
      return;
    }
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
	case R.id.button_one:
    {
	  DebugLog.log("ReadOrderActivity -- Pressing next status button");
	
      // Mode 1 applies the new status immediately. Any other mode only prepares it for the task.
      if (FeatureFlags.getIntSetting("use_order_status_mode") == 1)
      {
        manualStatusNow();
        return;
      }
      manualStatusLater();
      break;
    }
    case R.id.button_two:
    {
	  DebugLog.log("ReadOrderActivity -- showStatusDialog");
	  
      OrderActivity.showStatusDialog(this, this.order);
      break;
    }
    case R.id.button_three:
    {
      DebugLog.log("ReadOrderActivity -- Pressing form button");
      
      startTask(false, false);
      break;
    }
    case R.id.button_four:
    {
      if (this.order == null)
        break;
      // Builds a Google Maps directions URL with an empty start address and the order's LAT and
      // LON fields as the destination.
      String url = String.format("http://maps.google.com/maps?f=d&saddr=%s&daddr=%s,%s&hl=en", new Object[] { "", findOrderField(this.order, "LAT", 0), findOrderField(this.order, "LON", 0) });
      startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
      return;
    }
    case R.id.button_five:
    {
      finish();
      return;
    }
    }
    return;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // finish does not end this call, so the rest of onCreate still runs.
    if (!MainApp.firstSetupCompleted)
    {
      Intent menuIntent = new Intent(this, MainMenuActivity.class);
      menuIntent.putExtra("class", OrderActivity.class);
      startActivity(menuIntent);
      finish();
    }
    this.readOnly = (!FeatureFlags.hasPermission(1024) && !FeatureFlags.hasOption(1));
    this.orderId = getIntent().getLongExtra("order_id", -1L);
    this.statusText = ((TextView)findViewById(R.id.content));
    
    this.nextStatusButton = ((Button)findViewById(R.id.button_one));
    this.nextStatusButton.setOnClickListener(this);
    this.nextStatusButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    
    this.statusButton = ((Button)findViewById(R.id.button_two));
    this.statusButton.setOnClickListener(this);
    this.statusButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    
    this.formButton = ((Button)findViewById(R.id.button_three));
    this.formButton.setOnClickListener(this);
    this.formButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    
    this.mapButton = ((Button)findViewById(R.id.button_four));
    this.mapButton.setOnClickListener(this);
    this.mapButton.setVisibility(FeatureFlags.hasFeature(1) ? View.VISIBLE : View.GONE);
    
    this.closeButton = ((Button)findViewById(R.id.button_five));
    this.closeButton.setVisibility(readOnly ? View.VISIBLE : View.GONE);
    this.closeButton.setOnClickListener(this);
    // Must come after statusText and mapButton are assigned, since loadOrder uses both.
    loadOrder();
    
    // One receiver serves both actions, and the single unregisterReceiver in onDestroy removes
    // both filters.
    registerReceiver(this.updateReceiver, new IntentFilter("com.sollaren.mcomet.OrderUpdater.NEW_ORDERS"));
    registerReceiver(this.updateReceiver, new IntentFilter("com.sollaren.mcomet.OrderActivity.ORDER_UPDATE"));
  }

  @Override
  public void onDestroy()
  {
    unregisterReceiver(this.updateReceiver);
    this.destroyed = true;
    super.onDestroy();
  }

}
