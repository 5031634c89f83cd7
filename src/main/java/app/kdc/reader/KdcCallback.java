package app.kdc.reader;

/**
 * Receives each barcode the reader reads.
 */
public interface KdcCallback
{
  void onRequest(Request request);
}
