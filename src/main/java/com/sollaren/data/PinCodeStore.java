/*
 * Persists a map from order id to PIN as a singleton store with one record per entry and no header
 * data. addPin and removePin change the map and save at once. On save, writeHeader takes a fresh
 * key enumeration and each writeRecord call writes the next key and its PIN. So writeHeader must
 * run before the records, and the record count passed is the map size.
 */
package com.sollaren.data;

import com.sollaren.util.DebugLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PinCodeStore extends RecordStore
  {
  private static PinCodeStore instance = new PinCodeStore();


  public boolean dirty = false;
  /**
   * Shared between writeHeader and writeRecord for the duration of one save.
   */
  private Enumeration keyIterator = null;

  private Hashtable pinCodes = new Hashtable();

  private PinCodeStore()
    {
    super("PinCodes", "1");

    readStore();
    }

  public static PinCodeStore getInstance()
    {
    return instance;
    }

  public String getPin(String orderId)
    {
    // Null when no PIN is stored for the id.
    return (String) pinCodes.get(orderId);
    }

  @Override
  protected void writeRecord(int index, DataOutputStream out) throws IOException
    {
    // Writes nothing once the keys run out.
    if (keyIterator.hasMoreElements())
      {
      String orderId = (String) keyIterator.nextElement();
      String pinCode = (String) pinCodes.get(orderId);
      out.writeUTF(orderId);
      out.writeUTF(pinCode);
      }
    }

  @Override
  protected void readHeader(DataInputStream in)
    {
    //no header data
    }

  @Override
  protected void writeHeader(DataOutputStream out)
    {
    keyIterator = pinCodes.keys();
    }


  public void addPin(String orderId, String pin)
    {
    DebugLog.log(new StringBuffer("PC:Added:").append(orderId).toString());
    pinCodes.put(orderId, pin);
    dirty = true;
    saveIfDirty();
    }

  public void saveIfDirty()
    {
    if (dirty)
      {
      super.saveStore(pinCodes.size());
      }
    }

  /**
   * Saves only when the id had a PIN, so removing an unknown id leaves the store untouched.
   */
  public void removePin(String orderId)
    {
    String pin = (String) pinCodes.remove(orderId);
    if (pin != null)
      {
      dirty = true;
      saveIfDirty();
      DebugLog.log("PC:Deleted:" + orderId);
      }
    }

  @Override
  protected boolean readRecord(DataInputStream in) throws IOException
    {
    String orderId = in.readUTF();
    String pinCode = in.readUTF();
    pinCodes.put(orderId, pinCode);
    return true;
    }
  }
