/*
 * Drives a reader over an XPandConnection, opened only for model "XP67". When the connection posts
 * status code 6, onStatus runs initSession, which queries mode, version and model and then sets
 * packet data mode. Each request is a blocking round trip: sendRequest first calls waitForSuccess,
 * which writes "W" until a reply ending in a line feed arrives, and then writeCommand sends the
 * command and polls until onDataReceived sees the reply's closing line feed or about 3 s pass.
 * state, commandState, rxBuffer and receivedCount are shared between the waiting caller and
 * onDataReceived. Sync-byte packets skip this path and reach the callback as barcodes.
 */
package app.kdc.reader;

import android.util.Log;

import java.util.Vector;

public class KdcReader
{
  private static String version = "3.00.05";
  /**
   * Reply bytes past this size are dropped by onDataReceived, not wrapped.
   */
  private final int bufferSize = (1024 * 1024) * 4;  // 4 mb
  private final byte prefixByte = (byte)0x40;
  private final byte terminatorByte = (byte)0x21;
  private final byte lineFeedByte = (byte)0x0a;
  private final byte syncByte = (byte)0xaa;
  private final byte etxByte = (byte)0x03;
  private final int modeA = 1;
  private final int frameType = 3;
  private final int frameMode = 1;
  /**
   * Also the minimum chunk size for onDataReceived to treat a sync-led chunk as a barcode packet.
   */
  private final int headerLength = 4;
  private final byte checksumSeed = (byte)88;
  private final int readChunkSize = 256;
  private boolean closed = false;
  private final byte[] rxBuffer = new byte[bufferSize];
  private int receivedCount = 0;
  private int waitCount;
  private byte[] response;
  boolean responseReady = false;
  private boolean ready = false;
  /**
   * volatile so the polling loops in writeCommand and waitForSuccess see the changes
   * onDataReceived makes from the thread that delivers data.
   */
  private volatile ReaderState state = ReaderState.IDLE_STATE;
  /**
   * Result of the last writeCommand, either COMMAND_SUCCESSFUL or COMMAND_FAILED; sendRequest
   * turns it into the Response's success flag.
   */
  private ReaderState commandState = ReaderState.COMMAND_STATE;
  private ReaderStatus status = new ReaderStatus(this);
  private String lastResult = "0";
  private float lastValue = -1f;
  private String lastData = "";
  private String lastCode = "0";
  private float previousValue = -1f;
  private String pendingData = "";
  private boolean waitingForAck = false;
  private boolean notified = false;
  boolean disconnecting = false;
  private boolean keepAlive = false;
  private boolean inSession = false;
  private XPandConnection connection = null;
  private static Vector requestQueue = new Vector();
  private DeviceInfo deviceInfo = null;
  private ReaderSettings config = null;
  private boolean initializing = true;
  private CallbackThread callbackThread = null;
  boolean disposed = false;
  KdcCallback callback;
  private KdcListener listener;
  
  /**
   * Any model name other than "XP67" leaves connection null. writeCommand then returns at once and
   * sendAsync writes nothing. The settings are created only after the transport is opened.
   */
  public KdcReader(String modelName, KdcCallback callbackArg, KdcListener listenerArg)
  {
    initializing = true;
    callback = callbackArg;
    listener = listenerArg;
    if ("XP67".equals(modelName))
      openTransport();
    initializing = false;
    if (config != null)
      config = null;
    config = new ReaderSettings();
  }
  
  private void setState(ReaderState state)
  {
    if (state != this.state)
      this.state = state;
  }
  
  /**
   * With no connection it returns without touching state. Otherwise it polls every 10 ms until
   * onDataReceived leaves COMMAND_STATE. Once more than 300 polls have passed, which is about 3 s,
   * it marks the command failed, and that ends the loop.
   */
  private void writeCommand(byte[] data)
  {
    if (connection == null)
    {
        return;
    }
    
    for (int i = 0; i < data.length; i++)
    {
        String sTemp = String.format("%x",data[i]);
        Log.d("KDCReader",sTemp);
    }
    
    setState(ReaderState.COMMAND_STATE);
    commandState = ReaderState.COMMAND_STATE;
    // Cleared before the write so the reply lands at index 0 of rxBuffer.
    receivedCount = 0;
    if (connection != null)
      connection.writeData(data);
    waitCount = 0;
    while (state == ReaderState.COMMAND_STATE)
    {
      try
      {
        waitCount++;
        if (waitCount > 300)
        {
          setState(ReaderState.COMMAND_FAILED);
          commandState = ReaderState.COMMAND_FAILED;
        }
        Thread.sleep(10);
      }
      catch (Exception e)
      {
      }
    }
  }
  
  
  
  private void pause(int ms)
  {
    try
    {
      Thread.sleep(ms);
    }
    catch (Exception e)
    {
    }
  }
  
  private void openTransport()
  {
    if (connection == null)
      connection = new XPandConnection(this);
    connection.initialize();
  }
  
  /**
   * requestState stores readStatus() in deviceInfo.mode, but the last line replaces it, so mode
   * ends as PACKET_DATA whatever the reader reported.
   */
  private void initSession()
  {
    deviceInfo = new DeviceInfo(queryMode());
    deviceInfo.firmwareVersion = queryVersion();
    deviceInfo.model = queryModel();
    requestState(PacketType.PACKET_DATA);
    deviceInfo.mode = PacketType.PACKET_DATA;
  }
  
  Response sendRequest(Command command)
  {
    waitForSuccess();
    writeCommand(command.toBytes());


    // Drops the closing line feed. For example, a reply "1.0\n" gives receivedCount 4 and a 3-byte
    // response. On a timeout, whatever partial bytes arrived are still copied, but success is
    // false.
    int count = receivedCount > 0 ? receivedCount - 1 : 0;
    response = new byte[count];
    if (count > 0)
      System.arraycopy(rxBuffer, 0, response, 0, count);
    responseReady = false;
    Response result = new Response(command);
    result.setData(response);
    result.setSuccessful(commandState == ReaderState.COMMAND_SUCCESSFUL);
    receivedCount = 0;
    setState(ReaderState.IDLE_STATE);
    return result;
  }
  
  /**
   * count runs from 0 to 300 and "W" goes out on each multiple of 15, which is 21 writes over
   * about 3 s. A timeout returns silently, so the caller writes its command anyway.
   */
  void waitForSuccess()
  {
    int count = -1;
    setState(ReaderState.COMMAND_STATE);
    receivedCount = 0;
    do
    {
      count++;
      if (count % 15 == 0 && connection != null)
        connection.writeData("W".getBytes());
      pause(10);
    }
    while (state != ReaderState.COMMAND_SUCCESSFUL && count < 300);
  }
  
  /**
   * Only code 6 is acted on, and initSession's blocking round trips run on the NotifyThread that
   * called this. Other codes are ignored.
   */
  void onStatus(int stateCode)
  {
    if (stateCode == 6)
    {
      initSession();
      if (listener != null)
        listener.onStatus(stateCode);
    }
  }
  
  /**
   * Bytes from the reader. A packet that starts with the sync byte is a read barcode, handed to
   * the callback on its own thread; anything else belongs to the reply to the command in
   * progress, which is complete once a line feed ends it.
   */
  void onDataReceived(byte[] data)
  {
    if (data.length >= headerLength && data[0] == syncByte)
    {
      readPacket(data);
      return;
    }
    // Copies only what still fits, so once rxBuffer is full, further bytes are lost until
    // receivedCount is reset.
    int count = Math.min(data.length, rxBuffer.length - receivedCount);
    System.arraycopy(data, 0, rxBuffer, receivedCount, count);
    receivedCount += count;
    // Completion is recognised only while a command is pending. Bytes that arrive while IDLE stay
    // buffered until the next reset clears them.
    if (state == ReaderState.COMMAND_STATE && receivedCount > 0 && rxBuffer[receivedCount - 1] == lineFeedByte)
    {
      commandState = ReaderState.COMMAND_SUCCESSFUL;
      setState(ReaderState.COMMAND_SUCCESSFUL);
    }
  }

  /**
   * A data packet is sync byte, frame type, frame mode, length, the barcode, ETX and a checksum
   * (the seed plus every barcode byte); a packet that does not check out is dropped.
   */
  private void readPacket(byte[] packet)
  {
    // Masked so the length reads as 0..255 rather than a negative byte.
    int length = packet[3] & 0xff;
    // The size test comes before the ETX index, and || stops at it, so the index stays in range.
    // For example, length 5 needs 11 bytes, with ETX at index 9 and the checksum at index 10.
    if (packet[1] != frameType || packet[2] != frameMode || packet.length < headerLength + length + 2
        || packet[headerLength + length] != etxByte)
      return;
    byte[] barcode = new byte[length];
    System.arraycopy(packet, headerLength, barcode, 0, length);
    // Byte addition wraps modulo 256. For example, seed 88 plus one byte 65 is 153, stored as the
    // byte -103, which matches a checksum byte of 0x99.
    byte sum = checksumSeed;
    for (int i = 0; i < length; i++)
      sum += barcode[i];
    if (packet[headerLength + length + 1] != sum)
      return;
    // Each accepted barcode gets a new thread. The field only holds the most recent one.
    callbackThread = new CallbackThread();
    callbackThread.owner = this;
    callbackThread.request = new Request(barcode);
    callbackThread.start();
  }

  /**
   * Makes the reader read what is in front of it; a barcode comes back through the callback.
   */
  public void trigger()
  {
    sendAsync(new Command("T"));
  }

  /**
   * These setters need config, which disconnect and close set to null. Calling one after that
   * throws a NullPointerException.
   */
  public void setSeparator(Separator separator)
  {
    config.separator = separator;
  }
  
  public void setLineEnding(LineEnding lineEnding)
  {
    config.lineEnding = lineEnding;
  }
  
  /**
   * The device is closed only when disposal is true or the connection finished init. deviceInfo
   * and config are cleared in every case.
   */
  void disconnect(boolean disposal)
  {
    if (connection != null)
      if (disposal || connection.isReady())
      {
        disposed = true;
        connection.closeDevice();
        connection = null;
      }
    deviceInfo = null;
    config = null;
  }
  
  public boolean requestState(PacketType state)
  {
    // The PacketType ordinal is the argument, so the reader's values depend on the enum's
    // declaration order.
    Command command = new Command("w", state.ordinal());
    Response response = sendRequest(command);
    // This is a second round trip. The return value still reflects only the "w" command.
    if (deviceInfo != null)
      deviceInfo.mode = readStatus();
    return response.isSuccess();
  }
  
  public void close()
  {
    closed = true;
    // Passing false means a connection whose init failed is left open.
    disconnect(false);
  }
  
  /**
   * Does the same handshake as sendRequest but does not wait for a reply. Setting IDLE means
   * onDataReceived will not mark the reply complete.
   */
  void sendAsync(Command command)
  {
    waitForSuccess();
    receivedCount = 0;
    if (connection != null)
      connection.writeData(command.toBytes());
    setState(ReaderState.IDLE_STATE);
  }
  
  public void setAutoRead(boolean enabled)
  {
    config.autoRead = enabled;
  }
  
  String queryVersion()
  {
    return sendRequest(new Command("V")).getString();
  }
  
  public void setEcho(boolean enabled)
  {
    config.echo = enabled;
  }
  
  String queryModel()
  {
    return sendRequest(new Command("Iv")).getString();
  }
  
  public void setPrintEnabled(boolean enabled)
  {
    config.printEnabled = enabled;
  }
  
  String queryMode()
  {
    return sendRequest(new Command("M")).getString();
  }
  
  public void setCrcEnabled(boolean enabled)
  {
    config.crcEnabled = enabled;
  }
  
  public void requestDisconnect()
  {
    // CallbackThread clears this flag when the next barcode callback runs.
    disconnecting = true;
    Command command = new Command("D");
    sendAsync(command);
  }
  
  public PacketType readStatus()
  {
    Command command = new Command("GnF");
    Response response = sendRequest(command);
    byte[] data = response.getBytes();
    int status = ResponseParser.parse(data);
    return PacketType.fromValue(status);
  }
  
}
