/*
 * Repeatedly multicasts a preamble, an SSID and a passphrase as a sequence of 226.x.y.z group
 * addresses, with a frame tag and index in the second octet and two data bytes in the last two.
 * Callers set the public fields (preamble, ssid, passphrase, their lengths and CRCs) before
 * executing the task. doInBackground holds a multicast lock and calls stateMachine every 3 to 8
 * ms. stateMachine moves through state 0 (three preamble frames), state 1 (SSID length, two CRC
 * frames, data pairs) and state 2 (the same for the passphrase), then returns to state 0 to
 * repeat.
 */
package com.RALRITIX;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.bradalin.cloudservice.AC;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.Random;

public class xmitterTask extends AsyncTask<String, Void, String> {

	/**
	 * Supplies the random 0 to 5 ms added to each pause between frames.
	 */
	Random rdm = new Random();
	/**
	 * state picks the section being sent and substate the frame index inside it; resetStateMachine
	 * returns both to the first preamble frame.
	 */
	private int state;
	private int substate;
	public void resetStateMachine()
	{
		state = 0;
		substate = 0;
	}
	public char[] preamble;
	public char[] mac;
	public String ssid;
	public byte[] passphrase;
	// The data is carried in the multicast group address; the packet body is a dummy byte.
	private void xmitRaw(int n1, int n2, int n3)
	{
		
		
		byte[] buffer = "a".getBytes();
	
		
		// Keeps the second octet within 0 to 127; for example preamble tag 0b01111000 | 2 gives
		// 122.
		int n = n1 & 0b01111111;
		

		
		try {
			Log.d("MRVL", "226."+n+"."+n2+"."+n3);
			InetAddress sessAddr = InetAddress.getByName("226."+n+"."+n2+"."+n3);
			// Each frame opens a socket on local port 1234, sends to port 5500 and closes it in
			// the finally block.
			MulticastSocket ms = new MulticastSocket(1234);
			try {
				DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length, sessAddr, 5500);
				ms.send(datagramPacket);
			} finally {
				ms.close();
			}
		} catch (UnknownHostException e) {
			Log.e("MRVL", "Exiting 5");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Sends preamble characters ss*2 and ss*2+1 with tag 120 + ss; the swapped arguments put the
	 * second character in the third octet. Substates 0 to 2 need at least six preamble characters.
	 */
	private void xmitState0(int ss)
	{
		int n2 = (int) preamble[ss*2];
		int n3 = (int) preamble[ss*2+1];
		int n1 = ss | 0b01111000;
		xmitRaw(n1, n3, n2);
	}
	
	public int ssidLen;
	public int ssidCRC;
	public int passLen;
	public int passCRC;

	/**
	 * Tag 64 + ss: frame 0 repeats ssidLen, frames 1 and 2 send CRC bytes 1/0 and 3/2, and frames
	 * from 3 send SSID bytes (ss-3)*2 in the fourth octet and the next byte in the third; mode 1
	 * sends only the first byte with 0.
	 */
	private void xmitState1(int ss, int mode)
	{
		int n2,n3;
		int n1;
		if (ss == 0)
			{
				n1 = 0b01000000;
				xmitRaw(n1, ssidLen, ssidLen);
			}
		else
			if ((ss == 1) || (ss == 2))
			{
				int bytesToConsider = (ss-1)*2; 
				n3 = (ssidCRC >> (0+bytesToConsider)*8 ) & 0x0FF;
				n2 = (ssidCRC >> (1+bytesToConsider)*8 ) & 0x0FF;
				n1 = ss | 0b01000000;
				xmitRaw(n1, n2, n3);
			}
				else
				{
					n1 = ss | 0b01000000;
					// Indexes the byte form of ssid, so ssidLen should count those bytes.
					n3 = (ssid.getBytes()[(ss-3)*2]) & 0x0FF;
					n2 = 0;
					if (mode == 2)
					{
						n2 = (ssid.getBytes()[(ss-3)*2 + 1]) & 0x0FF;				
					}
					xmitRaw(n1, n2, n3);					
				}	
	}
	/**
	 * Same layout as xmitState1 with tag 0 + ss, using passLen, passCRC and the passphrase array.
	 */
	private void xmitState2(int ss, int mode)
	{
		int n2,n3;
		int n1;
		if (ss == 0)
		{
			n1 = 0b00000000;
			xmitRaw(n1, passLen, passLen);
		}
		else
			if ((ss == 1) || (ss == 2))
			{
				int bytesToConsider = (ss-1)*2; 
				n3 = (passCRC >> (0+bytesToConsider)*8 ) & 0x0FF;
				n2 = (passCRC >> (1+bytesToConsider)*8 ) & 0x0FF;
				n1 = ss | 0b00000000;
				xmitRaw(n1, n2, n3);
			}
			else
			{
				n1 = ss | 0b00000000;
				n3 = (passphrase[(ss-3)*2]) & 0x0FF;
				n2 = 0;
				if (mode == 2)
				{
					n2 = (passphrase[(ss-3)*2 + 1]) & 0x0FF;				
				}
				xmitRaw(n1, n2, n3);				
			}	
	}
	private void stateMachine()
	{

 		switch(state)
		{
		case 0:
			
			 if (substate == 3)
			 {
				 state = 1; 
				 substate = 0; 
			 }
			 else
			 {
			 xmitState0(substate);
			 substate++;
			 }
			break;
		case 1:
			xmitState1(substate, 2);
			substate++;
			// Odd length L: when substate*2 reaches L+5, the last byte goes out alone in mode 1;
			// for L=5, pairs go at frames 3 and 4, and frame 5 carries byte 4.
			if (ssidLen % 2 == 1)
			{
				if (substate*2 == (ssidLen +5) )
				{
					xmitState1(substate, 1);
					state = 2; substate = 0; 					
				}	
			}
			else
			{
				// Even length L: the last pair is frame 2 + L/2, so after the increment
				// (substate-1)*2 equals L+4; for L=4, frame 4 is the last.
				if ((substate-1)*2 ==(ssidLen +4) )
				{
					state = 2; substate = 0; 
				}
			}
			break;
		case 2:
			xmitState2(substate, 2);
			substate++;
			// Same end tests as state 1, applied to passLen.
			if (passLen % 2 == 1)
			{
				if (substate*2 == (passLen +5) )
				{
					xmitState2(substate, 1);
					
					// Back to state 0, substate 0 starts the next preamble, and doInBackground
					// counts that as a new round.
					state = 0; substate = 0; 					
				}	
			}
			else
			{
				if ((substate-1)*2 ==(passLen +4) )
				{
					state = 0; substate = 0; 
				}
			}
		
			break;
			
		default:
			{
				Log.e("MRVL", "I shouldn't be here");
				break ;
			}
			
		}
	}
	@Override
	protected void onPostExecute(String result){
		
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		
	}
	@Override
	protected void onPreExecute() {
		
	}
	@Override
	protected String doInBackground(String... params) {
		
		
		WifiManager wm =(WifiManager) AC.context.getSystemService(Context.WIFI_SERVICE);
		WifiManager.MulticastLock mcastLock =wm.createMulticastLock("mcastlock");
		mcastLock.acquire();

		// Logs each passphrase byte as 0 to 255, which needs passLen no larger than
		// passphrase.length.
		for (int i =0;i< passLen;i++)
		{
			Log.d("MRVL", " " + (passphrase[i]&0xff));
		}
		

	
		// Counts completed rounds through the state machine
		int count =0; 
		while (true)
		{
			if ((state == 0)&&(substate == 0))
				count++;
			// count is already 1 before the first frame, so the loop stops as the 5000th round
			// would begin, after 4999 full rounds.
			if (count >= 5000 || isCancelled())
				break;
			stateMachine();
			try {
				// 3 + nextInt(6) gives a pause of 3 to 8 ms.
				Thread.sleep(3+rdm.nextInt(6));
			} catch (InterruptedException e) {
				// An interrupt ends the loop the same way as cancellation, so the lock is still
				// released.
				break;
			}
		}	
		mcastLock.release();
		return null;
	}

}
