package app.kdc.reader;

/**
 * What the reader reported about itself when the session started.
 */
class DeviceInfo
{
  String firmwareVersion;
  String model;
  PacketType mode;

  DeviceInfo(String modeReply)
  {
    // A reply that does not start with a digit parses to -1, which maps to PACKET_NONE.
    mode = PacketType.fromValue(ResponseParser.parse(modeReply.getBytes()));
  }
}
