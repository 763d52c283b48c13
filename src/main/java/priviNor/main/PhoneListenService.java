/*
 * Runs a repeating check on the main thread that asks a web service about new student events and
 * turns the answers into notifications, a launcher badge and a sound. onStart posts checkRunnable
 * only when the network is up; each pass may start a myThread, then posts itself again five
 * minutes later. myThread fetches a comma-separated summary of counts, and on the main thread
 * starts myThread_1, myThread_2 or myThread_3 for each positive count among the first three. Each
 * of those fetches its own event list, posts a notification under a fixed id, stores a message
 * code through MyService.setNewMessage and plays a sound picked by that code. Counters are static,
 * so they outlive a service instance.
 */
package priviNor.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PhoneListenService extends Service {

    private final String TAG = "PhoneListenService";
    /**
     * Elapsed-time count in seconds, stepped by update() and by the timer task in onStart. It
     * chooses how far apart checks are spaced; setCounter lets other classes restart it.
     */
    private static int counter = 0;
    /**
     * Spacing between checks, chosen from the band that counter falls in. A check is due when
     * counter is a multiple of it.
     */
    private static int max_counter;
    /**
     * Passes of checkRunnable since the last reset. A check starts only on a pass where it is 0.
     * After that pass it stays between 1 and 10, so another check needs something to set it back
     * to 0, such as setPointer.
     */
    private static int pointer = 0;
    /**
     * Filled by myThread_1 on its worker thread and read by that thread's handler on the main
     * thread. Each map is read for the keys company_name, student_name and student_event.
     */
    private ArrayList<HashMap<String, Object>> StudentEvent1;
    private ArrayList<HashMap<String, Object>> StudentEvent2;
    private ArrayList<HashMap<String, Object>> StudentEvent3;

    /**
     * Shared by all three event handlers, which all run on the main thread. Each handler leaves
     * here the values of the last row it read.
     */
    private String company_name;
    private String student_name;

    /**
     * Static, and increased once for each PendingIntent built, so each notification gets a request
     * code not used before in this process.
     */
    private static int intent_no = 1;//PendingIntent 不能有相同的requestCode

    /**
     * Indexed by a notification code minus one. Code 1 plays checklist, 2 phonecall, 4 fun11, 5
     * fun12, 6 fun2 and 9 fun3; these are the only codes the handlers set.
     */
    private int[] SoundEffect = new int[]{R.raw.checklist, R.raw.phonecall, R.raw.newscall, R.raw.fun11, R.raw.fun12, R.raw.fun2, R.raw.fun21, R.raw.fun22, R.raw.fun3, R.raw.fun23};

    /**
     * Fixed ids, one per event kind, so a new notification of a kind replaces the one already
     * showing for that kind.
     */
    static final int NOTIFICATION_CheckList_Event = 16;
    static final int NOTIFICATION_PhoneLog_Event = 32;
    static final int NOTIFICATION_News_Event = 48;

    /**
     * Set when a due check finds no network. When it is set and the network is back, update() and
     * the timer task move counter to a negative value, so the next step lands on 0 and a check
     * runs at once.
     */
    private boolean network_err_flag = false;


    public static int getCounter()
    {
        return counter;
    }

    /**
     * For example, setCounter(0) makes the next update() produce 30, which puts the spacing back
     * to its shortest, 30.
     */
    public static void setCounter(int input)
    {
        counter = input;
    }
    /**
     * Setting 0 makes the next pass of checkRunnable start a check.
     */
    public static void setPointer(int input)
    {
        pointer = input;
    }


    /**
     * Returning null means clients can't bind to this service; it only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /** A builder on the app's notification channel, without which Android 8 and later show nothing. */
    private Notification.Builder notificationBuilder() {
        // Below API 26 there are no channels, so the plain builder is used.
        if (Build.VERSION.SDK_INT < 26) {
            return new Notification.Builder(this);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs for every notification built; creating a channel whose id already exists does not
        // reset the channel's settings.
        notificationManager.createNotificationChannel(new NotificationChannel("priviNor.main", "HelloQbby", NotificationManager.IMPORTANCE_HIGH));
        return new Notification.Builder(this, "priviNor.main");
    }

    /**
     * Replaced with a new instance on every pass of checkRunnable and checkOldRunnable.
     */
    private GcmKeepAlive gcmKeepAlive;
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e(TAG, "onStartId: " + Integer.toString(startId));
        // Steps counter by 60 on each run, then recomputes the spacing from the band counter falls
        // in.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Going to -60 means the +60 below gives 0, which counts as a due check.
                if ((network_err_flag == true) && (MyService.isNetworkAvailable(PhoneListenService.this) == true)) {
                    counter = -(60);
                }
                counter += 60;
                // Worked cases: counter 240 falls in (180, 300], so the spacing is 60 and 240 % 60
                // is 0, so a check is due. Counter 420 falls in (300, 1800], so the spacing is 120
                // and 420 % 120 is 60, so no check is due.
                if ((counter >= 0) && (counter <= (60 * 3))) {
                    max_counter = 30;
                }else if ((counter > (60 * 3)) && (counter <= (60 * 5))) {
                    max_counter = 60;
                }else if ((counter > (60 * 5)) && (counter <= (60 * 30))) {
                    max_counter = 60 * 2;
                }else if ((counter > (60 * 30)) && (counter <= (60 * 40))) {
                    max_counter = 60 * 3;
                }else if ((counter > (60 * 40)) && (counter <= (60 * 50))) {
                    max_counter = 60 * 4;
                }else if ((counter > (60 * 50)) && (counter <= (60 * 60))) {
                    max_counter = 60 * 5;
                }else if ((counter > (60 * 60)) && (counter <= (60 * 60 * 2))) {
                    max_counter = 60 * 10;
                }else if ((counter > (60 * 60 * 2)) && (counter <= (60 * 60 * 3))) {
                    max_counter = 60 * 10;
                }else if ((counter > (60 * 60 * 3)) && (counter <= (60 * 60 * 4))) {
                    max_counter = 60 * 20;
                }else if ((counter > (60 * 60 * 4)) && (counter <= (60 * 60 * 5))) {
                    max_counter = 60 * 30;
                }else if ((counter > (60 * 60 * 5)) && (counter <= (60 * 60 * 6))) {
                    max_counter = 60 * 60;
                }else if ((counter > (60 * 60 * 6)) && (counter <= (60 * 60 * 7))) {
                    max_counter = 60 * 120;
                }else{
                    max_counter = 60 * 120;
                }
                if ((counter % max_counter) == 0 || counter == 0) {
                    // A due check with no network only raises network_err_flag; the check is
                    // retried as soon as the network returns.
                    if (MyService.isNetworkAvailable(PhoneListenService.this) == true) {
                        if (MyService.getPhoneNumber(PhoneListenService.this).length() > 0) {
                            new myThread().start();
                        }
                    }else {
                        network_err_flag = true;
                    }
                }
                // Past 25200 seconds counter drops back to 21600, so it stays in the top bands,
                // whose spacing is 7200.
                if (counter > (60 * 60 * 7)) {
                    counter = (60 * 60 * 6);
                }


            }
        };


        //依上次關閉時間與目前時段決定pointer
        if (MyService.isNetworkAvailable(PhoneListenService.this) == false) {
            // Without a network no chain is posted by this start; a later start is needed to begin
            // checking.
            return;
        }
        // The same pattern checkOldRunnable uses to save the shutdown time, so parse accepts what
        // was saved.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String start_dt = MyService.getFinalShutDownTime(PhoneListenService.this);
        Date date = new Date();
        if (start_dt.length() == 0) {
            start_dt = df.format(date.getTime());
        }
        try {
            Date start_time = df.parse(start_dt);
            // The difference is in seconds. For example, a shutdown time saved 5 minutes ago
            // gives 300. An empty saved time was replaced by now above, so it gives 0.
            Long diff_sec = (date.getTime() - start_time.getTime()) / 1000;
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int dweek = c.get(Calendar.DAY_OF_WEEK);
            // The stored pointer is kept only when some time has passed and the current time is
            // outside 08:00–21:59 Monday to Saturday; DAY_OF_WEEK is 1 for Sunday. Example: Sunday
            // at 10:00 with 300 seconds elapsed reads the stored pointer, and Tuesday at 10:00
            // takes 0.
            if((diff_sec != 0) && ((hour < 8) || (hour > 21) || (dweek < 2) || (dweek > 7)) ){
                pointer=MyService.getPointer(PhoneListenService.this);
            }else {
                pointer = 0;
            }
        } catch (ParseException e1) {
            // A saved time that doesn't parse leaves pointer as it was.
            e1.printStackTrace();
        }
        // Whatever the branch above chose, pointer ends as 0, so the first pass of checkRunnable
        // starts a check.
        pointer = 0;

        // A delay of 0 runs the first check on the next pass of the main looper, not inside
        // onStart.
        // A further start replaces the chain that an earlier one posted.
        checkHandler.removeCallbacks(checkRunnable);
        checkHandler.postDelayed(checkRunnable, 1000 * 0);

    }
    /**
     * Another stepping scheme: counter moves by 30 while it is below 180 or negative, then by 60.
     * Trace from 0: 30, 60, … 180 are all due because the spacing is 30. Then 240 and 300 are due
     * with spacing 60. From 360 the spacing is 120, so 360 and 480 are due but 420 is not.
     */
    private void update(){
        if (( network_err_flag == true) && (MyService.isNetworkAvailable(PhoneListenService.this) == true)){
            // Going to -30 means the +30 below gives 0, so a check is due at once.
            counter = -30;
        }
        // Reads as (counter in [0, 180)) or (counter negative). Either case takes the 30-second
        // step.
        if ((counter >= 0) && (counter < (60 * 3)) || counter < 0){
            counter += 30;
        }else {
            counter += 60;
        }
        if ((counter >= 0) && (counter <= (60 * 3))) {
            max_counter = 30;
        }else if ((counter > (60 * 3)) && (counter <= (60 * 5))) {
            max_counter = 60;
        }else if ((counter > (60 * 5)) && (counter <= (60 * 30))) {
            max_counter = 60 * 2;
        }else if ((counter > (60 * 30)) && (counter <= (60 * 40))) {
            max_counter = 60 * 3;
        }else if ((counter > (60 * 40)) && (counter <= (60 * 50))) {
            max_counter = 60 * 4;
        }else if ((counter > (60 * 50)) && (counter <= (60 * 60))) {
            max_counter = 60 * 5;
        }else if ((counter > (60 * 60)) && (counter <= (60 * 60 * 2))) {
            max_counter = 60 * 10;
        }else if ((counter > (60 * 60 * 2)) && (counter <= (60 * 60 * 3))) {
            max_counter = 60 * 10;
        }else if ((counter > (60 * 60 * 3)) && (counter <= (60 * 60 * 4))) {
            max_counter = 60 * 20;
        }else if ((counter > (60 * 60 * 4)) && (counter <= (60 * 60 * 5))) {
            max_counter = 60 * 30;
        }else if ((counter > (60 * 60 * 5)) && (counter <= (60 * 60 * 6))) {
            max_counter = 60 * 60;
        }else if ((counter > (60 * 60 * 6)) && (counter <= (60 * 60 * 7))) {
            max_counter = 60 * 120;
        }else{
            max_counter = 60 * 120;
        }
        if ((counter % max_counter) == 0 || counter == 0) {
            if (MyService.isNetworkAvailable(PhoneListenService.this) == true) {
                if (MyService.getPhoneNumber(PhoneListenService.this).length() > 0) {
                    new myThread().start();
                }
            }else {
                network_err_flag = true;
            }
        }
        Log.e(TAG, "counter: " + Integer.toString(counter) + " max_counter: " + Integer.toString(max_counter) + " network_err_flag=" + network_err_flag);
        // The same cap as in the timer task: past seven hours counter returns to six hours.
        if (counter > (60 * 60 * 7)){
            counter = (60 * 60 * 6);
        }
    }

    /**
     * A Handler built without a looper uses the looper of the thread that creates the service, the
     * main thread, so the runnables below and the UI work they trigger run there.
     */
    private final Handler checkHandler = new Handler();
    /**
     * Each pass starts a myThread only when the network is up, pointer is 0 and a phone number is
     * stored. It then advances pointer, capped at 10, and broadcasts the keep-alive intents.
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG,"checkRunnable="+pointer);
            if(MyService.isNetworkAvailable(PhoneListenService.this)==true) {
                if (pointer == 0) {
                    Log.d(TAG,"pointer="+pointer);
                    if (MyService.getPhoneNumber(PhoneListenService.this).length() > 0) {
                        new myThread().start();
                        System.out.println("Check events...");
                    }
                }
            }
            pointer++;
            if(pointer > 10){
                pointer = 10;
            }

            gcmKeepAlive = new GcmKeepAlive(PhoneListenService.this);
            gcmKeepAlive.broadcastIntents();

            // The chain reposts itself every 300000 ms until onDestroy removes it.
            checkHandler.postDelayed(this,1000*60*5);//要間格以秒為單位轉換成毫秒
        }
    };

    /**
     * A pass that also saves state: it persists pointer and the current time so onStart can later
     * tell how long the service was gone. It resets pointer to 0 when the hour has changed since
     * the saved time, within 08:00–21:59 Monday to Saturday.
     */
    private final Runnable checkOldRunnable = new Runnable() {
        @Override
        public void run() {
            Calendar c = Calendar.getInstance();
            int dhours = -1, hours = -1,  dweek = -1;
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String start_dt = MyService.getFinalShutDownTime(PhoneListenService.this);
            Date date = new Date();
            if (start_dt.length() == 0){
                start_dt = df.format(date.getTime());
            }
            try {
                Date dstart_time = df.parse(start_dt);
                dhours = dstart_time.getHours();
                hours = c.get(Calendar.HOUR_OF_DAY);
                dweek = c.get(Calendar.DAY_OF_WEEK);
                // Example: saved at 09:55 and now Tuesday at 10:00 gives dhours 9 and hours 10,
                // which differ, so pointer becomes 0 and this pass runs a check.
                if(!((hours < 8) || (hours > 21)) && ((dweek >=2) && (dweek <= 7)) && (dhours != hours)) {
                    pointer = 0;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //pointer超過45時固定為46
            if(!((pointer >= 0) && (pointer <= 10))) {
                if(!((pointer > 10) && (pointer <= 15))) {
                    if(!((pointer > 15) && (pointer <= 20))) {
                        if(!((pointer > 20) && (pointer <= 25))) {
                            if(!((pointer > 25) && (pointer <= 25))) {
                                if(!((pointer > 25) && (pointer <= 30))) {
                                    if(!((pointer > 30) && (pointer <= 35))) {
                                        if(!((pointer > 35) && (pointer <= 40))) {
                                            if(!((pointer > 40) && (pointer <= 45))) {
                                                if (pointer > 45){
                                                    pointer = 46;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (MyService.isNetworkAvailable(PhoneListenService.this) == true) {
                // A check starts only on a pass that follows a reset, not on every five-minute
                // pass.
                if((pointer == 0 ) ) {
                    if (MyService.getPhoneNumber(PhoneListenService.this).length() > 0) {
                        new myThread().start();
                        System.out.println("Check events");
                    }
                }
            }
            pointer++;
            // onStart reads this value back when the service starts again outside the daytime
            // window.
            MyService.setPointer(PhoneListenService.this,pointer);
            String end_dt = df.format(date.getTime());
            // The current time is saved on each pass, so the last save is close to when the
            // service stopped.
            MyService.setFinalShutDownTime(PhoneListenService.this, end_dt);

            gcmKeepAlive = new GcmKeepAlive(PhoneListenService.this);
            gcmKeepAlive.broadcastIntents();

            checkHandler.postDelayed(this,1000*60*5);//要間格以秒為單位轉換成毫秒
        }
    };


    @Override
    public void onDestroy() {
        // Removing the pending pass stops the chain; without it the handler would go on calling
        // into a destroyed service.
        checkHandler.removeCallbacks(checkRunnable);
        super.onDestroy();
    }

    /**
     * Fetches the event summary on a background thread and hands the result to the main thread,
     * which starts the per-kind fetches and sets the badge.
     */
    class myThread extends Thread {
        public String flag;
        public Handler hander;
        /**
         * The reply is handled on the main thread, which hander runs on, and this thread ends.
         */
        public void run() {
            String phoneNumber = MyService.getPhoneNumber(PhoneListenService.this);
            // A reply of "0" is retried once; the second reply is used whatever it is.
            flag=PhoneWebService.QueryStudentEvent_Summary(phoneNumber);
            if (flag.equals("0")){
                flag=PhoneWebService.QueryStudentEvent_Summary(phoneNumber);
            }
            hander = new Handler(Looper.getMainLooper()){
                public void handleMessage(Message msg) {
                    int notify = 0;
                    // A reply with no comma, or one starting with a comma, does nothing. Example:
                    // "2,0,1" starts myThread_1 for 2 and myThread_3 for 1, skips the 0 and sets
                    // the badge to 3. Parts after the third are only printed. Each part must parse
                    // as an integer, or Integer.valueOf throws NumberFormatException on the main
                    // thread.
                    if (flag.indexOf(",")>0){
                        String[] result = null;
                        String delims = "\\,";
                        result = flag.split(delims);
                        int i = 0;
                        for(String x : result){
                            System.out.println((i+1)+" : "+x);
                            if (i == 0 && Integer.valueOf(x).intValue() > 0){
                                notify = notify + Integer.parseInt(result[i]);
                                new myThread_1().start();
                            }
                            if (i == 1 && Integer.valueOf(x).intValue() > 0){
                                notify = notify + Integer.parseInt(result[i]);
                                new myThread_2().start();
                            }
                            if (i == 2 && Integer.valueOf(x).intValue() > 0){
                                notify = notify + Integer.parseInt(result[i]);
                                new myThread_3().start();
                            }
                            i++;
                        }
                        if (notify > 0) {
                            // A zero total leaves whatever badge count is already shown.
                            ShortcutBadger.applyCount(PhoneListenService.this, notify);
                        }
                    }
                }
            };
            //返回訊息給Handler
            hander.sendEmptyMessage(0);
        }
    }


    /**
     * Fetches the check-in event list and, on the main thread, posts the check-list notification
     * and plays its sound.
     */
    class myThread_1 extends Thread {
        private Handler hander;
        private String eventList_notif;
        private String student_event;
        public void run() {
            String phoneNumber = MyService.getPhoneNumber(PhoneListenService.this);
            // The fetch runs on this worker thread; only the handler below touches the UI.
            StudentEvent1 = PhoneWebService.QueryStudentEvent_CheckList(phoneNumber);
            //取得學生點名 事件資料/通知
            hander = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg)
                {
                    int notification = 0;
                    // A non-empty list is shown unless it is a single row whose company_name
                    // contains "Error" or whose student_name is empty. That single row must carry
                    // both keys, or get(...).toString() throws. Lists of two or more rows pass
                    // without these checks.
                    if (!(StudentEvent1.isEmpty())) {
                        //processing if student_event is existed
                        if (! ((StudentEvent1.size())==1 &&
                                (StudentEvent1.get(0).get("company_name").toString().indexOf("Error")>-1 ||
                                        StudentEvent1.get(0).get("student_name").toString().length() == 0))) {
                            //------------------通知bar-------------------
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // Tapping opens MainMenu on tab 2. CLEAR_TOP with SINGLE_TOP reuses an
                            // existing MainMenu, which gets the intent through onNewIntent.
                            Intent intent2 = new Intent(PhoneListenService.this, MainMenu.class);
                            Bundle extras = new Bundle();
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            extras.putInt("tab_no", 2);
                            intent2.putExtras(extras);
                            PendingIntent appIntent = null;
                            // FLAG_IMMUTABLE is used from API 26; below that FLAG_UPDATE_CURRENT
                            // is used. intent_no keeps each request code distinct.
                            if (Build.VERSION.SDK_INT >= 26) {
                                appIntent = PendingIntent.getActivity(PhoneListenService.this, intent_no++, intent2, PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                appIntent = PendingIntent.getActivity(PhoneListenService.this, intent_no++, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            Iterator it = StudentEvent1.iterator();
                            // Code 1 is the default for a shown list and plays SoundEffect[0].
                            notification = 1;
                            while (it.hasNext()) {
                                HashMap<String, Object> blocks = (HashMap<String, Object>) it.next();
                                Set<Map.Entry<String, Object>> allBlocks = blocks.entrySet();
                                for (Map.Entry<String, Object> each : allBlocks) {
                                    if (each.getKey() == "company_name") {
                                        company_name = (String) each.getValue();
                                    }
                                    if (each.getKey() == "student_name") {
                                        student_name = (String) each.getValue();
                                    }
                                    if (each.getKey() == "student_event") {
                                        student_event = (String) each.getValue();
                                    }
                                }
                                // The text is overwritten for every row, so the notification shows
                                // only the last row.
                                eventList_notif = company_name + " " + student_name + student_event;
                                System.out.println("in " + student_event);
                                // Only an event containing "!" can raise the code: 4 for "簽到" and
                                // 5 for "簽退", and 5 wins if both appear. A later row without "!"
                                // leaves a code that is already set, so rows ["…簽到!", "…"] end
                                // with 4.
                                if (student_event.indexOf("!") > -1) {
                                    if (student_event.indexOf("簽到") > -1) {
                                        notification = 4;
                                    }
                                    if (student_event.indexOf("簽退") > -1) {
                                        notification = 5;
                                    }
                                }
                            }

                            Notification notify = notificationBuilder()
                                    .setSmallIcon(R.drawable.bellicon)
                                    .setContentTitle("HelloQbby 有新訊息")
                                    .setContentText(eventList_notif)
                                    .setContentIntent(appIntent)
                                    .build();
                            // FLAG_INSISTENT repeats the sound until the notification is cancelled
                            // or the shade is opened. FLAG_AUTO_CANCEL removes it when tapped.
                            notify.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
                            notify.flags |= Notification.FLAG_SHOW_LIGHTS;//開啟閃燈

                            //設定閃燈
                            notify.ledARGB = 0x00FF00;
                            notify.ledOnMS = 100;
                            notify.ledOffMS = 100;
                            notificationManager.notify(NOTIFICATION_CheckList_Event, notify);
                        }
                    }
                    // Only a shown notification leaves a code above 0, so a filtered or empty list
                    // plays nothing. Code 4 plays SoundEffect[3] and code 5 plays SoundEffect[4].
                    if (notification > 0){
                        MyService.setNewMessage(PhoneListenService.this, notification);
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        MediaPlayer mediaPlayer = null;
                        try {
                            // MediaPlayer.create returns null when the player can't be prepared.
                            mediaPlayer = MediaPlayer.create(PhoneListenService.this, SoundEffect[notification - 1]);
                            //如果是在响铃模式下才播放声音
                            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                                mediaPlayer.start();
                            } else {
                                // Never started, so never completed: released here.
                                mediaPlayer.release();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Releasing on completion frees the native player once playback ends.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (mp != null) {
                                    mp.release();
                                }
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                if (mp != null) {
                                    try {
                                        mp.release();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // Returning false tells MediaPlayer the error was not handled, so
                                // it goes on to call the completion listener as well.
                                return false;
                            }
                        });
                    }

                }
            };
            //返回訊息給Handler
            hander.sendEmptyMessage(0);
        }
    }

    /**
     * Fetches the phone-log event list and, on the main thread, posts the phone notification and
     * plays its sound.
     */
    class myThread_2 extends Thread {
        private Handler hander;
        private String eventList_notif;
        private String student_event;
        public void run() {
            String phoneNumber = MyService.getPhoneNumber(PhoneListenService.this);
            // Replaces StudentEvent2 on this worker thread; the handler reads it after the message
            // arrives.
            StudentEvent2 = PhoneWebService.QueryStudentEvent_PhoneLog(phoneNumber);

            //取得學生電話資料/通知
            hander = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg)
                {
                    int notification = 0;
                    // Uses the same single-row error filter as myThread_1: one row with "Error" in
                    // company_name or an empty student_name posts nothing.
                    if (!(StudentEvent2.isEmpty())) {
                        //processing if student_event is existed
                        if (! ((StudentEvent2.size())==1 &&
                                (StudentEvent2.get(0).get("company_name").toString().indexOf("Error")>-1 ||
                                        StudentEvent2.get(0).get("student_name").toString().length() == 0))) {
                            //------------------通知bar-------------------
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            Intent intent2 = new Intent(PhoneListenService.this.getApplicationContext(), MainMenu.class);
                            Bundle extras = new Bundle();

                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            // Tapping opens MainMenu on tab 3.
                            extras.putInt("tab_no", 3);
                            intent2.putExtras(extras);
                            // Code 2 plays SoundEffect[1] unless some row's event contains "!",
                            // which makes it 6 and plays SoundEffect[5]. Once set, 6 is not
                            // lowered by later rows.
                            notification = 2;
                            PendingIntent appIntent = null;
                            if (Build.VERSION.SDK_INT >= 26) {
                                appIntent = PendingIntent.getActivity(PhoneListenService.this, intent_no++, intent2, PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                appIntent = PendingIntent.getActivity(PhoneListenService.this, intent_no++, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            Iterator it = StudentEvent2.iterator();
                            while (it.hasNext()) {
                                HashMap<String, Object> blocks = (HashMap<String, Object>) it.next();
                                Set<Map.Entry<String, Object>> allBlocks = blocks.entrySet();
                                for (Map.Entry<String, Object> each : allBlocks) {
                                    if (each.getKey() == "company_name") {
                                        company_name = (String) each.getValue();
                                    }
                                    if (each.getKey() == "student_name") {
                                        student_name = (String) each.getValue();
                                    }
                                    if (each.getKey() == "student_event") {
                                        student_event = (String) each.getValue();
                                    }
                                }
                                // The text is only the student name and event, with no company,
                                // and shows just the last row.
                                eventList_notif = student_name + student_event;
                                if (student_event.indexOf("!") > -1) {
                                    notification = 6;
                                }

                            }

                            Notification notify = notificationBuilder()
                                    .setSmallIcon(R.drawable.phoneicon)
                                    .setContentTitle("HelloQbby 有新訊息")
                                    .setContentText(eventList_notif)
                                    .setContentIntent(appIntent)
                                    .build();
                            notify.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
                            notify.flags |= Notification.FLAG_SHOW_LIGHTS;//開啟閃燈

                            //設定閃燈
                            notify.ledARGB = 0x00FF00;
                            notify.ledOnMS = 100;
                            notify.ledOffMS = 100;
                            // The fixed id replaces any phone-log notification already showing.
                            notificationManager.notify(NOTIFICATION_PhoneLog_Event, notify);
                        }
                    }
                    if (notification > 0){
                        // The code is stored before the sound is tried, so it is set even when
                        // playback fails.
                        MyService.setNewMessage(PhoneListenService.this, notification);
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        MediaPlayer mediaPlayer = null;
                        try {
                            mediaPlayer = MediaPlayer.create(PhoneListenService.this, SoundEffect[notification - 1]);
                            //如果是在响铃模式下才播放声音
                            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                                mediaPlayer.start();
                            } else {
                                // Never started, so never completed: released here.
                                mediaPlayer.release();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (mp != null) {
                                    mp.release();
                                }
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                if (mp != null) {
                                    try {
                                        mp.release();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                return false;
                            }
                        });
                    }

                }
            };
            //返回訊息給Handler
            hander.sendEmptyMessage(0);
        }
    }

    /**
     * Fetches the news event list and, on the main thread, posts the news notification and plays
     * its sound.
     */
    class myThread_3 extends Thread {
        private Handler hander;
        private String eventList_notif;
        private String student_event;
        public void run() {
            String phoneNumber = MyService.getPhoneNumber(PhoneListenService.this);
            // Replaces StudentEvent3 on this worker thread.
            StudentEvent3 = PhoneWebService.QueryStudentEvent_AppNews(phoneNumber);

            //取得學生資料/通知
            hander = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg)
                {
                    int notification = 0;
                    // Uses the same single-row error filter as the other two event threads.
                    if (!(StudentEvent3.isEmpty())) {
                        //processing if student_event is existed
                        if (! ((StudentEvent3.size())==1 &&
                                (StudentEvent3.get(0).get("company_name").toString().indexOf("Error")>-1 ||
                                        StudentEvent3.get(0).get("student_name").toString().length() == 0))) {
                            //------------------通知bar-------------------
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            Intent intent2 = new Intent(PhoneListenService.this.getApplicationContext(), MainMenu.class);
                            Bundle extras = new Bundle();

                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            // Tapping opens MainMenu on tab 4.
                            extras.putInt("tab_no", 4);
                            intent2.putExtras(extras);
                            // News always uses code 9, which plays SoundEffect[8]; rows can't
                            // change it.
                            notification = 9;
                            PendingIntent appIntent = null;
                            if (Build.VERSION.SDK_INT >= 26) {
                                appIntent = PendingIntent.getActivity(PhoneListenService.this, intent_no++, intent2, PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                appIntent = PendingIntent.getActivity(PhoneListenService.this, intent_no++, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            Iterator it = StudentEvent3.iterator();
                            while (it.hasNext()) {
                                HashMap<String, Object> blocks = (HashMap<String, Object>) it.next();
                                Set<Map.Entry<String, Object>> allBlocks = blocks.entrySet();
                                for (Map.Entry<String, Object> each : allBlocks) {
                                    if (each.getKey() == "company_name") {
                                        company_name = (String) each.getValue();
                                    }
                                    if (each.getKey() == "student_name") {
                                        student_name = (String) each.getValue();
                                    }
                                    if (each.getKey() == "student_event") {
                                        student_event = (String) each.getValue();
                                    }
                                }
                                // Joins company, student name, "的" and the event, taken from the
                                // last row only.
                                eventList_notif = company_name + " " + student_name + "的" + student_event;

                            }

                            Notification notify = notificationBuilder()
                                    .setSmallIcon(R.drawable.hiticon)
                                    .setContentTitle("HelloQbby 有新訊息")
                                    .setContentText(eventList_notif)
                                    .setContentIntent(appIntent)
                                    .build();
                            // FLAG_ONLY_ALERT_ONCE means reposting under the same id while this
                            // notification is still showing makes no sound again. FLAG_INSISTENT
                            // repeats the first alert.
                            notify.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_INSISTENT;
                            notify.flags |= Notification.FLAG_SHOW_LIGHTS;//開啟閃燈

                            //設定閃燈
                            notify.ledARGB = 0x00FF00;
                            notify.ledOnMS = 100;
                            notify.ledOffMS = 100;
                            // The fixed id replaces any news notification already showing.
                            notificationManager.notify(NOTIFICATION_News_Event, notify);
                        }
                    }
                    if (notification > 0){
                        // The stored code is 9 for news, which tells it apart from the check-list
                        // and phone-log codes.
                        MyService.setNewMessage(PhoneListenService.this, notification);
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        MediaPlayer mediaPlayer = null;
                        try {
                            mediaPlayer = MediaPlayer.create(PhoneListenService.this, SoundEffect[notification - 1]);
                            //如果是在响铃模式下才播放声音
                            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                                // Plays only in normal ringer mode. The completion listener below
                                // releases the player after playback.
                                mediaPlayer.start();
                            } else {
                                // Never started, so never completed: released here.
                                mediaPlayer.release();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (mp != null) {
                                    mp.release();
                                }
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                if (mp != null) {
                                    try {
                                        mp.release();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // As in the other threads, returning false lets MediaPlayer go on
                                // to call the completion listener.
                                return false;
                            }
                        });
                    }

                }
            };
            //返回訊息給Handler
            hander.sendEmptyMessage(0);
        }
    }

}
