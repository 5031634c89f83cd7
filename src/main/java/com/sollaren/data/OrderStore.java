/*
 * Keeps the list of orders as a persistent singleton and applies server updates to it. parseOrders
 * reads an ord element whose d, u and a children delete orders by record id, set sequences, and
 * add or replace orders. It then sorts and saves when anything changed. The store header holds the
 * product names, the product values parallel to them, the source ids indexed by mobile id and a
 * version, while each record is one Order. current caches the result of the latest lookup and is
 * the order that removeIfRemovable and getCurrentValue act on.
 */
package com.sollaren.data;

import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.SortPredicate;
import com.sollaren.util.SortableVector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrderStore extends RecordStore
        implements SortPredicate
  {
  private static OrderStore instance = new OrderStore();

  /**
   * Set by every change to orders; saveIfDirty and parseOrders write the store whenever it is set.
   */
  public boolean dirty = false;
  public SortableVector orders = null;
  /**
   * Each lookup resets this first, so a failed lookup leaves it null.
   */
  public Order current = null;

  public Vector ossNames = null;
  /**
   * Parallel to ossNames: the value for a product sits at that product's index in ossNames.
   */
  public long[] ossValues = null;
  /**
   * Indexed by mobile id; getSourceId and Order.isAllowedFor read it.
   */
  public long[] sourceIds = null;
  public long version = 0;
  /**
   * Parallel lists filled by setLimits, one min and one max per product index.
   */
  public Vector minLevels = null;
  public Vector maxLevels = null;

  private boolean sortByPriority = false;
  private boolean sortDescending = false;

  private OrderStore()
    {
    super("Orders", "1");
    // The collections exist before readStore because readHeader and readRecord fill them.
    orders = new SortableVector(this);
    ossNames = new Vector();
    minLevels = new Vector();
    maxLevels = new Vector();

    readStore();
    }

  public static OrderStore getInstance()
    {
    return instance;
    }

  private void parseDeletes(XmlPullParser parser) throws IOException, XmlPullParserException
    {
    // The text is a comma-separated list of record ids; ids with no matching order are ignored.
    Vector ids = MiscUtils.splitString(parser.nextText(), ',');

    int iMax = ids.size();
    for (int i = 0; i < iMax; i++)
      {
      Order order = findOrderById(Long.parseLong((String) ids.elementAt(i)), false);
      if (order != null)
        {
        DebugLog.log("Delete Ord#:" + order.orderNumber);
        orders.removeElement(order);
        dirty = true;
        }
      }
    }

  private void parseSequenceUpdates(XmlPullParser parser) throws IOException, XmlPullParserException
    {
    // Each token is recordId=sequence, so "15=3,16=1" sets record 15 to sequence 3 and record 16
    // to sequence 1.
    Vector tokens = MiscUtils.splitString(parser.nextText(), ',');
    int iMax = tokens.size();

    for (int i = 0; i < iMax; i++)
      {
      String token = (String) tokens.elementAt(i);
      int off = token.indexOf('=');
      String idAsString = token.substring(0, off);
      String seqAsString = token.substring(off + 1);

      if (idAsString != null && seqAsString != null)
        {
        Order order = findOrderById(Long.parseLong(idAsString), false);
        if (order != null)
          {
          int sequence = Integer.parseInt(seqAsString);
          StringBuffer buffer = new StringBuffer("Seq Ord#:");
          buffer.append(order.orderNumber).append(' ').append(order.sequence).append("->").append(sequence);
          DebugLog.log(buffer.toString());
          order.sequence = sequence;
          dirty = true;
          }
        }
      }
    }

  private void parseAdds(XmlPullParser parser) throws IOException, XmlPullParserException
    {
    // Each child is an o element, and a new order replaces any stored order with the same
    // orderNumber. removeOrder saves at once, and a null result from the lookup does nothing.
    while (parser.nextTag() != XmlPullParser.END_TAG)
      {
      Order order = new Order();
      order.parseFrom(parser);
      DebugLog.log("Add Ord#:" + order.orderNumber);
      removeOrder(findOrderByNumber(order.orderNumber));
      orders.addElement(order);
      dirty = true;
      }
    parser.require(XmlPullParser.END_TAG, null, "a");
    }

  /**
   * Only checks order for null; the value is looked up by the product argument. It yields 0 when
   * the product is not in ossNames or its index is past the end of ossValues.
   */
  public long getValueFor(Order order, String product)
  {
  long result = 0;
  if (order != null)
    {
    int x = ossNames.indexOf(product);
    if (x != -1)
      {
      try
      {
      result = ossValues[x];
      } catch (Exception e)
        {
        }
      }
    }
  return result;

  }

  public Order getOrderAt(int index)
    {
    current = null;
    if (index >= 0 && index < orders.size())
      current = (Order) orders.elementAt(index);
    else current = null;
    return current;
    }

  /**
   * isOrderId chooses between matching orderId and recordId; the first match wins.
   */
  public Order findOrderById(long id, boolean isOrderId)
    {
    current = null;

    int iMax = orders.size();
    for (int i = 0; i < iMax; i++)
      {
      Order order = (Order) orders.elementAt(i);
      if (isOrderId)
        {
        if (order.orderId == id)
          {
          current = order;
          break;
          }
        }
      else
        {
        if (order.recordId == id)
          {
          current = order;
          break;
          }
        }
      }

    return current;
    }

  /**
   * Exact string match; a null number returns null without searching.
   */
  public Order findOrderByNumber(String orderNumber)
    {
    current = null;

    if (orderNumber != null)
      {
      int iMax = orders.size();
      for (int i = 0; i < iMax; i++)
        {
        Order order = (Order) orders.elementAt(i);
        if (order.orderNumber.compareTo(orderNumber) == 0)
          {
          current = order;
          break;
          }
        }
      }

    return current;
    }

  @Override
  protected void writeRecord(int index, DataOutputStream out) throws IOException
    {
    // index is treated as one-based, so index 1 writes the first order.
    Order order = (Order) orders.elementAt(index - 1);
    order.writeTo(out);
    }

  public void removeOrder(Order order)
    {
    if (order != null)
      {
      if (current == order)
        current = null;

      DebugLog.log("Delete Ord#:" + order.orderNumber);
      this.orders.removeElement(order);
      dirty = true;
      saveIfDirty();
      }
    }

  /**
   * Reads counted names, counted source ids, counted values and then the version, in the order
   * writeHeader writes them. The level limits are not part of the header.
   */
  @Override
  protected void readHeader(DataInputStream in) throws IOException
    {
    int count = in.readInt();
    for (int i = 0; i < count; i++)
      ossNames.addElement(in.readUTF());
    count = in.readInt();
    this.sourceIds = new long[count];
    for (int i = 0; i < count; i++)
      sourceIds[i] = in.readLong();

    count = in.readInt();
    this.ossValues = new long[count];
    for (int i = 0; i < count; i++)
      ossValues[i] = in.readLong();

    version = in.readLong();
    }

  @Override
  protected void writeHeader(DataOutputStream out) throws IOException
    {
    // A null list or array is written as a zero count, so it reads back empty.
    if (ossNames == null)
      out.writeInt(0);
    else
      {
      out.writeInt(ossNames.size());
      for (int i = 0; i < this.ossNames.size(); i++)
        out.writeUTF((String) this.ossNames.elementAt(i));
      }
    if (this.sourceIds == null)
      out.writeInt(0);
    else
      {
      out.writeInt(this.sourceIds.length);
      for (int i = 0; i < this.sourceIds.length; i++)
        out.writeLong(this.sourceIds[i]);
      }

    if (this.ossValues == null)
      out.writeInt(0);
    else
      {
      out.writeInt(this.ossValues.length);
      for (int i = 0; i < this.ossValues.length; i++)
        out.writeLong(this.ossValues[i]);
      }
    out.writeLong(this.version);
    }

  /**
   * The flags are kept for compare before sorting. The store is saved only for sequence order,
   * since priority is not part of the stored record.
   */
  public void setSorting(boolean descending, boolean byPriority)
    {
    sortDescending = descending;
    sortByPriority = byPriority;
    orders.sort();

    if (!byPriority)
      {
      dirty = true;
      saveIfDirty();
      }
    }

  @Override
  public boolean compare(Object a, Object b)
    {
    boolean swap = true;
    Order oa = (Order) a;
    Order ob = (Order) b;

    if (!sortByPriority)
      {
      if (sortDescending)
        swap = oa.sequence > ob.sequence;
      else
        swap = oa.sequence < ob.sequence;
      }
    else
      {
      if (sortDescending)
        swap = oa.priority > ob.priority;
      else
        swap = oa.priority < ob.priority;
      }

    return swap;
    }

  /**
   * A name not found in ossNames falls back to index 0. With names ["A","B"] and limits
   * "10,50;20,40", the call ("A","B") compares min 20 of B against max 50 of A and returns false,
   * because the result is true only when min is at least max. It is also true when no limits are
   * set.
   */
  public boolean isWithinLimits(String mainLvl, String secLvl)
    {
    boolean isWithinLimits = false;

    if (!minLevels.isEmpty() && !maxLevels.isEmpty())
      {
      int mainLvlIndex = 0, secondLvlIndex = 0;

      for (int i = 0; i < ossNames.size(); i++)
        {
        if (mainLvl.equals(ossNames.elementAt(i)))
          mainLvlIndex = i;
        if (secLvl.equals(ossNames.elementAt(i)))
          secondLvlIndex = i;
        }

      int xMin = Integer.parseInt((String) minLevels.elementAt(secondLvlIndex));
      int xMax = Integer.parseInt((String) maxLevels.elementAt(mainLvlIndex));

      if (xMin >= xMax)
        isWithinLimits = true;
      }
    else
      isWithinLimits = true;

    return isWithinLimits;
    }

  /**
   * Returns true when the ord element has at least one child. When dirty, current is cleared
   * because removals may have dropped it, and the list is re-sorted before saving.
   */
  public boolean parseOrders(XmlPullParser parser) throws IOException, XmlPullParserException
    {
    boolean hasOrders = false;

    DebugLog.log("OS:Parsing orders");

    parser.require(XmlPullParser.START_TAG, null, "ord");

    while (parser.nextTag() != XmlPullParser.END_TAG)
      {
      String tag = parser.getName();
      if (tag.equals("d"))
        {
        parseDeletes(parser);
        }
      else if (tag.equals("u"))
        parseSequenceUpdates(parser);
      else if (tag.equals("a"))
        parseAdds(parser);

      hasOrders = true;
      }
    parser.require(XmlPullParser.END_TAG, null, "ord");

    if (dirty)
      {
      current = null;
      orders.sort();
      saveStore(orders.size());
      }

    DebugLog.log("OS:Done");

    return hasOrders;
    }

  public long getSourceId(int mobId)
    {
    // Out-of-range mobile ids give 0 instead of failing.
    return mobId >= 0 && mobId < sourceIds.length ? sourceIds[mobId] : 0;
    }

  /**
   * Same lookup as getValueFor, using the order's own productName; 0 when there is no order, no
   * matching name or no value at that index.
   */
  public long getOrderValue(Order order)
    {
    long result = 0;
    if (order != null)
      {
      int x = ossNames.indexOf(order.productName);
      if (x != -1)
        {
        try
          {
          result = ossValues[x];
          }
        catch (Exception e)
          {
          }
        }
      }
    return result;
    }


  public synchronized void saveIfDirty()
    {
    if (dirty)
      {
      DebugLog.log("***** SAVE ORDER STORE START *****");
      super.saveStore(orders.size());
      DebugLog.log("***** SAVE ORDER STORE END *****");
      }
    }

  /**
   * Names are separated by semicolons and trimmed, so "Gas ; Oil" gives ["Gas","Oil"]. An empty
   * string leaves the list empty.
   */
  public void setOssNames(String names)
    {
    DebugLog.log("OS: Setting OSS");

    ossNames.removeAllElements();
    if (names.length() > 0)
      {
      Vector vessels = MiscUtils.splitString(names, ';');
      int iMax = vessels.size();
      for (int i = 0; i < iMax; i++)
        ossNames.addElement(((String) vessels.elementAt(i)).trim());
      }

    DebugLog.log("OS: OSS Set");
    }

  @Override
  protected boolean readRecord(DataInputStream in) throws IOException
    {
    Order order = new Order();
    order.readFrom(in);
    orders.addElement(order);
    return true;
    }

  /**
   * Each semicolon-separated entry is a "min,max" pair kept as strings, so "10,50;20,40" gives
   * mins ["10","20"] and maxes ["50","40"].
   */
  public void setLimits(String levels)
    {
    minLevels.removeAllElements();
    maxLevels.removeAllElements();

    if (levels.length() > 0)
      {
      Vector vessels = MiscUtils.splitString(levels, ';');
      int iMax = vessels.size();
      for (int i = 0; i < iMax; i++)
        {
        Vector pairs = MiscUtils.splitString(((String) vessels.elementAt(i)).trim(), ',');
        minLevels.addElement(pairs.elementAt(0));
        maxLevels.addElement(pairs.elementAt(1));
        }
      }
    }

  public Order getCurrent()
    {
    return current;
    }

  /**
   * Semicolon-separated longs replace the whole array; an empty string gives a zero-length array.
   */
  public void setSourceIds(String ids)
    {
    if (ids.length() > 0)
      {
      Vector data = MiscUtils.splitString(ids, ';');
      this.sourceIds = new long[data.size()];
      int iMax = data.size();
      for (int i = 0; i < iMax; i++)
        sourceIds[i] = Long.parseLong((String) data.elementAt(i));
      }
    else sourceIds = new long[0];
    }

  /**
   * The values must follow the same order as ossNames, since getOrderValue pairs them by index.
   */
  public void setOssValues(String productIds)
    {
    if (productIds.length() > 0)
      {
      Vector data = MiscUtils.splitString(productIds, ';');
      this.ossValues = new long[data.size()];
      int iMax = data.size();
      for (int i = 0; i < iMax; i++)
        ossValues[i] = Long.parseLong((String) data.elementAt(i));
      }
    else ossValues = new long[0];
    }

  /**
   * Acts only on current, so a lookup must select the order first.
   */
  public boolean removeIfRemovable()
    {

    boolean removed = false;
    if (current != null && current.removable)
      {
      removeOrder(current);
      removed = true;
      }

    return removed;
    }

  public int getCount()
    {
    return this.orders.size();
    }

  /**
   * Produces recordId=sequence pairs joined by commas, the format parseSequenceUpdates reads; two
   * orders give "15=3,16=1", and no orders give "".
   */
  public String encodeSequences()
    {
    StringBuffer buffer = new StringBuffer();

    int iMax = getCount();
    for (int i = 0; i < iMax; i++)
      {
      Order order = (Order) orders.elementAt(i);
      buffer.append(order.recordId).append('=').append(order.sequence).append(',');
      }

    int length = buffer.length();
    if (length > 0)
      buffer.setLength(length - 1);

    return buffer.toString();
    }

  /**
   * Empties the list and saves at once.
   */
  public void clearAll()
    {
    DebugLog.log("OS:Delete all");
    current = null;
    orders.removeAllElements();
    dirty = true;
    saveIfDirty();
    }

  public long getCurrentValue()
  {
  return getOrderValue(current);
  }

  /**
   * After a status form is sent, drops the current order if its new status purges it.
   */
  public boolean refresh()
    {
    return removeIfRemovable();
    }
  }
