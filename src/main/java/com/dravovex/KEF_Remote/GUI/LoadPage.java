/*
 * Splash page that shows the logo and then decides where the app goes. startImpl registers a
 * receiver, then broadcasts BRO_LOAD_PAGE_START and BRO_CHECK_A2DP_CONNECTION. BRO_A2DP_CONNECTION
 * records the connection state, and BRO_FINISH_INIT opens BluetoothPairPage (flagged ISPOWERON)
 * when A2DP is not connected, or IndexPage when it is, and then finishes this page. The state is
 * whatever arrived last before BRO_FINISH_INIT; if no A2DP reply has come by then, the flag is
 * still false and the pair page opens. onCreate also clears the static hasnfc flag when the device
 * has no NFC adapter.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;

public class LoadPage extends BaseActivity {

  private final String TAG = LoadPage.class.getSimpleName();

  private LinearLayout blank;

  private WeakReference<Context> myCon;

  private ImageView loading_image;

  private boolean isA2dpConnect = false;
  
  /**
   * Static and shared app-wide; it starts true and is only ever set to false here.
   */
  public static boolean hasnfc = true;
  private NfcAdapter nfcAdapter;
  
  // 接收初始化完成和A2DP连接状态的广播
  private BroadcastReceiver LoadPageBro = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      broadcastReceiverImpl(context, intent);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, true);
    mLog.i(TAG, TAG + " onCreate ");
    this.myCon = new WeakReference<Context>(this);
    super.dismissSearchBtn();

    blank = (LinearLayout) findViewById(R.id.blank_space);
    View card = getLayoutInflater().inflate(R.layout.load_page, blank,
        false);

    loading_image = (ImageView) card.findViewById(R.id.loading_image);
    blank.addView(card);

    startImpl();
    // 判断是否支持nfc
    nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    if (nfcAdapter == null) {
      hasnfc = false;
    }
  }

  private void initBtn() {
  }

  private void startImpl() {
    // a2dp等待结果的广播
    IntentFilter intentfilter = new IntentFilter();
    intentfilter.addAction("BRO_FINISH_INIT");// 注册一个准备跳转页面广播
    intentfilter.addAction("BRO_A2DP_CONNECTION");
    // Registered before the two broadcasts below so no reply is missed; it uses the application
    // context, so it must be unregistered on that same context in onDestroy.
    getApplicationContext().registerReceiver(LoadPageBro, intentfilter);
    
    // 发广播通知加载页已启动
    sendBRO("BRO_LOAD_PAGE_START");    
    // 判断A2dp是否已经连接好
    sendBRO("BRO_CHECK_A2DP_CONNECTION");

    super.dismissLeftMenu();
    super.dismissSearchBtn();
    // 设置loading图标
    loading_image.setImageDrawable(MyBitmapControl.getBitmap(this.getResources(), R.drawable.kef_logo_big));
  }

  // 按键返回键的处理实现
  @Override
  public void onKeyUpBackImpl() {
  }

  // 发送广播
  private void sendBRO(String BRO) {
    Intent intent = new Intent();
    intent.setAction(BRO);
    sendBroadcast(intent);
  }

  private void broadcastReceiverImpl(Context any_context, Intent any_intent) {
    mLog.i(TAG, any_intent.getAction().toString());
    try {
      if (any_intent.getAction().equals("BRO_FINISH_INIT")) {
        finishInitImpl();
      } else if (any_intent.getAction().equals(
          "BRO_A2DP_CONNECTION")) {
        // A missing extra counts as not connected.
        isA2dpConnect = any_intent.getBooleanExtra("isA2dpConnect", false);
      }
    } catch (Exception e) {
      mLog.e(TAG, "broadcastReceiverImpl error " + e);
    }
  }

  private void jumpActivity(Class<?> act) {
    Intent intent = new Intent(myCon.get(), act);
    myCon.get().startActivity(intent);
    ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in,
        R.anim.activity_out);
  }

  /*
   * Find out if A2DP is already connected and deciding where to go.
   */
  private void finishInitImpl() {
    // getNeedCheckConnect always returns true, so one of the two pages is always opened before
    // this page finishes.
    if (getNeedCheckConnect()) {
      if (isA2dpConnect == false) {
        Intent intent = new Intent(myCon.get(), BluetoothPairPage.class);
        intent.putExtra("ISPOWERON", true);
        myCon.get().startActivity(intent);
        ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in,
            R.anim.activity_out);
      } else {
        jumpActivity(IndexPage.class);
      }
    }

    this.overridePendingTransition(R.anim.activity_display,
        R.anim.activity_dismiss);
    // Finishing removes the splash from the back stack, so back from the next page does not return
    // here.
    finish();
  }

  /**
   * 获取程序中保存的是否可以自动开启轻触配对功能信息
   */
  private boolean getEnableLightPair() {
    // Reads Bluetooth_Enable_Light_Pair from the private Bluetooth Setting preferences and treats
    // an unset value as true.
    boolean enableLightPair;

    SharedPreferences sharedPreferences = myCon.get().getSharedPreferences(
        "Bluetooth Setting", Context.MODE_PRIVATE);

    enableLightPair = sharedPreferences.getBoolean(
        "Bluetooth_Enable_Light_Pair", true);

    return enableLightPair;
  }

  /**
   * 是否需要检查连接以便跳转到不同的页面
   */
  private boolean getNeedCheckConnect() {
    return true;
  }

  @Override
  protected void onStart() {
    super.onStart();
    mLog.i(TAG, TAG + " onStart ");
  }

  @Override
  protected void onResume() {
    super.onResume();
    mLog.i(TAG, TAG + " onResume ");
  }

  @Override
  protected void onPause() {
    super.onPause();
    mLog.i(TAG, TAG + " onPause ");
  }

  @Override
  protected void onStop() {
    super.onStop();
    mLog.i(TAG, TAG + " onStop ");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mLog.i(TAG, TAG + " onDestroy ");
    // Pairs with the registration in startImpl; the drawable and container are cleared so the
    // destroyed page does not keep the logo bitmap or its views.
    getApplicationContext().unregisterReceiver(LoadPageBro);
    blank.removeAllViews();
    loading_image.setImageDrawable(null);
    blank = null;
    myCon = null;
  }
}
