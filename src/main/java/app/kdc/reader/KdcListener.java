package app.kdc.reader;

/**
 * Hears the reader's connection state; 6 means connected and ready.
 */
public interface KdcListener
{
  /**
   * state is a raw number; 6 is the only value given a meaning.
   */
  void onStatus(int state);
}
