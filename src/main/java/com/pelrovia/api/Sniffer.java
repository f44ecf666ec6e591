/*
 * Encodes an ssid and password as a repeating stream of UDP sends whose destination addresses
 * carry the data, and listens for UDP replies. startSniffer stores the credentials, then starts
 * SnifferThread, which loops until stopSniffer sets the shared stopped flag. It also starts
 * RecvThread, which binds port 6001 and passes received packets to mHandler while a listener is
 * set. Each frame becomes a 224.x.y.z address built from a header byte (type in the top three
 * bits, index in the low five), a value byte and an XOR checksum.
 */
package com.pelrovia.api;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Random;

public class Sniffer {
  private static String TAG = "Sniffer";
  private static int repeatCount = 5;
  /**
   * XORed with the header and value bytes to form each frame's checksum.
   */
  private static char checksumSeed = 'w';
  private static int sendPort = 8000;
  /**
   * Extra pad length used only by the ssid header frame; drawn again on each startSniffer.
   */
  int padLength;
    
  private SnifferThread snifferThread;
  private RecvThread recvThread;
  private Handler mHandler = new SnifferHandler(this);
  private String ssid;
  private String password;
  private SendData packetData = new SendData();
  private UDPClient udpClient = UDPClient.getInstance();
  /**
   * Null until startSniffer sets it false just before starting the sender; run() unboxes it, so
   * the sender must not start before that.
   */
  private volatile Boolean stopped;
  EventListener listener;
  
  private static Sniffer instance;
  /**
   * Created lazily on the first call; the constructor prepares only a RecvThread, and the sending
   * thread is made in startSniffer.
   */
  public static Sniffer getInstance(){
    if(instance == null){
      instance = new Sniffer();
    }return instance;
  }  
  
  private Sniffer() {
  	recvThread = new RecvThread();
  }
  
  /*
   * Version string of this sniffer, e.g. V1.1
   */
  public static String getVersion(){
  	return "V1.1";
  }
  
  public void setListener(EventListener listener){
  	this.listener = listener;
  }

  public void startSniffer(String ssid, String password){
  	if(ssid == null){
  		return;
  	}
  	if(password == null){
  		// A null password becomes empty, so only the password header with length 0 is sent.
  		password = "";
  	}
  	this.ssid = ssid;
  	this.password = password;
  	Random rand = new Random();
  	// Math.abs(...) % 50 gives 0 to 49, so this is normally 1 to 50.
  	padLength = Math.abs(rand.nextInt()) % 50 + 1;
  	
  	// Threads of a stopped run may still be winding down; they end, then are started anew below.
  	if(Boolean.TRUE.equals(stopped) && snifferThread != null){
  	  try {
  	    snifferThread.join();
  	    recvThread.join();
  	  } catch (InterruptedException e) {
  	    e.printStackTrace();
  	  }
  	}
  	if(snifferThread == null){
     snifferThread = new SnifferThread();
    }
    // A sender that is still running is only logged and left alone; the receiver is still handled
    // below.
    switch(snifferThread.getState()){
	    case NEW:
	      stopped = false;
        snifferThread.start();
	    	break;
	    case TERMINATED:
	      snifferThread = new SnifferThread();
	      stopped = false;
        snifferThread.start();
	    	break;
	  	default:
	  		Log.e(TAG, "The sniffing thread is in state " + snifferThread.getState().toString()); 
    }
    // Any state other than NEW or TERMINATED means the receiver is already running, so the method
    // returns rather than start it twice.
    switch(recvThread.getState()){
      case NEW:
        break;
      case TERMINATED:
      	recvThread = new RecvThread();
    		break;
    	default:
    		Log.e(TAG, "The recving thread is in state " + recvThread.getState().toString()); 
    		return;
    }
    recvThread.start();

  }
  
  public void stopSniffer(){
    // The sender reads the flag only at the top of its loop, so it finishes the current pass
    // first; the receiver stops within about one socket timeout.
    this.stopped = true;
    recvThread.stopp();
  }
  
  @SuppressWarnings("unused")
  private class SendData{
    public byte header;
    public byte type;
    public byte index;
    public byte value;
    public byte checksum;
    public String getData(){
      byte[] ip = new byte[]{0,0,0,0};
      // Example: a 5-character ssid header has header 0, value 5 and checksum 0^5^119 = 114,
      // giving 224.0.5.114.
      ip[3] = checksum;
      ip[2] = value;
      ip[1] = header;
      ip[0] = (byte)224;
      String addr = null;
			try {
				addr = InetAddress.getByAddress(ip).toString();
			} catch (UnknownHostException e) {e.printStackTrace();}
      // For an address with no host name, InetAddress.toString gives "/a.b.c.d"; substring(1)
      // drops the slash.
      return addr.substring(1);
    }
  }
  
  private class SnifferThread extends Thread {
  	@Override
	  public void run() {
  		// Checked in the thread, not in startSniffer, so an overlong ssid starts the thread but
  		// sends nothing.
  		if(ssid == null || password == null ||
  			 ssid.length() > 32 || password.length() > 32){
  			return;
  		}
  	  while(!stopped){  	  	
  	    //send config header
        packetData.type = 0;
        packetData.index = 0;
        // & binds tighter than |, so this is type<<5 ORed with the index masked to five bits; type
        // 0, index 0 gives 0.
        packetData.header = (byte) ((packetData.type << 5) | packetData.index & 0x1f);
        packetData.value = (byte) ssid.length();
        packetData.checksum = (byte) (packetData.header ^ packetData.value ^ checksumSeed);
        
  	    packetData.getData();
  	    
    	  // Zero bytes decode to NUL characters, so the pad is 40 + padLength characters long.
    	  String padStr = new String(new byte[40 + padLength]);
    	  byte[] padData = padStr.getBytes();
        // Header frames repeat repeatCount times; each ssid or password character is sent once per loop
        // pass.
        for(int i = 0; i < repeatCount; i++){
          udpClient.send(padStr, packetData.getData(), sendPort);
        }
        padStr = null;

        //send ssid
        packetData.type = 1;
        for(int i = 0; i < ssid.length(); i++){
          // Index is masked to five bits in the header, so characters from position 32 on would
          // reuse indexes; run() rejects ssids and passwords over 32 characters.
          packetData.index = (byte)i;
          // Example: type 1, index 3 gives header 32|3 = 35.
          packetData.header = (byte) ((packetData.type << 5) | packetData.index & 0x1f);
          packetData.value = (byte)ssid.charAt(i);
          packetData.checksum = (byte) (packetData.header ^ packetData.value ^ checksumSeed);
          
          packetData.getData();
          
          padStr = new String(new byte[40]);
          udpClient.send(padStr, packetData.getData(), sendPort);
          padStr = null;
        }

  	    //send password header
        packetData.type = 2;
        packetData.index = 0;
        packetData.header = (byte) ((packetData.type << 5) | packetData.index & 0x1f);
        // The value is the password length, so an empty password sends 0 here and no type 3 frames
        // follow.
        packetData.value = (byte) password.length();
        packetData.checksum = (byte) (packetData.header ^ packetData.value ^ checksumSeed);
        
  	    packetData.getData();
  	    
    	  padStr = new String(new byte[40]);
        for(int i = 0; i < repeatCount; i++){
          udpClient.send(padStr, packetData.getData(), sendPort);
        }
        padStr = null;

        //send password
        packetData.type = 3;
        for(int i = 0; i < password.length(); i++){
          packetData.index = (byte)i;
          packetData.header = (byte) ((packetData.type << 5) | packetData.index & 0x1f);
          packetData.value = (byte)password.charAt(i);
          
          packetData.checksum = (byte) (packetData.header ^ packetData.value ^ checksumSeed);
          
          packetData.getData();
          
          padStr = new String(new byte[40]);
          udpClient.send(padStr, packetData.getData(), sendPort);
          padStr = null;
        }
        try {
  				Thread.sleep(20);
  			} catch (InterruptedException e) {
  				e.printStackTrace();
  			}
  	  }
	  }
  }
  
  class RecvThread extends Thread {
  	private DatagramSocket socket;
  	private volatile boolean running;
    /**
     * Opens the socket before starting the thread. If port 6001 cannot be bound, the thread stays
     * NEW, and the next startSniffer tries again.
     */
    public void start(){
    	running = true;
    	if(socket == null){
    		try {
    			socket = new DatagramSocket(6001);
    			// The timeout lets run() leave receive and recheck running, so stopp takes effect
    			// even when no packet arrives.
    			socket.setSoTimeout(1000);
  			} catch (SocketException e) {
  				Log.e(TAG, e.getMessage());
  				e.printStackTrace();
  				return;
  			}
    	}
    	super.start();
		}
    
    public void stopp(){
      running = false;
    }
  	
	  public void run() {
		  byte[] buf = new byte[1024];
		  while(running){
		  	try {
		  		DatagramPacket recvData = new DatagramPacket(buf, buf.length);
		  		socket.receive(recvData);
		  		
		  		if(listener != null){
		  			// Message code 1 carries the received DatagramPacket; nothing is posted while
		  			// no listener is set.
		  			mHandler.sendMessage(mHandler.obtainMessage(1, recvData));
		  		}
				} catch (SocketTimeoutException e) {
					// A timeout only means no packet arrived; the loop goes back to check running.
					continue;
				} catch (IOException e2) {
					e2.printStackTrace();
				}
		  }
		  if(socket != null){
		  	// Closed after the loop ends, which frees port 6001 for the next RecvThread.
		  	socket.close();
		  	socket = null;
		  }
	  }
	}
  
  public interface EventListener{
  	public void onDeviceOnline(String ip);
  }
  
  public interface Callback{
    public void onFinish();
  }
  
}
