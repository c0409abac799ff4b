/*
 * Builds one ongoing media notification from a custom RemoteViews layout and keeps it in step with
 * playback. Tapping the notification opens MainActivity, and its back, play, pause and next
 * buttons fire broadcasts named by action strings. The setters only change the notification's
 * content view. Nothing is posted until show() puts the notification up as the foreground
 * notification of the UPNPPlayerServer context, or reflesh() re-posts it under the same id 1.
 * setInfo decides whether reflesh posts at all, and after dismiss() no further refresh is posted.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

public class MyNotificationManager {

    private final String TAG = MyNotificationManager.class.getSimpleName();

    private Context myCon;
    private NotificationManager manager;
    private Notification notification;
    private PendingIntent contentIntent;
    private RemoteViews contentView;

    private ImageView song_item;

    /**
     * Last value passed to setInfo; the next value is compared with it to decide whether a refresh
     * is needed.
     */
    private String info;

    /**
     * Set by setInfo when the info changes, and left set until setInfo sees an unchanged value, so
     * reflesh keeps posting until then.
     */
    private boolean needReflesh = false;
    /**
     * Once true, nothing in this class clears it, so this instance never posts another refresh.
     */
    private boolean dismiss = false;

    public MyNotificationManager(Context con) {
        this.myCon = con;

        manager = (NotificationManager) myCon.getSystemService(Context.NOTIFICATION_SERVICE);

        initNotification();

    }

    // 只需执行一次，之后只改变contentView中的值
    private void initNotification() {
        // 在运行时启动此程序,当再点击运行桌面图标时不重新启动一个
        Intent intent = new Intent(Intent.ACTION_MAIN);// 建立一个可执行的行为
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(myCon, MainActivity.class);
        // NEW_TASK lets the activity start from the notification, which has no activity context of
        // its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 设置此activity运行模式

        // 点击后启动Activity
        contentIntent = PendingIntent.getActivity(myCon,
                0,
                intent,
                0
        );


        // Must run after contentIntent is set, because initRemoteViews attaches it to the click
        // targets.
        initRemoteViews();

        // From API 26 a channel id is required; older versions use the builder without one.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(myCon.getApplicationContext(), createNotificationChannel())
                : new Notification.Builder(myCon.getApplicationContext());
        // The second setVibrate call replaces the first, leaving a single zero-length pattern.
        // Together with no sound and zero lights, this matches the channel's settings. Ongoing
        // stops the user from swiping the notification away.
        notification = builder
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(contentIntent)
                .setCustomContentView(contentView)
                .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                .setVibrate(null)
                .setVibrate(new long[]{0})
                .setSound(null)
                .setLights(0, 0, 0)
                .setOngoing(true)
                .build();

    }

    private String createNotificationChannel() {

        // Below API 26 there are no channels, so null is returned and no channel id is passed to
        // the builder.
        String channelId = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id is fixed, so every call reuses one channel. Android keeps a channel's sound
            // and vibration settings from its first creation and ignores later changes to them.
            channelId = "channelId";// 唯一的通知通道的id.

            String channelName = "KEF MUO Music Player";// 通知通道的名称.
            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;// 通知通道的重要程度.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("channelDescription");// 通知通道的描述.

            notificationChannel.enableVibration(false);//是否允许震动
            notificationChannel.enableLights(false);//是否在LED灯闪烁
            notificationChannel.setVibrationPattern(new long[]{0});//设置震动模式
            notificationChannel.setSound(null, null);//设置通知铃声
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//设置屏幕可见性

            manager.createNotificationChannel(notificationChannel);
        }

        return channelId;
    }

    public void initRemoteViews() {
        // Built before the notification and handed to the builder; the setters below then change
        // the built notification's contentView.
        contentView = new RemoteViews(myCon.getPackageName(), R.layout.notification_layout);

        // 设置APP点击事件
        contentView.setOnClickPendingIntent
                ( R.id.click,
                        contentIntent );

        // The click area and the default layout both open the app, so a tap works whichever of the
        // two is visible.
        contentView.setOnClickPendingIntent
                ( R.id.default_layout,
                        contentIntent );

        // 设置按钮点击事件
        contentView.setOnClickPendingIntent
                ( R.id.playmusic_back_btn,
                        PendingIntent.getBroadcast
                                (
                                        myCon,
                                        0,
                                        sendBRO("BRO_PLAY_MUSIC_BACK"),
                                        0
                                )
                );

        // All four button PendingIntents use request code 0 but differ in action. Action is part
        // of PendingIntent matching, so each button keeps its own broadcast.
        contentView.setOnClickPendingIntent
                ( R.id.playmusic_play_btn,
                        PendingIntent.getBroadcast
                                (
                                        myCon,
                                        0,
                                        sendBRO("BRO_PLAY_MUSIC_PLAY"),
                                        0
                                )
                );

        contentView.setOnClickPendingIntent
                ( R.id.playmusic_pause_btn,
                        PendingIntent.getBroadcast
                                (
                                        myCon,
                                        0,
                                        sendBRO("BRO_PLAY_MUSIC_PAUSE"),
                                        0
                                )
                );

        contentView.setOnClickPendingIntent
                ( R.id.playmusic_seek_btn,
                        PendingIntent.getBroadcast
                                (
                                        myCon,
                                        0,
                                        sendBRO("BRO_PLAY_MUSIC_NEXT"),
                                        0
                                )
                );


        // This ImageView comes from a separately inflated copy of the layout, not from the posted
        // notification; the notification's artwork changes only through setItemImage.
        song_item = getImage();
        if (song_item != null) {
            song_item.setScaleType(ImageView.ScaleType.CENTER);
        }

    }

    /**
     * Returns null if the inflation or the search throws; the error is logged.
     */
    private ImageView getImage() {
        ImageView item = null;
        try {
            item = recurseGroup(View.inflate(myCon, contentView.getLayoutId(), null), R.id.song_item);
        } catch (Exception e) {
            mLog.e(TAG, "getImage Exception :" + e);
        }

        return item;
    }

    /**
     * While playing, the play button is hidden and pause is shown; setPause does the reverse.
     * Neither posts the change; that needs reflesh or show.
     */
    public void setPlay() {
        notification.contentView.setViewVisibility(R.id.playmusic_play_btn, View.GONE);
        notification.contentView.setViewVisibility(R.id.playmusic_pause_btn, View.VISIBLE);
    }

    public void setPause() {
        notification.contentView.setViewVisibility(R.id.playmusic_play_btn, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.playmusic_pause_btn, View.GONE);
    }

    /**
     * Switches to the default layout with stock artwork and hides the playback status bar.
     * displayPlayInfo swaps the two back but leaves the artwork as it is.
     */
    public void displayDefault() {
        notification.contentView.setImageViewResource(R.id.song_item, R.drawable.album_default_item);
        notification.contentView.setViewVisibility(R.id.sub_play_stu_bar, View.GONE);
        notification.contentView.setViewVisibility(R.id.default_layout, View.VISIBLE);
    }

    public void displayPlayInfo() {
        notification.contentView.setViewVisibility(R.id.sub_play_stu_bar, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.default_layout, View.GONE);
    }

    /**
     * May be null when the lookup in getImage failed.
     */
    public ImageView getItem() {
        return song_item;
    }

    public void setItemImage(int resId) {
        notification.contentView.setImageViewResource(R.id.song_item, resId);
    }

    /**
     * A null or recycled bitmap falls back to the default album artwork instead of being put into
     * the content view.
     */
    public void setItemImage(Bitmap bitmap) {

        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                notification.contentView.setImageViewBitmap(R.id.song_item, bitmap);
            } else {
                notification.contentView.setImageViewResource(R.id.song_item, R.drawable.album_default_item);
            }
        } else {
            notification.contentView.setImageViewResource(R.id.song_item, R.drawable.album_default_item);
        }

    }

    public void setTextInfo(String title, String sub_title) {
        notification.contentView.setTextViewText(R.id.title, title);
        notification.contentView.setTextViewText(R.id.sub_title, sub_title);
    }

    /**
     * The cast requires the context given to the constructor to be the UPNPPlayerServer service.
     * Id 1 matches the one reflesh uses, so later refreshes update this same entry.
     */
    public void show() {
        ((UPNPPlayerServer) myCon).startForeground(1, notification); // 开启前台服务
    }

    /**
     * cancelAll removes every notification this app has posted through the manager, not only id 1.
     */
    public void dismiss() {
        dismiss = true;

        // 此处声明dismiss，之后不再刷新通知
        manager.cancelAll();
    }

    // 只要更新数据就调用
    public void reflesh() {

        if (dismiss) {
            // 如果已经调用dismiss，则不再更新
            return;
        }

        try {

            // Posts only when the last setInfo call reported a change.
            if (manager != null && notification != null && needReflesh) {

                manager.notify(1, notification);

            }

        } catch (Exception e) {
            // Resetting info to an empty string means a later setInfo with any non-empty value
            // sets needReflesh again, so a failed post is retried. Example: info is "A", notify
            // fails, and setInfo("A") now counts as a change.
            info = "";
            mLog.e(TAG, "reflesh Exception " + e);
        }

    }

    // 只有数据变化时才需要刷新
    public void setInfo(String newInfo) {

        // Two nulls count as equal. A null against a non-null value counts as a change, and the
        // new value is stored.
        if ((info == null && newInfo == null) ||
                (info != null && newInfo != null && info.equals(newInfo))) {

            needReflesh = false;

        } else {
            info = newInfo;
            needReflesh = true;
        }

    }

    public boolean needReflesh() {
        return needReflesh;
    }

    private Intent sendBRO(String BRO) {

        // The intent carries only an action and no target component, so it reaches whichever
        // receivers are registered for that action.
        Intent intent = new Intent();
        intent.setAction(BRO);

        return intent;
    }

    // 从后往前递归查找指定id的ImageView
    private ImageView recurseGroup(View view, int res) {
        ImageView imageView = null;
        try {
            // Children are searched last to first and depth-first, so with duplicate ids the match
            // nearest the end of the tree wins. A group's own id is checked only when the group is
            // itself an ImageView, after its children.
            if (view instanceof ViewGroup) {
                int end = ((ViewGroup) view).getChildCount();
                for (int j = end; j > 0; j--) {
                    View child = ((ViewGroup) view).getChildAt(j - 1);
                    imageView = recurseGroup(child, res);
                    if (imageView != null && imageView.getId() == res) {
                        return imageView;
                    }
                }
            }
            if (view instanceof ImageView) {
                if (view.getId() == res) {
                    return (ImageView) view;
                }
            }
        } catch (Exception e) {
            // Any exception ends the search in this branch, and the method returns null.
            mLog.e(TAG, "recurseGroup Exception :" + e);
        }

        return null;

    }

}
