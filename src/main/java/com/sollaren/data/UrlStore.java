/*
 * Persists a single server URL in the store header and keeps no records. getUrl returns the qa_url
 * resource in demo mode, and otherwise the stored URL, or the default URL resource when none is
 * stored. setUrl saves the new value and then resets the app's data through MainApp.
 */
package com.sollaren.data;

import com.sollaren.mcomet.DemoData;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.util.DebugLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UrlStore extends RecordStore
  {

  private static UrlStore instance = new UrlStore();

  public boolean dirty = false;
  public String url = null;

  private UrlStore()
    {
    super("QwestUrlStore", "1");

    readStore();
    }

  public static UrlStore getInstance()
    {
    return instance;
    }

  @Override
  protected void writeRecord(int index, DataOutputStream out)
    {
    //no record data
    }

  @Override
  protected void readHeader(DataInputStream in) throws IOException
    {
    url = in.readUTF();
    }

  @Override
  protected void writeHeader(DataOutputStream out) throws IOException
    {
    out.writeUTF(url);
    }

  public void setUrl(String newUrl)
    {
    DebugLog.log(String.format("URL:%s", newUrl));
    url = newUrl;
    // A count of 0 because the URL lives only in the header.
    saveStore(0);
    MainApp.resetAppData();
    }

  /**
   * Demo mode takes priority over any stored URL.
   */
  public String getUrl()
    {
    if (DemoData.isDemoMode())
      return MainApp.getAppContext().getString(R.string.qa_url);
    else
      return url == null ? MainApp.getAppContext().getString(R.string.qwest_url) : url;
    }

  @Override
  protected boolean readRecord(DataInputStream in)
    {
    return true;
    }

  public void useDefaultUrl()
    {
    DebugLog.log("Setting Contoso URL");
    setUrl(MainApp.getAppContext().getString(R.string.qwest_url));
    }

  public void useQaUrl()
    {
    DebugLog.log("Setting QA URL");
    setUrl(MainApp.getAppContext().getString(R.string.qa_url));
    }

  /**
   * Compares the effective URL case-insensitively, so it is true in demo mode as well.
   */
  public boolean isQaUrl()
    {
    String qaUrl = MainApp.getAppContext().getString(R.string.qa_url);
    return getUrl().equalsIgnoreCase(qaUrl);
    }
  }
