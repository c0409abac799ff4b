/*
 * Splits bytes read from a Bluetooth serial socket into frames and runs a request-and-acknowledge
 * exchange with the device. PUSH feeds single bytes to a two-state parser. The parser waits for
 * 0x55, then collects a length byte of 0x12 and 18 more bytes, and passes each frame that
 * isDataGood accepts to the inner SendDataImpl. SendDataImpl chooses the next frame to write.
 * SPPSend writes it and usually starts a one-second timer thread that resends unless a reply
 * cancels it. Incoming settings collect in kefBt50Setting and are broadcast when complete;
 * outgoing settings come from curKEFBt50Setting and end with a finish broadcast.
 */
package com.dravovex.Bluetooth;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.dravovex.KEF_Remote.System.mLog;

public class ReceiveDataImpl {
    private static final String TAG = ReceiveDataImpl.class.getSimpleName();

    /**
     * STATE_START waits for the 0x55 header, and STATE_GET_DATA collects the length byte and
     * payload.
     */
    private int receiveState = 0;
    private final int STATE_START = 0;
    private final int STATE_GET_DATA = 1;

    private boolean HEAD_1_GET = false;
    /**
     * Index of the next free slot in buffer, which holds the length byte and payload but not the
     * header.
     */
    private int rePosition = 0;
    private int dataLength = 0;
    private byte[] buffer = new byte[1024];

    private BluetoothSocket btClientSocket;

    /**
     * sendDataImpl tracks the exchange in progress, kefBt50Setting gathers settings read from the
     * device, and curKEFBt50Setting supplies the packets being written.
     */
    private SendDataImpl sendDataImpl = new SendDataImpl();
    private KEFBt50Setting kefBt50Setting = new KEFBt50Setting();
    private KEFBt50Setting curKEFBt50Setting = new KEFBt50Setting();

    /**
     * At most one timer is kept; startOutTimeThread interrupts the previous one before it starts
     * another.
     */
    private Thread outTimeThread;

    private Context myCon;
    public ReceiveDataImpl(Context context){
        myCon = context;
    }

    public void setBluetoothSocket(BluetoothSocket btSocket){
        btClientSocket = btSocket;
    }

    /**
     * The int is narrowed to its low 8 bits; for example, -1 becomes 0xFF, which is not the header
     * and leaves the parser waiting.
     */
    public void PUSH(int data){
        pushByte((byte)data);
    }

    private void pushByte(byte data){
        switch (receiveState){
            case STATE_START:
                startImpl(data);
                break;
            case STATE_GET_DATA:
                getDataImpl(data);
                break;
            default:
                break;
        }
    }

    /**
     * The old buffer contents do not matter after a reset, because each frame overwrites indices 0
     * to dataLength before loadBuffer reads them.
     */
    private void reset(){
        mLog.w(TAG, "Reset !!!");
        receiveState = STATE_START;
        HEAD_1_GET = false;
        rePosition = 0;
        dataLength = 0;
        for( byte data: buffer){
            data = 0;
        }
    }

    /**
     * Only 0x55 moves the parser to collecting; any other byte resets it, so it keeps waiting for
     * a header.
     */
    private void startImpl(byte data){
        if(data == (byte)0x55){
            HEAD_1_GET = true;
            if(HEAD_1_GET){
                receiveState = STATE_GET_DATA;
            }else{
                reset();
            }
        }else{
            reset();
        }
    }

    private void getDataImpl(byte data){
        // The first byte after the header must be the length 0x12, and it is stored at index 0.
        if(dataLength == 0 && rePosition == 0 && data == (byte)0x12){
            dataLength = 0x12;
            buffer[rePosition] = data;
            rePosition ++;
            return;
        }
        // Worked example: after the length byte, rePosition is 1, and 18 more bytes bring it to
        // 19, which equals 0x12 + 1. That completes the frame, so it is loaded and the parser
        // resets.
        if(dataLength != 0 && dataLength >= 0x12){
            buffer[rePosition] = data;
            rePosition ++;
            if(rePosition == (dataLength + 1)){
                loadBuffer();
                reset();
            }else{
                if(rePosition > dataLength){
                    reset();
                }
            }
            return;
        }
        // A wrong length byte drops the frame and returns to searching for a header.
        reset();
    }

    /**
     * Rebuilds the whole 20-byte frame (dataLength + 2): the 0x55 header followed by the 19 stored
     * bytes.
     */
    private void loadBuffer(){
        byte[] receivedData = new byte[dataLength + 2];
        receivedData[0] = (byte)0x55;
        for(int i=0;i < (dataLength + 1);i ++){
            receivedData[i+1] = buffer[i];
        }
        mLog.wtf(TAG,"received data : "+ SPPDataFormat.bytesToHexString(receivedData,true));

        SPPDataFormat spd = new SPPDataFormat(receivedData);
        // Frames that fail the check are dropped without any reply, so a pending timer is left to
        // resend.
        if(spd.isDataGood()){
            receiverDataImpl(spd);
        }
    }

    /**
     * Writes whatever reply SendDataImpl builds, using the timer choice and timer frame it set; a
     * null data field writes nothing.
     */
    private void receiverDataImpl(SPPDataFormat sppData){
        if(sendDataImpl != null){
            sendDataImpl.setReceviedData(sppData);
            TheSendData theSendData = sendDataImpl.getNextSendData();
            if(theSendData != null){
                SPPSend(theSendData.data, theSendData.needOutTime, theSendData.outTimeData);
            }
        }
    }

    /**
     * Only packet 1 of command -3 is sent here; getNextSendData sends packets 2 and 3 as their
     * acknowledgements arrive. The reset marks the exchange as not ended so that replies are acted
     * on.
     */
    public void sendSetSetting(KEFBt50Setting kefBt50Setting){
        curKEFBt50Setting = kefBt50Setting;
        byte[] data = SPPDataFormat.setSppCMDByte(-3,1,curKEFBt50Setting.getPKG1());
        sendDataImpl.reset();
        SPPSend(data);
    }

    /**
     * Asks the device for its settings with command -4; its three replies are gathered by
     * kefBt50Setting, where packet 1 clears the earlier arrival flags.
     */
    public void sendGetSetting(){
        byte[] data = SPPDataFormat.setSppCMD(-4,0x00);
        sendDataImpl.reset();
        SPPSend(data);
    }

    /**
     * Sends only packet 3, built from a fresh setting, so EQ and MODE are at their defaults and
     * light is 0. No timer is started, and an acknowledgement of packet 3 ends the exchange with
     * the finish broadcast.
     */
    public void sendResetRecLight(){
        KEFBt50Setting sp = curKEFBt50Setting = new KEFBt50Setting();
        sp.setRecLight(0);
        byte[] data = SPPDataFormat.setSppCMDByte(-3,3,sp.getPKG3());
        sendDataImpl.reset();
        SPPSend(data,false, null);
    }

    /**
     * Same as the light reset, except that byte 3 of the packet carries SHUT_DOWN_YES.
     */
    public void sendShutDowm(){
        KEFBt50Setting sp = curKEFBt50Setting = new KEFBt50Setting();
        sp.setShutDown(KEFBt50Setting.SHUT_DOWN_YES);
        byte[] data = SPPDataFormat.setSppCMDByte(-3,3,sp.getPKG3());
        sendDataImpl.reset();
        SPPSend(data,false, null);
    }

    public boolean isEnd(){
        return sendDataImpl.isEnd();
    }

    public KEFBt50Setting getKEFBt50Setting(){
        return kefBt50Setting;
    }

    /**
     * The default form starts the timer and resends the same frame on timeout.
     */
    private void SPPSend(byte[] data){
        SPPSend(data,true,data);
    }

    /**
     * Nothing is written and no timer starts when the socket is null or not connected, or when
     * data is null. A write exception is only logged, and the timer still starts.
     */
    private void SPPSend(byte[] data,boolean needOutTIme,byte[] outTIme){
        if(btClientSocket != null && btClientSocket.isConnected()&& data != null){
            try {
                btClientSocket.getOutputStream().write(data);
                btClientSocket.getOutputStream().flush();
            }catch (Exception e){
                mLog.e(TAG, "SPPSend error " + e);
            }
            mLog.w(TAG, "send SPP SMD ack : "+ SPPDataFormat.bytesToHexString(data,true));
            if(needOutTIme) {
                startOutTimeThread(outTIme);
            }
        }
    }

    /**
     * An interrupt from closeOutTimeThread ends the sleep through the catch, which cancels the
     * resend. On timeout, SPPSend(data) starts a new timer, so the frame is resent each second
     * until a reply cancels it.
     */
    private void startOutTimeThread(final byte[] data){
        final int waitTime = 1000;
        closeOutTimeThread();
        outTimeThread = new Thread(){
            @Override
            public void run() {
                try{
                    sleep(waitTime);
                    mLog.e(TAG, "@@@@@@@@@@@@@ BT SPP received data OUT Time  " + SPPDataFormat.bytesToHexString(data,true));
                    sendDataImpl.reset();
                    if(btClientSocket != null && btClientSocket.isConnected()){
                        SPPSend(data);
                    }
                }catch (Exception e){
                }
            }
        };
        outTimeThread.start();
    }

    private void closeOutTimeThread (){
        if(outTimeThread != null){
            outTimeThread.interrupt();
            outTimeThread = null;
        }
    }


    /**
     * Broadcasts only when all three packets arrived in order; the setting travels as a Parcelable
     * extra.
     */
    private void sendBROSetting(){
        if(kefBt50Setting.isAllPkgReceived()) {
            mLog.wtf(TAG, "sendBROSetting " + kefBt50Setting.toString());
            Intent intent = new Intent();
            intent.setAction("BRO_GET_KEF_BT50_SETTING_TO_UI");
            intent.putExtra("kefBt50Setting", kefBt50Setting);
            myCon.sendBroadcast(intent);
        }
    }

    /**
     * isEnd true means no exchange is running, and getNextSendData then returns null, so replies
     * are ignored until reset is called.
     */
    public class SendDataImpl{
        private boolean isReceived = false;
        private boolean isEnd = true;
        private SPPDataFormat receviedData;

        public void SendDataImpl(){

        }

        public boolean isRecevied(){
            return isReceived;
        }

        public void setIsRecevied(boolean isRec){
            isReceived = isRec;
        }

        public void reset(){
            isEnd = false;
            receviedData = null;
            isReceived = false;
        }

        public boolean isEnd(){
            return isEnd;
        }

        private void setIsEnd(boolean end){
            isEnd = end;
        }

        public void setReceviedData(SPPDataFormat receviedData){
            this.receviedData = receviedData;
        }

        public TheSendData getNextSendData(){
            TheSendData sendData = new TheSendData();

            if(isEnd()){
                return null;
            }

            if(receviedData != null){
                int receviedCMDAck = receviedData.getRecCMDType();
                int sendCMD = receviedData.getCMDType();
                byte pkgNum = receviedData.getPkgNum();
                byte[] Data = receviedData.getCMDData();
                // Any valid reply cancels the pending resend before the next step is chosen.
                closeOutTimeThread();
                switch (receviedCMDAck){
                    case 1:
                        // For command -4, ack 2 resends the request at once. Any other ack sends
                        // nothing now but starts a timer that sends the request after one second.
                        byte ack = Data[0];
                        if(sendCMD == -4){
                            if(ack == 2){
                                sendData.setData(SPPDataFormat.setSppCMD(sendCMD, 0));
                            }else{
                                byte[] newData = SPPDataFormat.setSppCMD(-4,0);
                                startOutTimeThread(newData);
                            }
                            break;
                        }else if (sendCMD == -3){
                            // For command -3, ack 2 resends the same packet. Any other ack moves
                            // on: an acknowledgement of packet 1 sends packet 2, and one of packet
                            // 3 ends the exchange and broadcasts the finish.
                            if(ack == 2){
                                sendData.setData(SPPDataFormat.setSppCMDByte(sendCMD,pkgNum, curKEFBt50Setting.getPKG(pkgNum)));
                            }else{
                                if(pkgNum < 3) {
                                    sendData.setData(SPPDataFormat.setSppCMDByte(sendCMD, pkgNum + 1, curKEFBt50Setting.getPKG(pkgNum + 1)));
                                }else{
                                    setIsEnd(true);

                                    //发送完成的广播
                                    Intent intent = new Intent();
                                    intent.setAction("BRO_GET_KEF_BT50_SEND_SETTING_FIN");
                                    myCon.sendBroadcast(intent);
                                }
                            }
                        }
                        break;
                    case 2:
                        // Each settings packet is stored and answered with an OK for its number.
                        // If no next packet arrives, the timer sends a fresh -4 request and
                        // restarts the whole read.
                        boolean pkg = kefBt50Setting.setData(receviedData);
                        mLog.w(TAG, "REC_CMD_GET_SETTING  "+pkg + " pkgNum "+pkgNum);
                        byte[] re = SPPDataFormat.setSppReOkCMD(receviedCMDAck, pkgNum);
                        sendData.setData(re);
                        sendData.outTimeData = SPPDataFormat.setSppCMD(-4,0);
                        // Only packet 3 accepted after packets 1 and 2 ends the exchange; an
                        // out-of-order packet 3 leaves the timer set to re-request.
                        if(pkgNum == 3 && pkg){
                            setIsEnd(true);
                            sendData.needOutTime = false;
                            sendBROSetting();
                        }
                        break;
                    default:
                        break;
                }
            }
            return sendData;
        }
    }

    /**
     * needOutTime defaults to true, so every reply gets a timer unless a case turns it off.
     */
    private class TheSendData{
        byte[] data;
        boolean needOutTime = true;
        byte[] outTimeData;

        public TheSendData(){
        }
        /**
         * The timer frame defaults to the same frame; the settings case replaces it after this
         * call.
         */
        public void setData(byte[] data){
            this.data = data;
            outTimeData = data;
        }
    }
}
