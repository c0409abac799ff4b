/*
 * Handles the server's reply that lists extra network addresses: after a two-byte result code
 * offset by 30000, the payload is a JSON array of address entries. Entries of type 0 are stored in
 * LocalPrefs as extra_ip and extra_port. Entries of type AddressType.DEFAULT start a connection
 * attempt on a new thread through the ConnectTask from ConnectTask.getInstance. That attempt needs
 * this device's network IP, which is read from LocalPrefs or, when none is stored, first requested
 * through TaskManager.requestNetwork on the same channel. Failures are only logged.
 */
package j;

import android.content.Context;

import com.bmob.btp.callback.CommandListener;
import com.bmob.utils.BmobLog;

import bmob.LocalPrefs;

import util.ByteUtils;

import model.AddressEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import packet.Packet;

import connect.ConnectRequest;
import connect.ConnectTask;

import constant.AddressType;
import constant.CommandType;
import constant.ResultCode;

import transfer.Task;
import transfer.TaskManager;

import net.Channel;

public class ExtraAddressCommand extends Command {
    /**
     * Set on each execute; getCommandCode and getSessionInfo depend on it.
     */
    private Packet request;

    @Override
    public final int getCommandCode() {
        return request.getType();
    }

    @Override
    public final void clear() {

    }

    @Override
    public final CommandType getSessionInfo() {
        return request.getCommand();
    }

    @Override
    public final void close() {
    }

    @Override
    public final void execute(final Context context,
                              final Channel mSocket, Task requestTask) {
        request = requestTask.getConnection();
        // A task without a connection packet is ignored.
        if (request == null) {
            return;
        }
        try {
            byte[] payload = request.getPayload();
            byte[] byte_status_code = new byte[2];
            for (int i = 0; i < 2; i++) {
                byte_status_code[i] = payload[i];
            }
            int code = ByteUtils.toInt(byte_status_code) + 30000;
            ResultCode status = ResultCode.fromCode(code);
            if (status == ResultCode.Success) {
                // 删除了状态码2位
                int length = payload.length - 2;
                byte[] payload_body = new byte[length];
                for (int i = 0; i < payload_body.length; i++) {
                    payload_body[i] = payload[i + 2];
                }
                String UDP_Addr = ByteUtils.toText(payload_body);
                JSONArray jsonArray = new JSONArray(UDP_Addr);// 解析成额外的地址列表
                if (jsonArray.length() > 0) {
                    for (int t = 0; t < jsonArray.length(); t++) {
                        // 遍历服务器返回的额外网络地址信息
                        JSONObject address = jsonArray.getJSONObject(t);
                        final AddressEntry extra = new AddressEntry(address);
                        LocalPrefs preferences = new LocalPrefs(context);
                        // Type 0 entries are only stored under fixed keys for later use; no
                        // connection is made for them.
                        if (extra.getType() == 0) {
                            String ip = extra.getIp();
                            String port = extra.getPort();
                            preferences.put("extra_ip", ip);
                            preferences.put("extra_port", port);
                        } else if (extra.getType() == AddressType.DEFAULT) {// 将额外的网络地址与内网地址进行连接
                            final ConnectTask connectTask = ConnectTask.getInstance(context);
                            String nip = preferences.getValue("network_ip", "");

                            // An empty stored network IP means it is not yet known, so it is
                            // requested first and the connection starts in the success callback;
                            // on error no attempt is made.
                            if (nip.equals("")) {
                                TaskManager.getInstance(context)
                                        .requestNetwork(mSocket,
                                                new CommandListener() {
                                                    @Override
                                                    public void onSuccess(Object getNetIP) {
                                                        String netip = (String) getNetIP;
                                                        ConnectRequest connectRequest = new ConnectRequest(
                                                                context, mSocket,
                                                                extra, netip);
                                                        connectTask
                                                                .setRequest(connectRequest);
                                                        Thread connectThread = new Thread(connectTask);
                                                        connectThread.start();
                                                    }

                                                    @Override
                                                    public void onError(int error,
                                                                        String msg) {
                                                    }
                                                });
                            } else {
                                // The network IP is already known, so the connection starts
                                // straight away on a new thread.
                                ConnectRequest netConnect = new ConnectRequest(
                                        context, mSocket, extra, nip);
                                connectTask.setRequest(netConnect);
                                Thread connectThread = new Thread(connectTask);
                                connectThread.start();
                            }

                        }
                    }
                }
            } else {
                // Other result codes are only logged; no listener is informed.
                BmobLog.i("CommandExtraAddress-->状态码错误：" + code);
            }
        } catch (Exception e) {
            BmobLog.i("CommandExtraAddress解析返回的数据出错：" + e);
        }
    }

    @Override
    public final boolean isFinished() {
        return finished;
    }

}
