package com.velraria.service.connection;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;

/**
 * Reads replies into the owner's buffer and assembles frames according to connectionRetryMode
 * until a read fails.
 */
class ConnectedThread extends Thread {
	char[] hex = new char[2];

	final BxlService owner;

	public ConnectedThread(BxlService bxlService, BluetoothSocket socket) {

		super();
		owner = bxlService;
		Log.i("BXLSERVICE", "ConnectedThread_Start");

		try {
			bxlService.inputStream = socket.getInputStream();
			bxlService.outputStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			bxlService.connected = false;
		}
	}

	public ConnectedThread(BxlService bxlService, Socket socket) {

		super();
		owner = bxlService;
		Log.i("BXLSERVICE", "ConnectedThread_Start");

		try {
			bxlService.inputStream = socket.getInputStream();
			bxlService.outputStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			bxlService.connected = false;
		}
	}

	/**
	 * Returns 0 on success and 402 on an IOException, also marking the service disconnected.
	 */
	public int write(byte[] data) {
        try {
            owner.outputStream.write(data);
            owner.outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            owner.connected = false;
            return 402;
        }
        return 0;
    }

	public void closeStreams() {
		try {
			Log.i("BXLSERVICE", "ConnectedThread close socket");
			owner.connected = false;
			if (owner.inputStream != null) {
				owner.inputStream.close();
				owner.inputStream = null;
			}

			if (owner.outputStream != null) {
				owner.outputStream.close();
				owner.inputStream = null;
			}

			if (owner.connectionType == 1) {
				if (owner.bluetoothSocket != null) {
					owner.bluetoothSocket.close();
					owner.bluetoothSocket = null;
				}
			} else {
				if (owner.wifiSocket != null) {
					owner.wifiSocket.close();
					owner.wifiSocket = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run() {

		int timeCount = 0;

		try {
			while (true) {

				// While receiving is true the previous message has not been taken yet, so no read
				// is done; the loop spins until it is cleared.
				if (owner.receiving == false) {
					Log.i("BXLSERVICE", "ConnectedThread(StandBYGet_message)");
					owner.responseState = owner.inputStream.read(
							owner.readBuffer, 0, 1024);
					Log.i("BXLSERVICE", "ConnectedThread(Get_throw away message)");
					// If receiving turned true during the blocking read, the bytes just read are
					// dropped.
					if (owner.receiving == true) {
						Log.i("BXLSERVICE", "throw away message");
						continue;
					}

					// Starts over when the new chunk would overflow the assembled buffer,
					// discarding the partial message.
					if (timeCount + owner.responseState > owner.responseBuffer.length) {
						Log.i("BXLSERVICE", "discard incomplete message");
						timeCount = 0;
					}
					int copyLength = Math.min(owner.responseState, owner.responseBuffer.length);
					for (int i = 0; i < copyLength; i++) {
						owner.responseBuffer[timeCount + i] = owner.readBuffer[i];
					}
					timeCount += copyLength;
					if (owner.debugEnabled) {
						Log.i("BXLSERVICE", "Recv Ok : " + owner.responseState + " " + timeCount);

						for (int i = 0; i < timeCount; i++) {
							owner.toHexChars(owner.responseBuffer[i], hex);

							Log.i("BXLSERVICE",
									" recvBuffer[" + i + "] = Dec: "+ owner.responseBuffer[i]
									+ " ,Hex :0x"  + hex[0] + hex[1]);
						}
					}

					// Mode 0 hands off any non-empty data; mode 1 waits for at least 4 bytes and
					// mode 3 for at least 5.
					if (owner.connectionRetryMode == 0
							&& timeCount >= 1) {
						Log.i("BXLSERVICE", "asembly message ok");
						owner.responseState = timeCount;
						owner.receiving = true;
						timeCount = 0;
					}

					if (owner.connectionRetryMode == 1
							&& timeCount >= 4) {
						Log.i("BXLSERVICE", "asembly message ok");
						owner.responseState = timeCount;
						owner.receiving = true;
						timeCount = 0;
					}

					// frame: STX, code 'A'..'G', '1', ..., ETX, CR, LF
					if (owner.connectionRetryMode == 2
							&& timeCount >= 3
							&& owner.responseBuffer[timeCount - 3] == 3
							&& owner.responseBuffer[timeCount - 2] == 13
							&& owner.responseBuffer[timeCount - 1] == 10
							&& owner.responseBuffer[0] == 2
							&& owner.responseBuffer[2] == 49
							&& (owner.responseBuffer[1] == 65
									|| owner.responseBuffer[1] == 66
									|| owner.responseBuffer[1] == 67
									|| owner.responseBuffer[1] == 68
									|| owner.responseBuffer[1] == 69 || owner.responseBuffer[1] == 70
									|| owner.responseBuffer[1] == 71))
					{
						owner.responseState = timeCount;
						BxlService.handleResponse(owner, owner.responseBuffer, owner.responseState);
						owner.responseState = 0;
						timeCount = 0;
					}

					if (owner.connectionRetryMode == 3
							&& timeCount >= 5) {
						Log.i("BXLSERVICE", "asembly message ok");
						owner.responseState = timeCount;
						owner.receiving = true;
						timeCount = 0;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			owner.connected = false;
		}
	}

}
