/*
 * Base for the response handlers: a subclass's execute receives the task that carries the server
 * packet, and the shared finished flag and post helpers let it deliver results. Every default here
 * does nothing or returns zero or null, so subclasses override only what they use.
 * postUploadSuccess and postError wrap listener calls in postResponse, which moves them onto the
 * main thread.
 */
package j;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bmob.btp.callback.BaseListener;
import com.bmob.btp.callback.UploadListener;

import net.Channel;
import protocol.SessionInfo;
import transfer.Task;

public class BaseCommand implements CacheValue {

    /**
     * volatile so that a write made during execute is visible to any thread that later calls
     * isFinished.
     */
    volatile protected boolean finished = false;

    @Override
    public int getCommandCode() {
        return 0;
    }

    @Override
    public void execute(Context ctx, Channel channel, Task task) {

    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    public SessionInfo getSessionInfo() {
        return null;
    }

    @Override
    public void clear() {

    }

    public void close() {

    }

    public static void postResponse(Runnable runnable) {
        // Each call builds a new Handler bound to the main looper, and post only queues the
        // runnable, so it runs after this method has returned, even when the caller is already on
        // the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    public final void postUploadSuccess(final UploadListener listener, final String fileName, final String url) {
        postResponse(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Progress is pushed to 100 before onSuccess, so listeners see completion
                    // before they get the name and URL.
                    listener.onProgress(100);
                    listener.onSuccess(fileName, url);
                }
            }
        });
    }

    public final void postError(final BaseListener listener, final int errorCode, final String msg) {
        postResponse(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(errorCode, msg);
                }
            }
        });
    }
}
