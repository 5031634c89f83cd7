/*
 * Sets up BxlService's transport. The Bluetooth constructor stores the device and creates an
 * RFCOMM socket for BxlService.sppUuid without connecting it. The network constructor opens a TCP
 * Socket to ip and port right away, on the caller's thread. Either constructor clears mConnected
 * on an IOException. run connects the Bluetooth socket and, on failure, closes it and clears it.
 * cancel closes whichever socket mCommandType selects.
 */
package com.velraria.service.connection;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;

class ConnectThread extends Thread {
    final BxlService owner;

	public ConnectThread(BxlService bxlService, BluetoothDevice device) {
        super();
        owner = bxlService;
        bxlService.mDevice = device;
        try {
        	bxlService.mBluetoothSocket = bxlService.mDevice.createRfcommSocketToServiceRecord(BxlService.sppUuid);
        } catch (IOException e) {
            e.printStackTrace();
            bxlService.mConnected = false;
        }
    }
	
	public ConnectThread(BxlService bxlService, String ip, int port) {
        super();
        owner = bxlService;
        bxlService.mWifiSocket = null;
        
        try {
        	// This constructor connects immediately and blocks its caller until the connection is
        	// made or fails.
        	bxlService.mWifiSocket = new Socket(ip,port);
        } catch (IOException e) {
            e.printStackTrace();
            bxlService.mConnected = false;
        }
    }
    
    public void cancel() {
        try {
            Log.i("BXLSERVICE", "ConnectThread close socket");
            owner.mConnected = false;
            // connection type 1 is Bluetooth, anything else is the network socket
            if(owner.mCommandType==1) {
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
    	// An ongoing discovery slows Bluetooth connections, so it is stopped before connecting.
    	owner.mAdapter.cancelDiscovery();
        try {
        	// Blocks until the link is up or throws. The socket is set to null on failure, so
        	// callers must check it before using it.
        	owner.mBluetoothSocket.connect();
        } catch (IOException connectException) {
            connectException.printStackTrace();
            owner.mConnected = false;
            try {
                if (owner.mBluetoothSocket != null) {
                	owner.mBluetoothSocket.close();
                	owner.mBluetoothSocket = null;
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
        }
    }

}
