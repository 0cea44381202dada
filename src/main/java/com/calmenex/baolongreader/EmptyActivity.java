/*
 * Entry activity for push notifications that turns the "push" and "channal" extras into an
 * analytics event and a key for the Flutter side, then opens MainActivity and closes itself. Any
 * exception only closes it.
 */
package com.calmenex.baolongreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

public class EmptyActivity extends Activity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try{
      Intent intent = getIntent();

      String key = intent.getStringExtra("push");
      String channal = intent.getStringExtra("channal");

      // This is set on every pass, even when both extras are missing.
      Constants.isPush = true;
      if (channal != null && !TextUtils.isEmpty(channal)) {
        Constants.pushLink = key;
        // Constants.isNew is loaded by MainApp from "isFirst" and selects the event id. The stored
        // flag is then cleared.
        if (Constants.isNew){
          MobclickAgent.onEvent(this, "1002");
          SPUtil.putBoolean(this,"isFirst",false);
        }else {
          MobclickAgent.onEvent(this, "1003");
        }
      }

      // The key is handed over at once only when a MainActivity is alive and a Dart call is
      // waiting. Both statics are then nulled so that call is answered once.
      if (MainActivity.context != null && key != null) {
        if (DeviceinfoPlugin.result != null) {
          MainActivity.key = key;
          DeviceinfoPlugin.result.success(MainActivity.key);
          MainActivity.key = null;
          DeviceinfoPlugin.result = null;
        }
      }
      Intent intent1 = new Intent(this, MainActivity.class);
      // The key also travels as an extra, which MainActivity.onCreate reads.
      if (key != null) {
        intent1.putExtra("key", key);
      }
      startActivity(intent1);
      finish();
    }catch (Exception e){
      finish();
    }
  }
}
