/*
 * Shows the license page by inflating its card into the base layout's blank_space container, with
 * a button that opens a web page in an external viewer through ACTION_VIEW. Back and about simply
 * close the page. Each of the other menu actions first runs the base behaviour, then closes the
 * page with the custom exit animation and broadcasts BRO_CLOSE_ABOUT_PAGE so that receivers
 * registered for that action can close as well. onDestroy empties the container and drops the
 * references.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;

public class LicensePage extends BaseActivity{
  private final String TAG = LicensePage.class.getSimpleName();

  private LinearLayout blank;
  private WeakReference<Context> myCon;

  private Button about_dialog_cling_click;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mLog.i(TAG,  TAG+" onCreate ");
    // A weak reference to the activity, which the click listener uses to start the browser intent.
    this.myCon = new WeakReference<Context>(this);
    super.dismissSearchBtn();

    blank = (LinearLayout) findViewById(R.id.blank_space);
    // Inflated with attachToRoot false so the button can be looked up on the card before it is
    // added by hand below.
    View card = getLayoutInflater().inflate(R.layout.license_page_layout,
        blank, false);

    about_dialog_cling_click = (Button) card.findViewById(R.id.about_dialog_cling_click);
    
    blank.addView(card);

    initBtn();
  }
  
  private void initBtn() {
    about_dialog_cling_click.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://4thline.org/projects/cling/"));
        myCon.get().startActivity(i);
      }
    });
  }
  
  @Override
  public void onKeyUpBackImpl() {
    finishActivity();
  }

  @Override
  public void aboutImpl() {
    finishActivity();
  }

  @Override
  public void changeSpeakerImpl() {
    // The base navigation runs first and this page closes only afterwards, so the broadcast is
    // sent once the new target has been requested.
    super.changeSpeakerImpl();
    finishActivity();
    sendBRO("BRO_CLOSE_ABOUT_PAGE");
  }

  @Override
  public void otherServerImpl() {
    super.otherServerImpl();
    finishActivity();
    sendBRO("BRO_CLOSE_ABOUT_PAGE");
  }

  @Override
  public void internetRadioImpl() {
    super.internetRadioImpl();
    finishActivity();
    sendBRO("BRO_CLOSE_ABOUT_PAGE");
  }

  @Override
  public void onlineMusicImpl() {
    super.onlineMusicImpl();
    finishActivity();
    sendBRO("BRO_CLOSE_ABOUT_PAGE");
  }

  @Override
  public void myMusicImpl() {
    super.myMusicImpl();
    finishActivity();
    sendBRO("BRO_CLOSE_ABOUT_PAGE");
  }

  private void finishActivity() {
    finish();
    // Android only applies a custom transition when it is called straight after finish, which is
    // why every close goes through this helper.
    this.overridePendingTransition(R.anim.activity_in2,
        R.anim.activity_out2);
  }

  private void sendBRO(String BRO) {
    Intent intent = new Intent();
    intent.setAction(BRO);
    sendBroadcast(intent);
  }

  @Override
  protected void onStart() {
    super.onStart();
    mLog.i(TAG,  TAG+" onStart ");
  }

  @Override
  protected void onResume() {
    super.onResume();
    mLog.i(TAG,  TAG+" onResume ");
  }

  @Override
  protected void onPause() {
    super.onPause();
    mLog.i(TAG,  TAG+" onPause ");
  }

  @Override
  protected void onStop() {
    super.onStop();
    mLog.i(TAG,  TAG+" onStop ");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mLog.i(TAG,  TAG+" onDestroy ");
    // Clears the inflated card and nulls the references so the destroyed activity's views are not
    // held.
    blank.removeAllViews();
    blank = null;
    myCon = null;
  }
}
