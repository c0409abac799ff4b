/*
 * Wraps a caller's listener for the configuration request: success sets the owning client's
 * configLoaded flag so later checkConnection calls skip the request, and both outcomes are passed
 * on when the wrapped listener is non-null.
 */
package t;

import android.content.Context;

import com.bmob.btp.callback.CommonListener;
import com.bmob.utils.BmobLog;

//获取最新的基础配置信息,同一个socket连接，只需要获取一次即可
final class BaseClient$3$1 implements CommonListener {
	private BaseClient$3 owner;
	private final CommonListener listener;
	private final Context context;

	BaseClient$3$1(BaseClient$3 owner, CommonListener listener, Context context) {
		this.owner=owner;
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void onError(int code, String msg) {
		if (listener != null) {
			listener.onError(code, msg);
		}
	}

	@Override
	public void onSuccess() {
		BmobLog.i("---getdata0成功---");
		owner.client.configLoaded.set(true);
		if (listener != null) {
			listener.onSuccess();
		}
	}
}
