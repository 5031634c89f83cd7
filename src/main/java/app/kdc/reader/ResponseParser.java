package app.kdc.reader;

/**
 * Reads the number in a reply made of decimal digits.
 */
class ResponseParser
{
  /** Returns the number the reply's digits give, or -1 when the reply holds no digits. */
  static int parse(byte[] data)
  {
    int value = -1;
    for (int i = 0; i < data.length; i++)
    {
      // Stops at the first non-digit, so "12a3" gives 12 and "a12" gives -1.
      if (data[i] < '0' || data[i] > '9')
        break;
      value = (value < 0 ? 0 : value * 10) + (data[i] - '0');
    }
    return value;
  }
}
