/*
 * Checks the ydblesdk L1 frame against its layout. An 8-byte header comes first: magic byte 0xAB,
 * a second byte, the payload length as two bytes high first, the payload's CRC16, and a two-byte
 * sequence id. The payload follows the header. parseMsg turns a frame back into a BleCommand or
 * BleAck with its sequence id. It gives error code 3 on a CRC mismatch and null when the frame is
 * shorter than its declared length.
 */
package com.norbetro.ydblesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbetro.ydblesdk.stack.BleAck;
import com.norbetro.ydblesdk.stack.BleCommand;
import com.norbetro.ydblesdk.stack.BleMessage;
import com.norbetro.ydblesdk.stack.CRC16;
import com.norbetro.ydblesdk.stack.StackL1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The L1 frame of the SDK: header, length, CRC16 of the payload, sequence id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BleFrameTest {

    @Test
    public void crcIsCcittOverThePayload() {
        // the CRC-16/CCITT check value
        assertEquals(0x29B1, CRC16.getCrc("123456789".getBytes()));
        byte[] payload = {0x00, 0x02, 0x11, 0x22, 0x33, (byte) 0xAB};
        byte[] frame = StackL1.constructRequest(payload);
        // A 6-byte payload gives a 14-byte frame.
        assertEquals(8 + payload.length, frame.length);
        assertEquals(0xAB, frame[0] & 0xFF);
        assertEquals(payload.length, ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF));
        assertEquals(CRC16.getCrc(payload), ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF));
    }

    @Test
    public void aFrameParsesBackAndABrokenOneIsACrcError() {
        byte[] payload = {0x00, 0x02, 0x01, 0x02, 0x03, 0x04, 0x05};
        byte[] frame = StackL1.constructRequest(payload);
        // The sequence id is read from header bytes 6 and 7, high byte first.
        int seq = ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);

        BleMessage msg = StackL1.parseMsg(frame);
        assertTrue(msg instanceof BleCommand);
        assertArrayEquals(payload, ((BleCommand) msg).data);
        assertEquals(seq, msg.seqId);

        // Byte 10 is payload byte 2. Flipping a bit there breaks the CRC but leaves the length
        // intact.
        frame[10] ^= 0x40;
        assertEquals(3, StackL1.parseMsg(frame).errorCode);
        // a frame shorter than its declared length is not parsed
        assertNull(StackL1.parseMsg(java.util.Arrays.copyOf(StackL1.constructRequest(payload), 12)));
        // an ack carries only the sequence id
        BleMessage ack = StackL1.parseMsg(StackL1.constructAck(seq, true));
        assertTrue(ack instanceof BleAck);
        assertEquals(seq, ack.seqId);
    }
}
