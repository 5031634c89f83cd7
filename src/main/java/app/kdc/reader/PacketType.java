package app.kdc.reader;

/**
 * How the reader hands over what it reads; the ordinal is the value sent to and reported by the
 * reader, so the order of the constants is part of the protocol.
 */
public enum PacketType
{
  PACKET_NONE,
  PACKET_DATA;

  /** Maps a reported value to its type; an unknown value gives PACKET_NONE. */
  static PacketType fromValue(int value)
  {
    PacketType[] types = values();
    // Negative values, such as the parser's -1 for no digits, and values past the last constant
    // both give PACKET_NONE.
    return value >= 0 && value < types.length ? types[value] : PACKET_NONE;
  }
}
