package com.norbetro.valtetro.tcp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * TCP client for the camera's access point (Wi-Fi setup) and for its P2P frames. A packet is a
 * 16-byte big-endian header, then the body. Header: body length, command, type, result code (the
 * camera's reply carries its result at offset 12).
 */
public abstract class TcpClient {

    public static final int HEAD_LENGTH = 16;
    private static final int SSID_LENGTH = 32;
    private static final int PWD_LENGTH = 64;
    private static final int REGIST_ID_LENGTH = 32;

    private volatile SocketTransceiver transceiver;
    private Socket connecting;

    public abstract void onReceive(SocketTransceiver transceiver, String msg);

    public abstract void onReceive(SocketTransceiver transceiver, byte[] b);

    public abstract void onConnect(SocketTransceiver transceiver);

    public abstract void onConnectFailed();

    public abstract void onDisconnect(SocketTransceiver transceiver);

    /** Connects on a thread of its own (callers call from the main thread), then tells onConnect or onConnectFailed. */
    public void connect(final String hostIP, final int port) {
        new Thread(() -> connectNow(hostIP, port), "tcp-connect").start();
    }

    private void connectNow(String hostIP, int port) {
        Socket socket = new Socket();
        try {
            synchronized (this) {
                connecting = socket;
            }
            socket.connect(new InetSocketAddress(hostIP, port), 10000);
            SocketTransceiver connected;
            synchronized (this) {
                if (connecting != socket) {
                    socket.close();
                    return;
                }
                connecting = null;
                connected = new SocketTransceiver(socket, this);
                transceiver = connected;
                connected.start();
            }
            onConnect(connected);
        } catch (IOException e) {
            synchronized (this) {
                if (connecting != socket) {
                    return;
                }
                connecting = null;
                transceiver = null;
            }
            onConnectFailed();
        }
    }

    public synchronized void disconnect() {
        if (connecting != null) {
            try {
                connecting.close();
            } catch (IOException ignored) {
            }
            connecting = null;
        }
        if (transceiver != null) {
            transceiver.stop();
            transceiver = null;
        }
    }

    public boolean isConnected() {
        return transceiver != null;
    }

    public SocketTransceiver getTransceiver() {
        return transceiver;
    }

    private static byte[] head(int length, int command, int type, int result) {
        return ByteBuffer.allocate(HEAD_LENGTH).putInt(length).putInt(command).putInt(type).putInt(result).array();
    }

    /** Header of the Wi-Fi setup packet; the info block of the same command follows it. */
    public static byte[] constructAPHead(int command, int type, int result) {
        return head(SSID_LENGTH + PWD_LENGTH + REGIST_ID_LENGTH + 4, command, type, result);
    }

    /** Header of a JSON frame of bodyLength bytes. */
    public static byte[] constructHead(int bodyLength) {
        return head(bodyLength, 0, 0, 0);
    }

    public static byte[] constructOTAInfo(String json) {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /** The Wi-Fi setup block: command, then the network name, password and registration id, zero-padded. */
    public byte[] constructInfo(int command, int security, String ssid, String pwd, String registID) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + SSID_LENGTH + PWD_LENGTH + REGIST_ID_LENGTH);
        buffer.put((byte) (command >> 8)).put((byte) command).put((byte) security).put((byte) 0);
        buffer.put(fixed(ssid, SSID_LENGTH)).put(fixed(pwd, PWD_LENGTH)).put(fixed(registID, REGIST_ID_LENGTH));
        return buffer.array();
    }

    private static byte[] fixed(String text, int length) {
        byte[] out = new byte[length];
        if (text != null) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, out, 0, Math.min(bytes.length, length));
        }
        return out;
    }
}
