/*
 * Static helpers for time formatting, text splitting, byte/hex conversion, image encoding and
 * device queries; the class holds no mutable state, only compiled patterns and a hex digit table.
 * Time values move as whole seconds held in int: getUnixTime gives UTC seconds, getLocalNow and
 * toLocalTime add the zone offset so that the GMT-based formatters print local wall-clock time.
 * encodeImageBase64 relies on decodeScaledImage to load the file at a reduced sample size before
 * resizing and compressing it. Device, telephony and version lookups read from
 * MainApp.getAppContext() and fall back to a fixed value when the lookup throws.
 */
package com.sollaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sollaren.mcomet.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Miscellaneous small utility functions
 */
public class MiscUtils {

    /**
     * Optional leading 1, one or two three-digit groups starting 2-9 with optional parentheses and
     * a -, . or space separator, then four digits.
     */
    static final Pattern PHONE_PATTERN = Pattern.compile("(1[-\\.\\s]?)?(\\(?([2-9]\\d{2})\\)?[-\\.\\s]?){1,2}\\d{4}?");
    /**
     * Case-insensitive; matches() in isValidEmail requires the whole string to fit, so surrounding
     * text makes it fail.
     */
    static final Pattern EMAIL_PATTERN = Pattern.compile("[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+(?:[a-z]{2}|com|org|net|edu|gov|mil|biz|cat|pro|tel|xxx|info|mobi|name|aero|asia|arpa|coop|jobs|travel|museum)",
            Pattern.CASE_INSENSITIVE);
    static final Pattern WEBSITE_PATTERN = Pattern.compile("www.sample-vendor.example");
    /**
     * Street number, up to six words, optional ordinal such as 5TH, optional suffix and compass
     * direction, a city part, a two-letter state code and a five-digit code with an optional
     * four-digit extension split by - or whitespace.
     */
    static final Pattern ADDRESS_PATTERN = Pattern.compile(
            "\\d{1,6}\\s{1,2}(([a-zA-Z]{1,15})\\.?\\s{1,2}){0,6}" +
                    "((\\d{1,5})(?:TH|ND|RD))?(\\s{1,2})?" +

                    "((STREET|HWY|HIGHWAY|ST|DRIVE|DR|AVENUE|AVE|ROAD|RD|LOOP|COURT|CT|CIRCLE|LANE|LN|BOULEVARD|BLVD)?" +
                    "\\.?\\,?\\n?(\\s{1,2}))?" +

                    "((SOUTH|NORTH|EAST|WEST|NORTHEAST|SOUTHEAST|NORTHWEST|SOUTHWEST|N|S|E|W|NE|SE|NW|SW)?" +
                    "\\.?\\,?\\n?(\\s{1,2}))?" +

                    "((\\w{1,15}\\.?){1,4})?,?(\\s{1,3})?" +

                    "(A[LKSZRAEP]|C[AOT]|D[EC]|F[LM]|G[AU]|HI|I[ADLN]|K[SY]|LA|M[ADEHINOPST]|N[CDEHJMVY]|O[HKR]|P[ARW]|RI|S[CD]|T[NX]|UT|V[AIT]|W[AIVY]),?\\s{1,3}" +

                    "(\\d{5}(([-\\s])\\d{4})?)", Pattern.CASE_INSENSITIVE);

    /**
     * Indexed by a nibble value 0-15; upper-case letters give output such as "0A".
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static EditText linkifyEditText(EditText et) {
        // Linkify.ALL adds web, email, phone and map links; the same view is returned so calls can
        // be chained.
        Linkify.addLinks(et, (Linkify.ALL));
        return et;
    }

    public static TextView linkifyTextView(TextView tv) {
        Linkify.addLinks(tv, (Linkify.ALL));
        return tv;
    }

    public static int getTimeZoneOffset() {
        Calendar c = Calendar.getInstance();
        // Millis-of-day is passed as 0, so the offset is the one in force at midnight of today;
        // dividing by 1000 turns it into seconds, e.g. a +2h zone gives 7200000 / 1000 = 7200.
        return (int) (c.getTimeZone().getOffset(GregorianCalendar.AD, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK), 0) / 1000L);
    }

    public static boolean isValidEmail(String s) {
        return EMAIL_PATTERN.matcher(s).matches();
    }

    public static String getAndroidId() {
        // The text "null", not a null reference, is returned when the settings lookup throws.
        String id = "null";
        try {
            id = Settings.Secure.getString(MainApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            DebugLog.log("Failed to fetch AndroidId -" + e);
        }
        return id;
    }

    public static int getLocalNow() {
        // Adds the zone offset to UTC seconds; the result is not a real instant but, formatted in
        // GMT, it reads as local time, e.g. UTC+2 adds 7200.
        return getUnixTime() + getTimeZoneOffset();
    }

    public static int getUnixTime() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    static public String formatUtcWithPattern(int i_unixSeconds, String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The multiply by 1000L promotes to long first, so large second counts do not overflow
        // int.
        return df.format(new Date(i_unixSeconds * 1000L));
    }

    public static int getClockSkew() {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // Both counts come from the wall clock read moments apart and truncated to whole seconds.
        int nowSecs = (int) (System.currentTimeMillis() / 1000L);
        int nowOsecs = (int) (c.getTimeInMillis() / 1000L);
        return nowOsecs - nowSecs;
    }

    public static String formatWithPattern(int i_unixSeconds, String i_pattern) {
        // Passes i_trim false, so formatDate writes day, month and hour fields without a leading
        // zero; minutes and seconds are still padded.
        return formatDate(i_unixSeconds * 1000L, i_pattern, false);
    }

    static public String formatLocalDateTime(int i_unixSeconds) {
        // Uses the default locale's date-time style and the default time zone, unlike
        // formatUtcDateTime which forces GMT.
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateTimeInstance();
        Date date = new Date();
        date.setTime(i_unixSeconds * 1000L);
        return df.format(date);
    }

    static public String formatUtcDateTime(int i_unixSeconds) {
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateTimeInstance();
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date();
        date.setTime(i_unixSeconds * 1000L);
        return df.format(date);
    }

    /**
     * Custom pattern formatter evaluated in GMT; each run of one repeated character is one token,
     * and when i_trim is true single-digit D, M, H, h and d values get a leading zero, e.g. month
     * 3 gives "03" with trim and "3" without.
     */
    static public String formatDate(long i_millis, String i_pattern, boolean i_trim) {
        Calendar calendar;
        StringBuffer buffer;
        char character;
        int index;
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date(i_millis));
        buffer = new StringBuffer();
        final int length = i_pattern.length();
        index = 0;
        while (index < length) {
            character = i_pattern.charAt(index);
            switch (character) {

                case 'D':
                    // Day of year, 1-366; only a leading zero is added, so 5 becomes "05" and not
                    // "005".
                    int d = calendar.get(Calendar.DAY_OF_YEAR);
                    if (!i_trim || d >= 10) buffer.append(d);
                    else buffer.append("0").append(d);
                    break;

                case 'M':
                    int m = calendar.get(Calendar.MONTH) + 1;
                    if (!i_trim || m >= 10) buffer.append(m);
                    else buffer.append("0").append(m);
                    break;

                case 'H':
                    int h = calendar.get(Calendar.HOUR_OF_DAY);
                    if (!i_trim || h >= 10) buffer.append(h);
                    else buffer.append("0").append(h);
                    break;

                case 'h':
                    int hh = calendar.get(Calendar.HOUR);
                    // Calendar.HOUR counts 0-11, so midnight and noon are shown as 12.
                    if (hh == 0) hh = 12;
                    if (!i_trim || (hh >= 10)) buffer.append(hh);
                    else buffer.append("0").append(hh);
                    break;


                case 'm':
                    int m1 = calendar.get(Calendar.MINUTE);
                    // Minutes are always padded to two digits, whatever i_trim is.
                    if (m1 < 10) buffer.append("0").append(m1);
                    else buffer.append(m1);
                    break;

                case 's':
                    int s = calendar.get(Calendar.SECOND);
                    if (s < 10) buffer.append("0").append(s);
                    else buffer.append(s);
                    break;

                case 'a':
                    boolean isPm = (calendar.get(Calendar.AM_PM)) == Calendar.PM ? true : false;
                    buffer.append(isPm ? "PM" : "AM");
                    break;


                case 'd':
                    int d1 = calendar.get(Calendar.DATE);
                    if (!i_trim || (d1 >= 10)) buffer.append(d1);
                    else buffer.append("0").append(d1);
                    break;

                case 'y':
                    // Only a run starting with four y's prints the full year; any shorter run
                    // prints two digits, e.g. 1987 gives "87" and 2007 gives "07".
                    if (((index + 4) <= length) && (i_pattern.substring(index, (index + 4))).compareTo("yyyy") == 0) {
                        buffer.append(calendar.get(Calendar.YEAR));
                    } else {
                        int year = calendar.get(Calendar.YEAR);
                        year = (year < 2000) ? year - 1900 : year - 2000;
                        if (year < 10) buffer.append("0").append(year);
                        else buffer.append(year);
                    }
                    break;


                default:
                    // Literal characters are copied once per run, so "--" in the pattern yields a
                    // single "-".
                    buffer.append(i_pattern.charAt(index));
            }

            // Skips the rest of the current run of identical characters, which is why "MM" and "M"
            // behave the same.
            while (++index < length)
                if (i_pattern.charAt(index) != character) break;
        }
        return buffer.toString();
    }

    /**
     * Splits seconds into d:hh:mm[:ss]; hours are padded only when days are shown, e.g. 90061
     * gives "1:01:01:01" and 3725 gives "1:02:05".
     */
    static public String formatDuration(int i_totalSeconds, boolean showSeconds) {
        final StringBuffer s = new StringBuffer();
        int days = i_totalSeconds / 86400;
        int hours = (i_totalSeconds % 86400) / 3600;
        int minutes = (i_totalSeconds % 3600) / 60;
        int seconds = (i_totalSeconds % 60);
        if (days > 0) {
            s.append(days).append(':');
            if (hours < 10) s.append('0');
        }
        s.append(hours).append(':');
        if (minutes < 10) s.append('0');
        s.append(minutes);
        if (showSeconds) {
            s.append(':');
            if (seconds < 10) s.append('0');
            s.append(seconds);
        }
        return s.toString();
    }

    static public String formatDurationWithSeconds(int i_totalSeconds) {
        return formatDuration(i_totalSeconds, true);
    }

    static public WakeLock acquireWakeLock(Context app) {
        PowerManager manager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Partial lock keeps the CPU running while the screen may turn off; the tag is the package
        // name.
        final WakeLock wl = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, app.getPackageName());
        try {
            wl.acquire();
        } catch (Throwable t) {
            DebugLog.logError(null, "Acquire wake lock", t);
            // Returns null if acquire throws; callers pass the result to releaseWakeLock, which
            // accepts null.
            return null;
        }
        return wl;
    }

    static public void releaseWakeLock(WakeLock wl) {
        if (wl != null)
            wl.release();
    }

    static public String encodeImageBase64(String uri) {
        String attachData = null;
        DisplayMetrics display = new DisplayMetrics();
        WindowManager wm =
                (WindowManager) MainApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(display);
        int expectedSize;
        // Target size is one twelfth of the shorter screen side, e.g. a 1080x1920 display gives 90
        // pixels.
        if (display.heightPixels < display.widthPixels) {
            expectedSize = (display.heightPixels / 12);
        } else {
            expectedSize = (display.widthPixels / 12);
        }
        try {
            File attachment = new File(new URI(("file://" + uri.toString().replace(" ", "%20"))));
            Bitmap bitsToEncode = decodeScaledImage(attachment);
            Double scale;
            // Scales so the shorter bitmap side equals expectedSize, e.g. a 400x300 bitmap with
            // target 90 gives scale 0.3 and 120x90.
            if (bitsToEncode.getHeight() < bitsToEncode.getWidth()) {
                scale = (double) expectedSize / bitsToEncode.getHeight();
            } else {
                scale = (double) expectedSize / bitsToEncode.getWidth();
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitsToEncode, (int) (bitsToEncode.getWidth() * scale), (int) (bitsToEncode.getHeight() * scale), true);
            // createScaledBitmap may return the same object when the size is unchanged, so the
            // source is recycled only when a new bitmap was made.
            if (scaledBitmap != bitsToEncode) {
                bitsToEncode.recycle();
            }
            ByteArrayOutputStream byteArrayOutputStream =
                    new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            // JPEG at quality 50, Base64 with no line breaks; any failure, including a null bitmap
            // from decodeScaledImage, leaves the result null.
            attachData = android.util.Base64.encodeToString(byteArrayOutputStream.toByteArray(), android.util.Base64.NO_WRAP);
            scaledBitmap.recycle();
        } catch (OutOfMemoryError e) {
            DebugLog.log("Error in base64EncodeImage(): " + e);
        } catch (Exception e1) {
            DebugLog.log("Error in base64EncodeImage(): " + e1);
        }
        return attachData;
    }

    static public Bitmap decodeScaledImage(File f) {
        Bitmap bitmap = null;
        InputStream s = null;
        boolean scale = false;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Sample size 2 halves each dimension; it is applied only when the file is judged large.
        bitmapOptions.inSampleSize = 2;

        try {
            try {
                s = new FileInputStream(f);
                // available() on a file stream serves as the file size estimate.
                int size = s.available();
                DebugLog.log("Image raw size:" + size);
                scale = size > 230000 ? true : false;
                if (scale) DebugLog.log("Image too big, scaling by 2");
                // Files of 230000 bytes or less are decoded at full size with no options.
                bitmap = BitmapFactory.decodeStream(s, null, scale ? bitmapOptions : null);

            } catch (OutOfMemoryError e) {
                try {
                    bitmapOptions.inSampleSize = 4;
                    if (scale) DebugLog.log("Image too big, scaling by 4");
                    // After running out of memory, retries from the path with sample size 4 and
                    // then 8; when scale is false the options are null, so the retry is again full
                    // size.
                    bitmap = BitmapFactory.decodeFile(f.getPath(), scale ? bitmapOptions : null);
                } catch (OutOfMemoryError e1) {
                    try {
                        bitmapOptions.inSampleSize = 8;
                        if (scale) DebugLog.log("Image too big, scaling by 8");
                        bitmap = BitmapFactory.decodeFile(f.getPath(), scale ? bitmapOptions : null);
                    } catch (OutOfMemoryError ioe) {
                        DebugLog.log("Image too big, giving up on scaling");
                    }
                }
            }
        } catch (FileNotFoundException ioe) {
            //we really don't care that this file was not found :)
            DebugLog.log("Error in decodeFile(): " + ioe);
        } catch (IOException ioe) {
            DebugLog.log("Error in decodeFile(): " + ioe);
        } finally {
            try {
                // When the stream never opened, s is null and the resulting exception is absorbed
                // by the catch below.
                s.close();
            } catch (Exception ioe) {
            }
        }
        return bitmap;
    }

    /**
     * Each byte read becomes one char with no charset decoding; a read error ends the loop and
     * returns the text read so far.
     */
    static public String readStream(InputStream i_stream) {
        StringBuffer buffer = new StringBuffer();
        try {
            int ch;
            while ((ch = i_stream.read()) != -1) {
                buffer.append((char) ch);
            }
        } catch (Exception e) {
        }
        return buffer.toString();
    }

    static public String getErrorMessage(Throwable ex) {
        String msg = ex.getMessage();
        // Falls back to toString(), which includes the class name, when the message is null or
        // empty.
        if ((msg == null) || msg.length() == 0) {
            msg = ex.toString();
        }
        return msg;
    }

    static public String byteToHex(byte b) {
        // Masking after the shift keeps negative bytes in range, e.g. -1 gives "FF" and 10 gives
        // "0A".
        char[] array = {HEX_DIGITS[(b >> 4) & 0xf], HEX_DIGITS[b & 0xf]};
        return new String(array);
    }

    static public byte[] intToBytes(int v) {
        byte[] intBytes = new byte[4];
        // Big-endian order, e.g. 0x01020304 gives {1, 2, 3, 4}.
        intBytes[0] = (byte) ((v & 0xFF000000) >>> 24);
        intBytes[1] = (byte) ((v & 0x00FF0000) >>> 16);
        intBytes[2] = (byte) ((v & 0x0000FF00) >>> 8);
        intBytes[3] = (byte) (v & 0x000000FF);
        return intBytes;
    }

    /**
     * Returns at most two lines: at the first prefix wider than i_width it splits at that index if
     * it is a space, otherwise at the nearest earlier space; the remainder is not wrapped again.
     */
    static public Vector wrapText(int i_width, String i_text, android.graphics.Paint i_pt) {
        int length = i_text.length();
        Vector lines = new Vector();
        for (int i = 0; i < length; ++i) {
            // The prefix ends before index i, so it measures characters 0 through i-1.
            String text = i_text.substring(0, i);
            int w = (int) i_pt.measureText(text);
            if (w > i_width) {

                //let's break on space char
                char s_char = i_text.charAt(i);
                if (s_char == ' ') {
                    lines.addElement(i_text.substring(0, i));
                    lines.addElement(i_text.substring(i + 1));
                    break;
                } else {
                    //let's look back a bit for a space
                    for (int b = i; b > 0; --b) {
                        s_char = i_text.charAt(b);
                        if (s_char == ' ') {
                            lines.addElement(i_text.substring(0, b));
                            lines.addElement(i_text.substring(b + 1));
                            // Setting i to length ends the outer loop after a split.
                            i = length;
                            break;
                        }
                    }
                }
            }
        }

        //no break was made, so stick with the whole string
        if (lines.size() == 0) {
            lines.addElement(i_text);
        }

        return lines;
    }

    static public boolean appendFields(StringBuffer out, Vector ids, String title, Vector labels, Vector dataElements, Vector dataStyles, Vector dataSizes, Vector dataValues) {
        SignaturePrinter.printForm(out, ids, title, labels, dataElements, dataStyles, dataSizes, dataValues);
        // Always returns true; the delegate's outcome is not checked.
        return true;
    }

    public static String getPhoneNumber() {
        String ptn = null;
        try {
            ptn = ((TelephonyManager) MainApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {
            DebugLog.log("getPtn():" + e.toString());
        }
        // Returns an empty string when the number is unavailable or the lookup throws.
        return (ptn != null) ? ptn : "";
    }

    public static String getOperatorName2() {
        String operator = null;
        try {
            TelephonyManager tm = (TelephonyManager) MainApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getSimOperatorName();
            // The network operator name is used only when the SIM name is null or empty.
            if (operator == null || operator.length() == 0) {
                operator = tm.getNetworkOperatorName();
            }
        } catch (Exception e) {
            DebugLog.log("getOperatorName():" + e.toString());
        }
        return (operator != null) ? operator : "";
    }

    public static String getNetworkOperator() {
        // "Unknown" survives only if the lookup throws; otherwise whatever the call returns is
        // passed through.
        String operator = "Unknown";
        try {
            TelephonyManager tm = (TelephonyManager) MainApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getNetworkOperatorName();
        } catch (Exception e) {
        }
        return operator;
    }

    /**
     * Parses comma-separated integers into boxed Integers; empty fields become -1, e.g. "1,,3"
     * gives [1, -1, 3] and "1," gives [1, -1]; an empty input returns null, and a non-numeric
     * field throws NumberFormatException.
     */
    public static Vector parseIntList(String input) {
        int start, end;
        String temp;
        Vector vector = new Vector();
        start = 0;
        end = input.indexOf(',', 0);
        if (end > -1) {
            while (end > -1) {
                temp = input.substring(start, end);
                if (temp.equals("")) {
                    vector.addElement(-1);
                } else {
                    vector.addElement(Integer.parseInt(temp));
                }
                start = end + 1;
                end = input.indexOf(',', start);
            }
            temp = input.substring(start);
            if (temp.equals("")) {
                vector.addElement(-1);
            } else {
                vector.addElement(Integer.parseInt(temp));
            }
        } else if (input.length() > 0) {
            vector.addElement(Integer.parseInt(input));
        } else {
            vector = null;
        }
        return vector;
    }

    /**
     * Splits on every delimiter and keeps empty fields, e.g. "a,,b" gives ["a", "", "b"] and ",a"
     * gives ["", "a"]; an empty input gives an empty vector, not null.
     */
    public static Vector splitString(String input, char delim) {
        int pos;      //Starting position for search
        int found;      //Starting position of found string
        String sub;      //individual substring
        Vector v = new Vector();
        pos = 0;
        found = input.indexOf(delim, pos);
        if (found > -1) {
            while (found > -1) {
                sub = input.substring(pos, found);
                v.addElement(sub);
                pos = found + 1;
                found = input.indexOf(delim, pos);
            }
            sub = input.substring(pos);
            v.addElement(sub);
        } else if (input.length() > 0) {
            v.addElement(input);
        }
        return v;
    }

    public static void goToHome(Activity activity) {
        // Launches the home screen; the calling activity is not finished.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(startMain);
    }

    public static boolean hasTouchscreen(Context _context) {
        final PackageManager packageManager = _context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    public static void sleepMillis(int i_millis) {
        try {
            // sleep is static, so this pauses the calling thread; an interruption ends the wait
            // early and is swallowed.
            Thread.currentThread().sleep(i_millis);
        } catch (Exception e) {
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isTabletLayout() {
        // Only the XLARGE size class counts; LARGE screens return false.
        return (MainApp.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isSonimXp5700() {
        String manufacturer = getDeviceManufacturer();
        String model = getDeviceModel();
        // Exact, case-sensitive comparison of both manufacturer and model; any other device
        // returns false.
        if (manufacturer.equals("Sonimtech") && model.equals("XP5700")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getAppVersion() {
        // Stays "0.0.0" if the package lookup throws.
        String version = "0.0.0";
        try {
            Context ctx = MainApp.getAppContext();
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Builds the local date as a yyyymmdd number, with month and day padded to two digits, e.g.
     * month 3 and day 5 give the digits 03 and 05 after the year.
     */
    public static int getTodayAsInt() {
        Calendar calendar = Calendar.getInstance();
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (month.length() < 2) {
            StringBuffer temp = new StringBuffer(month);
            temp.insert(0, '0');
            month = temp.toString();
        }
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if (day.length() < 2) {
            StringBuffer temp = new StringBuffer(day);
            temp.insert(0, '0');
            day = temp.toString();
        }
        StringBuffer date = new StringBuffer();
        date.append(calendar.get(Calendar.YEAR));
        date.append(month);
        date.append(day);
        return Integer.parseInt(date.toString());
    }

    public static int toLocalTime(int unixSeconds) {
        // Uses the offset for the current day, not for the instant in unixSeconds.
        return unixSeconds + getTimeZoneOffset();
    }
}
