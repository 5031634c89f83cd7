package com.velraria.service.connection;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;

class ConnectThread extends Thread {
    final BxlService owner;

	/**
	 * Only prepares the RFCOMM socket; run() connects it. On failure the socket stays unset and
	 * the connected flag goes false.
	 */
	public ConnectThread(BxlService bxlService, BluetoothDevice device) {
        super();
        owner = bxlService;
        bxlService.bluetoothDevice = device;
        try {
        	bxlService.bluetoothSocket = bxlService.bluetoothDevice.createRfcommSocketToServiceRecord(BxlService.sppUuid);
        } catch (IOException e) {
            e.printStackTrace();
            bxlService.connected = false;
        }
    }
	
	public ConnectThread(BxlService bxlService, String ip, int port) {
        super();
        owner = bxlService;
        bxlService.wifiSocket = null;
        
        try {
        	// The Socket constructor connects immediately, so this blocks the caller until the TCP
        	// connect finishes or fails.
        	bxlService.wifiSocket = new Socket(ip,port);
        } catch (IOException e) {
            e.printStackTrace();
            bxlService.connected = false;
        }
    }
    
    public void closeSocket() {
        try {
            Log.i("BXLSERVICE", "ConnectThread close socket");
            owner.connected = false;
            // connection type 1 is Bluetooth, anything else is the network socket
            if(owner.connectionType==1) {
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
    	// Discovery is cancelled first because it slows down an RFCOMM connect.
    	owner.bluetoothAdapter.cancelDiscovery();
        try {
        	// Only the Bluetooth socket is connected here; a network socket is already connected
        	// by its constructor.
        	owner.bluetoothSocket.connect();
        } catch (IOException connectException) {
            connectException.printStackTrace();
            owner.connected = false;
            try {
                // The failed socket is closed and cleared so later code sees no half-open
                // connection.
                if (owner.bluetoothSocket != null) {
                	owner.bluetoothSocket.close();
                	owner.bluetoothSocket = null;
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
        }
    }

}
