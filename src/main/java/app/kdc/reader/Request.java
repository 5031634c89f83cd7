package app.kdc.reader;

/**
 * A barcode the reader has read, as the bytes of its data packet.
 */
public class Request
{
  private final byte[] data;

  Request(byte[] barcode)
  {
    data = barcode;
  }

  public byte[] getData()
  {
    // Returns the stored array itself, the same one handed to the constructor.
    return data;
  }
}
