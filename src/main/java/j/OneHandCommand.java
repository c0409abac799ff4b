/*
 * Handles the reply to the first handshake. On success it decrypts a session description from the
 * payload and opens a connection with it, then sends the second handshake over that connection.
 * Failures at each step go to onOneHands on the task's ShakeHandListener. Decryption has two
 * layers: AES with a 16-byte key read from the payload, then DES with an 8-byte key made from the
 * bytes of net_ip padded with app key bytes. After a successful connect, close() closes the
 * channel this reply came on, and a ChannelReader reads from the new client.
 */
package j;

import android.content.Context;

import bmob.ApiUtils;

import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.utils.BmobLog;

import util.ByteUtils;

import reader.ChannelReader;

import n.Session;

import crypto.Cipher;
import o.CipherPacket;

import packet.Packet;

import r.CipherType;
import protocol.ResultCode;
import protocol.SessionInfo;

import transfer.Task;
import transfer.TaskManager;

import net.Channel;
import net.Connection;

import callback.ConnectCallback;

import java.net.InetSocketAddress;

import org.json.JSONObject;

public class OneHandCommand extends BaseCommand {

	private Packet task;
	private Channel channel;
	private Context context;
	
	ShakeHandListener shakeHandListener;

	@Override
	public final int getCommandCode() {
		return task.getCommandCode();
	}

	@Override
	public final SessionInfo getSessionInfo() {
		return task.getSessionInfo();
	}

	@Override
	public final void execute(Context ctx, Channel c, Task t) {
		this.context = ctx;
		this.task = t.getConnection();
		this.channel = c;
		this.shakeHandListener = (ShakeHandListener) t.getListener();
		try {
			byte[] body = task.getPayload();
			byte[] codeBytes = new byte[2];
			int i = 0;
			for (i = 0; i < codeBytes.length; i++) {
				codeBytes[i] = body[i];
			}
			// 2个字节，服务器返回码
			final int errCode = ByteUtils.bytesToInt(codeBytes)
					+ 30000;
			ResultCode resultCode = ResultCode.fromCode(errCode);
			if (resultCode == ResultCode.Success) {// 解密回信息key
				byte[] encryptByte = new byte[16];
				for (i = 0; i < encryptByte.length; i++) {
					// The AES key is payload bytes 3 to 18; byte 2 is skipped.
					encryptByte[i] = body[2 + 1 + i];
				}
				// The ticket is everything from offset 19 on: the total length minus 16 key bytes,
				// 1 skipped byte and 2 status bytes.
				byte[] ticketByte = new byte[body.length - 17 - codeBytes.length];
				for (i = 0; i < ticketByte.length; i++) {
					ticketByte[i] = body[2 + encryptByte.length + 1 + i];
				}
				// 解密回信息ticket
				String job_appKey = ApiUtils.getAppKey(context);
				// 获取外网IP地址
				String net_ip = com.bmob.utils.This.C(true);
				// Only the resolved address bytes are used; the port value has no effect on the
				// key.
				InetSocketAddress localIP = new InetSocketAddress(net_ip, 100);
				byte[] localIPByte = localIP.getAddress().getAddress();
				// IP地址不足8字节时用appKey补齐，作为DES密钥
				byte[] ipAppKeyByte = job_appKey.getBytes(com.bmob.utils.thing.jv);
				byte[] ipAppKeyData = new byte[8];
				int j = 0;
				int k = 0;
				// IPv4 gives 4 bytes, so the key is the 4 address bytes followed by the first 4
				// app key bytes. An IPv6 address has 16 bytes, so it fills all 8 key bytes by
				// itself.
				for (i = 0; i < ipAppKeyData.length; i++) {
					if (i < localIPByte.length) {
						ipAppKeyData[i] = localIPByte[j++];
					} else {
						ipAppKeyData[i] = ipAppKeyByte[k++];
					}
				}
				byte[] jobDecrypt = Cipher.decrypt(ticketByte, encryptByte, CipherType.AES);
				byte[] finalDecrypt = Cipher.decrypt(jobDecrypt, ipAppKeyData, CipherType.DES);
				CipherPacket cp = new CipherPacket(finalDecrypt, null, (byte)1);
				String realData = ByteUtils.bytesToString(cp.getPayload());
				Session session = new Session(new JSONObject(realData));
				BmobLog.i("command:One hand解密后得到的真实数据= " + realData);
				// The new connection is opened with the decrypted session id and number, and every
				// later step of the handshake runs inside this callback.
				this.channel.getConnection().connect(session.getSessionId(), session.getSessionNumber(),new ConnectCallback() {
					@Override
					public void onConnected(Exception e, Connection client) {
						if (e == null) {// 连接成功！
							// The channel of the first reply is closed before anything is written
							// to the new client.
							close();
							BmobLog.i("command:One-->连接Job Server成功:");
							// 取出尚未发送的任务
							Task idleTask = TaskManager.getInstance(context).findSecondShakeHand();
							if(idleTask == null){
								idleTask = TaskManager.getInstance(context).newSecondShakeHandTask(session,shakeHandListener);
							}
							// 发出二次握手请求
							client.write(idleTask.buildRequest());
							// 设置读数据的回调监听
							client.start(new ChannelReader(context, (Channel) client));
						} else {
							BmobLog.i("command:One-->连接Job Server失败 = "+ e.getMessage());
							// 连接Job Server失败
							if(shakeHandListener!=null)
								shakeHandListener.onOneHands(ResultCode.SDK_ERROR_CONNECT_JOB_SERVER_FAIL.getValue(),ResultCode.getMessage(ResultCode.SDK_ERROR_CONNECT_JOB_SERVER_FAIL));
						}
					}
				});
			} else {
				// A failure status is passed on with the offset code and its ResultCode message.
				BmobLog.i("command:One hand返回错误：" + errCode);
				if(shakeHandListener!=null)
					shakeHandListener.onOneHands(errCode,ResultCode.getMessage(resultCode));
			}
		} catch (Exception e) {
			BmobLog.i("command:One hand：" + e);
			// For parse failures the message comes from the exception and may be null.
			if(shakeHandListener!=null)
				shakeHandListener.onOneHands(ResultCode.SDK_ERROR_PARSE_EXCEPTION.getValue(),e.getMessage());
		}
	}

	@Override
	public final boolean isFinished() {
		// Always reports finished, whatever the outcome.
		return true;
	}

	@Override
	public final void close() {
		channel.close();
	}

	@Override
	public final void clear() {
		TaskManager.getInstance(context).removeTask(getCommandCode(),getSessionInfo());
	}

}
