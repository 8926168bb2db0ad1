/*
 * Runs a small HTTP server on one local port. start binds the socket and starts a daemon thread
 * that accepts connections, and each accepted socket gets its own thread running handle. handle
 * wraps the input in a request, asks serve for a reply, sends it and closes the socket. Subclasses
 * answer requests by overriding serve, and stop ends the accept loop by closing the shared server
 * socket.
 */
package com.sysato.tv.tvsdk.http;

import com.sysato.tv.tvsdk.util.Md5Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * A small HTTP server on a local port: each connection carries one request, which serve answers.
 */
public class RequestHandler {
    private static final String TAG = RequestHandler.class.getSimpleName();

    private final int port;
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public RequestHandler(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket();
        // Set before bind so the port can be bound again soon after stop, while old connections on
        // it are still closing.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // stop closes the socket, so accept throws, the error is logged, and this check
                // then ends the loop.
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        // One thread per connection keeps a slow client from blocking the next
                        // accept.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        Md5Util.logInfo(TAG, "accept: " + e);
                    }
                }
            }
        });
        // A daemon thread does not keep the process alive by itself.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Md5Util.logInfo(TAG, "stop: " + e);
        }
    }

    /**
     * A ResponseException becomes a text/plain reply with its status and message. Any other
     * failure is only logged and no reply is sent. The socket is closed in every case.
     */
    private void handle(Socket socket) {
        try {
            HttpResponse2 response;
            try {
                response = serve(new HttpRequestImpl(this, new BufferedInputStream(socket.getInputStream())));
            } catch (ResponseException e) {
                response = new HttpResponse2(e.getStatus(), "text/plain", new java.io.ByteArrayInputStream(
                        String.valueOf(e.getMessage()).getBytes("UTF-8")));
            }
            response.send(socket.getOutputStream());
        } catch (Exception e) {
            Md5Util.logInfo(TAG, "serve: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Answers requests no subclass handles.
     */
    public HttpResponse2 serve(HttpRequest2 request) {
        return new HttpResponse2(HttpResponse2.Status.NOT_FOUND, "text/plain",
                new java.io.ByteArrayInputStream(new byte[0]));
    }

    /**
     * Decodes percent escapes and "+" as UTF-8, so "a+b%20c" gives "a b c". A malformed escape
     * such as "%zz" returns the input unchanged.
     */
    protected String decode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return str;
        }
    }
}
