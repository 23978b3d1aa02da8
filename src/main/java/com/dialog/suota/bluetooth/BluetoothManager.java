package com.dialog.suota.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.util.Log;

import com.dialog.suota.data.Statics;

import java.lang.reflect.Method;

/**
 * Writes a firmware image to the smart key over the SUOTA service of the connection in
 * BluetoothGattSingleton. Callback broadcasts each finished step ("BluetoothGattUpdate" with
 * "step", "error", "memDevValue"); processStep answers with the next write:
 * <ol start="0">
 * <li>service ready: enable status notifications (the descriptor write reports step 2)</li>
 * <li value="2">write the memory device (SPI flash, bank 0); step 3 follows</li>
 * <li>write the GPIO map of the flash; step 4 follows</li>
 * <li>write the block length; step 5 follows</li>
 * <li>send the next block in 20-byte chunks (each acknowledged chunk calls sendBlock, the key
 * reports step 5 after the block); after the last block the end signal, then the reboot signal.</li>
 * </ol>
 * The image gets the XOR of all its bytes appended, the check byte the key verifies.
 */
public class BluetoothManager {

    private static final String TAG = "SuotaBluetoothManager";

    /** type 1: SUOTA (the memory-info read and the block acknowledgements report step 5). */
    public static final int TYPE_SUOTA = 1;

    private static final int MEMORY_TYPE_SPI = 0x13;
    private static final int IMAGE_BANK = 0;
    /** MISO P0_5, MOSI P0_6, CS P0_3, SCK P0_0. */
    private static final int GPIO_MAP_SPI = 0x05060300;
    private static final int END_SIGNAL = 0xFE000000;
    private static final int REBOOT_SIGNAL = 0xFD000000;
    private static final int BLOCK_SIZE = 240;
    private static final int CHUNK_SIZE = 20;

    public int step = -1;
    public int type = TYPE_SUOTA;
    /** Index of the next chunk of the current block, -1 when no block is being sent. */
    public int chunkCounter = -1;
    public boolean rebootsignalSent;

    private byte[] mImage;
    private int mBlockCounter;
    private boolean mLastBlockSizeSent;
    private boolean mEndSignalSent;
    private Listener mListener;

    public interface Listener {
        void onProgress(int percent);

        void onFinished();

        void onFailed(int error);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * The image to send; the XOR check byte is appended here.
     */
    public void setImage(byte[] file) {
        byte crc = 0;
        for (byte b : file) {
            crc ^= b;
        }
        mImage = new byte[file.length + 1];
        System.arraycopy(file, 0, mImage, 0, file.length);
        mImage[file.length] = crc;
        mBlockCounter = 0;
        chunkCounter = -1;
        mLastBlockSizeSent = false;
        mEndSignalSent = false;
        rebootsignalSent = false;
        step = -1;
    }

    public boolean hasImage() {
        return mImage != null;
    }

    /**
     * Clears the Android GATT cache of the device (hidden BluetoothGatt.refresh), so services
     * are discovered again after the key switched to its update mode.
     */
    public static boolean refresh(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            return (Boolean) refresh.invoke(gatt);
        } catch (Exception e) {
            Log.e(TAG, "refresh failed: " + e);
            return false;
        }
    }

    /**
     * Handles one "BluetoothGattUpdate" broadcast of Callback.
     */
    public void processStep(Intent intent) {
        int error = intent.getIntExtra("error", -1);
        if (error >= 0) {
            // errors after the reboot signal are the key restarting
            if (!rebootsignalSent && mListener != null) {
                mListener.onFailed(error);
            }
            return;
        }
        int memDevValue = intent.getIntExtra("memDevValue", -1);
        if (memDevValue >= 0) {
            Log.d(TAG, "memDevValue: " + memDevValue);
            if (memDevValue == 0x03 && !rebootsignalSent && mListener != null) {
                mListener.onFailed(memDevValue);
            }
            return;
        }
        int newStep = intent.getIntExtra("step", -1);
        if (newStep < 0 || mImage == null) {
            return;
        }
        // the memory device write is acknowledged twice (write callback and status 0x10)
        if (newStep != 5 && newStep <= step) {
            return;
        }
        step = newStep;
        switch (newStep) {
            case 0:
                enableStatusNotifications();
                break;
            case 2:
                writeInt(Statics.SPOTA_MEM_DEV_UUID, (MEMORY_TYPE_SPI << 24) | IMAGE_BANK);
                break;
            case 3:
                writeInt(Statics.SPOTA_GPIO_MAP_UUID, GPIO_MAP_SPI);
                break;
            case 4:
                writeShort(Statics.SPOTA_PATCH_LEN_UUID, BLOCK_SIZE);
                break;
            case 5:
                nextBlock();
                break;
            default:
                break;
        }
    }

    private void nextBlock() {
        if (chunkCounter != -1) {
            return;
        }
        if (mEndSignalSent) {
            rebootsignalSent = true;
            writeInt(Statics.SPOTA_MEM_DEV_UUID, REBOOT_SIGNAL);
            if (mListener != null) {
                mListener.onFinished();
            }
            return;
        }
        int start = mBlockCounter * BLOCK_SIZE;
        if (start >= mImage.length) {
            mEndSignalSent = true;
            writeInt(Statics.SPOTA_MEM_DEV_UUID, END_SIGNAL);
            return;
        }
        int remaining = mImage.length - start;
        if (remaining < BLOCK_SIZE && !mLastBlockSizeSent) {
            // the shorter last block announces its own length first; its write reports step 5
            mLastBlockSizeSent = true;
            writeShort(Statics.SPOTA_PATCH_LEN_UUID, remaining);
            return;
        }
        chunkCounter = 0;
        sendBlock();
    }

    /**
     * Writes the next chunk of the current block; after the last chunk chunkCounter is -1 and the
     * key's acknowledgement of the block continues with step 5.
     */
    public void sendBlock() {
        if (chunkCounter < 0 || mImage == null) {
            return;
        }
        int blockStart = mBlockCounter * BLOCK_SIZE;
        int blockLen = Math.min(BLOCK_SIZE, mImage.length - blockStart);
        int offset = chunkCounter * CHUNK_SIZE;
        int len = Math.min(CHUNK_SIZE, blockLen - offset);
        byte[] chunk = new byte[len];
        System.arraycopy(mImage, blockStart + offset, chunk, 0, len);
        chunkCounter++;
        if (offset + len >= blockLen) {
            chunkCounter = -1;
            mBlockCounter++;
            if (mListener != null) {
                mListener.onProgress(Math.min(100, mBlockCounter * BLOCK_SIZE * 100 / mImage.length));
            }
        }
        BluetoothGattCharacteristic ch = characteristic(Statics.SPOTA_PATCH_DATA_UUID);
        if (ch == null) {
            return;
        }
        ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        ch.setValue(chunk);
        BluetoothGattSingleton.getGatt().writeCharacteristic(ch);
    }

    private void enableStatusNotifications() {
        BluetoothGattCharacteristic ch = characteristic(Statics.SPOTA_SERV_STATUS_UUID);
        if (ch == null) {
            return;
        }
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        gatt.setCharacteristicNotification(ch, true);
        BluetoothGattDescriptor descriptor = ch.getDescriptor(Statics.SPOTA_DESCRIPTOR_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    private void writeInt(java.util.UUID uuid, int value) {
        BluetoothGattCharacteristic ch = characteristic(uuid);
        if (ch == null) {
            return;
        }
        ch.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        BluetoothGattSingleton.getGatt().writeCharacteristic(ch);
    }

    private void writeShort(java.util.UUID uuid, int value) {
        BluetoothGattCharacteristic ch = characteristic(uuid);
        if (ch == null) {
            return;
        }
        ch.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        BluetoothGattSingleton.getGatt().writeCharacteristic(ch);
    }

    private BluetoothGattCharacteristic characteristic(java.util.UUID uuid) {
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(Statics.SPOTA_SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }
}
