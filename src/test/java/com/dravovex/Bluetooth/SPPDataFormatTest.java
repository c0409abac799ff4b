package com.dravovex.Bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SPPDataFormatTest {

    @Test
    public void builtFrameDecodesAndBadChecksumOrLengthIsRejected() {
        byte[] data = {'K', 'E', 'F', 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, (byte)0xA0};
        byte[] frame = SPPDataFormat.setSppCMDByte(-3, 2, data);
        SPPDataFormat spd = new SPPDataFormat(frame);
        assertTrue(spd.isDataGood());
        assertEquals(-3, spd.getRecCMDType());
        assertEquals(-3, spd.getCMDType());
        assertEquals(2, spd.getPkgNum());
        assertArrayEquals(data, spd.getCMDData());

        SPPDataFormat ack = new SPPDataFormat(SPPDataFormat.setMCUSppCMDByteAck(-4, 3, 2));
        assertTrue(ack.isDataGood());
        assertEquals(1, ack.getRecCMDType());
        assertEquals(-4, ack.getCMDType());
        assertEquals(3, ack.getPkgNum());
        assertEquals(2, ack.getCMDData()[0]);

        byte[] badSum = frame.clone();
        badSum[19]++;
        assertFalse(new SPPDataFormat(badSum).isDataGood());
        byte[] badData = frame.clone();
        badData[10]++;
        assertFalse(new SPPDataFormat(badData).isDataGood());
        assertFalse(new SPPDataFormat(Arrays.copyOf(frame, 19)).isDataGood());
        byte[] badLength = frame.clone();
        badLength[1] = 0x11;
        badLength[19]--; // the checksum still matches, so only the length byte is wrong
        assertFalse(new SPPDataFormat(badLength).isDataGood());
    }
}
