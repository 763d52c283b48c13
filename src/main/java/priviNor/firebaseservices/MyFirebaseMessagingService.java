/*
 * Receives push data messages and acts on each message type. Some types post an app-update prompt
 * or a hint notice straight away. Others start a worker thread that queries the phone web service
 * with the stored phone number, then posts its notification on the main thread through a
 * main-looper Handler. Each worker writes its query result into a shared list field before its
 * handler reads it. Sounds are added to PhoneWebService.queueMusicList and played one at a time by
 * initPlay, which uses PhoneWebService.music_flag as a gate and the static player mp. Types 1, 2,
 * 3, 31 and 32 also start badgeThread, which refreshes the launcher badge count.
 */
package priviNor.firebaseservices;

import static android.content.ContentValues.TAG;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import priviNor.main.MainMenu;
import priviNor.main.MyService;
import priviNor.main.PhoneWebService;
import priviNor.main.R;

/**
 * Handles data messages from Firebase Cloud Messaging, dispatching on the msgType key. It posts
 * notifications on channel "priviNor.main" and queues sounds for initPlay.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static request-code counter for the workers' PendingIntents. Each handler takes the next
     * value, so every notification gets a distinct PendingIntent and keeps its own tab_no extra.
     * The counter outlives service instances and is only incremented inside handlers on the main
     * thread.
     */
    private static int intent_no = 1;
    /**
     * One query result per worker kind. Each row is a map read for the keys company_name,
     * student_name and student_event. A worker thread writes its list and that worker's handler
     * reads it afterwards.
     */
    private ArrayList<HashMap<String,Object>> StudentEvent1,StudentEvent2,StudentEvent3;
    /**
     * Shared by all three workers' handlers, which overwrite them row by row. A row without one of
     * these keys keeps the value left by an earlier row or an earlier message.
     */
    private String company_name,student_name;
    /**
     * Reassigned to a fresh instance before each timestamp is built, so the time shown is when the
     * notice is posted, not when the class loaded.
     */
    private static Calendar calendar = Calendar.getInstance();
    /**
     * Set once per message but read again when each handler runs, so a handler sees the value from
     * the most recent message at that moment.
     */
    private Boolean speak_flag;
    /**
     * Single static player shared by all sound requests. initPlay releases and replaces it for
     * each clip, and it can be null between clips.
     */
    public static MediaPlayer mp = new MediaPlayer();

    /**
     * Sound table indexed by the numbers placed in queueMusicList, so valid entries are 0 to 11.
     * For example, 1 selects R.raw.phonecall, 8 selects R.raw.fun3, 10 selects R.raw.upcar and 11
     * selects R.raw.downcar.
     */
    private int[] SoundEffect = new int[]{R.raw.checklist,R.raw.phonecall,R.raw.newscall,R.raw.fun11,R.raw.fun12,R.raw.fun2,R.raw.fun21,R.raw.fun22,R.raw.fun3,R.raw.fun23,R.raw.upcar,R.raw.downcar};

    /**
     * Fixed notification IDs, one per query kind, so a new result of the same kind replaces the
     * previous notice instead of stacking. They differ from ID 1, used by the update and hint
     * notices, and ID 0, used by generateNotification.
     */
    private final int NOTIFICATION_CheckList_Event = 16;
    private final int NOTIFICATION_PhoneLog_Event = 32;
    private final int NOTIFICATION_News_Event = 48;

    /**
     * The platform creates service instances itself, which requires this public no-argument
     * constructor.
     */
    public MyFirebaseMessagingService(){
    }

    /**
     * Reads msgType, msg and title from the data payload and runs a chain of independent equality
     * checks. At most one type branch does work, and an unknown type does nothing. The worker
     * threads return at once, so their notifications and sounds arrive after this method has
     * returned.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){

        Map<String, String> MessageData = remoteMessage.getData();
        String msgType = MessageData.get("msgType");
        String msgBody = MessageData.get("msg");
        String title = MessageData.get("title");
        Log.e("推播通知", ", msgType=" + msgType + ",msg=" + msgBody + ", title=" + title);
        // Fetched per message, so a change to the voice setting applies from the next push onward.
        speak_flag = MyService.getSpeakType(this);//speak_flag:true=打開語音
        //=================================================================
        if(msgType.equals("*"))
        {
            //APK version Code
            int apkVer = Integer.valueOf(title);
            // Fallback used when the package lookup fails: the prompt then appears only if the
            // advertised version is above 9999.
            int versionCode = 9999;
            try
            {
                // The installed versionCode is compared with the pushed title parsed as an
                // integer, and the prompt needs strictly greater. Example: title "57" with
                // versionCode 56 posts the notice, while "56" posts nothing.
                versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.e("tag", e.getMessage());
            }
            //需要更新
            if (apkVer > versionCode)
            {
                // The pushed title is replaced by fixed text, and the msg value is still used as
                // the body.
                title="HelloQbby 最新版本更新通知 !";
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // A view intent on the store listing, so tapping the notice opens whatever app
                // handles that address.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=priviNor.main"));
                PendingIntent pendingIntent;
                // From API 26 the PendingIntent is immutable. Below that, FLAG_UPDATE_CURRENT
                // makes an existing matching PendingIntent take this intent's extras. hintNotify
                // and the three workers use the same split.
                if (android.os.Build.VERSION.SDK_INT >= 26)
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                else
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // On API 26 and later a notification posted to a channel that does not exist is
                // not shown, so the channel is created first. Creating an existing channel again
                // does not reset its importance or the user's settings for it.
                if (android.os.Build.VERSION.SDK_INT >= 26)
                {
                    String channelId= "priviNor.main";
                    String channelName="HelloQbby";
                    int importance=NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel;
                    mChannel = new NotificationChannel(channelId, channelName, importance);
                    mChannel.setLightColor(android.graphics.Color.BLUE);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                    notificationManager.createNotificationChannel(mChannel);

                    // The large icon is the boy drawable scaled to 128 by 128 pixels. Posting with
                    // ID 1 means this notice and a hint notice replace each other.
                    Notification notification = new NotificationCompat.Builder(this,channelId)
                            .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource( getResources(), R.drawable.boy ),128,128,false))
                            .setSmallIcon(R.drawable.boy)
                            .setContentTitle(title)
                            .setContentText(msgBody)
                            .setContentIntent(pendingIntent)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true).build();

                    // ID 1 is shared with hintNotify, so whichever is posted later is the one left
                    // showing.
                    notificationManager.notify(1,notification);
                }
                else
                {
                    // Pre-26 path: builds a platform notification and then sets its flag and LED
                    // fields directly.
                    Notification.Builder builder = new Notification.Builder(this)
                            .setSmallIcon(R.drawable.boy)
                            .setContentTitle(title)
                            .setContentText(msgBody)
                            .setContentIntent(pendingIntent);
                    Notification notification = builder.build();
                    // The assignment replaces whatever flags build() set, and the next line adds
                    // the light flag. FLAG_INSISTENT repeats the alert sound until the user opens
                    // or clears the notice.
                    notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                    notification.ledARGB = 0x00ff00;
                    // The LED blinks 100 ms on and 100 ms off.
                    notification.ledOnMS = 100;
                    notification.ledOffMS = 100;
                    notificationManager.notify(1, notification);
                }
            }
        }
        //=================================================================
        if(msgType.equals("0")){//提示通知
            // Shows the pushed title and body as they are, with no web query and no badge refresh.
            hintNotify(title,msgBody);
        }
        if(msgType.equals("1")){//點名通知
            // Check-list query; its notification opens tab 2 and may queue sound 1, 3 or 4.
            new myThread_1().start();
        }
        if(msgType.equals("2")){//留言板通知
            // Phone-log query; its notification opens tab 3 and queues sound 2 or 5.
            new myThread_2().start();
        }
        if(msgType.equals("3")){//貼心提醒通知
            // Argument 8 makes the worker queue R.raw.fun3 after posting, when voice is on.
            new myThread_3(8).start();
        }

        if(msgType.equals("31")){//校車上車通知
            // Argument 0 stops the worker from queueing its own sound, because this branch queues
            // index 10 (R.raw.upcar) five times itself. The clips play back to back because each
            // completion pulls the next entry.
            new myThread_3(0).start();
            if(speak_flag)
            {
                // Posted only when voice is on. The worker's notice under ID 48 is posted
                // separately, whatever the voice setting.
                generateNotification(this,"HelloQbby 有最新貼心提醒","寶貝有校車上車通知喔!");
                PhoneWebService.queueMusicList.addLast(10);
                PhoneWebService.queueMusicList.addLast(10);
                PhoneWebService.queueMusicList.addLast(10);
                PhoneWebService.queueMusicList.addLast(10);
                PhoneWebService.queueMusicList.addLast(10);
                initPlay();
            }
        }
        if(msgType.equals("32")){//校車下車通知
            // Same flow as type 31, but with index 11 (R.raw.downcar) queued five times.
            new myThread_3(0).start();
            if(speak_flag)
            {
                generateNotification(this,"HelloQbby 有最新貼心提醒","寶貝有校車下車通知喔!");
                PhoneWebService.queueMusicList.addLast(11);
                PhoneWebService.queueMusicList.addLast(11);
                PhoneWebService.queueMusicList.addLast(11);
                PhoneWebService.queueMusicList.addLast(11);
                PhoneWebService.queueMusicList.addLast(11);
                initPlay();
            }
        }

        if(msgType.equals("21")){//播放寶貝已由家長接走音檔
            if(speak_flag)
            {
                // The sound and the notice are independent. Index 6 is queued only when voice is
                // on, while myThread_song always posts the text notice.
                PhoneWebService.queueMusicList.addLast(6);
                initPlay();
            }
            new myThread_song(6).start();
        }
        if(msgType.equals("22")){//播放寶貝已回家音檔
            if(speak_flag)
            {
                // Index 7 is queued only with voice on; the notice below is posted either way.
                PhoneWebService.queueMusicList.addLast(7);
                initPlay();
            }
            new myThread_song(7).start();
        }
        if(msgType.equals("23")){//播放提醒音檔
            if(speak_flag)
            {
                // Sound only: this type posts no notification and does not refresh the badge.
                PhoneWebService.queueMusicList.addLast(9);
                initPlay();
            }
        }

        // Runs after the type branches, so the badge query starts alongside the worker's query
        // rather than after it. The count comes from the server, not from the notices posted here.
        if(msgType.equals("1") || msgType.equals("2") || msgType.equals("3") || msgType.equals("31") || msgType.equals("32"))//不包括21,22,23不會換icon
        {
            new badgeThread().start();
        }
    }

    /**
     * Sets the launcher badge count through ShortcutBadger. It is called from badgeThread's
     * handler on the main thread.
     */
    private void updateBadge(int count) {
        ShortcutBadger.applyCount(this, count);
        Log.e("mylog", "updateBadge=" + String.valueOf(count));
    }

    /**
     * Posts a notice that opens MainMenu with no tab extra. It uses request code 0 and ID 1, so
     * each hint replaces the previous hint or update notice.
     */
    private void hintNotify(String title,String text)
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent appIntent = new Intent(this, MainMenu.class);
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= 26)
            pendingIntent = PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //設定Notification的相關內容
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "priviNor.main")
                .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource( getResources(), R.drawable.boy ),128,128,false))
                .setSmallIcon(R.drawable.news)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLights(Color.BLUE, 1000, 1000);
        // On API 26 and later the builder is given the channel that was just created, so the
        // notice is not dropped.
        if (android.os.Build.VERSION.SDK_INT >= 26)
        {
            String channelId= "priviNor.main";
            String channelName="HelloQbby";
            int importance=NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel;
            mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setLightColor(android.graphics.Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(mChannel);
            notification.setChannelId(channelId);
        }
        notificationManager.notify(1, notification.build());
    }

    /**
     * Check-list worker. It queries on its own thread; its handler then builds one notification
     * from all rows and picks a sound number.
     */
    class myThread_1 extends Thread {
        private Handler hander;
        private String eventList_notif;
        private String student_event;

        public void run() {
            // The query result is handled on the main thread, which hander runs on, and this
            // thread then ends.
            String PhoneNumber = MyService.getPhoneNumber(MyFirebaseMessagingService.this);
            // Blocking network call; the handler built below reads the result from StudentEvent1.
            StudentEvent1 = PhoneWebService.QueryStudentEvent_CheckList(PhoneNumber);
            hander = new Handler(Looper.getMainLooper()){
                public void handleMessage(Message msg){
                    // 0 means no sound. It stays 0 when the list is empty or when the single-row
                    // error check fails.
                    int music_no = 0;
                    if(!StudentEvent1.isEmpty()) {
                        NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Proceeds when there are several rows, or when the single row has no
                        // "Error" in company_name and a non-empty student_name. Example: one row
                        // whose company_name contains Error produces no notice and no sound.
                        if( StudentEvent1.size() !=1 || (StudentEvent1.get(0).get("company_name").toString().indexOf("Error") <= -1 && StudentEvent1.get(0).get("student_name").toString().length() != 0))//若有回應一筆Error表示未綁定學生資料
                        {
                            final Intent appIntent = new Intent(MyFirebaseMessagingService.this,MainMenu.class);
                            // With CLEAR_TOP alone, an existing MainMenu would be finished and
                            // recreated. The added SINGLE_TOP hands the intent to the running
                            // instance through onNewIntent instead.
                            appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            //以下當MainMenu在前景時切換分頁
                            appIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Bundle mapData = new Bundle();
                            // tab_no is 2 here; myThread_2 uses 3 and myThread_3 uses 4.
                            mapData.putInt("tab_no", 2);//切換分頁
                            appIntent.putExtras(mapData);
                            final PendingIntent pendingIntent;
                            if (android.os.Build.VERSION.SDK_INT >= 26)
                                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, intent_no++, appIntent, PendingIntent.FLAG_IMMUTABLE);
                            else
                                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, intent_no++, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            Iterator iterator = StudentEvent1.iterator();
                            // Default sound 1 (R.raw.phonecall) once at least one row passes the
                            // check. Rows whose event contains '!' can change it.
                            music_no = 1;

                            // Each row overwrites the shared fields. The notice text therefore
                            // comes from the last row, while the sound comes from the last row
                            // with '!' and a matching keyword.
                            while(iterator.hasNext()) {
                                HashMap<String, Object> map = (HashMap)iterator.next();
                                Iterator ite = map.entrySet().iterator();
                                while(ite.hasNext()) {
                                    Map.Entry entry = (Map.Entry)ite.next();
                                    if (entry.getKey() == "company_name") {
                                        company_name = (String) entry.getValue();
                                    }
                                    if (entry.getKey() == "student_name") {
                                        student_name = (String) entry.getValue();
                                    }
                                    if(entry.getKey()=="student_event") {
                                        student_event = (String) entry.getValue();
                                    }
                                }
                                eventList_notif = company_name + " " + student_name + student_event;
                                System.out.println("in " + student_event);
                                // Example: events ending "簽到!" then "簽退!" leave music_no at 4. An
                                // event with '!' but neither keyword keeps the previous value.
                                if( student_event.indexOf("!") > -1)
                                {
                                    if( student_event.indexOf("簽到") > -1 )
                                        music_no=3;
                                    if( student_event.indexOf("簽退") > -1 )
                                        music_no=4;
                                }
                            }
                            calendar = Calendar.getInstance();
                            int h = calendar.get(Calendar.HOUR_OF_DAY);
                            int m = calendar.get(Calendar.MINUTE);
                            // Minutes are not zero-padded, so 9:05 appears as " 9:5".
                            String ex = " "+h+":"+m;
                            if(android.os.Build.VERSION.SDK_INT >= 26){
                                String channelId= "priviNor.main";
                                String channelName="HelloQbby";
                                int importance=NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel mChannel;
                                mChannel = new NotificationChannel(channelId, channelName, importance);
                                mChannel.setLightColor(android.graphics.Color.BLUE);
                                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                                notificationManager2.createNotificationChannel(mChannel);
                            }
                            Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "priviNor.main")
                                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource( getResources(), R.drawable.boy ), 128, 128, false))
                                    .setSmallIcon(R.drawable.bellicon)
                                    .setContentTitle("HelloQbby 最新消息")
                                    .setContentText(eventList_notif + ex)
                                    .setContentIntent(pendingIntent)
                                    .setWhen(System.currentTimeMillis())
                                    .setAutoCancel(true)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setLights(Color.BLUE, 1000, 1000)
                                    .build();
                            // ID 16 replaces any earlier check-list notice.
                            notificationManager2.notify(NOTIFICATION_CheckList_Event,notification);
                        }
                    }
                    if(speak_flag)
                    {
                        // Only this worker records the queued sound number through
                        // MyService.setNewMessage, and only when a sound is queued.
                        if(music_no > 0)
                        {
                            PhoneWebService.queueMusicList.addLast(music_no);
                            initPlay();
                            MyService.setNewMessage(MyFirebaseMessagingService.this, music_no);
                        }
                    }
                }
            };
            hander.sendEmptyMessage(0);
        }
    }
    /**
     * Phone-log worker. It follows the same flow as myThread_1 but uses its own list, tab 3 and ID
     * 32, and picks sound 2 or 5.
     */
    class myThread_2 extends Thread {
        private Handler hander;
        private String eventList_notif;
        private String student_event;

        public void run() {
            String PhoneNumber = MyService.getPhoneNumber(MyFirebaseMessagingService.this);
            StudentEvent2 = PhoneWebService.QueryStudentEvent_PhoneLog(PhoneNumber);
            hander = new Handler(Looper.getMainLooper()){
                public void handleMessage(Message msg){
                    int music_no = 0;
                    if(!StudentEvent2.isEmpty()) {
                        NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if(StudentEvent2.size() !=1 || (StudentEvent2.get(0).get("company_name").toString().indexOf("Error") <= -1 && StudentEvent2.get(0).get("student_name").toString().length()!=0) )//若有回應一筆Error表示未綁定學生資料
                        {
                            // The intent is built from the application context here, while the
                            // PendingIntent still uses the service context.
                            final Intent appIntent = new Intent(getApplicationContext(),MainMenu.class);
                            appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            appIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Bundle mapData = new Bundle();
                            mapData.putInt("tab_no", 3);
                            appIntent.putExtras(mapData);

                            final PendingIntent pendingIntent ;
                            if (android.os.Build.VERSION.SDK_INT >= 26)
                                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, intent_no++, appIntent, PendingIntent.FLAG_IMMUTABLE);
                            else
                                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, intent_no++, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            Iterator iterator = StudentEvent2.iterator();
                            // Default sound 2 (R.raw.newscall). Any row with '!' switches it to 5
                            // (R.raw.fun2), and no later row switches it back.
                            music_no = 2;
                            while(iterator.hasNext()) {

                                HashMap<String, Object> map = (HashMap)iterator.next();
                                Iterator ite = map.entrySet().iterator();
                                while(ite.hasNext()) {
                                    Map.Entry entry = (Map.Entry)ite.next();
                                    if(entry.getKey()=="company_name")
                                        company_name = (String) entry.getValue();

                                    if(entry.getKey()=="student_name")
                                        student_name = (String) entry.getValue();

                                    if(entry.getKey()=="student_event")
                                        student_event = (String) entry.getValue();
                                }
                                // Unlike the other two workers, the text leaves out company_name.
                                eventList_notif = student_name + student_event;

                                if(student_event.indexOf("!") > -1 )
                                    music_no = 5;
                            }
                            calendar = Calendar.getInstance();
                            int h = calendar.get(Calendar.HOUR_OF_DAY);
                            int m = calendar.get(Calendar.MINUTE);
                            String ex = " "+h+":"+m;
                            NotificationCompat.Builder notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "priviNor.main")
                                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource( getResources(), R.drawable.boy ),128,128,false))
                                    .setSmallIcon(R.drawable.phoneicon)
                                    .setContentTitle("HelloQbby 最新消息")
                                    .setContentText(eventList_notif + ex)
                                    .setContentIntent(pendingIntent)
                                    .setWhen(System.currentTimeMillis())
                                    .setAutoCancel(true)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setLights(Color.BLUE, 1000, 1000);
                            if (Build.VERSION.SDK_INT >= 26)
                            {
                                String channelId= "priviNor.main";
                                String channelName="HelloQbby";
                                int importance=NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel mChannel;
                                mChannel = new NotificationChannel(channelId, channelName, importance);
                                mChannel.setLightColor(android.graphics.Color.BLUE);
                                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                                notificationManager2.createNotificationChannel(mChannel);
                                notification.setChannelId(channelId);
                            }
                            // ID 32 replaces any earlier phone-log notice.
                            notificationManager2.notify(NOTIFICATION_PhoneLog_Event,notification.build());
                        }
                    }
                    if(speak_flag)
                    {
                        // Unlike myThread_1, no setNewMessage call follows the queued sound.
                        if(music_no > 0)
                        {
                            PhoneWebService.queueMusicList.addLast(music_no);
                            initPlay();
                        }
                    }
                }
            };
            hander.sendEmptyMessage(0);
        }
    }
    /**
     * App-news worker. The sound comes from the constructor rather than from the rows, and the
     * notice opens tab 4 under ID 48.
     */
    class myThread_3 extends Thread {//貼心提醒通知處理
        private Handler hander;
        private String eventList_notif;
        private String student_event;
        private int sound_id;

        /**
         * s is a SoundEffect index, where 0 means this worker queues no sound.
         */
        myThread_3(int s)
        {
            this.sound_id = s;
        }

        public void run() {
            String PhoneNumber = MyService.getPhoneNumber(MyFirebaseMessagingService.this);
            StudentEvent3 = PhoneWebService.QueryStudentEvent_AppNews(PhoneNumber);
            hander = new Handler(Looper.getMainLooper()){
                public void handleMessage(Message msg){
                    if(!StudentEvent3.isEmpty()) {
                        NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (StudentEvent3.size() != 1 || (StudentEvent3.get(0).get("company_name").toString().indexOf("Error") <= -1 && StudentEvent3.get(0).get("student_name").toString().length() != 0)) {//若有回應一筆Error表示未綁定學生資料
                            final Intent appIntent = new Intent(getApplicationContext(), MainMenu.class);
                            appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            appIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Bundle mapData = new Bundle();
                            mapData.putInt("tab_no", 4);
                            appIntent.putExtras(mapData);
                            final PendingIntent pendingIntent ;
                            if (android.os.Build.VERSION.SDK_INT >= 26)
                                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, intent_no++, appIntent, PendingIntent.FLAG_IMMUTABLE);
                            else
                                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, intent_no++, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // Only the last row's fields end up in the notice text, because each
                            // row overwrites eventList_notif.
                            Iterator iterator = StudentEvent3.iterator();

                            while (iterator.hasNext()) {
                                HashMap<String, Object> map = (HashMap) iterator.next();
                                Iterator ite = map.entrySet().iterator();
                                while (ite.hasNext()) {
                                    Map.Entry entry = (Map.Entry) ite.next();
                                    if (entry.getKey() == "company_name")
                                        company_name = (String) entry.getValue();
                                    if (entry.getKey() == "student_name")
                                        student_name = (String) entry.getValue();
                                    if (entry.getKey() == "student_event")
                                        student_event = (String) entry.getValue();
                                }
                                eventList_notif = company_name + " " + student_name + student_event;
                            }
                            calendar = Calendar.getInstance();
                            int h = calendar.get(Calendar.HOUR_OF_DAY);
                            int m = calendar.get(Calendar.MINUTE);
                            String ex = " " + h + ":" + m;
                            // The vibration pattern alternates waits and buzzes in milliseconds,
                            // starting with a wait. setOnlyAlertOnce stops a replacement under ID
                            // 48 from alerting again while the earlier notice is still shown. On
                            // API 26 and later the channel's settings govern lights and vibration
                            // instead.
                            NotificationCompat.Builder notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "priviNor.main")
                                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.boy), 128, 128, false))
                                    .setSmallIcon(R.drawable.hiticon)
                                    .setContentTitle("HelloQbby 有最新貼心提醒")
                                    .setContentText(eventList_notif + ex)
                                    .setContentIntent(pendingIntent)
                                    .setWhen(System.currentTimeMillis())
                                    .setAutoCancel(true)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)

                                    .setLights(Color.BLUE, 100, 100)
                                    .setVibrate(new long[]{600, 1000, 500, 1000, 400, 1000,30000,500,40000,500,50000,400,60000,400,70000,400,80000,400})//靜止,震動交替
                                    .setOnlyAlertOnce(true);//多次通知只通知一次（避免重複震動）

                            if (android.os.Build.VERSION.SDK_INT >= 26) {
                                String channelId= "priviNor.main";
                                String channelName="HelloQbby";
                                int importance=NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel mChannel;
                                mChannel = new NotificationChannel(channelId, channelName, importance);
                                mChannel.setLightColor(android.graphics.Color.BLUE);
                                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                                notificationManager2.createNotificationChannel(mChannel);
                                notification.setChannelId(channelId);
                            }

                            notificationManager2.notify(NOTIFICATION_News_Event, notification.build());//notify ID
                        }
                    }
                    // Evaluated after the row check and outside it, so the sound is queued even
                    // when no notice was posted. For types 31 and 32 sound_id is 0, so nothing is
                    // queued here.
                    if(sound_id > 0 && speak_flag)
                    {
                        PhoneWebService.queueMusicList.addLast(sound_id);
                        initPlay();
                    }
                }
            };
            hander.sendEmptyMessage(0);
        }
    }
    /**
     * Posts a text notice on the main thread without any query. Sound IDs other than 6 and 7 post
     * nothing.
     */
    class myThread_song extends Thread {//依音檔編號顯示接送通知
        private Handler hander;
        private int sound_id;

        myThread_song(int s)
        {
            this.sound_id = s;
        }

        public void run() {

            // Nothing runs in the background, so the thread only hands the work over to the main
            // looper.
            hander = new Handler(Looper.getMainLooper()){
                public void handleMessage(Message msg){
                    if (sound_id == 6) {
                        generateNotification(MyFirebaseMessagingService.this, "HelloQbby 有最新貼心提醒", "寶貝已由家長接走!");
                    }else if (sound_id == 7) {
                        generateNotification(MyFirebaseMessagingService.this, "HelloQbby 有最新貼心提醒", "寶貝已回到家!");
                    }
                }
            };
            hander.sendEmptyMessage(0);
        }
    }

    /**
     * Plays queued clips one at a time. A true music_flag means no clip is playing: taking a clip
     * sets it false, and completion or error sets it back and calls initPlay again, so the queue
     * drains in order. When the ringer is not in normal mode the clip is released unplayed and the
     * flag reset, with no recursive call, so later entries wait for the next call.
     */
    public void initPlay() {
        // An empty queue ends the chain of completion callbacks.
        if (PhoneWebService.queueMusicList.isEmpty() == true) {
            return;
        }
        // A false flag means another clip is still playing, and its completion callback will reach
        // the entry just queued.
        if (PhoneWebService.music_flag == true)
        {
            // The entry is removed before playback, so a clip that fails is dropped rather than
            // retried.
            int order = PhoneWebService.queueMusicList.removeFirst();
            PhoneWebService.music_flag = false;
            // The previous player is released before a new one is created, because mp is static
            // and shared across calls.
            if(mp!=null){
                mp.release();
                mp = null;
            }
            AudioManager am = (AudioManager) MyFirebaseMessagingService.this.getSystemService(Context.AUDIO_SERVICE);
            try {
                // MediaPlayer.create returns an already prepared player, so start can be called
                // without a prepare step.
                mp = MediaPlayer.create(MyFirebaseMessagingService.this, SoundEffect[order]);
                // Silent and vibrate ringer modes skip playback and only reopen the gate.
                if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    mp.start();
                }else{
                    if (mp != null) {
                        mp.release();
                    }
                    PhoneWebService.music_flag = true;
                }
            } catch (Exception e) {
                // An exception while creating or starting the clip, such as an order outside 0 to
                // 11, skips that clip and moves on to the next queued one.
                e.printStackTrace();
                if(mp!=null){
                    mp.release();
                }
                PhoneWebService.music_flag = true;
                initPlay();
            }
            // The listener frees this player, reopens the gate and plays the next queued clip.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player) {
                    System.out.println("finished music play");
                    Log.i(TAG, "finished music play");
                    if(player!=null){
                        player.release();
                    }
                    PhoneWebService.music_flag = true;
                    initPlay();
                }
            });
            // On a playback error the failed player is released and the queue advances as it does
            // on completion.
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    try {

                        if(mediaPlayer!=null){
                            mediaPlayer.release();
                        }
                        PhoneWebService.music_flag = true;
                        initPlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                        PhoneWebService.music_flag = true;
                        initPlay();
                    }
                    return false;
                }
            });
        }
    }
    /**
     * Static, so it takes an explicit Context; every caller here passes this service. It uses ID 0
     * and request code 0 on every call, so each call replaces the previous notice of this kind. It
     * appends the current hour:minute to the text and uses the default vibration.
     */
    private static void generateNotification(Context context, String title, String text) {
        NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        String ex = " "+h+":"+m;
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context,"priviNor.main")
                .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource( context.getResources(), R.drawable.boy ),128,128,false))
                .setSmallIcon(R.drawable.news)
                .setContentTitle(title)
                .setContentText(text+ex)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_VIBRATE);
        // The same channel setup as the other posting paths, needed before notify on API 26 and
        // later.
        if (android.os.Build.VERSION.SDK_INT >= 26)
        {
            String channelId= "priviNor.main";
            String channelName="HelloQbby";
            int importance=NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel;
            mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setLightColor(android.graphics.Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager2.createNotificationChannel(mChannel);
            notification.setChannelId(channelId);
        }
        notificationManager2.notify(0,notification.build());//notify ID
    }
    /**
     * Scans running services for a class-name match. From API 26 getRunningServices reports only
     * the caller's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * True only when there is an active network that reports connected; a null active network
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //只視覺更新圖示徽章數字而已
    class badgeThread extends Thread {
        /**
         * Bound to the main looper in run, so updateBadge runs on the main thread.
         */
        private Handler hander;
        /**
         * This thread sends its own Message, whose obj carries the reply to the handler.
         */
        private Message msg = new Message();
        /**
         * Each message starts a new thread, so the sum starts from 0 on every refresh.
         */
        private int badgeCount = 0;
        /**
         * Replaced by the result of split before it is read; the initial three slots are never
         * used.
         */
        String[] counts = new String[3];
        public void run() {
            String PhoneNumber = MyService.getPhoneNumber(MyFirebaseMessagingService.this);
            // Blocking server call whose reply is a comma-separated list of counts.
            msg.obj = PhoneWebService.CheckMainMenuStatus(PhoneNumber);
            Log.e("mylog", "badgeThread");
            hander = new Handler(Looper.getMainLooper()){
                public void handleMessage(Message msg){
                    Log.e("mylog", msg.obj.toString());
                    // Needs a comma after the first character. Example: "2,0,3" gives a badge of
                    // 5, while a reply with no comma, such as "4", leaves the count at 0 and sets
                    // the badge to 0.
                    if(msg.obj.toString().indexOf(",") > 0)
                    {
                        counts = msg.obj.toString().split(",");
                        for( int i=0;i<counts.length;i++)
                        {
                            badgeCount = badgeCount + Integer.parseInt(counts[i]);
                        }
                    }
                    updateBadge(badgeCount);
                    Log.e("mylog", "Badge = " + msg.obj.toString()+" "+badgeCount);
                }
            };
            // Sends the prebuilt msg, so handleMessage receives the server reply in its obj field.
            hander.sendMessage(msg);
        }
    }
}
