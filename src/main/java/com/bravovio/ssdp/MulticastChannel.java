/*
 * Wraps one multicast socket that is bound to a fixed port and joined to one group, with a TTL of
 * 1 so packets stay on the local network. The constructor opens the socket at once. A background
 * thread then reads datagrams and hands each one to the listener as text until close clears the
 * running flag; the thread is started by setListener or by a successful open. Every send overload
 * funnels into the InetAddress variant, which uses the group address when no target is given and
 * the channel is running.
 */
package com.bravovio.ssdp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Provide multicast channel
 *
 */
class MulticastChannel {
	public interface MulticastListener {
		public void OnUdpReceive(InetAddress from, String msg);
	}
	
	private String groupAddress;
	private int port;
	
	private MulticastSocket socket;
	private InetAddress group;
	
	private boolean running;
	private MulticastListener listener;

	/**
	 * The socket is opened here, but no packets are read until a listener is set.
	 */
	public MulticastChannel(String groupAddr, int port) {
		groupAddress=groupAddr;
		this.port=port;
		running=false;
		open();
	}
	
	/**
	 * Clearing running and the socket makes the receive loop exit: the blocked receive fails, and
	 * the loop condition is then false.
	 */
	public void close() {
		if ( null != socket ) {			
			running=false;
			listener = null;
			try {
				socket.leaveGroup(group);
			} catch (IOException e) {			
			}
			socket.close();
			socket = null;
		}	
	}
	
	public void setListener(MulticastListener listener) {		
		this.listener=listener;
		if ( null != socket && null != listener )
			new Thread(receiveTask).start();
	}
	
	private Runnable receiveTask = new Runnable() {
		public void run() {
			byte msg[] = new byte[1024];
			while(socket != null && running) {				

				DatagramPacket packet = null;

				packet = new DatagramPacket(msg, msg.length);
				// The same 1024-byte buffer is reused for every packet, so it is zeroed first to
				// keep bytes of a longer earlier datagram out of the next message.
				Arrays.fill(msg, (byte)0);

				if ( socket == null )
					break;
				
				try {
					// Timeouts and other receive errors are swallowed, and the loop simply tries
					// again.
					socket.receive(packet);
				}catch (SocketTimeoutException e) {
					packet = null;
				}catch (IOException e) {
					packet = null;
				}
				if (null==packet)
					continue;

				if ( null != listener )
					listener.OnUdpReceive(packet.getAddress(), new String(msg));
				packet = null;
			}
		}
	};
	
	public void send(String msg) {
		if ( running ) 
			send(group, port, msg);
	}
	
	
	/**
	 * A null address goes to the group, but only while the channel is running.
	 */
	public void send(String addr, int port, String msg) {
		// send to the pre-defined address
		if ( null == addr ) {
			if ( running ) 
				send(group, port, msg);
			return;
		}
		
		InetAddress inet = null;
		try {
			inet=InetAddress.getByName(addr);
		}catch(IOException e) {			
			inet=null;
		}
		// If the name cannot be resolved, inet stays null and the InetAddress overload falls back
		// to the group.
		send(inet, port, msg);
	}	
	
	public void send(String addr, String msg) {
		send(addr, port, msg);
	}
	
	public void send(InetAddress addr, int port, String msg) {
		if ( null == socket || null == msg )
			return;

		if ( null == addr ) {
			if ( running ) 
				addr=group;
			else
				return;
		}

		try {
			DatagramPacket packet = null;

			byte[] bytes = msg.getBytes();
			packet = new DatagramPacket(bytes, bytes.length, addr, port);
			socket.send(packet);
			packet = null;
		} catch (SocketException e) {
		} catch(IOException e) {			
		}
	}

	public void send(InetAddress addr, String msg) {		
		send(addr, port, msg);
	}

	public boolean isOpen() {
		return (null != socket) && running;
	}

	public void open() {		
		if ( null == group ) { 
			try {
				group = InetAddress.getByName(groupAddress);
			}catch(IOException e) {				
				group=null;
				return;
			}
		}
		
		if ( null == socket ) {
			try {
				socket=new MulticastSocket(port);
				socket.setTimeToLive(1);
			} catch (IOException e) {
				socket=null;
				return;
			}
		}
		
		// A failed join closes and drops the socket, so a later open() starts over with a fresh
		// socket.
		if ( !running ) {		
			try {			
				socket.joinGroup(group);
				running=true;
				
				if ( null != listener )
					new Thread(receiveTask).start();
			}catch(IOException e) {	
				if ( null != socket ) {			
					try {
						socket.leaveGroup(group);
					} catch (IOException e1) {			
					}
				}
				
				socket.close();
				socket = null;
				running = false;
			}
		}
	}
}
