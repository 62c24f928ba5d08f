package com.linecorp.LGDEVIL;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.nhn.npush.NPushBaseIntentService;

import java.util.concurrent.atomic.AtomicInteger;

public class NPushIntentService extends NPushBaseIntentService {

  public NPushIntentService(){
    super();
  }

  @Override
  public void onRegistered(Context context, String deviceRegId, int pushType) {

  }

  @Override
  protected void onError(Context context, String errorId, int pushType){

  }

  @Override
  protected void onMessage(Context context, Intent intent, String msgStr, int pushType){
    // Push 메시지를 받았을 경우 어떤 행동을 취할 것인지 지정합니다.
    // 기본 동작만을 원하시는 경우에는, 아래의 setNotification() 함수를
    // 사용하시면 됩니다.
    setNotification(context, intent, msgStr);
  }

  @Override
  protected void onUnregistered(Context context, String deviceRegId, int pushType) {

  }

  /**
   * Starts at 1 and is read through incrementAndGet, so the first notification id is 2. Every
   * message gets a new id, so earlier notifications stay in the list instead of being replaced.
   */
  static AtomicInteger notificationId = new AtomicInteger(1);

  public static void setNotification(Context context, Intent intent, String msgStr) {

    // 화면을 켜기 위해 잠시 WakeLock 획득
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "NPush_GCM");

    // The 5000 ms timeout releases the lock by itself; there is no release call anywhere in this
    // method.
    wl.acquire(5000);

    String trackId = "";

    //[원격메시지 처리] 전달받은 인텐트에서 트랙아이디 추출
    if(intent.getExtras().toString().length() > 0){
      trackId = intent.getExtras().getString("trackId", "");
    }

    //[원격메시지 처리] 매니페스트에 선언한 Application Scheme
    String appScheme = "LGDEVIL";
    // The trtype and trid query keys are the same names as LAUNCH_TRACK_TYPE_KEY and
    // LAUNCH_TRACK_ID_KEY in growthy Constants, so renaming one side breaks the link between them.
    String schemeStr = appScheme+"://?trtype=push&trid=";
    String pushTitle = "[LINE]LGDEVIL";

    //[원격메시지 처리] 알림을 눌렀을때의 동작 정의
    Intent schemeIntent = new Intent(Intent.ACTION_VIEW);
    // 인벤트의 데이터에 딥링크 추가
    schemeIntent.setData(Uri.parse(schemeStr + trackId));
    // With request code 0 and FLAG_UPDATE_CURRENT, a later message whose link is identical reuses
    // the existing PendingIntent rather than creating a second one.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
        schemeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // 실제 푸시알림 설정.여기서는 예제로 기본 알림을 사용한다.
    NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // 알림이 실행될 때 설정할 알림 설정값
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

    // TITLE 지정
    Resources res = context.getResources();
    String appName = pushTitle;

    // pushTitle is a non-empty literal, so the app_name fallback only runs if that literal is
    // cleared.
    if(appName.isEmpty()) {
      int id = res.getIdentifier("app_name", "string", context.getPackageName());
      appName = context.getString(id);
    }

    String stat_name="ic_stat";
    // getIdentifier returns 0 when no drawable named ic_stat exists in the package.
    int icon=res.getIdentifier(context.getPackageName() + ":drawable/"+stat_name, null, null);

    //보여질 아이콘. #drawble에 있는 아이콘들을 설정해야 정상 디스플레이
    builder.setSmallIcon(icon);
    //알림바에 출력될 텍스트(티커 텍스트)
    builder.setTicker(appName);
    builder.setWhen(System.currentTimeMillis());
    // The badge count is always 99, whatever the number of pending messages.
    builder.setNumber(99);
    //알림바를 드래그 했을때 노출되는 타이틀
    builder.setContentTitle(appName);
    // 알림 리스트를 확장했을 때 노출되는 컨텐츠 디자인 설정
    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msgStr));
    //알림바를 드래그 했을때 노출되는 컨텐츠(메시지)
    builder.setContentText(msgStr);
    builder.setContentIntent(contentIntent);
    builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
    // Tapping the notification both fires contentIntent and removes the notification.
    builder.setAutoCancel(true);

    notiManager.notify(notificationId.incrementAndGet(), builder.build());
  }
}
