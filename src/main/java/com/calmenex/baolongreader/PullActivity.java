/*
 * Deep-link entry activity. It reads the "key" and "channal" query parameters from the data URI,
 * records an analytics event with the channel, hands the key to a waiting Dart call if the main
 * screen is alive, then starts MainActivity and finishes. Any exception only finishes it.
 */
package com.calmenex.baolongreader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class PullActivity  extends Activity{
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      try {
          Intent intent = getIntent();

          Uri uri = intent.getData();
          String url = "";
          String channal = "";
          if (uri != null) {

              // url is null when the "key" parameter is missing, but stays "" when the intent has
              // no data URI.
              url = uri.getQueryParameter("key");
              channal = uri.getQueryParameter("channal");

          }

          // The event id is chosen by Constants.isNew, and the channel is sent as the event value.
          // Unlike EmptyActivity, this does not clear "isFirst".
          if (channal != null && !TextUtils.isEmpty(channal)) {
            if (Constants.isNew){
              MobclickAgent.onEvent(this, "1011", channal);
            }else {
              MobclickAgent.onEvent(this, "1012", channal);
            }
          }

          // With no data URI the url stays "" rather than null. An empty key is therefore
          // delivered here and also put into the extra below.
          if (MainActivity.context != null && url != null) {
            if (DeviceinfoPlugin.result != null) {
              MainActivity.key = url;
              DeviceinfoPlugin.result.success(MainActivity.key);
              MainActivity.key = null;
              DeviceinfoPlugin.result = null;
            }
          }

          Intent intent1 = new Intent(this, MainActivity.class);
          if (url != null) {
              Log.i("mofayuedu","key:"+url);
              intent1.putExtra("key", url);
          }else {
              Log.i("mofayuedu","key:null");
          }

          startActivity(intent1);
          finish();
      } catch (Exception e) {
          finish();
      }
  }
}
