package com.dravovex.Bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's side of the settings read: what it answers to each frame the speaker sends. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveDataImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReceiveDataImpl phone = new ReceiveDataImpl(app);
    private InputStream sent;

    @Test
    public void badFrameIgnoredResendAnsweredAndThreePacketsMakeOneSetting() throws Exception {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        socket.connect();
        sent = shadowOf(socket).getOutputStreamSink();
        phone.setBluetoothSocket(socket);
        byte[] get = SPPDataFormat.setSppCMD(-4, 0);
        phone.sendGetSetting();
        assertArrayEquals(get, sent());

        byte[] pkg1 = SPPDataFormat.setSppCMDByte(2, 1, "Kitchen speake".getBytes());
        byte[] bad = pkg1.clone();
        bad[19]++;
        push(bad);
        assertEquals(0, sent().length);
        assertFalse(phone.getKEFBt50Setting().isPkg1Get());

        push(SPPDataFormat.setMCUSppCMDByteAck(-4, 0, 2));
        assertArrayEquals(get, sent());

        push(pkg1);
        assertArrayEquals(SPPDataFormat.setSppReOkCMD(2, 1), sent());
        push(SPPDataFormat.setSppCMDByte(2, 2, new byte[]{'r', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        assertArrayEquals(SPPDataFormat.setSppReOkCMD(2, 2), sent());
        push(SPPDataFormat.setSppCMDByte(2, 3, new byte[]{'1', '.', '0', 0, 3, 50, 2, 4, 0, '4', '.', '2', 0, 0}));
        assertArrayEquals(SPPDataFormat.setSppReOkCMD(2, 3), sent());

        assertTrue(phone.isEnd());
        Intent toUi = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().equals("BRO_GET_KEF_BT50_SETTING_TO_UI")).findFirst().get();
        KEFBt50Setting setting = toUi.getParcelableExtra("kefBt50Setting");
        assertEquals("Kitchen speaker", setting.getName());
        assertEquals(51, setting.getBattery());
        assertEquals(2, setting.getEQ());
        assertEquals(4, setting.getMode());
        assertEquals("1.0", setting.getVersion());
        assertEquals("4.2", setting.getBtVersion());
    }

    private void push(byte[] frame) {
        for (byte b : frame) {
            phone.PUSH(b);
        }
    }

    /** What the phone wrote to the speaker since the last call. */
    private byte[] sent() throws Exception {
        return sent.readNBytes(sent.available());
    }
}
