/*
 * start sets running and spawns a thread that executes run; stop clears it and closes the socket.
 * send writes on the caller's thread.
 */
package com.norbetro.valtetro.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * One TCP connection to the camera's access point: a reader thread hands every block it reads to
 * its TcpClient, and send writes a whole packet.
 */
public class SocketTransceiver implements Runnable {

    private final Socket socket;
    private final TcpClient client;
    /**
     * Volatile because stop writes it from a thread other than the reader loop.
     */
    private volatile boolean running;

    SocketTransceiver(Socket socket, TcpClient client) {
        this.socket = socket;
        this.client = client;
    }

    void start() {
        running = true;
        new Thread(this, "tcp-transceiver").start();
    }

    void stop() {
        running = false;
        try {
            // Closing makes a blocked read throw, which ends the loop.
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public boolean send(byte[] data) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            int n;
            while (running && (n = in.read(buffer)) != -1) {
                // The buffer is reused, so each read's n bytes are copied; block boundaries follow
                // reads, not packets.
                client.onReceive(this, Arrays.copyOf(buffer, n));
            }
        } catch (IOException ignored) {
        }
        running = false;
        // Reached on end of stream, on an IOException, or after stop.
        client.onDisconnect(this);
    }
}
