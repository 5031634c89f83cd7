/*
 * Drives a printer over a Bluetooth serial socket or a TCP socket: it opens the link, builds byte
 * command sequences for text, bitmap images and line feeds, and queries printer and power status.
 * The connect methods start a ConnectedThread, and writeBytes hands every command to that thread
 * in chunks whose size depends on the device model. Status queries write a request, clear
 * mTransferStart and then poll the shared fields mTransferStart, mResponseState and mReceived_data
 * while sleeping, and MakeResponse splits framed replies into three data fields. A write or read
 * failure cancels both threads and clears mConnected but keeps mCommandType, so reconnect can
 * reopen the same kind of link.
 */
package com.velraria.service.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * One instance holds one connection at a time, and mCommandType records whether it is Bluetooth,
 * WiFi or none. Each connect method refuses to run while the other kind of link is open.
 */
public class BxlService {
	public static int sdkVersion = 1;

	private static final String logTag = "BXLSERVICE";

	/**
	 * Result codes returned by the public methods. connectWifi, getStatus and getPowerStatus also
	 * return 401 as a literal, and 201 marks a rejected argument throughout.
	 */
	private static final int ErrBTConnect = 401;
	private static final int ErrWrite = 402;
	private static final int ErrStatus = 403;
	
	/**
	 * Chooses the chunking that writeBytes uses. Only an exact match of Build.MODEL against the
	 * one model string tested here selects DEVICE_TYPE_HTC, with 256-byte chunks and longer
	 * pauses; every other model gets 20 KB chunks.
	 */
	public BxlService(){
		Log.i(logTag,"ON Contructor_BxlService");
		if("HTC Desire".equals(Build.MODEL) == true){
			mDeviceType = DEVICE_TYPE_HTC;
			Log.i(logTag, Build.MODEL + " " + ("HTC Desire".equals(Build.MODEL) == true));
		}
		else {
			mDeviceType = DEVICE_TYPE_OTHERS;
			Log.i(logTag, Build.MODEL + " " + ("HTC Desire".equals(Build.MODEL) == true));			
		}		
	}

	/**
	 * Returns a value in lo..hi: nextInt(0x7FFF) yields 0..32766, and the modulo folds that into
	 * hi - lo + 1 slots. With lo 0 and hi 300 there are 301 slots, so 32766 maps to 32766 % 301 =
	 * 258. A new Random is created on every call.
	 */
	private int randomBetween(int lo, int hi) {
	    Random rand = new Random();
	    int ret;
	    ret = Math.abs(rand.nextInt(0x7FFF));
	    ret = ret % (hi - lo + 1) + lo;
	    return ret;
	}
	
	// UUID
	final static UUID sppUuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	private static final byte commandStatus1[] = { 0x10, 0x04, 0x02 };
	private static final byte commandStatus2[] = { 0x10, 0x04, 0x04 };

	private static final byte commandPowerStatus[] = { 0x1D, 0x49, 0x62 };

	private static final byte commandFontB[] = { 0x1B, 0x4D, 0x42 };
	private static final byte commandFontC[] = { 0x1B, 0x4D, 0x63 };
	private static final byte commandCutPaper[] = { 0x1F, 0x53, 0x12 };
	private static final byte commandCutPaperFull[] = { 0x1F, 0x53, 0x11 };
	private static final byte commandCashDrawer[] = { 0x1F, 0x53, 0x17 };
	private static final byte commandPrinterModel[] = { 0x1B, 0x4D, 0x49 };
	private static final byte commandCR[] = { 0x0D };
	// LF: Line Feed
	private static final byte commandLF[] = { 0x0A };
	// FF: Form Feed
	private static final byte commandFF[] = { 0x0C };
	/**
	 * Every reply that MakeResponse accepts must end with these three bytes.
	 */
	private static final byte packetTail[] = { 0x03, 0x0D, 0x0A };

	private static final byte commandU[] = { 0x1F, 0x53, 0x15 };

	private static final byte commandAlignLeft[] = { 0x1B, 0x61, 0x00 };
	private static final byte commandAlignCenter[] = { 0x1B, 0x61, 0x01 };
	private static final byte commandAlignRight[] = { 0x1B, 0x61, 0x02 };

	private static final byte commandReverseOn[] = { 0x1D, 0x42, 0x01 };
	private static final byte commandReverseOff[] = { 0x1D, 0x42, 0x00 };

	/**
	 * Not final, because setCharSize overwrites its third byte. The static array therefore keeps
	 * the last accepted size, shared by all instances.
	 */
	private static byte commandCharSize[] = { 0x1d, 0x21, 0x00 };

	/**
	 * Not final, because buildFontStyle overwrites its third byte with the emphasis bits of the
	 * most recent call.
	 */
	private static byte commandEmphasis[] = { 0x1b, 0x21, 0x00 };

	/**
	 * The status methods reset this to 0 before each request. They then accept a reply only when
	 * it turns non-zero: 1 for status replies, 4 for power replies.
	 */
	int mResponseState;
	int mConnectionRetryMode;
	BluetoothAdapter mAdapter = null;
	BluetoothDevice mDevice = null;
	BluetoothSocket mBluetoothSocket = null;
	InputStream mInputStream = null;
	OutputStream mOutputStream = null;
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;
	Socket mWifiSocket = null;
	/**
	 * Starts true. The status methods clear it after writing a request and treat its turning true
	 * again as the sign that a reply has arrived.
	 */
	boolean mTransferStart = true;
	boolean mConnected = false;

	/**
	 * The status checks read only the first bytes of this array: index 0 for status replies,
	 * indices 0 to 3 for power replies.
	 */
	byte[] mReceived_data = new byte[3074];
	/**
	 * Receives the reply to the probe that connectWifi writes directly; only byte 0 of it is
	 * logged.
	 */
	byte[] mData = new byte[1024];

	/**
	 * Chunk sizes for writeBytes: 20 KB for most models and 256 bytes for DEVICE_TYPE_HTC. A short
	 * final chunk is zero-padded to the full buffer size before it is sent.
	 */
	private final static int PackagectsendBufferSize = 1024*20;
	private final static int PackagectsendBuffer1Size = 256;
	private byte[] sendBuffer = new byte[PackagectsendBufferSize];
	private byte[] sendBuffer1 = new byte[PackagectsendBuffer1Size];

	/**
	 * Saved only after a successful connectWifi, so reconnect can reopen the same endpoint.
	 */
	private String WiFiAddr = new String();
	private int WiFiPort = 0;

	/**
	 * Only the value 604 has an effect: at that level most public methods clear mTransferStart and
	 * set mConnectionRetryMode to 2 on their exit paths.
	 */
	private int mViewerLoglevel = 600;

	// Charset
	private int mCodePage = 0;
	/**
	 * buildFontStyle copies the low byte of this value and of mCodePage into the commands it
	 * builds.
	 */
	private int mInternationalCharset = 0;

	/**
	 * Gates logHexDump; while this is false nothing is dumped.
	 */
	boolean mDebugEnable = false;

	/**
	 * Stays CON_TYPE_NON until a connect succeeds. disconnect sets it back to CON_TYPE_NON, which
	 * also turns reconnect into a no-op.
	 */
	int mCommandType = CON_TYPE_NON;

	private static final int DEVICE_TYPE_OTHERS = 1;
	private static final int DEVICE_TYPE_HTC = 2;
	private int mDeviceType = DEVICE_TYPE_OTHERS;

	private static final int CON_TYPE_NON = 0;
	private static final int CON_TYPE_BT = 1;
	private static final int CON_TYPE_WIFI = 2;

	private int mCommandPowerState = 0;

	/**
	 * MakeResponse fills these from a framed reply. Each isDataField flag becomes 1 when its field
	 * was assigned for the current reply.
	 */
	private byte dataField1[] = new byte[200];
	private byte dataField2[] = new byte[200];
	private byte dataField3[] = new byte[200];

	private int isDataField1 = 0;
	private int isDataField2 = 0;
	private int isDataField3 = 0;

	private byte commandSend[] = null;
	private byte commandData[] = null;
	private int commandLen = 0;
	private int dataLen = 0;

	private ByteBuffer byteBufrTx = null;
	private ByteBuffer byteBufrRx = null;
	private byte[] m_tImageData = null;

	private int DataPos = 0;
	private int DataLen = 0;
	private ByteBuffer byteBufrTextpaint = null;
	
	
	/**
	 * Clears all three fields and flags first, so a rejected frame leaves them empty. Sub-commands
	 * A, B and D copy the bytes between index 5 and the tail into one field. C, E and F take the
	 * body from index 6 and split it on 0x1c separators into two or three fields. Example: a
	 * 12-byte 'A' frame copies 12 - 3 - 5 = 4 bytes, indices 5 to 8, into dataField1.
	 */
	private void MakeResponse(byte[] tRxData, int tRxLen) {
		for (int i = 0; i < dataField1.length; ++i) {
			this.dataField1[i] = 0;
		}
		this.isDataField1 = 0;

		for (int i = 0; i < dataField2.length; ++i) {
			this.dataField2[i] = 0;
		}
		this.isDataField2 = 0;

		for (int i = 0; i < dataField3.length; ++i) {
			this.dataField3[i] = 0;
		}
		this.isDataField3 = 0;

		// accept only: minimum length, STX(02), SUB-CMD 'A'..'F' followed by 0x31, packet tail
		if ((tRxLen >= 3)
				&& (tRxData[0] == 0x02)
				&& (tRxData[1] >= 'A') && (tRxData[1] <= 'F')
				&& (tRxData[2] == 0x31)
				&& (tRxData[tRxLen - 3] == packetTail[0])
				&& (tRxData[tRxLen - 2] == packetTail[1])
				&& (tRxData[tRxLen - 1] == packetTail[2])) {

			// The range check above admits only 'A' to 'F', so each <= test in this chain selects
			// exactly one letter.
			if (tRxData[1] <= 'A') {
				for (int i = 0; i < (tRxLen - 3 - 5); ++i) {
					this.dataField1[i] = tRxData[5 + i];
				}
				this.isDataField1 = 1;
			} else if (tRxData[1] <= 'B') {
				for (int i = 0; i < (tRxLen - 3 - 5); ++i) {
					this.dataField2[i] = tRxData[5 + i];
				}
				this.isDataField2 = 1;
			} else if (tRxData[1] <= 'C') {
				// The first 0x1c splits the body. Bytes before it go to dataField1, and bytes
				// after it, up to the three tail bytes, go to dataField2. With no separator both
				// lengths stay 0, yet both flags are still set. Example: a 14-byte frame with 0x1c
				// at index 8 gives indices 6 to 7 and indices 9 to 10 (14 - 3 - 9 = 2 bytes).
				int firstpos = 6;
				int midposStart = 0;
				int midposLen = 0;
				int lastposLen = 0;

				for (int i = firstpos; i < tRxLen; ++i) {
					if (tRxData[i] == 0x1c) {
						midposLen = i - firstpos;
						midposStart = i + 1;
						lastposLen = (tRxLen - 3) - midposStart;
						break;
					}
				}

				for (int i = 0; i < midposLen; ++i) {
					this.dataField1[i] = tRxData[6 + i];
				}
				this.isDataField1 = 1;
				for (int i = 0; i < lastposLen; ++i) {
					this.dataField2[i] = tRxData[midposStart + i];
				}
				this.isDataField2 = 1;

			} else if (tRxData[1] <= 'D') {
				for (int i = 0; i < (tRxLen - 3 - 5); ++i) {
					this.dataField3[i] = tRxData[5 + i];
				}
				this.isDataField3 = 1;

			} else if (tRxData[1] <= 'E') {
				// Same split as sub-command C, but the two parts go to dataField2 and dataField3.
				int firstpos = 6;
				int midposStart = 0;
				int midposLen = 0;
				int lastposLen = 0;

				for (int i = firstpos; i < tRxLen; ++i) {
					if (tRxData[i] == 0x1c) {
						midposLen = i - firstpos;
						midposStart = i + 1;
						lastposLen = (tRxLen - 3) - midposStart;
						break;
					}
				}

				for (int i = 0; i < midposLen; ++i) {
					this.dataField2[i] = tRxData[6 + i];
				}
				this.isDataField2 = 1;
				for (int i = 0; i < lastposLen; ++i) {
					this.dataField3[i] = tRxData[midposStart + i];
				}
				this.isDataField3 = 1;

			} else if (tRxData[1] <= 'F') {
				// Two separators give three parts. The first scan ends field 1 at the first 0x1c.
				// The second scan starts after it and ends field 2. Field 3 runs up to the tail
				// and gets a size only when the second separator is found.
				int firstpos = 6;
				int field1Len = 0;
				int field2Len = 0;
				int field3Len = 0;
				int field2Start = 0;
				int field3Start = 0;

				for (int i = firstpos; i < tRxLen; ++i) {
					if (tRxData[i] == 0x1c) {
						field1Len = i - firstpos;
						field2Start = i + 1;
						break;
					}
				}
				for (int i = field2Start; i < tRxLen; ++i) {
					if (tRxData[i] == 0x1c) {
						field2Len = i - field2Start;
						field3Start = i + 1;
						field3Len = (tRxLen - 3) - field3Start;
						break;
					}
				}

				for (int i = 0; i < field1Len; ++i) {
					this.dataField1[i] = tRxData[6 + i];
				}
				this.isDataField1 = 1;
				for (int i = 0; i < field2Len; ++i) {
					this.dataField2[i] = tRxData[field2Start + i];
				}
				this.isDataField2 = 1;
				for (int i = 0; i < field3Len; ++i) {
					this.dataField3[i] = tRxData[field3Start + i];
				}
				this.isDataField3 = 1;
			}
		}
	}

	/**
	 * Passes a received frame and its length to the instance's MakeResponse.
	 */
	static void handleResponse(BxlService service, byte[] data, int length) {
		service.MakeResponse(data, length);
	}

	// reads one RGB565 pixel (big-endian) and splits it into its 5/6/5 components
	private void readPixel(byte[] src, int width, int height, byte[] pix, int x,
			int y) {
		int pos;
		int pixel;
		int red;
		int green;
		int blue;
		// Pixel (x, y) starts at byte offset (y * width + x) * 2, since each pixel takes two
		// bytes. Example: bytes 0xF8, 0x00 form 0xF800, which gives red 31, green 0, blue 0.
		// White, 0xFFFF, gives 31, 63, 31.
		pos = y * (width * 2);
		pos += x * 2;
		pos = src[pos] & 0xff;
		pos <<= 8;
		pixel = pos;
		pixel = pixel
				+ ((src[(y * (width * 2)) + (x * 2) + 1]) & 0xff);

		red = ((pixel & 0xf800) >> 11);
		green = ((pixel & 0x7e0) >> 5);
		blue = ((pixel & 0x1f));
		pix[0] = (byte) red;
		pix[1] = (byte) green;
		pix[2] = (byte) blue;
	}

	/**
	 * Turns the RGB565 buffer into a 1-bit raster behind an 8-byte header in dest, 8 dots per byte
	 * with the leftmost dot in the high bit. Bits are added into dest, so dest must arrive
	 * zero-filled. ResultLen[0] receives the length used, 8 + widthBytes * height; width 10 and
	 * height 2 give 8 + 2 * 2 = 12.
	 */
	private void ditherToRaster(byte[] src, byte[] dest, int width, int height,
			int[] ResultLen, int Contrast) {
		int offset, x, y, i, shift, r, g, k, threshold;

		byte[] pix = new byte[3];
		// Ordered-dither thresholds indexed by x % 3 and y % 3. The nine entries are 1 to 9, each
		// appearing once.
		byte[] Matrix = { 1, 5, 8, 7, 9, 3, 4, 2, 6 };

		offset = 8;
		int widthBytes = ((width + 7) / 8);

		// Maps contrast 0..100 to a threshold of 0..9, and a dot prints where the matrix entry
		// exceeds it. Example: contrast 50 gives 5, so entries 6 to 9 print, 4 dots of every 9.
		// Below 10 every non-white pixel prints, and from 90 up none does.
		Contrast = Contrast / 10;
		if (Contrast > 9) {
			Contrast = 9;
		}

		if (Contrast < 0) {
			Contrast = 0;
		}

		threshold = Contrast;

		for (y = 0; y < height; ++y) {
			shift = 0;
			for (x = 0; x < width; ++x) {
				readPixel(src, width, height, pix, x, y);

				// Threshold array
				k = Matrix[x % 3 + y % 3 * 3];

				r = pix[0]; // R data
				g = pix[1]; // G data

				// Make binary raster data; pure white stays blank
				if (k <= threshold) {

					i = 0;
				} else {
					// Pure white (31, 63, 31) never prints. Every other colour is treated alike,
					// so shading comes only from the matrix pattern.
					if ((r == 31) && (g == 63) && (pix[2] == 31)) {
						i = 0;
					} else {
						i = 1;
					}
				}
				// x % 8 sets the bit position, 7 for the leftmost dot of each byte. shift counts
				// the same positions so the offset moves to the next byte after the eighth dot.
				i = i << (byte) (7 - (x % 8));
				dest[offset] = (byte) (i + dest[offset]);

				if (shift == 7) {
					shift = 0;
					offset++;
				} else {
					shift++;
				}
			}

			// A row whose width is not a multiple of 8 leaves a partly filled byte. Advancing here
			// makes each row start on a byte boundary, which matches widthBytes.
			if (shift != 0) {
				offset++;
			}
		}

		// create Raster
		dest[0] = 0x1D;
		dest[1] = 0x76;
		dest[2] = 0x30;
		dest[3] = 0x00;
		// The header gives the width in bytes as width / 8 rounded up and the height in dots, each
		// as a low byte followed by a high byte.
		dest[4] = (byte) (widthBytes % 256);
		dest[5] = (byte) (widthBytes / 256);
		// Example: height 300 gives 44 and 1, since 1 * 256 + 44 = 300.
		dest[6] = (byte) (height % 256);
		dest[7] = (byte) (height / 256);

		ResultLen[0] = offset;
	}

	// ====================================================
	private int setAlignment(int align, byte[] cmdAlignment) {
		// Copies the 3-byte template for 0, 1 or 2 into cmdAlignment, which needs room for 3
		// bytes. Any other value returns 201 and leaves the buffer unchanged.
		int ret = 0;

		switch (align) {
		case 0: // Left
			for (int j = 0; j < commandAlignLeft.length; ++j) {
				cmdAlignment[j] = commandAlignLeft[j];
			}
			break;

		case 1: // Center
			for (int j = 0; j < commandAlignCenter.length; ++j) {
				cmdAlignment[j] = commandAlignCenter[j];
			}
			break;

		case 2: // Right
			for (int j = 0; j < commandAlignRight.length; ++j) {
				cmdAlignment[j] = commandAlignRight[j];
			}
			break;

		default:
			ret = 201;
			break;

		}
		return ret;
	}

	// =========================================================================
	
	private int setCharSize(int charSize, byte[] cmdCharSize) {
		// Accepts only values whose low nibble is 0..7 and whose high nibble is 0..7, that is
		// 0x00-0x07, 0x10-0x17 and so on up to 0x70-0x77. Example: 17 (0x11) is copied, while 8 or
		// 24 (0x18) return 201 and leave cmdCharSize as it was.
		int ret = 0;

		if (((charSize >= 0) && (charSize <= 7))
				|| (((16 <= charSize) && (charSize <= 23)))
				|| (((32 <= charSize) && (charSize <= 39)))
				|| (((48 <= charSize) && (charSize <= 55)))
				|| (((64 <= charSize) && (charSize <= 71)))
				|| (((80 <= charSize) && (charSize <= 87)))
				|| (((96 <= charSize) && (charSize <= 103)))
				|| (((112 <= charSize) && (charSize <= 119)))) {

			byte tCharSize = (byte) (charSize & 0xff);
			commandCharSize[2] = tCharSize;

			for (int j = 0; j < commandCharSize.length; ++j) {
				cmdCharSize[j] = commandCharSize[j];
			}

		} else {
			ret = 201;
		}

		return ret;
	}

	// ====================================================
	private int buildFontStyle(int style, byte[] cmdFontStyle) {
		// On success writes 14 bytes into cmdFontStyle: two zero bytes, then emphasis, reverse,
		// code page and international commands of 3 bytes each. That total is why printText sizes
		// tFont as 2 * 7. A style outside 0..15 returns 201 and writes nothing.
		int ret = 0;
		byte[] commandStyle = new byte[2];

		byte[] commandPageCode = { 0x1b, 0x74, 0x00 };
		byte[] commandInternational = { 0x1b, 0x52, 0x00 };

		int idx = 0;

		if ((style >= 0) && (15 >= style)) {

			// commandStyle[]
			for (int j = 0; j < commandStyle.length; ++j) {
				cmdFontStyle[idx + j] = commandStyle[j];
			}
			idx += commandStyle.length;

			// commandEmphasis
			byte em = 0;
			// Bits 0, 1 and 2 of style map to 0x01, 0x08 and 0x80 in the emphasis byte, and bit 3
			// chooses reverse on or off. Example: style 13 (binary 1101) gives em 0x81 with
			// reverse on.
			if ((style & 0x01) == 0x01) {
				em |= 0x01;
			}
			if ((style & 0x02) == 0x02) {
				em |= 0x08;
			}
			if ((style & 0x04) == 0x04) {
				em |= 0x80;
			}

			commandEmphasis[2] = em;
			for (int j = 0; j < commandEmphasis.length; ++j) {
				cmdFontStyle[idx + j] = commandEmphasis[j];
			}
			idx += commandEmphasis.length;

			// commandReverse[]
			if ((style & 0x08) == 0x08) {
				for (int j = 0; j < commandReverseOn.length; ++j) {
					cmdFontStyle[idx + j] = commandReverseOn[j];
				}
				idx += commandReverseOn.length;
			} else {
				for (int j = 0; j < commandReverseOff.length; ++j) {
					cmdFontStyle[idx + j] = commandReverseOff[j];
				}
				idx += commandReverseOff.length;
			}

			// commandPageCode[]
			commandPageCode[2] = (byte) (mCodePage & 0xff);
			for (int j = 0; j < commandPageCode.length; ++j) {
				cmdFontStyle[idx + j] = commandPageCode[j];
			}
			idx += commandPageCode.length;

			// commandInternational[]
			commandInternational[2] = (byte) (mInternationalCharset & 0xff);
			for (int j = 0; j < commandInternational.length; ++j) {
				cmdFontStyle[idx + j] = commandInternational[j];
			}
			idx += commandInternational.length;

		} else {
			ret = 201;
		}

		return ret;
	}

	// =======================================
	private int buildTestPattern(byte[] cmdTestPattern) {
		// Fills cmdTestPattern with a randomised sequence and returns its length, which is 6 +
		// ncmd. That is always between 18 and 25, so the 128-byte buffer in printText always has
		// room.
		byte cmd[] = { 0x1b, 0x1d, 0x00, 0x1c, 0x7a, 0x00 };
		byte cmdEmphasis[] = { 0x1b, 0x21, 0x10 };
		byte cmdAlign[] = { 0x1b, 0x61, 0x02 };
		byte cmdCharSize[] = { 0x1d, 0x21, 0x10 };
		byte cmdCutPaper[] = { 0x1d, 0x56, 0x42 };
		byte cmdEOT[] = { 0x1c, 0x71, 0x01 };
		byte text[] = { 0x42, 0x49, 0x58, 0x4f, 0x4c, 0x4f, 0x4e, 0x50, 0x52,
				0x49, 0x4e, 0x54, 0x45, 0x52, 0x44, 0x52, 0x49, 0x56, 0x45,
				0x52, 0x53, 0x52, 0x50, 0x06, 0x33, 0x35, 0x30, 0x50, 0x6c,
				0x75 };

		int payloadLen = 0;
		int ncmd = 0, begin = 0, end = 0, nA = 0, nB = 0;
		int textStart = 0;

		// random num1= [81, 99]
		do {
			// begin is redrawn until it lands in 81..99. end is redrawn until it is in 1..29 and
			// does not divide begin, so begin % end is never 0.
			begin = randomBetween(0, 300);
			begin = begin % 100;
		} while ((begin < 81) || (begin >= 100));
		// random num2= (1,30)
		do {
			end = randomBetween(0, 300);
			end = end % 30;
		} while ((end <= 0) || (end >= 30)|| (begin % end == 0));

		// The remainder r = begin % end (1..28) splits into nA = r / 5 and nB = r % 5. So nB is
		// 0..4 and nA + nB is at most 8, which means ncmd always becomes 20 minus that sum,
		// 12..19. Example: begin 87 and end 10 give r 7, nA 1, nB 2 and ncmd 17.
		nB = begin % end;
		nA = nB / 5;
		nB = nB % 5;

		ncmd = nA + nB;
		if (ncmd < 10) {
			ncmd = 20 - ncmd;
		}

		// nB + 2 text bytes, 2 to 6 of them, come before the inserted 3-byte command, and nB also
		// chooses which command that is.
		textStart = nB + 2;

		// fill in the prefix
		cmd[2] = (byte) (begin & 0xff); // num1
		cmd[5] = (byte) (end & 0xff); // num2
		for (int i = 0; i < 6; ++i) {
			cmdTestPattern[payloadLen++] = cmd[i];
		}

		// fill in the text
		for (int i = 0; i < textStart; ++i) {
			cmdTestPattern[payloadLen++] = text[i];
		}

		// fill in the command body
		switch (nB) {
		case 0:
			for (int i = 0; i < 3; ++i) {
				cmdTestPattern[payloadLen++] = cmdEmphasis[i];
			}
			break;
		case 1:
			for (int i = 0; i < 3; ++i) {
				cmdTestPattern[payloadLen++] = cmdAlign[i];
			}
			break;
		case 2:
			for (int i = 0; i < 3; ++i) {
				cmdTestPattern[payloadLen++] = cmdCharSize[i];
			}
			break;
		case 3:
			for (int i = 0; i < 3; ++i) {
				cmdTestPattern[payloadLen++] = cmdCutPaper[i];
			}
			break;
		case 4:
			for (int i = 0; i < 3; ++i) {
				cmdTestPattern[payloadLen++] = cmdEOT[i];
			}
			break;
		default:
			for (int i = 0; i < 3; ++i) {
				cmdTestPattern[payloadLen++] = cmdEmphasis[i];
			}
			break;
		}

		// fill in the postfix text
		for (int i = textStart + 3, textIdx = textStart; i < ncmd; ++i, ++textIdx) {
			cmdTestPattern[payloadLen++] = text[textIdx];
		}

		return payloadLen;
	}

	// ==============================
	// ==============================

	public int connectBluetooth() {
		// Returns 0 once a ConnectedThread is running on the new socket, otherwise 401. Only the
		// first bonded device whose address starts with one of the two prefixes is tried; a
		// failure or timeout on it returns at once without checking the rest.
		Log.i(logTag, "Bluetooth connect");
		int result = ErrBTConnect;

		if (mCommandType == CON_TYPE_WIFI) {
			Log.e(logTag, "fail : Opened Connection of the WiFi_TCP ");
			result = 401;
		} else {
			// Existing threads are cancelled before the adapter is checked, so a failed attempt
			// also drops any earlier link.
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
			}

			mAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mAdapter == null) {
				Log.e(logTag, "Device does not support Bluetooth");
				mCommandType = CON_TYPE_NON;
				result = ErrBTConnect;
			} else {
				Set<BluetoothDevice> pairedDevices = mAdapter
						.getBondedDevices();
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						if ((device.getAddress().startsWith("00:06"))
								|| (device.getAddress().startsWith("00:19"))) {

							mConnectThread = new ConnectThread(this, device);
							mConnectThread.start();

							// wait up to 5 seconds for the connect thread
							for (int i = 0; i < 50; ++i) {
								SystemClock.sleep(100);

								// Success means the connect thread has ended and mBluetoothSocket
								// is non-null. If the thread has ended with a null socket, the
								// method fails early instead of waiting out all 50 polls.
								if (!mConnectThread.isAlive()
										&& (mBluetoothSocket != null)) {
									Log.e(logTag, "Bluetooth connect success");
									mResponseState = 0;
									mConnectedThread = new ConnectedThread(
											this, mBluetoothSocket);
									mConnectedThread.start();
									mConnected = true;
									mCommandType = CON_TYPE_BT;
									return 0;
								} else if (!mConnectThread.isAlive()
										&& (mBluetoothSocket == null)) {
									Log.e(logTag,
											"Bluetooth connect exception");
									return ErrBTConnect;
								}
							}
							Log.e(logTag, "Bluetooth connect timeout");
							if (mConnectThread != null) {
								mConnectThread.cancel();
								mConnectThread = null;
							}
							return ErrBTConnect;
						}
					}
				}

				// Reached when nothing is bonded or no bonded address matches either prefix.
				Log.e(logTag, "Bluetooth does not exist");
				result = ErrBTConnect;
			}
		}
		return result;
	}

	// =============================================

	public int writeBytes(byte[] out) {
		// Returns ErrWrite when no ConnectedThread exists, otherwise the result of the last chunk
		// written. Data goes out as full chunks plus a final zero-padded chunk, so the byte count
		// sent is rounded up to a multiple of the chunk size. Example on DEVICE_TYPE_HTC: 600
		// bytes are sent as 256, 256, then 88 padded to 256, 768 bytes in all, with a 60 ms pause
		// after each.
		int ret = 0;
		Log.i(logTag, "write out.length " + out.length);
		if (mConnectedThread == null) {
			return ErrWrite;
		}

		if (mDeviceType == DEVICE_TYPE_HTC) {
			int PackageNum = out.length / PackagectsendBuffer1Size;
			int lastPackSize = out.length % PackagectsendBuffer1Size;

			// The test is strict, so an array of exactly 256 bytes takes the single unpadded write
			// below.
			if (out.length > PackagectsendBuffer1Size) {
				Log.i(logTag, "write(outSize>PackagectsendBuffer1Size)");
				for (int i = 0; i < PackageNum; i++) {
					for (int j = 0; j < sendBuffer1.length; j++) {
						sendBuffer1[j] = out[i * sendBuffer1.length + j];
					}
					Log
							.i(logTag, "write(outSize<=PackagectsendBuffer1Size) :"
									+ i + " " + PackageNum);
					ret = mConnectedThread.write(sendBuffer1);
					// A non-zero result from any full chunk stops the sequence. The final partial
					// chunk's result is returned without that check.
					if (ret != 0) {
						return ret;
					}
					SystemClock.sleep(60);
				}
				if (lastPackSize != 0) {
					Log.i(logTag, "write(outSize<=PackagectsendBuffer1Size) :"
							+ lastPackSize);
					for (int j = 0; j < sendBuffer1.length; j++) {
						sendBuffer1[j] = 0;
					}
					for (int j = 0; j < lastPackSize; j++) {
						sendBuffer1[j] = out[sendBuffer1.length * PackageNum
								+ j];
					}
					ret = mConnectedThread.write(sendBuffer1);

					SystemClock.sleep(60);
				}
			} else {
				Log.i(logTag, "write(outSize<=PackagectsendBuffer1Size)");
				ret = mConnectedThread.write(out);
				SystemClock.sleep(50);
			}
		} else {
			// Same scheme with 20 KB chunks and 20 ms pauses. For example, 50000 bytes go out as
			// two 20480-byte chunks plus 9040 bytes padded to 20480.
			int PackageNum = out.length / PackagectsendBufferSize;
			int lastPackSize = out.length % PackagectsendBufferSize;

			if (out.length > PackagectsendBufferSize) {
				Log.i(logTag, "write(outSize>PackagectsendBufferSize)");
				for (int i = 0; i < PackageNum; i++) {
					for (int j = 0; j < sendBuffer.length; j++) {
						sendBuffer[j] = out[i * sendBuffer.length + j];
					}
					ret = mConnectedThread.write(sendBuffer);
					if (ret != 0) {
						return ret;
					}
					SystemClock.sleep(20);
				}
				if (lastPackSize != 0) {
					for (int j = 0; j < sendBuffer.length; j++) {
						sendBuffer[j] = 0;
					}
					for (int j = 0; j < lastPackSize; j++) {
						sendBuffer[j] = out[sendBuffer.length * PackageNum + j];
					}
					ret = mConnectedThread.write(sendBuffer);

					SystemClock.sleep(20);
				}
			} else {
				Log.i(logTag, "write(outSize<=PackagectsendBufferSize)");
				ret = mConnectedThread.write(out);
				SystemClock.sleep(20);
			}
		}
		return ret;
	}

	// ***************************************************
	// LOG DUMP, BYTEBUFFER 1 BYTE TO HEX CHARS
	// ***************************************************

	public void toHexChars(byte data1, char[] hex) {
		char v1ascii;
		// Splits the unsigned byte into high and low nibbles. Digits 0..9 are offset from 0x30 and
		// values 10..15 from 0x57, which gives lower-case letters. Example: (byte) -89 is 0xA7 and
		// gives 'a' then '7'. hex must hold at least two chars.
		byte v2 = (byte) ((data1 & 0xff) / 16);
		byte v1 = (byte) ((data1 & 0xff) % 16);
		if (v2 < 10) {
			v1ascii = (char) (0x30 + v2);
			hex[0] = v1ascii;
		} else {
			v1ascii = (char) (0x57 + v2);
			hex[0] = v1ascii; // 0x57 ='a'-10
		}
		if (v1 < 10) {
			v1ascii = (char) (0x30 + v1);
			hex[1] = v1ascii;
		} else {
			v1ascii = (char) (0x57 + v1); // 0x57 ='a'-10
			hex[1] = v1ascii;
		}
	}

	// ***************************************************
	// LOG DUMP, BYTEBUFFER 1 BYTE TO HEX CHARS
	// ***************************************************
	public void logHexDump(String tag, byte[] data) {
		char[] hex = new char[2];
		// Logs one line per byte under the class tag, with the tag argument used only as a prefix
		// of the message.
		if (mDebugEnable == true) {
			for (int i = 0; i < data.length; i++) {
				toHexChars(data[i], hex);
				Log.i(logTag, tag + "Data[" + i + "]= Dec:" + data[i]
						+ ", Hex:0x" + hex[0] + hex[1]);
			}
		}
	}

	// ***************************************************
	// Reconnection
	// ***************************************************
	public int reconnect() {
		// Reopens whatever link mCommandType records, using the saved WiFi endpoint for WiFi. With
		// CON_TYPE_NON nothing is tried and 0 is returned, which callers treat as success.
		int result = 0;
		Log.i(logTag, "ReConnect");
		if (mCommandType == CON_TYPE_BT) {
			result = connectBluetooth();

		} else if (mCommandType == CON_TYPE_WIFI) {
			result = connectWifi(WiFiAddr, WiFiPort);
		}
		return result;
	}

	public int connectWifi(String Addr, int port) {
		Log.i(logTag, "Wifi connect");
		int result = 401;

		// Old threads are dropped only when no Bluetooth link is open. With Bluetooth active the
		// method logs and returns 401.
		if ((mCommandType != CON_TYPE_BT) && (mConnectThread != null)) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if ((mCommandType != CON_TYPE_BT) && (mConnectedThread != null)) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		if (mCommandType == CON_TYPE_BT) {
			Log.e(logTag, "fail : Opened Connection of the BlueTooth ");
		} else {
			// The thread object is constructed but not started here. Success is judged straight
			// afterwards by mWifiSocket being non-null.
			mConnectThread = new ConnectThread(this, Addr, port);

			if (mWifiSocket != null) {
				Log.e(logTag, "WiFi connect success");
				mResponseState = 0;
				mConnectedThread = new ConnectedThread(this, mWifiSocket);
				SystemClock.sleep(100);

				// test Start
				byte[] tWrite = { 0x10, 0x04, 0x02 };
				// Probes with the same three bytes as commandStatus1, writing to mOutputStream and
				// reading from mInputStream directly before the ConnectedThread starts. The read
				// blocks until data arrives, the stream ends or it fails. An IOException returns
				// 401 with no thread started and mCommandType unchanged.
				try {
					mOutputStream.write(tWrite, 0, tWrite.length);
					mInputStream.read(mData, 0, 1024);
					Log.e(logTag, "WiFi_readTest " + mData[0]);
				} catch (IOException e) {
					Log.e(logTag, "Fail to close Socket");
					e.printStackTrace();
					return result;
				}
				// test END

				mConnectedThread.start();
				mConnected = true;
				mCommandType = CON_TYPE_WIFI;
				// The endpoint is saved only here, after the probe succeeds, so reconnect reuses
				// the last address that worked.
				WiFiAddr = Addr;
				WiFiPort = port;
				return 0;

			} else {
				Log.e(logTag, "WiFi Connetion Error_Connect(String BtAddr)");
			}
		}
		return result;
	}

	// Function to print Text
	public int printText(String text, int alignment, int font, int charSize) {
		// Sends one buffer holding the test pattern, 14 font bytes, 3 alignment bytes, 3 size
		// bytes, the text in the platform default charset and a trailing 0. Example: a 23-byte
		// pattern and text "Hi" make 23 + 14 + 3 + 3 + 2 + 1 = 46 bytes. An invalid alignment,
		// font or size returns 201 before anything is written.
		int result = 0;
		// Allocate buffer space
		byte tCharSize[] = new byte[3];
		byte tAlign[] = new byte[3];
		byte tTestPattern[] = new byte[128];
		byte tFont[] = new byte[2 * 7];
		byte totalCommandBx[] = null;
		Log.i(logTag, "PrintText");

		// A non-zero mCommandPowerState blocks the call and is returned as the result.
		if (mCommandPowerState != 0) {
			Log.e(logTag, "PrintText_Printer status fail : ");
			return mCommandPowerState;
		}

		if (mViewerLoglevel == 604) {
			mTransferStart = false;
			mConnectionRetryMode = 2;
		}

		// Built before the arguments are checked, so every call draws a fresh random pattern,
		// including calls that are then rejected.
		int testpatternLen = buildTestPattern(tTestPattern);

		// set ALIGNMENT style
		result = setAlignment(alignment, tAlign);
		if (result == 201) {
			if (mViewerLoglevel == 604) {
				mTransferStart = false;
				mConnectionRetryMode = 2;
			}
			return 201;
		}

		// build FONT style
		result = buildFontStyle(font, tFont);
		if (result == 201) {
			if (mViewerLoglevel == 604) {
				mTransferStart = false;
				mConnectionRetryMode = 2;
			}
			return 201;
		}

		// set character size
		result = setCharSize(charSize, tCharSize);
		if (result == 201) {
			if (mViewerLoglevel == 604) {
				mTransferStart = false;
				mConnectionRetryMode = 2;
			}
			return 201;
		}

		Log.i(logTag, "PrintText_ByteBuffer.allocate_Before");
		ByteBuffer byteBufrText = ByteBuffer
				.allocate(tAlign.length + testpatternLen + tFont.length + tCharSize.length + text
						.getBytes().length + 1);
		
		totalCommandBx = byteBufrText.array();
		for (int k = 0; k < totalCommandBx.length; ++k) {
			totalCommandBx[k] = 0;
		}
		Log.i(logTag, "PrintText_ByteBuffer.allocate_After");

		for (int i = 0; i < testpatternLen; i++) {
			totalCommandBx[i] = tTestPattern[i];
		}
		// The copy order differs from the sum in the allocation, but the offsets line up: font
		// follows the pattern, then alignment, then size, then the text.
		for (int i = 0; i < tFont.length; i++) {
			totalCommandBx[testpatternLen + i] = tFont[i];
		}
		for (int i = 0; i < tAlign.length; i++) {
			totalCommandBx[tFont.length + testpatternLen + i] = tAlign[i];
		}
		for (int i = 0; i < tCharSize.length; i++) {
			totalCommandBx[tFont.length + testpatternLen + tAlign.length + i] = tCharSize[i];
		}
		int totalCommandLenBx = tFont.length + testpatternLen
				+ tAlign.length + tCharSize.length;
		byte[] textBx = text.getBytes();
		for (int i = 0; i < textBx.length; i++) {
			totalCommandBx[totalCommandLenBx + i] = textBx[i];
		}
		totalCommandBx[totalCommandBx.length - 1] = 0x00;

		mTransferStart = true;
		mResponseState = 0;

		result = writeBytes(byteBufrText.array());
		((Buffer) byteBufrText).clear();
		// Only ErrWrite tears down the threads. mCommandType is kept, so a later getStatus can
		// reconnect.
		if (result == ErrWrite) {
			Log.e(logTag, "PrintText_write_ERROR");

			mConnected = false;
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
			}

			Log.e(logTag,
					"PrintText_Unable to write; closed the socket and get out");
		}

		if (mViewerLoglevel == 604) {
			mTransferStart = false;
			mConnectionRetryMode = 2;
		}

		return result;
	}

	// function to print Image
	public int printImage(String path, int width, int align, int contrast) {
		// Decodes the file, scales it to at most 384 dots wide, dithers it and sends an alignment
		// command followed by the raster. The && terms bind first, so width passes when it is -1
		// (meaning 384), -2 (the bitmap's own width) or at least 1. align outside 0..2, contrast
		// outside 0..100 or a file that does not decode returns 201.
		int result;
		byte[] cmdAlign = new byte[3];
		cmdAlign[0] = 0x1b;
		cmdAlign[1] = 0x61;

		int[] ResultLen = new int[1];

		Log.i(logTag, "PrintImage " + path);
		Log.i(logTag, "PrintImage_ExternalStorageDirectory "
				+ Environment.getExternalStorageDirectory().getAbsolutePath());
		Log.i(logTag, "PrintImage_ExternalStorageState "
				+ Environment.getExternalStorageState());

		// exception case [to UI]
		if ((width != -1) && (width != -2) && (width < 1) || (align < 0)
				|| (align > 2) || (contrast < 0) || (contrast > 100)) {
			Log.i(logTag, "PrintImage_Width(or Alignment or Level)' value Error");
			return 201;
		}

		if (mCommandPowerState != 0) {
			Log.e(logTag, "Printer status fail : ");
			return mCommandPowerState;
		}

		if (mViewerLoglevel == 604) {
			mTransferStart = false;
			mConnectionRetryMode = 2;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// RGB_565 stores each pixel in two bytes, which is the layout that readPixel indexes.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		if (bitmap == null) {
			Log.e(logTag, path + " does not exist_PrintImage");
			return 201;
		}

		int height = bitmap.getHeight();
		int tmpWidth = bitmap.getWidth();

		// The result keeps the aspect ratio, using integer division. Examples: 800x600 with -2
		// becomes 384x288 (600 * 384 / 800); 200x100 with 300 is scaled up to 300x150; 200x100
		// with 500 is capped at 384x192.
		if (width == -1) {
			width = 384;
		} else if (width == -2) {
			width = tmpWidth;
		}
		if (tmpWidth == width) {
			if (width > 384) {
				tmpWidth = 384;
				height = (height * tmpWidth) / width;
			} else {
				tmpWidth = width;
			}
		} else if (width > 384) {
			height = (height * 384) / tmpWidth;
			tmpWidth = 384;
		} else {
			height = (height * width) / tmpWidth;
			tmpWidth = width;
		}

		Bitmap imageResize = Bitmap.createScaledBitmap(bitmap, tmpWidth,
				height, true);
		bitmap.recycle();

		width = tmpWidth;

		// =========================================================

		ByteBuffer byteBufr = ByteBuffer.allocate((width * height) * 2);
		// Fills the width * height * 2 byte buffer allocated above from the scaled bitmap.
		imageResize.copyPixelsToBuffer(byteBufr);

		imageResize.recycle();

		// Bytes per raster row, rounded up. The buffer adds 11 bytes, 8 of which hold the header
		// written by ditherToRaster, and it must be zero-filled because the dithering adds bits
		// into it.
		tmpWidth = width / 8;
		if ((width % 8) != 0) {
			++tmpWidth;
		}
		ByteBuffer byteBufr2 = ByteBuffer
				.allocate(((tmpWidth) * height) + 11);
		byte[] tArray2 = byteBufr2.array();
		for (int i = 0; i < tArray2.length; ++i) {
			tArray2[i] = 0;
		}

		ditherToRaster(byteBufr.array(), byteBufr2.array(), width, height,
				ResultLen, contrast);

		// Align Command
		switch (align) {
		default:
		case 0:
			cmdAlign[2] = 0;
			break;
		case 1:
			cmdAlign[2] = 1;
			break;
		case 2:
			cmdAlign[2] = 2;
			break;
		}
		((Buffer) byteBufr).clear();

		result = 0;
		mTransferStart = true;
		mResponseState = 0;

		// Align Command Send
		result = writeBytes(cmdAlign);
		// If the alignment write fails, the image is never sent and both threads are cancelled.
		if (ErrWrite == result) {
			mTransferStart = true;
			if (mViewerLoglevel == 604) {
				mTransferStart = false;
				mConnectionRetryMode = 2;
			}
			mConnected = false;

			((Buffer) byteBufr2).clear();
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
			}

			Log.e(logTag,
					"GetPowerStatus_Unable to write; closed the socket and get out");

			return result;
		}

		// Image Data
		result = writeBytes(byteBufr2.array());

		// The whole raster array is sent and dumped: header, rows and the three trailing bytes
		// left at zero.
		logHexDump("GetPowerStatus_DataRGB_Out", byteBufr2.array());
		((Buffer) byteBufr2).clear();

		if (result == ErrWrite) {
			mConnected = false;
			Log.e(logTag, "PrintImage_write_ERROR");

			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
			}
			Log.e(logTag,
					"PrintImage_Unable to write; closed the socket and get out");
		}
		if (mViewerLoglevel == 604) {
			mTransferStart = false;
			mConnectionRetryMode = 2;
		}
		return result;
	}

	// function to disconnect
	public int disconnect() {
		// Always returns 0. Setting CON_TYPE_NON here means a later reconnect, and so getStatus,
		// will not reopen the link.
		int result = 0;

		Log.i(logTag, "Bluetooth disconnect");
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mCommandType = CON_TYPE_NON;
		mConnected = false;

		return result;
	}

	// function to Line Feed
	public int lineFeed(int lineNum) {
		int result = 0;

		Log.i(logTag, "LineFeed");

		if (mCommandPowerState != 0) {
			Log.e(logTag, "LineFeed_Printer status fail : ");
			return mCommandPowerState;
		}

		if (mViewerLoglevel == 604) {
			mTransferStart = false;
			mConnectionRetryMode = 2;
		}

		int writelen = commandLF.length;
		// One byte per line. lineNum 0 sends an empty array, and a negative count makes
		// ByteBuffer.allocate throw IllegalArgumentException.
		ByteBuffer byteBufrLF = ByteBuffer.allocate(writelen * lineNum);

		byte[] LFCommand = byteBufrLF.array();
		for (int i = 0; i < LFCommand.length; ++i) {
			LFCommand[i] = 0;
		}

		for (int i = 0; i < LFCommand.length; ++i) {
			LFCommand[i] = commandLF[0];
		}
		result = 0;
		mTransferStart = true;
		mResponseState = 0;

		result = writeBytes(byteBufrLF.array());
		((Buffer) byteBufrLF).clear();
		if (result == ErrWrite) {
			mConnected = false;
			Log.e(logTag, "LineFeed_write_ERROR");
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
			}
			Log.e(logTag,
					"LineFeed_Unable to write; closed the socket and get out");
		}

		if (mViewerLoglevel == 604) {
			mTransferStart = false;
			mConnectionRetryMode = 2;
		}

		return result;
	}

	// queries the printer status, then the power status over Bluetooth
	public int getStatus() {
		// Runs two status queries and, on Bluetooth, a power query, and returns the first problem
		// found. That is 601 or 606 from bit 0x04 or 0x40 of the first reply, 602 when bits 0x60
		// are both set in the second, 603 when power reports 704, and 403 on a bad or missing
		// reply; otherwise 0.
		int result = 0;

		Log.i(logTag, "GetStatus");

		int curErrCode200 = 403;
		int curErrCode201 = 403;

		// Reopens a dropped link first. If reconnect returns 0 without opening anything, the write
		// below fails with ErrWrite instead.
		if (mConnected == false) {
			int ret = reconnect();
			if (ret != 0) {
				if (mViewerLoglevel == 604) {
					mTransferStart = false;
					mConnectionRetryMode = 2;
				}
				Log.e(logTag, "GetStatus_Bluetooth reconnect fail");
				return 401;
			}
			SystemClock.sleep(50);
		}

		mConnectionRetryMode = 0;
		mResponseState = 0;

		result = writeBytes(commandStatus1);

		if (result == ErrWrite) {
			Log.e(logTag, "GetStatus_write_ERROR");
			mTransferStart = true;
			if (mViewerLoglevel == 604) {
				mTransferStart = false;
				mConnectionRetryMode = 2;
			}

			mConnected = false;

			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
			}

			Log.e(logTag,
					"GetStatus_Unable to write; closed the socket and get out");
			return result;
		}

		// Cleared after the write, so the wait ends only when mTransferStart turns true again
		// together with a non-zero mResponseState; this loop never sets either field itself.
		mTransferStart = false;

		// Up to 101 checks 100 ms apart, about 10 s, before the reply counts as missing.
		for (int sleepCount = 0; sleepCount <= 100; sleepCount++) {
			// case : data received
			if ((true == mTransferStart) && (mResponseState != 0)) {

				if (mResponseState != 1) {
					if (mViewerLoglevel == 604) {
						mTransferStart = false;
						mConnectionRetryMode = 2;
					}
					return ErrStatus;
				}
				// Only mResponseState 1 counts as a valid reply. Bit 0x04 of the first byte is
				// tested before 0x40, so a byte with both set, such as 0x44, returns 601.
				if ((mReceived_data[0] & 0x04) == 0x04) {
					if (mViewerLoglevel == 604) {
						mTransferStart = false;
						mConnectionRetryMode = 2;
					}
					return 601;
				}
				if ((mReceived_data[0] & 0x40) == 0x40) {
					if (mViewerLoglevel == 604) {
						mTransferStart = false;
						mConnectionRetryMode = 2;
					}
					return 606;
				}
				curErrCode200 = 0;
				break;
			}
			// wait a bit
			SystemClock.sleep(100);
		}

		// On timeout the link is closed and 403 returned, but mCommandType stays set so the next
		// call can reconnect.
		if ((curErrCode200 != 0)) {
			Log.e(logTag,
					"GetStatus_Unable to read; close the socket and get out");
			mConnected = false;
			mTransferStart = true;

			mResponseState = 0;

			if (mViewerLoglevel == 604) {
				mTransferStart = false;
				mConnectionRetryMode = 2;
			}

			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
			}
			Log.e(logTag,
					"GetStatus_Unable to read; closed the socket and get out");
			return ErrStatus;
		}

		if (mConnected == false) {
			int ret = reconnect();
			if (ret != 0) {
				if (mViewerLoglevel == 604) {
					mTransferStart = false;
					mConnectionRetryMode = 2;
				}
				Log.e(logTag, "Bluetooth reconnect fail");
				return 401;
			}
			SystemClock.sleep(50);
		}

		result = 0;
		mConnectionRetryMode = 0;
		mResponseState = 0;
		result = writeBytes(commandStatus2);

		if (result == ErrWrite) {
			Log.i(logTag, "GetStatus_write_ERROR");
			mTransferStart = true;
			if (mViewerLoglevel == 604) {
				mTransferStart = false;
				mConnectionRetryMode = 2;
			}
			mConnected = false;

			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
			}

			Log.e(logTag,
					"GetStatus_Unable to write; closed the socket and get out");

			return result;
		}

		mTransferStart = false;

		for (int sleepCount = 0; sleepCount <= 100; sleepCount++) {
			// case : data received
			if ((true == mTransferStart) && (mResponseState != 0)) {

				if (mResponseState != 1) {
					if (mViewerLoglevel == 604) {
						mTransferStart = false;
						mConnectionRetryMode = 2;
					}
					return ErrStatus;
				}
				// Both bits must be set: 0x60 and 0x7F return 602, while 0x20 or 0x40 alone pass.
				if ((mReceived_data[0] & 0x60) == 0x60) {
					if (mViewerLoglevel == 604) {
						mTransferStart = false;
						mConnectionRetryMode = 2;
					}
					return 602;
				}
				curErrCode201 = 0;
				break;
			}
			// wait a bit
			SystemClock.sleep(100);
		}

		if ((curErrCode201 != 0)) {
			Log.e(logTag,
					"GetStatus_Unable to read; close the socket and get out");
			mConnected = false;
			mTransferStart = true;

			mResponseState = 0;
			if (mViewerLoglevel == 604) {
				mTransferStart = false;
				mConnectionRetryMode = 2;
			}
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
			}
			Log.e(logTag,
					"GetStatus_Unable to read; closed the socket and get out");
			if (mViewerLoglevel == 604) {
				mTransferStart = false;
				mConnectionRetryMode = 2;
			}
			return ErrStatus;
		}

		result = 0;

		// Power is queried only on Bluetooth. 700 to 703 count as healthy and give 0, 704 becomes
		// 603, and any other code, such as 403 or 606, is passed through.
		if ((mCommandType != CON_TYPE_WIFI) && (result == 0)) {
			result = getPowerStatus();
			if (result == 704) {
				// external power not connected
				if (mViewerLoglevel == 604) {
					mTransferStart = false;
					mConnectionRetryMode = 2;
				}
				return 603;
			}
			if ((result != 700) && (result != 701) && (result != 702)
					&& (result != 703)) {
				if (mViewerLoglevel == 604) {
					mTransferStart = false;
					mConnectionRetryMode = 2;
				}
				return result;
			}
			if (mViewerLoglevel == 604) {
				mTransferStart = false;
				mConnectionRetryMode = 2;
			}
			return 0;
		}

		// WiFi links skip the power query and return 0 here.
		if (mViewerLoglevel == 604) {
			mTransferStart = false;
			mConnectionRetryMode = 2;
		}
		return result;
	}

	public int getPowerStatus() {
		// Sends the power query over Bluetooth and maps the reply's byte 2 to 700..704, or to 606
		// for any other value; on WiFi it returns 103 at once. Unlike the status queries, it sets
		// mConnectionRetryMode to 1 and accepts only mResponseState 4.
		int ret = 0;
		Log.i(logTag, "GetPowerStatus");

		if (mCommandType == CON_TYPE_WIFI) {
			Log.e(logTag, "fail : Opened Connection of the WiFi_TCP ");
			ret = 103;
			return ret;
		}
		if (mConnected == false) {
			int ret1 = reconnect();
			if (ret1 != 0) {
				if (mViewerLoglevel == 604) {
					mTransferStart = false;
					mConnectionRetryMode = 2;
				}
				Log.i(logTag, "GetPowerStatus_Bluetooth reconnect fail");
				return 401;
			}
			SystemClock.sleep(50);
		}

		// send hex
		ret = 0;
		mConnectionRetryMode = 1;
		mResponseState = 0;
		ret = writeBytes(commandPowerStatus);

		// Any result other than ErrWrite, including another non-zero code from writeBytes, goes on
		// to wait for the reply.
		if (ret != ErrWrite) {
			mTransferStart = false;

			for (int sleepCount = 0; sleepCount <= 100; sleepCount++) {
				// case : data received
				if ((true == mTransferStart) && (mResponseState != 0)) {

					if (mResponseState == 4) {
						// Bytes 0, 1 and 3 must match fixed values before byte 2 is examined; any
						// mismatch returns 403.
						if ((mReceived_data[0] != 0x37)
								|| (mReceived_data[1] != 0x45)
								|| (mReceived_data[3] != 0x00)) {
							ret = ErrStatus;
							mResponseState = 0;
							if (mViewerLoglevel == 604) {
								mTransferStart = false;
								mConnectionRetryMode = 2;
							}
							return ret;
						} else {
							// The status byte is compared with each value in this order, so a
							// later value is reached only when every earlier one fails.
							if (mReceived_data[2] == 0x30) {
								ret = 700;
								mResponseState = 0;
								if (mViewerLoglevel == 604) {
									mTransferStart = false;
									mConnectionRetryMode = 2;
								}
								return ret;
							} else if (mReceived_data[2] == 0x31) {
								ret = 701;
								mResponseState = 0;
								if (mViewerLoglevel == 604) {
									mTransferStart = false;
									mConnectionRetryMode = 2;
								}
								return ret;
							} else if (mReceived_data[2] == 0x32) {
								ret = 702;
								mResponseState = 0;
								if (mViewerLoglevel == 604) {
									mTransferStart = false;
									mConnectionRetryMode = 2;
								}
								return ret;
							} else if (mReceived_data[2] == 0x33) {
								ret = 703;
								mResponseState = 0;
								if (mViewerLoglevel == 604) {
									mTransferStart = false;
									mConnectionRetryMode = 2;
								}
								return ret;
							} else if (mReceived_data[2] == 0x34) {
								ret = 704;
								mResponseState = 0;
								if (mViewerLoglevel == 604) {
									mTransferStart = false;
									mConnectionRetryMode = 2;
								}
								return ret;
							} else {
								ret = 606;
								mResponseState = 0;
								if (mViewerLoglevel == 604) {
									mTransferStart = false;
									mConnectionRetryMode = 2;
								}
								return ret;
							}
						}
					} else {
						ret = ErrStatus;
						mResponseState = 0;
						if (mViewerLoglevel == 604) {
							mTransferStart = false;
							mConnectionRetryMode = 2;
						}
						return ret;
					}
				}
				// wait a bit
				SystemClock.sleep(100);
			}

			// After about 10 s without a reply, closes both threads and returns 403 with
			// mResponseState reset.
			mConnected = false;
			mTransferStart = true;

			mResponseState = 0;
			Log.e(logTag, "GetPowerStatusUnable to read; close the socket and get out");

			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
			}
			Log.e(logTag, "GetPowerStatusUnable to read; closed the socket and get out");
			if (mViewerLoglevel == 604) {
				mTransferStart = false;
				mConnectionRetryMode = 2;
			}
			return ErrStatus;
		} else {
			// On write failure the link is closed and ret, which holds ErrWrite, is returned.
			Log.i(logTag, "GetPowerStatus_write_ERROR");
			mTransferStart = true;
			if (mViewerLoglevel == 604) {
				mTransferStart = false;
				mConnectionRetryMode = 2;
			}
			mConnected = false;

			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
			}

			Log.e(logTag, "GetPowerStatus_Unable to write; closed the socket and get out");
		}

		return ret;
	}
}
