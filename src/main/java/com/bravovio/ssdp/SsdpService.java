/*
 * Runs device discovery and sequenced commands as JSON over a multicast UDP channel, all in static
 * state. initialize builds this device's broadcast-response, takes the Wi-Fi multicast lock, opens
 * the channel and starts a looper thread. That thread's handler does the outgoing sends, and it
 * registers the packet listener once the handler exists. Incoming packets are dispatched on their
 * type field: broadcasts are answered, and broadcast-responses fill the device table. Reset and
 * reset-response confirm that a peer is alive, and command and command-response carry numbered
 * commands and their acknowledgements. Two runnables on the same handler repeat a periodic
 * broadcast and expire stale devices and pending commands.
 */
package com.bravovio.ssdp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bravovio.util.JsonBuilder;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SsdpService {
	/**
	 * Created on ReceiverThread, so it stays null until that thread runs; shutdown nulls it.
	 */
	private static Handler _receiveHandler;
	/**
	 * The sender and sequence of the last accepted command are used to skip retransmitted
	 * duplicates.
	 */
	private static int _lastCommandNumber = -1;
	private static String _lastCommandFrom;
	
	private static SsdpListener _callback;
	private static MulticastChannel _channel;
	
	private static String _local_ip;
	private static String _udid;
	private static String _device_name;
	private static String _version;
	/**
	 * This device's broadcast-response JSON; while it is null, incoming broadcasts go unanswered.
	 */
	private static String _msg_response;

	/**
	 * Known peers keyed by udid.
	 */
	private static final HashMap<String, DeviceInfo> _devices = new HashMap<String, DeviceInfo>();
	// list of waiting message for responses
	private static final ArrayList<PendingCommand> _pending_msgs = new ArrayList<PendingCommand>();
	private static int _uid = 1;
		
	private static MulticastChannel.MulticastListener _multicast_receive_listener = new MulticastChannel.MulticastListener() {
		public void OnUdpReceive(InetAddress from, String msg) {
			onPacketReceived(from, msg);
		}
	};
		
	private static class ReceiverThread extends Thread {	
		public void run() {
			Looper.prepare();
			_receiveHandler = new Handler() {
				/**
				 * We send response in this thread, so event is synchronized
				 */
				public void handleMessage(Message msg) {					
					switch(msg.what) {
					// Every reply envelope is queued with what 0, so all replies are sent from
					// this one thread.
					case 0: // send message						
						
						if ( null != _channel ) {
							PooledEnvelope envelope=(PooledEnvelope)msg.obj;
							if ( null != envelope ) {
								//1. try using direct ip
								if ( null != envelope.address)
									_channel.send(envelope.address, envelope.data);
								else
									_channel.send(envelope.udid, envelope.data);
								
								// recycle envelope
								envelope.recycle();
							}							
						}
						break;
					}	
				}
			};
			// packets are received only once the handler that answers them exists
			if ( null != _channel )
				_channel.setListener(_multicast_receive_listener);
		
			// The loops start only if a periodic message was already set when this thread ran.
			if ( null != _periodic_broadcast_message ) {
				// start broadcast loop
				_receiveHandler.postDelayed(r_resend, 500);
				_receiveHandler.postDelayed(r_maintence, 500);
			}
			
			// Blocks until r_quit_looper quits the looper.
			Looper.loop();			
		}
	}
	
	/**
	 * Handles a packet received on the multicast channel.
	 */
	private static void onPacketReceived(InetAddress from, String msg) {
					
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(msg);
		}catch (JSONException e) {
		}
		if ( null == jobj )
			return;
		
		//  Verify that the message is not returned from this device
		String from_udid = jobj.optString("udid");
		if ( null == from_udid ) 
			return;
		// This device's own multicasts come back to it and are dropped by comparing udids.
		if ( from_udid.equals(_udid) )
			return;
		
		// get message type
		String type = jobj.optString("type");		
		if ( "broadcast".equals(type) ) {
			if ( null != _msg_response) {
				Message m = _receiveHandler.obtainMessage(0);
				// send message using the message pool
				m.obj=PooledEnvelope.obtain(from, _msg_response);
                _receiveHandler.sendMessage(m);
			}
			return;
		}
		
		// if receive device response broadcast, add it into device list
		if ( "broadcast-response".equals(type) ) {		
			DeviceInfo dev=new DeviceInfo(jobj);			
			if ( null != dev.udid ) {
				// A known device has its address, version and timestamp refreshed; an unknown one
				// gets a reset, is added, and triggers a list-changed callback.
				DeviceInfo found_dev = _devices.get(dev.udid);
				if ( null != found_dev ) {
					found_dev.ip = dev.ip;
					found_dev.port = dev.port;
					found_dev.version = dev.version;
					// Epoch seconds, which r_maintence checks against a 60-second window.
					found_dev.lastUpdate = (int)(System.currentTimeMillis()/1000);
				} else {
					// send 'reset' to the device to make sure that it is alive
					
					String reply = JsonBuilder.create().put("type", "reset").put("version", _version).put("name", _device_name).put("udid", _udid).put("to", from_udid).build();
					Message m = _receiveHandler.obtainMessage(0);
					// send message using the message pool
					m.obj=PooledEnvelope.obtain(from, reply);
	                _receiveHandler.sendMessage(m);

					// insert device into device list					
					_devices.put(dev.udid, dev);
					if ( null != _callback )
						_callback.OnDeviceListChanged();
				}
			}
			return;
		}

		if ( "reset".equals(type) ) {
			// reply to a reset addressed to this device
			String to = jobj.optString("to");
			// Only resets addressed to this device are answered.
			if ( null != to && to.equals(_udid)) {
                String reply = JsonBuilder.create().put("type", "reset-response").put("version", _version).put("name", _device_name).put("udid", _udid).put("to", from_udid).build();
				Message m = _receiveHandler.obtainMessage(0);
				// send message using the message pool
				m.obj=PooledEnvelope.obtain(from, reply);
                _receiveHandler.sendMessage(m);

                // Clearing the sequence lets the peer restart its numbering: if it had reached
                // n=40, a following n=1 is accepted because 1 > -1.
                if ( null != _lastCommandFrom && _lastCommandFrom.equals(from_udid) ) {
                	// reset sequence so that all previous commands will be re-processed
                	_lastCommandNumber = -1;
                }
			}
			return;
		}

		if ( "reset-response".equals(type) ) {
			String to = jobj.optString("to");
			if ( null != to && to.equals(_udid)) {				
				DeviceInfo dev=_devices.get(from_udid);
				if ( null != dev ) {
					dev.active = true;
				}
			}
			return;
		}
		
		// process SSDP command and responses
		if ( "command".equals(type) ) {			
			String to = jobj.optString("to");
			if ( null == to || !to.equals(_udid)) 
				return;

			// optInt gives 0 when "n" is missing.
			int seq = jobj.optInt("n");
			// response message immediately
			// reponse UID is the same as we received
			String reply = JsonBuilder.create().put("type", "command-response").put("version", _version).put("name", _device_name).put("udid", _udid).put("n", seq).put("to", from_udid).build();
			Message m = _receiveHandler.obtainMessage(0);
			// send message using the message pool
			m.obj=PooledEnvelope.obtain(from, reply);
            _receiveHandler.sendMessage(m);
            
			// A command is processed if it comes from a different sender or has a higher number.
			// Example: after A's n=5, another n=5 from A is skipped, while n=6 or any number from
			// B is processed.
			if ( null == _lastCommandFrom || !_lastCommandFrom.equals(from_udid) || seq > _lastCommandNumber ) {
				// the command is new command, process now                    
				_lastCommandNumber = seq;
				_lastCommandFrom = from_udid;

				String command = jobj.optString("command");
				String sender = jobj.optString("udid");
				// If the udid field is empty, the "from" field names the sender instead.
				if ( TextUtils.isEmpty(sender) )
					sender = jobj.optString("from");
				String accessToken = jobj.optString("access_token");
				if ( null != _callback )
					_callback.OnCommandReceived(sender, accessToken, command);
			}
			return;
		}
		
		// process SSDP command responses
		if ( "command-response".equals(type) ) {			
			String to = jobj.optString("to");
			if ( null == to || !to.equals(_udid)) 
				return;

			int seq = jobj.optInt("n");
			// remove all messages with the same or less sequence		
			synchronized(_pending_msgs) {
				// Entries are expected in ascending sequence order. Every entry up to the first
				// one with a larger sequence is removed, and only the exact match is reported as
				// successful. Example: with pending 3, 4 and 6, response n=4 drops 3 silently,
				// reports 4, and stops at 6.
				for(Iterator<PendingCommand> itr = _pending_msgs.iterator(); itr.hasNext(); ) {
					PendingCommand pc=itr.next();
					if ( pc.sequence > seq )
						break;
					else if ( pc.sequence == seq ) {
						// notify success
						if ( null != _callback && null != pc.udid )
							_callback.OnCommandResponse(pc.udid);
					}
					itr.remove();
				}
			}
			
			return;
		}
	}
	
	/**
	 * Besides closing everything, this clears the duplicate state so a later start accepts any
	 * sequence.
	 */
	public static void stop() {
		shutdown();
		// reset last command
		_lastCommandFrom = null;
		_lastCommandNumber = -1;
				
		_msg_response = null;
	}
	
	/**
	 * A singly linked free list of envelopes, guarded by _msg_pool_mutex and capped at 50.
	 */
	private static PooledEnvelope _msg_pool = null;
	private static final Object _msg_pool_mutex = new Object();
	private static int _msg_pool_count=0;

	/**
	 * Multicast operation must acquire multicast lock!!
	 */
	private static WifiManager.MulticastLock _mlock=null;
	/**
	 * Counts acquireLock calls that are not yet matched by releaseLock; the lock is released when
	 * the count returns to zero.
	 */
	private static int _mlock_ref = 0;
	
	@SuppressLint("NewApi")
	private static void acquireLock(Context ct) {
		// The lock is created and acquired once; later calls only raise the count.
		if ( null == _mlock ) {
			WifiManager wifi = (WifiManager) ct.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// add multicast lock to prevent WIFI from blocking multicast traffic
			_mlock = wifi.createMulticastLock("tcssdp.socket");
			_mlock.acquire();		
			_mlock_ref = 0;
		}
		
		_mlock_ref++;
	}

	private static void start(final Context ct, SsdpListener listener) {
		// Shutting down first means a repeated initialize closes the old channel and releases its
		// lock count before opening new ones.
		shutdown();
		acquireLock(ct);
		_callback = listener;
		// Port 8013 matches the port advertised in the broadcast-response.
		_channel = new MulticastChannel("239.233.233.250", 8013);
		
	    new ReceiverThread().start();
	}
		
	public static void initialize(final Context ct, String udid, String device_name, String version, SsdpListener listener) {
		
		_local_ip = getLocalIpAddress();
		_udid = udid;
		_device_name = device_name;
		_version = version;
		
		// With this null, a freshly started ReceiverThread does not start the broadcast and
		// maintenance loops.
		_periodic_broadcast_message = null;
		
		_msg_response = JsonBuilder.create().put("type", "broadcast-response").put("ip", _local_ip).put("port", 8013).put("version", version).put("name", device_name).put("udid", udid).build();	
			
		start(ct, listener);		
	}
	
	public static void refresh() {
		_local_ip = getLocalIpAddress();

		// The response is rebuilt only if it was not cleared by stop, so a stopped service stays
		// silent.
		if ( null != _msg_response )
			_msg_response = JsonBuilder.create().put("type", "broadcast-response").put("ip", _local_ip).put("port", 8013).put("version", _version).put("name", _device_name).put("udid", _udid).build();			
		
		// reopen network socket
		if ( null != _channel && !_channel.isOpen() ) {
			_channel.open();
			if ( null != _periodic_broadcast_message ) {			
				// start broadcast loop
				_receiveHandler.removeCallbacks(r_resend);
				_receiveHandler.postDelayed(r_resend, 500);
				
				_receiveHandler.removeCallbacks(r_maintence);
				_receiveHandler.postDelayed(r_maintence, 500);
			}
		}
	}
		
	private static void shutdown() {		
		if ( null != _receiveHandler ) {
            // The quit runs on the looper's own thread, after messages already queued ahead of it.
            _receiveHandler.post(r_quit_looper);
			_receiveHandler = null;
        }
		
		if ( null != _channel ) {
			_channel.close();
			_channel = null;
			// The lock is released only when a channel existed, which pairs it with the acquire
			// done in start.
			releaseLock();
		}		
	}
	
	private static class PooledEnvelope {
		String udid;
		InetAddress address;
		String data;
		PooledEnvelope next;
			
		public static PooledEnvelope obtain(InetAddress address, String data) {
			PooledEnvelope envelope=obtain();
			envelope.address=address;
			envelope.data=data;
			return envelope;
		}
	
		/**
		 * Pops the head of the free list, or allocates a new envelope when the pool is empty.
		 */
		public static PooledEnvelope obtain() {
            synchronized(_msg_pool_mutex) {
                if ( null != _msg_pool ) {
                    PooledEnvelope message = _msg_pool;
                    _msg_pool = message.next;
                    message.next=null;
                    _msg_pool_count--;
                    return message;
                }
            }
            
			return new PooledEnvelope();
		}

		/**
		 * Fields are cleared before pooling; once 50 envelopes are pooled, extra ones are simply
		 * dropped.
		 */
		public void recycle() {
            udid = null;
            address = null;
            data = null;
            
            synchronized(_msg_pool_mutex) {
                if ( _msg_pool_count < 50 ) {
                    next=_msg_pool;
                    _msg_pool=this;
                    _msg_pool_count++;
                }
            }
        }
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or an empty
	 * string if there is none or enumeration fails.
	 */
	private static String getLocalIpAddress() {
		try {
		    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		            InetAddress inetAddress = enumIpAddr.nextElement();
		            if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {		            	
		            	return inetAddress.getHostAddress(); 
		            	
		            }
		        }
		    }
		} catch (SocketException ex) {
		}
	
		return "";
	}		
	
	@SuppressLint("NewApi")
	private static void releaseLock() {
		if ( null != _mlock ) {
			_mlock_ref--;
			// Nulling the lock at zero makes the next acquireLock create and acquire a fresh one.
			if ( _mlock_ref == 0 ) {
				_mlock.release();
				_mlock = null;		
			}
		}
	}
	
	
	private static class PendingCommand {
		DeviceInfo device;
		int sequence;		
		String udid;
		String data;
		/**
		 * Deadline in epoch seconds, compared against the maintenance clock.
		 */
		int until;
	}
	
	// message broadcast repeatedly while it is set
	private static String _periodic_broadcast_message;
	/**
	 * Each run multicasts to the group and reschedules only while the channel is open and the
	 * message is set, so clearing either one ends the loop.
	 */
	private static Runnable r_resend = new Runnable() {
		@Override
		public void run() {
			// repeat the broadcast message while it is set
			if ( null != _channel && _channel.isOpen() && null != _periodic_broadcast_message ) {
				_channel.send(_periodic_broadcast_message);
				if ( null != _receiveHandler ) {
					// resend every 500 milliseconds
					_receiveHandler.removeCallbacks(r_resend);
					_receiveHandler.postDelayed(r_resend, 500);
				}
			}
		}
	};
	// periodic command maintenance
	private static Runnable r_maintence = new Runnable() {
		@Override
		public void run() {
			if ( null != _channel && _channel.isOpen() ) {
				// check if devices are alive				
				int now=(int)(System.currentTimeMillis()/1000);
				boolean changed=false;
				
				synchronized(_devices) {
					// check for alive info
					for( Iterator<Map.Entry<String, DeviceInfo>> i=_devices.entrySet().iterator(); i.hasNext(); ) {
						Map.Entry<String, DeviceInfo> entry=i.next();
						DeviceInfo dev=entry.getValue();
						// A device expires after 60 silent seconds: a lastUpdate of 1000 is
						// removed when now is 1061 but kept at 1060.
						if ( dev.lastUpdate + 60 < now ) {
							changed=true;
							i.remove();
						}
					}
					
					if ( changed && null != _callback )
						_callback.OnDeviceListChanged();
				}				
				
				synchronized(_pending_msgs) {
					// remove expired command
					for( Iterator<PendingCommand> i=_pending_msgs.iterator(); i.hasNext(); ) {
						PendingCommand cmd=i.next();
						// Expired commands are reported by udid and dropped; live ones are resent
						// to the device's ip on each 500 ms tick.
						if ( cmd.until < now ) {
							if ( null != _callback && null != cmd.udid )
								_callback.OnCommandTimeout(cmd.udid);
							i.remove();
						} else {
							// re-send packet to device if active
							// resend it
							if ( cmd.device.active )
								// send to device
								_channel.send(cmd.device.ip, cmd.data);
							else {
								// commands without a target udid are re-sent as well
								if ( null == cmd.udid )
									_channel.send(cmd.device.ip, cmd.data);
							}
						}
					}
				}
				// Rescheduling happens only while the channel is open; otherwise the loop stays
				// stopped until refresh posts it again.
				if ( null != _receiveHandler ) {
					_receiveHandler.removeCallbacks(r_maintence);
					_receiveHandler.postDelayed(r_maintence, 500);
				}
			}
		}
	};

	private static Runnable r_quit_looper = new Runnable() {
		public void run() {
			// This runs on the handler thread, so myLooper returns the ReceiverThread's looper.
			Looper lp=Looper.myLooper();
			if ( null != lp)
				lp.quit();
		}		
	};
}
