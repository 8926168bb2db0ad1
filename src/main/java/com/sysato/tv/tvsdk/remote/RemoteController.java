/*
 * Lets a phone control the TV over UDP on a port picked at random from 1000 to 4999. A receive
 * thread decodes incoming packets: token messages either store the token and open the login
 * screen, or are answered with a ping when another user token is already stored, and item messages
 * are routed to the static CodeListener as favorite, unfavorite or introduce. Work that touches UI
 * or listeners is posted to a main-looper Handler. Outgoing messages go through queueSend, which
 * resolves the address off the caller's thread and appends to sendQueue, and a send thread polls
 * that queue. The constructor binds the socket and starts both threads, and stopThreads interrupts
 * them and closes the socket.
 */
package com.sysato.tv.tvsdk.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sysato.tv.tvsdk.truecolor.assets.AppConfig;
import com.sysato.tv.tvsdk.truecolor.listener.CodeListener;
import com.sysato.tv.tvsdk.truecolor.listener.LoginListener;
import com.sysato.tv.tvsdk.util.Md5Util;
import com.sysato.tv.tvsdk.http.ResponseBuilder;
import com.sysato.tv.tvsdk.message.Message2;
import com.sysato.tv.tvsdk.truecolor.SysatoActivity;
import com.sysato.tv.tvsdk.truecolor.fragment.LoginFragment2;
import com.bravovio.util.LocalStore;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 手机远程控制电视.
 */
public class RemoteController {

    /**
     * Static, so each new instance overwrites it with its own bound port.
     */
    public static int port;
    private static final String TAG = RemoteController.class.toString();
    /**
     * UDP Socket.
     */
    private DatagramSocket socket;
    /**
     * 接收消息线程.
     */
    Thread receiveThread;
    /**
     * 发送消息队列.
     */
    public List<Message2> sendQueue = Collections.synchronizedList(new ArrayList<Message2>());
    /**
     * 发送消息线程.
     */
    public Thread sendThread;
    private Context context;
    private ResponseBuilder builder;
    /**
     * 登录监听器.
     */
    private LoginListener listenerSource;
    /**
     * Static listener and callback are shared by every instance and must be set through the static
     * setters before events arrive to be notified.
     */
    private static CodeListener codeListener;
    private Activity activity;
    private static MessageCallback callback;

    public interface MessageCallback {

        void onEvent();
    }

    public static void setCallback(MessageCallback callback) {
        RemoteController.callback = callback;
    }

    public static void setCodeListener(CodeListener codeListener) {
        RemoteController.codeListener = codeListener;
    }

    public RemoteController(final Context context) {

        this.context = context;
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The 508-byte buffer matches the send-side buffer size; a larger datagram is
                // truncated to it on receive.
                byte[] buffer = new byte[508];
                DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                // The 100 ms socket timeout makes receive return regularly so the interrupt flag
                // is rechecked; after stopThreads closes the socket, receive throws, the exception
                // is swallowed, and the interrupt set just before ends the loop.
                while (!Thread.currentThread().isInterrupted() && socket != null) {
                    try {
                        socket.receive(p);
                        Message2 m = Message2.fromPacket(p);
                        if (m != null) {
                            switch (m.getType()) {
                                case Message2.TokenMessage.TYPE: // token
                                    Message2.TokenMessage msg = (Message2.TokenMessage) m;
                                    String token = AppConfig.getUserToken(context);
                                    // A ping is returned only when a non-empty stored token
                                    // differs from the incoming one; with no stored token or the
                                    // same token, the token is saved and code 1004 starts the
                                    // login screen.
                                    if (!TextUtils.isEmpty(token) && !token.equals(msg.token)) {
                                        // 已有其他用户登录时回复 ping
                                        Message2.PingMessage ping = new Message2.PingMessage();
                                        ping.remotePort = msg.remotePort;
                                        ping.remoteAddress = msg.remoteAddress;
                                        // InetAddress.toString gives "hostname/address", with an
                                        // empty host name when none is known, so this yields
                                        // "/address:port", which queueSend strips by dropping its
                                        // first character.
                                        final String ip = ping.remoteAddress + ":" + ping.remotePort;
                                        queueSend(ping, ip);
                                    } else {
                                        LocalStore.putString(context, "user_token", msg.token);
                                        Message message = handler.obtainMessage();
                                        message.what = 1004;
                                        message.sendToTarget();
                                    }
                                    break;
                                case Message2.ItemExtraMessage.TYPE: // item
                                    Message2.ItemExtraMessage itemMessage = (Message2.ItemExtraMessage) m;
                                    String msgType = itemMessage.msg;
                                    Message message = handler.obtainMessage();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("msg", itemMessage.msg);
                                    bundle.putString("item_id", itemMessage.itemId);
                                    bundle.putString("extra_data", itemMessage.extraData);
                                    message.setData(bundle);
                                    // msg "0", "1" and "2" map to 1005, 1006 and 1007; any other
                                    // value leaves the obtained Message unsent, so the item is
                                    // dropped.
                                    if (msgType.equals("0")) {
                                        message.what = 1005;
                                        message.sendToTarget();
                                    } else if (msgType.equals("1")) {
                                        message.what = 1006;
                                        message.sendToTarget();
                                    } else if (msgType.equals("2")) {
                                        message.what = 1007;
                                        message.sendToTarget();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (SocketTimeoutException e) {
                    } catch (IOException e) {
                    }

                }
            }

        });
        sendThread = new Thread(new Runnable() {
            private void sendPacket(Message2 m) {
                if (socket == null || m == null) {
                    return;
                }
                // The packet uses the buffer's backing array up to its limit after encoding,
                // addressed to the message's own remote address and port.
                ByteBuffer buf = ByteBuffer.allocate(508);
                m.encode(buf);
                DatagramPacket p = new DatagramPacket(buf.array(), buf.limit(), m.remoteAddress, m.remotePort);
                // 只发送这些类型的消息
                switch (m.getType()) {
                    case Message2.AckMessage.TYPE:
                    case Message2.InfoMessage.TYPE:
                    case Message2.PingMessage.TYPE:
                    case Message2.TextMessage.TYPE:
                    case Message2.DetailMessage.TYPE:
                        try {
                            socket.send(p);
                        } catch (IOException e) {
                            Md5Util.logInfo("rc_debug", "send error = " + e.toString());
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void run() {
                // The queue is drained one message per pass in FIFO order, sleeping 1 ms between
                // passes; interrupt() during sleep clears the flag, so it is set again to end the
                // loop.
                while (!Thread.currentThread().isInterrupted()) {
                    if (!sendQueue.isEmpty()) {
                        sendPacket(sendQueue.remove(0));
                    }
                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        // Picks random ports from 1000 to 4999 and retries until a bind succeeds, so construction
        // does not return until a socket is open.
        while (true) {
            try {
                port = (int) (1000 + 4000 * Math.random());
                socket = new DatagramSocket(port);
                socket.setSoTimeout(100);// 100ms
                break;
            } catch (SocketException e) {
                Md5Util.logInfo(TAG, "SocketException = " + e.toString());
            }
        }
        builder = new ResponseBuilder();
        builder.init(this.context);
        // The threads start only after the socket is assigned, because the receive loop exits at
        // once while socket is null and sendPacket returns early.
        startThreads();
    }


    private void startThreads() {
        receiveThread.start();
        sendThread.start();
    }

    /**
     * A Java Thread cannot be started twice, so after this call the instance cannot be restarted
     * and a new RemoteController is needed.
     */
    public void stopThreads() {
        if (receiveThread != null && receiveThread.isAlive()) {
            receiveThread.interrupt();
        }
        if (sendThread != null && sendThread.isAlive()) {
            sendThread.interrupt();
        }
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * receive thread starts posting to it; the main looper puts all listener calls and
     * startActivity on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1004:
                    // The registered listener id travels in the intent extras with auto_action 8
                    // and from_where "remote"; FLAG_ACTIVITY_NEW_TASK is needed because context
                    // may not be an Activity.
                    final int id = LoginFragment2.register(listenerSource);
                    Intent intent = new Intent(context, SysatoActivity.class);
                    intent.putExtra("auto_action", 8);
                    Bundle bundle = new Bundle();
                    bundle.putInt("listener_id", id);
                    bundle.putString("from_where", "remote");
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case 1005:
                    Bundle data = msg.getData();
                    if (codeListener != null) {
                        try {
                            // item_id must parse as an int; a missing or non-numeric id throws
                            // NumberFormatException and the event is only logged.
                            codeListener.onFavorite(Integer.parseInt(data.getString("item_id")), data.getString("extra_data"));
                        } catch (NumberFormatException e) {
                            Md5Util.logInfo(TAG, e.toString());
                        }
                    }
                    break;
                case 1006:
                    Bundle data2 = msg.getData();
                    if (codeListener != null) {
                        try {
                            codeListener.onUnfavorite(Integer.parseInt(data2.getString("item_id")), data2.getString("extra_data"));
                        } catch (NumberFormatException e) {
                            Md5Util.logInfo(TAG, e.toString());
                        }
                    }
                    break;
                case 1007:
                    Bundle data3 = msg.getData();
                    if (codeListener != null) {
                        try {
                            codeListener.onIntroduce(Integer.parseInt(data3.getString("item_id")), data3.getString("extra_data"));
                        } catch (NumberFormatException e) {
                            Md5Util.logInfo(TAG, e.toString());
                        }
                    }
                    break;
            }
            // The callback runs after every message this handler processes, whatever its code and
            // whether or not a listener was called.
            if (callback != null) {
                callback.onEvent();
            }
        }
    };

    /**
     * 将消息加入发送队列, 发往 remote 指定的地址.
     *
     * @param msg    Message2类型的消息
     * @param remote 形如 "/ip:port" 的地址
     */
    public void queueSend(final Message2 msg, final String remote) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread because InetAddress.getByName may do a DNS lookup, which
                // Android forbids on the main thread.
                try {
                    // For "/host:port" the split gives "/host" and "port"; substring(1) removes
                    // the leading slash.
                    final String[] arr = remote.split(":");
                    final String address = arr[0].substring(1);
                    final String port = arr[1];

                    // The message is always encoded with sequence number 0, and this changes the
                    // caller's object too.
                    msg.seqNo = 0;

                    ByteBuffer buf = ByteBuffer.allocate(508);
                    msg.encode(buf);
                    // The queued message is rebuilt from the encoded bytes and then given the
                    // resolved address and numeric port used by sendPacket.
                    Message2 copy = Message2.fromBuffer(buf);
                    copy.remoteAddress = InetAddress.getByName(address);
                    copy.remotePort = Integer.valueOf(port);
                    sendQueue.add(copy);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    // DNS Resolution Failed.
                    Md5Util.logInfo(TAG, e.toString());
                }

            }
        })).start();
    }
}
