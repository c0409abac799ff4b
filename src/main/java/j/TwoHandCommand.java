/*
 * Handles the reply to the second handshake. On success it queues an idle task and a common task
 * on the channel, reports to the ShakeHandListener, and then resubmits the records cached for each
 * file. On a failure status or an exception it reports onTwoHands with the channel and a code, and
 * nothing is retried here. A file's cached records are deleted only in the success callback of
 * their submission.
 */
package j;

import android.content.Context;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.utils.BmobLog;

import util.ByteUtils;

import n.DataRecord;

import packet.Packet;

import entity.FileEntry;

import protocol.ResultCode;
import protocol.SessionInfo;

import transfer.Task;
import transfer.TaskManager;
import transfer.TaskState;

import store.DataStore;

import net.Channel;

import java.util.List;

public class TwoHandCommand extends BaseCommand {

	private Packet task;
	
	private Context context;

	private ShakeHandListener shakeHandListener;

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
		this.shakeHandListener = (ShakeHandListener) t.getListener();
		try {
			byte[] body = task.getPayload();
			byte[] codeBytes = new byte[2];
			for (int i = 0; i < codeBytes.length; i++) {
				codeBytes[i] = body[i];
			}
			int code = ByteUtils.bytesToInt(codeBytes)
					+ 30000;
			BmobLog.i("command:Two hand返回码= " + code);
			ResultCode resultCode = ResultCode.fromCode(code);
			if (resultCode == ResultCode.Success) {
				Task idleTask = TaskManager.getInstance(context).newIdleTask();
				Task commonTask = TaskManager.getInstance(ctx).newCommonTask(null);
				// If the channel is missing or closed, both tasks are marked ERROR instead of
				// being written, and the success callback below still fires.
				if(c!=null&&c.isOpen()){
					c.write(idleTask.buildRequest());
					c.write(commonTask.buildRequest());
				}else{
					idleTask.setResultCode(TaskState.ERROR);
					commonTask.setResultCode(TaskState.ERROR);
				}
				// 回调握手成功
				if (shakeHandListener != null) {
					// The offset success code is passed to the listener unchanged.
					shakeHandListener.onTwoHands(c, code, "success");
				}
				// 提交缓存数据
				sendRecords(ctx, c);
			} else {
				BmobLog.i("command:Two hand返回错误：" + code);
				if (shakeHandListener != null){
					shakeHandListener.onTwoHands(c, code,ResultCode.getMessage(resultCode));
				}
			}
		} catch (Exception e) {
			BmobLog.i("command:Two hand：" + e);
			if (shakeHandListener != null){
				shakeHandListener.onTwoHands(c,ResultCode.SDK_ERROR_PARSE_EXCEPTION.getValue(),e.getMessage());
			}
		}
	}
	/**
	 * For each file that is returned, reads its cached records and submits them under its file id;
	 * a null or empty list does nothing.
	 */
	private void sendRecords(final Context ctx,Channel c) {
		// 查询文件信息并将缓存数据发送至服务器
		List<FileEntry> files = com.bmob.utils.This.Code(ctx,true);
		if (files != null && files.size() > 0) {
			int len = files.size();
			for (int i = 0; i < len; i++) {
				final FileEntry entry = files.get(i);
				// 读取缓存数据
				final List<DataRecord> records = DataStore.getInstance(ctx).getRecords(entry.getId());
				DataStore.getInstance(ctx).saveRecords(entry.getId(),records);
				// 发送数据
				TaskManager.getInstance(ctx).submit(c,entry.getFileId(), records, new CommonListener() {
					@Override
					public void onSuccess() {
						// 提交数据成功后，清空当前数据
						DataStore.getInstance(ctx).deleteRecords(entry.getId());
						DataStore.getInstance(ctx).clearRecords(entry.getId());
					}

					@Override
					public void onError(int code,String msg) {
					}
				});
			}
		}
	}

	@Override
	public final boolean isFinished() {
		// Always false, whatever execute did.
		return false;
	}

	@Override
	public final void close() {

	}

	@Override
	public final void clear() {
		TaskManager.getInstance(context).removeTask(getCommandCode(),getSessionInfo());
	}

}
