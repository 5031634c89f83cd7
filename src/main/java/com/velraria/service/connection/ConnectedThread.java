/*
 * Moves bytes over an open socket for BxlService. Either constructor publishes the socket's
 * streams in the service. write sends and flushes, and run reads and assembles messages in
 * mReceived_data. run sets mTransferStart and mResponseState when a message is complete, then
 * stops reading until the service clears the flag. The rule for a complete message depends on
 * mConnectionRetryMode. cancel interrupts the loop and closes the streams and the socket.
 */
package com.velraria.service.connection;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;

class ConnectedThread extends Thread {
	/**
	 * Two-character scratch buffer reused by toHexChars for debug logging.
	 */
	char[] hex = new char[2];

	final BxlService owner;

	public ConnectedThread(BxlService bxlService, BluetoothSocket socket) {

		super();
		owner = bxlService;
		Log.i("BXLSERVICE", "ConnectedThread_Start");

		try {
			bxlService.mInputStream = socket.getInputStream();
			bxlService.mOutputStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			bxlService.mConnected = false;
		}
	}

	public ConnectedThread(BxlService bxlService, Socket socket) {

		super();
		owner = bxlService;
		Log.i("BXLSERVICE", "ConnectedThread_Start");

		try {
			bxlService.mInputStream = socket.getInputStream();
			bxlService.mOutputStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			bxlService.mConnected = false;
		}
	}

	public int write(byte[] data) {
        try {
            owner.mOutputStream.write(data);
            owner.mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            owner.mConnected = false;
            // On failure it also clears mConnected and returns 402; success returns 0.
            return 402;
        }
        return 0;
    }

	public void cancel() {
		// Interrupting does not unblock a pending read. Closing the streams below makes that read
		// throw IOException, which ends run.
		interrupt();
		try {
			Log.i("BXLSERVICE", "ConnectedThread close socket");
			owner.mConnected = false;
			if (owner.mInputStream != null) {
				owner.mInputStream.close();
				owner.mInputStream = null;
			}

			if (owner.mOutputStream != null) {
				owner.mOutputStream.close();
				owner.mOutputStream = null;
			}

			if (owner.mCommandType == 1) {
				if (owner.mBluetoothSocket != null) {
					owner.mBluetoothSocket.close();
					owner.mBluetoothSocket = null;
				}
			} else {
				if (owner.mWifiSocket != null) {
					owner.mWifiSocket.close();
					owner.mWifiSocket = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run() {

		// Counts bytes assembled so far in mReceived_data, not time.
		int timeCount = 0;

		try {
			while (!isInterrupted()) {

				// While receiving is true the previous message has not been taken yet, so no read
				// is done; the loop waits until it is cleared.
				if (owner.mTransferStart == false) {
					Log.i("BXLSERVICE", "ConnectedThread(StandBYGet_message)");
					owner.mResponseState = owner.mInputStream.read(
							owner.mData, 0, 1024);
					Log.i("BXLSERVICE", "ConnectedThread(Get_throw away message)");
					// read returns -1 at end of stream, which is handled like a broken link.
					if (owner.mResponseState < 0) throw new IOException("end of stream");
					// If the flag was set while read blocked, the chunk just read is discarded.
					if (owner.mTransferStart == true) {
						Log.i("BXLSERVICE", "throw away message");
						continue;
					}

					// A chunk that would run past the buffer restarts assembly at index 0 and
					// drops the partial message. For example, with a 1024-byte buffer, 1000 held
					// plus 100 read starts over.
					if (timeCount + owner.mResponseState > owner.mReceived_data.length) {
						Log.i("BXLSERVICE", "discard incomplete message");
						timeCount = 0;
					}
					int copyLength = Math.min(owner.mResponseState, owner.mReceived_data.length);
					for (int i = 0; i < copyLength; i++) {
						owner.mReceived_data[timeCount + i] = owner.mData[i];
					}
					timeCount += copyLength;
					if (owner.mDebugEnable) {
						Log.i("BXLSERVICE", "Recv Ok : " + owner.mResponseState + " " + timeCount);

						for (int i = 0; i < timeCount; i++) {
							owner.toHexChars(owner.mReceived_data[i], hex);

							Log.i("BXLSERVICE",
									" recvBuffer[" + i + "] = Dec: "+ owner.mReceived_data[i]
									+ " ,Hex :0x"  + hex[0] + hex[1]);
						}
					}

					// Mode 0 hands over any non-empty read as a whole message, so a 3-byte read
					// gives mResponseState 3.
					if (owner.mConnectionRetryMode == 0
							&& timeCount >= 1) {
						Log.i("BXLSERVICE", "asembly message ok");
						owner.mResponseState = timeCount;
						owner.mTransferStart = true;
						timeCount = 0;
					}

					// Mode 1 accumulates until at least 4 bytes have arrived, then hands over
					// everything held; for example, reads of 3 and 2 give 5.
					if (owner.mConnectionRetryMode == 1
							&& timeCount >= 4) {
						Log.i("BXLSERVICE", "asembly message ok");
						owner.mResponseState = timeCount;
						owner.mTransferStart = true;
						timeCount = 0;
					}

					// frame: STX, code 'A'..'G', '1', ..., ETX, CR, LF
					if (owner.mConnectionRetryMode == 2
							&& timeCount >= 3
							&& owner.mReceived_data[timeCount - 3] == 3
							&& owner.mReceived_data[timeCount - 2] == 13
							&& owner.mReceived_data[timeCount - 1] == 10
							&& owner.mReceived_data[0] == 2
							&& owner.mReceived_data[2] == 49
							&& (owner.mReceived_data[1] == 65
									|| owner.mReceived_data[1] == 66
									|| owner.mReceived_data[1] == 67
									|| owner.mReceived_data[1] == 68
									|| owner.mReceived_data[1] == 69 || owner.mReceived_data[1] == 70
									|| owner.mReceived_data[1] == 71))
					{
						// Mode 2 matches only when the frame starts at index 0 and the buffer ends
						// in the trailer. For example, a 7-byte frame has its trailer at indexes
						// 4, 5 and 6. It bypasses mTransferStart and calls handleResponse on this
						// thread, so reading pauses until that call returns.
						owner.mResponseState = timeCount;
						BxlService.handleResponse(owner, owner.mReceived_data, owner.mResponseState);
						owner.mResponseState = 0;
						timeCount = 0;
					}

					// Mode 3 hands over once at least 5 bytes are held.
					if (owner.mConnectionRetryMode == 3
							&& timeCount >= 5) {
						Log.i("BXLSERVICE", "asembly message ok");
						owner.mResponseState = timeCount;
						owner.mTransferStart = true;
						timeCount = 0;
					}
				} else {
					// Polls every 1 ms while the service has not yet taken the last message.
					Thread.sleep(1);
				}
			}
		} catch (InterruptedException e) {
			// An interrupt during the sleep ends the loop and marks the link down.
			owner.mConnected = false;
		} catch (IOException e) {
			e.printStackTrace();
			owner.mConnected = false;
		}
	}

}
