/*
 * Holds one mutable location fix. Its defaults (status 'N', "?" coordinates, valid false) describe
 * a fix that has not been filled in yet. isFixed reads the status letter, and toBytes packs the
 * numeric and status fields into a fixed byte layout.
 */
package com.sollaren.position;

import com.sollaren.util.MiscUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PositionFix
{
    public static int PACKED_SIZE = 24;

    public int time = MiscUtils.getUnixTime();
    public int fixType = 2;
    public int mode = 6;
    public int satellites = 0;
    public int latitudeE6 = 0;
    public int longitudeE6 = 0;
    public char status = 'N';
    public int altitude = 0;
    public int speed = 0;
    public int bearing = 0;
    public int accuracy = 0;
    public char fixQuality = 'N';
    /**
     * The jump filter parses latitude and longitude with Double.parseDouble, so a fixed position
     * passed to it must carry numeric strings here rather than the "?" default.
     */
    public String latitude = "?";
    public String longitude = "?";
    public int sequenceNumber = 0;
    public int extraFlags = 0;
    public int packetType = 0;
    public boolean valid = false;
    public boolean stale = false;

    public boolean isFixed()
    {
        return status == 'G' || status == 'A';
    }

    public byte[] toBytes() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(PACKED_SIZE);
        // Fields are written in this order with no separators. Each cast to byte keeps only the
        // low 8 bits, so an altitude or speed of 300 is written as 44.
        baos.write((byte) packetType);
        baos.write(MiscUtils.intToBytes(time));
        baos.write((byte) fixType);
        baos.write((byte) mode);
        baos.write((byte) satellites);
        baos.write(MiscUtils.intToBytes(latitudeE6));
        baos.write(MiscUtils.intToBytes(longitudeE6));
        baos.write((byte) status);
        baos.write((byte) altitude);
        baos.write((byte) speed);
        baos.write(MiscUtils.intToBytes(bearing), 2, 2); // low two bytes only
        baos.write(MiscUtils.intToBytes(accuracy), 2, 2);
        baos.write((byte) fixQuality);
        return baos.toByteArray();
    }
}
