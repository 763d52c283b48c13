/*
 * Activity that lists news items for the phone number held in MyService and opens one in Content
 * when it is tapped. Each onResume clears the news notification, stops any player left running,
 * and, when online, calls startinit, which queries PhoneWebService on a worker thread and posts
 * message 0 to a UI-thread Handler. That handler inspects the result and calls init, which binds a
 * new MyCustomAdapter to the ListView. The adapter fills each row and downloads remote photos with
 * an AsyncTask keyed on the row's current address. myThread posts a status update, retrying once,
 * and reloads the list after a successful reply.
 */
package priviNor.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import priviNor.firebaseservices.MyFirebaseMessagingService;

public class News extends Activity {
    private MyCustomAdapter adapter;
    /**
     * Written by the worker thread in startinit and read on the UI thread by the handler; each
     * load replaces the whole list object.
     */
    private ArrayList<HashMap<String, Object>> AppNewsList;
    public final int ADD_ID = 1;
    private ProgressDialog dialog;
    /**
     * Set to true by the handler when a single-row result carries "IOException" or a blank
     * student_name; otherwise reset to false.
     */
    private boolean err_flag;
    private String tag = "News";

    /**
     * Only sets the layout; the list is filled from onResume, so it stays empty until a resume
     * happens while online.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.classroom_list);


    }
    /**
     * Each call starts a fresh worker thread; overlapping calls each overwrite AppNewsList and
     * each post message 0, so the last result to arrive is the one shown.
     */
    public void startinit() {
        try {
            if (dialog == null)
                dialog = new ProgressDialog(News.this);
            dialog.setMessage("記錄讀取中...");
            new Thread(new Runnable(){
                public void run() {
                    String phoneNumber = MyService.getPhoneNumber(News.this);
                    AppNewsList = PhoneWebService.QueryCompanyAppNews(phoneNumber);
                    // Handler傳送訊息message 0
                    handler.sendEmptyMessage(0);
                }
            }).start();
        } catch (Exception e) {
            // This catch covers only the setup on the calling thread; an exception inside run()
            // happens on the worker thread and is not caught here.
            Log.e(tag, "Content doesn't find");
        }


    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * handleMessage runs on the UI thread, where init may touch views.
     */
    private Handler handler = new Handler() {
        // 重新定義handleMessage方法，當Handler取得Message時會執行這裡
        public void handleMessage(Message msg) {
            // An empty result does nothing, leaving the previous adapter and rows on screen.
            if (!AppNewsList.isEmpty()) {
                // A one-row result may be an error report carried in company_name: "Error" clears
                // the list and binds it empty, while "IOException" or a blank student_name sets
                // err_flag and keeps the old rows. Any other single row is shown as a normal item.
                if (AppNewsList.size() == 1) {
                    err_flag = false;
                    if (AppNewsList.get(0).get("company_name").toString().indexOf("Error")>-1) {
                        AppNewsList.clear();
                        init();
                    } else if (AppNewsList.get(0).get("company_name").toString().indexOf("IOException")>-1 || AppNewsList.get(0).get("student_name").toString().length() == 0) {
                        err_flag = true;
                    }else {
                        init();
                    }

                } else {
                    // Two or more rows are always treated as real data and shown.
                    err_flag = false;
                    init();
                }

                super.handleMessage(msg);
            }
        }
    };

    public void init() {

        ListView view = (ListView)
                findViewById(R.id.ClassRoomView);
        // A new adapter is built on every call, wrapping whatever list object is current.
        // Clicks read the rows bound here; a later load replaces the field before it is bound.
        final ArrayList<HashMap<String, Object>> list = AppNewsList;
        adapter = new MyCustomAdapter(this,  list);
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 當ListView中的Item被點選時
             * 會執行這個方法
             * 參數position是ListView中哪個項目被點選
             * ，第一個是0，第二個是1。
             */
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                // Every key read here must be present in the row map, or get returns null and
                // toString throws.
                String allow_vote_flag = list.get(position).get("allow_vote_flag").toString();
                String m_type_list = list.get(position).get("m_type_list").toString();
                String appNews_id = list.get(position).get("appNews_id").toString();
                String picUrlList = list.get(position).get("picUrlList").toString();
                String reply_content = list.get(position).get("reply_content").toString();
                String allow_reply_flag = list.get(position).get("allow_reply_flag").toString();
                String reply_content_school = list.get(position).get("reply_content_school").toString();
                // The literal text anyType{} is treated as empty for these two reply fields only;
                // the other fields are passed on as they arrive.
                if (reply_content.equals("anyType{}")) {reply_content = "";}
                if (reply_content_school.equals("anyType{}")) {reply_content_school = "";}
                // Example: event "A" and company "B" become "A", a blank line, then "B 敬上".
                String student_event = list.get(position).get("student_event").toString()+"\n\n"+list.get(position).get("company_name").toString() + " 敬上";
                String reply = list.get(position).get("reply").toString();
                Intent intent = new Intent();
                intent.setClass(News.this, Content.class);

                // The keys put here must match the ones Content reads from its extras.
                Bundle bundle = new Bundle();
                bundle.putString("allow_vote_flag", allow_vote_flag);
                bundle.putString("m_type_list", m_type_list);
                bundle.putString("appNews_id", appNews_id);
                bundle.putString("picUrlList", picUrlList);
                bundle.putString("student_event", student_event);
                bundle.putString("reply", reply);
                bundle.putString("reply_content", reply_content);
                bundle.putString("allow_reply_flag", allow_reply_flag);
                bundle.putString("reply_content_school", reply_content_school);
                intent.putExtras(bundle);
                News.this.startActivity(intent);
            }
        });

    }

    /**
     * Keeps the list reference it is given rather than a copy, so rows reflect that object;
     * getItemId simply returns the position.
     */
    public class MyCustomAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, Object>> list;
        private LayoutInflater inflater;

        public MyCustomAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            MyContent content = null;
            // New rows inflate the layout and cache their views in a MyContent stored as the tag;
            // recycled rows reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                content = new MyContent();
                convertView = inflater.inflate(
                        R.layout.classroom_student_list_item, null);
                content.txt_title1 = (TextView) convertView
                        .findViewById(R.id.title1);
                content.txt_title2 = (TextView) convertView
                        .findViewById(R.id.title2);
                content.txt_title3 = (TextView) convertView
                        .findViewById(R.id.title3);
                content.iv1 = (ImageView) convertView.findViewById(R.id.imageView1);
                content.iv1.setAdjustViewBounds(true);
                content.iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(content);
            } else {
                content = (MyContent) convertView.getTag();
            }
            // Clearing the address first means a download still running for the row's previous
            // position fails the address check in onPostExecute and is not drawn here.
            content.imageURL = null;
            // Rows with news_flag "1" always show the fixed news icon and never download.
            if (list.get(position).get("news_flag")
                    .toString().equals("1")) {
                content.iv1.setImageResource(R.drawable.news);
            }
            else {

                String student_photo_url = list.get(position)
                        .get("student_photo_path").toString();
                // Paths shorter than 30 characters, or the literal anyType{}, get the classroom
                // icon; for example an empty path has length 0 and takes this branch.
                if (student_photo_url.length() < 30 || student_photo_url.equals("anyType{}")) {
                    content.iv1.setImageResource(R.drawable.classroom);
                } else {
                    // No placeholder is set before the download, so a recycled row keeps showing
                    // its old image until the new bitmap arrives.
                    content.imageURL = student_photo_url;
                    // URL處理下載圖片的工作
                    new DownloadAsyncTask().execute(content);

                }
            }
            String company_name = "";

                        company_name = list.get(position)
                                .get("company_name").toString();

            // Example: company "B" with class "C" shows as "B (C)"; an empty class name leaves
            // just "B".
            if (list.get(position).get("class_name").toString().length()>0) {
                company_name = company_name+ " ("+list.get(position)
                        .get("class_name").toString()+ ")";
            }
            String student_event = list.get(position)
                    .get("student_event").toString();
            // Example: a 20-character event keeps its first 16 characters followed by "...",
            // giving 19 characters.
            if (student_event.length()>16) {
                student_event = student_event.substring(0, 16) + "...";
            }
            String created_date = "發送日期 "+list.get(position)
                    .get("created_date").toString();
            content.txt_title1.setText(company_name);
            content.txt_title2.setText(student_event);
            content.txt_title3.setText(created_date);

            return convertView;
        }

        /**
         * 非同步處理下載圖片的task
         */
        private class DownloadAsyncTask extends
                AsyncTask<MyContent, Void, MyContent> {
            // The address this task loads; the row may be given another before it ends.
            private String imageURL;

            @Override
            protected MyContent doInBackground(MyContent... params) {
                // Runs on a background thread; the address is captured at the start so
                // onPostExecute can compare it with whatever the row holds by then.
                MyContent cont = params[0];
                try {
                    URL aURL = new URL(imageURL = cont.imageURL);
                    InputStream inputStream = aURL.openStream();
                    // decodeStream returns null when the bytes are not a decodable image, which
                    // leaves bitmap null just like the IOException path.
                    cont.bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("error", "Downloading Image Failed");
                    cont.bitmap = null;
                }
                return cont;
            }

            @Override
            protected void onPostExecute(MyContent cont) {
                // Runs on the UI thread, so the image view can be updated here, if the row still
                // shows this address.
                if (cont.bitmap != null && imageURL.equals(cont.imageURL)) {

                    // 再來將imageView的顯示為圖片樣式
                    try {
                        // Any exception while setting the bitmap is swallowed, leaving the row's
                        // current image in place.
                        cont.iv1
                                .setImageBitmap(cont.bitmap);

                    } catch (Exception e) {
                    }

                }

            }
        }

        // 自定義類別，用來儲存圖片的網址，與imageView標籤及bitmap圖片
        public class MyContent {
            /**
             * The address the row currently expects; null while the row shows a built-in icon.
             */
            String imageURL;
            ImageView iv1;
            TextView txt_title1;
            TextView txt_title2;
            TextView txt_title3;
            Bitmap bitmap;
        }
    }
    /**
     * Sends one status update for a news id and type and reports the outcome through its own
     * Handler.
     */
    class myThread extends Thread
    {
        String t_appNews_id, t_m_type;
        public myThread(String t_appNews_id, String t_m_type)
        {
            this.t_appNews_id =t_appNews_id;
            this.t_m_type = t_m_type;
        }
        public void run()
        {

            Message msg = new Message();


            // Offline, the message carries -2, which the handler below only logs.
            if (!MyService.isNetworkAvailable(News.this))
            {
                msg.what=-2;
                hander.sendMessage(msg);
            }
            else
            {
                String phone_number =  MyService.getPhoneNumber(News.this);
                // An empty news id sends no message at all.
                if (t_appNews_id.length()>0 ) {         ///正常之公告
                    msg.what = PhoneWebService.UpdateAppNewsStatus(phone_number,t_appNews_id,t_m_type);
                    // A result of -1 is retried exactly once; the second result is sent whatever
                    // it is.
                    if (msg.what ==-1 )              ///重試一次
                    {
                        msg.what = PhoneWebService.UpdateAppNewsStatus(phone_number,t_appNews_id,t_m_type);
                    }
                    hander.sendMessage(msg);
                }

            }

        }

        /**
         * Created in this thread object's constructor, so it binds to the Looper of the thread
         * that builds myThread; construct it on the UI thread so the toasts and startinit run
         * there.
         */
        private   Handler hander = new Handler()
        {
            public void handleMessage(Message msgRec)
            {
                System.out.println("msgRec.what " + msgRec.what);
                // 1 and 2 show a "reply saved" or "reply updated" toast and reload the list; -1
                // shows a failure toast; -2, 3 and any other value only reach the log line.
                if (msgRec.what == 1) ///第一次回復
                {
                    Toast.makeText(News.this, "提示：您已完成回覆！",
                            Toast.LENGTH_SHORT).show();
                    startinit();
                }

                else if(msgRec.what == 2)       ///調查表更新
                {
                    Toast.makeText(News.this, "提示：您已更新回覆！",
                            Toast.LENGTH_SHORT).show();

                    startinit();

                }
                else if(msgRec.what == -1) /// 錯誤
                {
                    Toast.makeText(News.this, "提示：回覆無法記錄！",
                            Toast.LENGTH_SHORT).show();

                }
                else {
                    if(msgRec.what == 3) {

                    }

                }
                // Logged at error level for every message, including successful ones.
                Log.e(tag + " handlerCheck", "Call service finished");
            }

        };
    }

    protected void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the news notification whenever this screen comes to the front.
        notificationManager.cancel(PhoneListenService.NOTIFICATION_News_Event);
        // The shared player is stopped only when music_flag is false; the flag is then forced to
        // true and the queue emptied on every resume.
        if (PhoneWebService.music_flag==false)
        {
            if (MyFirebaseMessagingService.mp != null)
            {
                MyFirebaseMessagingService.mp.stop();
                MyFirebaseMessagingService.mp.release();
                // Nulled after release because a released MediaPlayer cannot be used again.
                MyFirebaseMessagingService.mp = null;
            }
        }
        PhoneWebService.queueMusicList.clear();
        PhoneWebService.music_flag = true;
            // Offline, the reload is skipped and the rows from the last load remain.
            if (MyService.isNetworkAvailable(News.this)) {

                startinit();

            }

    }


    /**
     * Does not call super, so the activity is not finished; it sends the user to the home screen
     * and stays in its task.
     */
    public void onBackPressed() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }
}
