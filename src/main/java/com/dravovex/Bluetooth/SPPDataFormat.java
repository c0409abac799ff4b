package com.dravovex.Bluetooth;

import java.util.Arrays;

/**
 * One SPP frame of 20 bytes: 0x55, length 0x12, type, command, packet number, 14 data bytes, checksum.
 * Types: 0x01 ACK (data[0] is the ack code, command = the command acknowledged), 0x02 settings data,
 * 0xFC GET, 0xFD SET; frames other than ACKs carry their type again as the command.
 * The checksum is the low byte of the sum of bytes 1 to 18 (length byte through the last data byte).
 */
public class SPPDataFormat {
    private static final byte HEAD = (byte)0x55;
    private static final byte LENGTH = 0x12;
    /**
     * 20 bytes: the head byte, the length byte, and the 18 bytes that the length counts.
     */
    private static final int FRAME_LENGTH = LENGTH + 2;
    private static final int DATA_LENGTH = 14;

    private static final int TYPE_ACK = 1;
    private static final byte ACK_OK = 1;

    private byte[] frame;

    public SPPDataFormat(byte[] frame){
        this.frame = frame;
    }

    /**
     * Rejects a frame of any other length, a wrong head or length byte, or a bad checksum. Check
     * this before the getters, which index the frame directly.
     */
    public boolean isDataGood(){
        return frame != null && frame.length == FRAME_LENGTH && frame[0] == HEAD && frame[1] == LENGTH
                && frame[FRAME_LENGTH - 1] == checksum(frame);
    }

    /**
     * The byte widens with its sign, so type 0xFC reads as -4. Compare against (byte)0xFC, not
     * 0xFC.
     */
    public int getRecCMDType(){
        return frame[2];
    }

    public int getCMDType(){
        return frame[3];
    }

    public byte getPkgNum(){
        return frame[4];
    }

    /**
     * Copies bytes 5 to 18, so the frame must be the full 20 bytes.
     */
    public byte[] getCMDData(){
        byte[] data = new byte[DATA_LENGTH];
        System.arraycopy(frame, 5, data, 0, DATA_LENGTH);
        return data;
    }

    /**
     * A command with no data: 14 zero bytes.
     */
    public static byte[] setSppCMD(int cmd, int pkg){
        return setSppCMDByte(cmd, pkg, getNullByteByLength(DATA_LENGTH, true));
    }

    public static byte[] setSppCMDByte(int cmd, int pkg, byte[] data){
        return build(cmd, cmd, pkg, data);
    }

    public static byte[] setSppReOkCMD(int cmd, int pkg){
        return setMCUSppCMDByteAck(cmd, pkg, ACK_OK);
    }

    /**
     * ack goes in data[0]. The command being acknowledged goes in the command byte, and the type
     * is ACK.
     */
    public static byte[] setMCUSppCMDByteAck(int cmd, int pkg, int ack){
        byte[] data = getNullByteByLength(DATA_LENGTH, true);
        data[0] = (byte)ack;
        return build(TYPE_ACK, cmd, pkg, data);
    }

    private static byte[] build(int type, int cmd, int pkg, byte[] data){
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = HEAD;
        frame[1] = LENGTH;
        frame[2] = (byte)type;
        frame[3] = (byte)cmd;
        frame[4] = (byte)pkg;
        // data must have at least 14 bytes. Extra bytes are ignored; fewer throw
        // IndexOutOfBoundsException.
        System.arraycopy(data, 0, frame, 5, DATA_LENGTH);
        // Set last, after every byte it covers is in place.
        frame[FRAME_LENGTH - 1] = checksum(frame);
        return frame;
    }

    private static byte checksum(byte[] frame){
        int sum = 0;
        for(int i = 1; i < FRAME_LENGTH - 1; i ++){
            // Bytes add with their sign and only the low byte is kept. For example, 0x12 + 0xFD
            // adds as 18 + (-3) = 15, giving 0x0F, the same as (0x12 + 0xFD) & 0xFF.
            sum += frame[i];
        }
        return (byte)sum;
    }

    public static String bytesToHexString(byte[] data, boolean withSpace){
        StringBuilder sb = new StringBuilder();
        for(byte b : data){
            sb.append(String.format("%02X", b & 0xFF));
            if(withSpace){
                sb.append(' ');
            }
        }
        // trim drops the trailing space left when withSpace is set.
        return sb.toString().trim();
    }

    /**
     * The text ends at the first padding byte (0x00 or 0xFF).
     */
    public static String getStringFromByte(byte[] data){
        int end = 0;
        while(end < data.length && data[end] != 0 && data[end] != (byte)0xFF){
            end ++;
        }
        // Decoded with the platform default charset.
        return new String(data, 0, end);
    }

    /**
     * Padding: 0x00 when isNull (text), 0xFF filler otherwise.
     */
    public static byte[] getNullByteByLength(int length, boolean isNull){
        byte[] data = new byte[length];
        if(!isNull){
            Arrays.fill(data, (byte)0xFF);
        }
        return data;
    }
}
