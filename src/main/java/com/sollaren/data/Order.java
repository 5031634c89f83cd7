/*
 * Represents one order record and moves it between three forms: a binary record, whose field order
 * readFrom and writeTo share, an XML o element read by parseFrom, and display text built by
 * toLabel, getDetails and getDisplayDetails. When the XML carries a v element, note and details
 * are stored with the first occurrence of productName replaced by a placeholder token. The display
 * methods then swap the current productName back in. isAllowedFor checks allowedIds against the
 * source id that OrderStore holds for a mobile id, and getDisplayDetails sets the two static
 * coordinate flags that the static getters read.
 */
package com.sollaren.data;

import com.sollaren.util.MiscUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Order
  {
  /**
   * Placeholder kept in place of productName inside note and details while encoded is nonzero.
   */
  private static String statusToken = "&stat;";
  public static boolean hasLatitude = false;
  public static boolean hasLongitude = false;

  public long recordId = 0;
  public long orderId = 0;
  public String orderNumber = null;
  public String productName = null;
  public String note = null;
  public String details = null;
  /**
   * payload, removable, hidden, priority and weight are not written by writeTo, so they return to
   * these defaults after a reload.
   */
  public byte[] payload = null;
  public long stamp = 0;
  public boolean removable = false;
  public boolean synced = false;
  public boolean hidden = false;
  public int sequence = 0;
  /**
   * Set to 1 by parseFrom when a v tag is seen, and persisted; nonzero means note and details hold
   * the placeholder instead of the product name.
   */
  private int encoded = 0;
  public float priority = -1;
  public float weight = 0;
  /**
   * String source ids; null or empty means the order is allowed for every mobile id.
   */
  public Vector allowedIds = new Vector();

  /**
   * Package-private, so orders are created inside this package, as OrderStore does when parsing
   * and loading.
   */
  Order()
    {
    }


  /**
   * Reports the flag left by the latest getDisplayDetails call on any Order.
   */
  public static Boolean getHasLatitude()
    {
    return hasLatitude;
    }

  /**
   * Replaces only the first occurrence and returns the input unchanged when match is absent;
   * replaceFirst("a-b-b", "b", "c") gives "a-c-b".
   */
  private String replaceFirst(String string, String match, String replace)
    {
    int x = string.indexOf(match);
    if (x != -1)
      {
      StringBuffer buffer = new StringBuffer(string);
      buffer.delete(x, x + match.length());
      buffer.insert(x, replace);
      string = buffer.toString();
      }
    return string;
    }

  public static Boolean getHasLongitude()
    {
    return hasLongitude;
    }

  /**
   * Each insert at position 0 puts text in front, so the calls run in reverse reading order. For
   * sequence 3, order 1042, product Gas, note Ring, includeSequence true and synced false, the
   * label is "*3 1042 Gas Ring". With encoded set, only the restored note follows the prefixes.
   */
  public String toLabel(boolean includeSequence)
    {
    StringBuffer buffer = new StringBuffer(encoded == 0 ? note : replaceFirst(note, statusToken, productName));
    if (encoded == 0)
      buffer.insert(0, ' ').insert(0, productName).insert(0, ' ').insert(0, orderNumber);
    if (includeSequence)
      buffer.insert(0, ' ').insert(0, sequence);
    if (!synced)
      buffer.insert(0, '*');
    return buffer.toString();
    }


  /**
   * The allowedIds entries are appended to the existing vector, which is empty for a new Order.
   */
  public void readFrom(DataInputStream in) throws IOException
    {
    recordId = in.readLong();
    orderId = in.readLong();
    orderNumber = in.readUTF();
    productName = in.readUTF();
    note = in.readUTF();
    details = in.readUTF();
    stamp = in.readLong();
    synced = in.readBoolean();
    sequence = in.readInt();
    encoded = in.readInt();

    int count = in.readInt();
    for (int i = 0; i < count; i++)
      allowedIds.addElement(in.readUTF());

    }


  public void writeTo(DataOutputStream out) throws IOException
    {
    out.writeLong(recordId);
    out.writeLong(orderId);
    out.writeUTF(orderNumber);
    out.writeUTF(productName);
    out.writeUTF(note);
    out.writeUTF(details);
    out.writeLong(stamp);
    out.writeBoolean(synced);
    out.writeInt(sequence);
    out.writeInt(encoded);
    // A null allowedIds, which parseFrom leaves when there is no sf tag, is written as an empty
    // list and reads back as an empty vector, which isAllowedFor treats the same way.
    if (allowedIds == null)
      out.writeInt(0);
    else
      {
      out.writeInt(allowedIds.size());
      for (int i = 0; i < allowedIds.size(); i++)
        {
        out.writeUTF((String) allowedIds.elementAt(i));
        }
      }
    }

  public void parseFrom(XmlPullParser parser) throws IOException, XmlPullParserException
    {
    String tag = null;

    allowedIds = null;

    // The parser must sit on an o start tag. Each child's text is read, and unknown tags are
    // skipped.
    parser.require(XmlPullParser.START_TAG, null, "o");

    while (parser.nextTag() != XmlPullParser.END_TAG)
      {
      tag = parser.getName();
      String text = parser.nextText();
      // The v tag affects only s and l elements that come after it, and they are encoded against
      // the productName read so far.
      if (tag.equals("v"))
        encoded = 1;

      if (tag.equals("ri"))
        recordId = Long.parseLong(text);
      else
        if (tag.equals("oi"))
          orderId = Long.parseLong(text);
        else
          if (tag.equals("on"))
            orderNumber = text;
          else
            if (tag.equals("st"))
              productName = text;
            else
              if (tag.equals("si"))
                stamp = Long.parseLong(text);
              else
                if (tag.equals("sq"))
                  sequence = Integer.parseInt(text);
                else
                  if (tag.equals("s"))
                    note = encoded != 0 ? replaceFirst(text, productName, statusToken) : text;
                  else
                    if (tag.equals("l"))
                      details = encoded != 0 ? replaceFirst(text, productName, statusToken) : text;
                    else
                      if (tag.equals("sf"))
                        {
                        allowedIds = new Vector();
                        // The sf text is a comma-separated list of source ids.
                        allowedIds = MiscUtils.splitString(text, ',');
                        }

      }
    parser.require(XmlPullParser.END_TAG, null, "o");
    }


  /**
   * mobileId indexes OrderStore's sourceIds, and the order passes when any allowed id equals that
   * source id written as a decimal string.
   */
  public boolean isAllowedFor(int mobileId)
    {
    if (allowedIds == null || allowedIds.isEmpty())
      return true;

    for (int i=0; i < allowedIds.size(); i++)
      {
      if (((String) allowedIds.elementAt(i)).equals(String.valueOf(OrderStore.getInstance().sourceIds[mobileId])))
        return true;
      }

    return false;

    }

  /**
   * Drops the LAT: and LON: lines from the restored details and returns the rest, with each kept
   * line starting with a space and ending with a newline; "Door 2\nLAT:1\nLON:2" gives " Door
   * 2\n".
   */
  public String getDisplayDetails()
    {
    Vector thisLine = MiscUtils.splitString(getDetails(), '\n');
    int index;
    int indexA = 0;
    int indexB = 0;
    // The flags describe the order displayed last; one without coordinates clears them.
    hasLatitude = false;
    hasLongitude = false;
    for(index = 0; index < thisLine.size(); index++)
      {
       String thislocal = (String) thisLine.get(index);
        if (thislocal.startsWith("LAT:"))
        {
        hasLatitude = true;
        indexA = index;
        }
        if (thislocal.startsWith("LON:"))
        {
        hasLongitude = true;
        indexB = index;
        }
        // The newline is re-added so the joined text keeps its line breaks.
        thisLine.setElementAt((String)thisLine.elementAt(index)+'\n', index);
      }
      // Removing by a saved index shifts later elements, so the later of the two lines is removed
      // first.
      if (hasLongitude && (indexB > indexA || !hasLatitude))
      {
      thisLine.removeElementAt(indexB);
      }
      if (hasLatitude)
      {
      thisLine.removeElementAt(indexA);
      }
      if (hasLongitude && hasLatitude && indexB < indexA)
      {
      thisLine.removeElementAt(indexB);
      }

      // Vector.toString gives "[a\n, b\n]". Dropping the brackets and every comma leaves " a\n
      // b\n", which also strips commas inside the lines.
      StringBuffer buffer = new StringBuffer(thisLine.toString());
      buffer.deleteCharAt(0);
      buffer.insert(0, " ");
      buffer.deleteCharAt(buffer.length()-1);
    return buffer.toString().replace(",", "");
    }

  public String getDetails()
    {
    // Restores the product name in place of the placeholder when the order was parsed with a v
    // tag.
    return encoded == 0 ? details : replaceFirst(details, statusToken, productName);
    }

  }
