/*
 * Uninstalls the application. It loads the configuration, sends a scrambled UDP message of type
 * 0x23 to localhost port IPportGUI+1, then polls for up to 20 seconds until that port can be
 * bound. Only after that does it unregister the URL protocol and set manual start on Windows, then
 * delete the data and work directories and the list, player and configuration files. Every port,
 * path and key comes from the loaded configuration.
 */
package PrileDor;

import Common100D.Configuration;
import Common100D.Configuration_management;
import Common100D.RegistryUpdate;
import Common100D.Scramble;
import Common100D.URL_ProtocolRegistration;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class Uninstall {
	Configuration_management cm = null;
	
	public Uninstall() {
		cm = new Configuration_management();
		cm.loadConfiguration();
		
		closeAnyRunningDM();

		// Each pass sleeps about 100 ms, so roughly 200 checks fit before the program exits with
		// status 0 and deletes nothing.
		long DMOpenTimeLimit =
		      System.currentTimeMillis() + 20000;  // 20 seconds
		while (true) {
			if (System.currentTimeMillis() >= DMOpenTimeLimit) {
				System.out.println("Time up. DM still running?");
				System.exit(0);
				return;
			}
			DatagramSocket backdoorSocket = null;

		      try {
		    	  // Binding succeeds only once no other socket holds the port. The socket is
		    	  // closed at once so that it does not hold the port itself.
		    	  backdoorSocket = new DatagramSocket(cm.configuration.IPportGUI+1);
		    	  backdoorSocket.setSoTimeout(1); // setting the timeout to 1msec
		          backdoorSocket.close();
		          try {
		            Thread.sleep(100);
		          }
		          catch (InterruptedException  ex) { ex.printStackTrace(); }
		        }
		        catch (SocketException n) {
		          // port still in use: wait and check again
		          try {
		            Thread.sleep(100);
		          }
		          catch (InterruptedException  ex) { ex.printStackTrace(); }
		          continue;
		        }

			break;
		}
		
		if (Configuration.isWindows()) {
			// Windows
			URL_ProtocolRegistration url_localspot = new URL_ProtocolRegistration();
			url_localspot.undeclareProtocol();
			
			RegistryUpdate r = new RegistryUpdate();
			r.setManualStart();
		}
		
		File rootdirFiles = new File(cm.configuration.defaultFilePath);
		// delete the folder and all its contents recursively:
	    deleteDir(rootdirFiles);

		File rootdirTemp = new File(cm.configuration.workFilePath);
		// delete the folder and all its contents recursively:
	    deleteDir(rootdirTemp);
	    
		File listFilename = new File(cm.configuration.fileListFilename);
		if (listFilename.exists())
			listFilename.delete();
		
		File playerFilename = new File(cm.configuration.playerIniFilename);
		if (playerFilename.exists())
			playerFilename.delete();
		
		File configFilename = new File(cm.CONFIG_FILENAME);
		if (configFilename.exists())
			configFilename.delete();
	}
	
	/**
	 * Deletes depth-first, removing children before their directory. The first failed delete stops
	 * the walk and returns false, leaving the rest in place. A plain file skips the loop and is
	 * deleted directly.
	 */
	private boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	
	private void closeAnyRunningDM() {
		DatagramSocket secondarySocket = null;

	    try {
	      secondarySocket = new DatagramSocket();
	      secondarySocket.setSoTimeout(1); // millisec
	    }
	    catch (SocketException ex) {
	      return;
	    }

	    // The 200 ms pause gives the receiver time to react before the constructor starts polling
	    // the port.
	    sendMessage0x23(secondarySocket);
	    secondarySocket.close();

	    try {
		      Thread.sleep(200);
		} catch (InterruptedException ex) {}
	}
	
	private void sendMessage0x23(DatagramSocket secondarySocket) {
	    byte[] txmessage = new byte[cm.configuration.datagramMaxSize];
	    int destIPport = cm.configuration.IPportGUI + 1;
	    InetAddress destIP = null;
	    try {
	      destIP = InetAddress.getByName("127.0.0.1");
	    }
	    catch (UnknownHostException e) {
	    }

	    // message header
	    txmessage[0] = 0;
	    txmessage[1] = 0;
	    txmessage[2] = 0;

	    // message type
	    txmessage[3] = 0x23;

	    // nonce
	    for (int i = 4; i < 14; i++)
	      txmessage[i] = (byte) (256.0 * Math.random());

	    // The header, type and nonce fill bytes 0 to 13, so content starts at 14. After the
	    // version byte, wptr is 15, which is the packet length.
	    int wptr = 14;

	    // message content: Version
	    txmessage[wptr++] = 1;

	    // scramble the message
	      // generate the data scrambling key based on the nonce bytes
	      // and the Encryption ID value
	      byte[] key = new byte[4];
	      // The key is the last four nonce bytes in reverse order, txmessage[13] down to
	      // txmessage[10], each XORed with the matching ID byte. Only the content from byte 14 is
	      // scrambled, so the nonce stays plain.
	      for (int i = 0; i < 4; i++) {
	        key[i] = txmessage[13 - i];
	        key[i] ^= cm.configuration.ID[i];
	      }
	      Scramble s = new Scramble();
	      s.scramble(key, txmessage, 14, wptr - 14);

	    try {
	      // Only the first wptr bytes are sent, not the whole datagramMaxSize buffer.
	      DatagramPacket txDatagramPacket = new DatagramPacket(txmessage, wptr,
	    	        destIP, destIPport);
	      secondarySocket.send(txDatagramPacket);
	    }
	    catch (NoRouteToHostException e) {
	      System.err.println(e);
	      System.out.println("No route to host: Datagram send failed");
	    }
	    catch (IOException ex) {
	      System.err.println(ex);
	    }
	    catch (Exception e) {System.err.println(e);}
	}
	

	public static void main(String[] args) {
		new Uninstall();

	}

}
