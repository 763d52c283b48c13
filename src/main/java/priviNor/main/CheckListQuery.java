/*
 * Shows this phone's student sign-in and sign-out notices as a list, and opens a dialog for the
 * notice that is tapped. Each resume clears the matching status-bar notification. When a network
 * is available, startinit fetches rows on a worker thread, and handler then decides on the main
 * thread whether init binds them. Rows show icons or photos, and an AsyncTask downloads each photo
 * but drops the result if the row view has been recycled.
 */
package priviNor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 接送通知查詢
 * 
 */
public class CheckListQuery extends Activity {

	private String tag = "CheckListQuery";

	/**
	 * Rows from the web service, one map per notice, keyed by names such as flag_type and
	 * student_photo_path. The worker thread in startinit assigns this field, and handler reads it
	 * afterwards.
	 */
	private ArrayList<HashMap<String, Object>> StudentCheckList;
	private ProgressDialog dialog;
	public final int ADD_ID = Menu.FIRST;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classroom_list);
	}

	/**
	 * Runs the web-service call on a new thread so that network I/O stays off the main thread.
	 * Message 0 sent to handler carries no data, so handler reads StudentCheckList itself.
	 */
	public void startinit() {
		try {
			if (dialog == null) {
				dialog = new ProgressDialog(this);
			}
			dialog.setMessage("記錄讀取中...");
			new Thread(new Runnable() {
				public void run() {
					String phoneNumber = MyService.getPhoneNumber(CheckListQuery.this);
					StudentCheckList = PhoneWebService.QueryStudentCheckList(phoneNumber);

					handler.sendEmptyMessage(0);
				}

			}).start();

		} catch (Exception e) {
			// Only errors raised while creating the dialog or starting the thread reach here;
			// exceptions inside run() are not caught.
			Log.e(tag, e.toString());
		}
	}

	public void init() {
		ListView listView = (ListView) findViewById(R.id.ClassRoomView);
		// Clicks read the rows bound here; a later load replaces the field before it is bound.
		final ArrayList<HashMap<String, Object>> list = StudentCheckList;
		MyCustomAdapter adapter = new MyCustomAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 點選清單項目時，以對話框顯示通知內容
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {

				// A class_name of "anyType{}" is treated as empty and replaced by the generic word
				// 班級 in the dialog text.
				String id = list.get(position).get("class_name").toString();
				if (id.equals("anyType{}"))
					id = "班級";
				// The body is built as greeting, class, time, event text and company sign-off,
				// each separated by a blank line.
				String message = "親愛的家長,您好" + "\n\n";

				message += "貴子弟就讀的" + id;

				message += "\n\n已於" + list.get(position).get("created_date").toString();

				message += "\n\n" + list.get(position).get("student_event").toString() + "\n\n特此通知。";

				message += "\n\n" + list.get(position).get("company_name").toString() + " 敬上";

				AlertDialog.Builder builder = new AlertDialog.Builder(CheckListQuery.this);
				// A flag_type of 1 picks the classroom icon and a sign-in title, and any other
				// number picks the boy icon and a sign-out title. A non-numeric value throws
				// NumberFormatException.
				if (Integer.parseInt(list.get(position).get("flag_type").toString()) == 1)
					builder.setIcon(R.drawable.classroom64);
				else
					builder.setIcon(R.drawable.boy64);

				if (Integer.parseInt(list.get(position).get("flag_type").toString()) == 1) {

					builder.setTitle(list.get(position).get("student_name").toString() + "學員簽到通知").setMessage(message);
				} else {
					builder.setTitle(list.get(position).get("student_name").toString() + "學員簽退通知").setMessage(message);

				}
				builder.setPositiveButton("了解", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();

			}
		});
	}

	public class MyCustomAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> list;

		public MyCustomAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		/**
		 * Per-row view holder that is also handed to the download task, which writes the bitmap
		 * into it.
		 */
		public class MyContent {
			TextView txt_title1;
			TextView txt_title2;
			TextView txt_title3;
			ImageView iv1;
			Bitmap bitmap;
			String imageURL;
		}

		private class DownloadAsyncTask extends AsyncTask<MyContent, Void, MyContent> {
			// The address this task loads; the row may be given another before it ends.
			private String imageURL;

			/**
			 * Runs off the main thread. Before opening the stream it copies the row's address into
			 * this task's imageURL, so that onPostExecute can tell whether the row still wants
			 * this image.
			 */
			@Override
			protected MyContent doInBackground(MyContent... param) {
				MyContent st = param[0];

				try {
					URL imageUrl = new URL(imageURL = st.imageURL);
					InputStream inputStream = imageUrl.openStream();
					st.bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				} catch (IOException e) {
					Log.e("error", "Downloading Image Failed");
					st.bitmap = null;
				}
				return st;
			}

			@Override
			protected void onPostExecute(MyContent result) {
				// Example: a view starts loading address A, is then recycled for a row with
				// address B or with no photo, and A finishes. A differs from the holder's B or
				// null, so the stale image is dropped.
				if (result.bitmap != null && imageURL.equals(result.imageURL))
					try {
						result.iv1.setImageBitmap(result.bitmap);
					} catch (Exception e) {
					}
			}
		}

		// 本地端暫存清單內容
		MyContent holder;

		// 取得項目數
		public int getCount() {
			return list.size();
		}

		// 取得真實項目,取得 onItemClick 傳遞的值,由此方法取得
		public Object getItem(int position) {
			return list.get(position);
		}

		// 取得項目 id值將其傳回
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null) {
				holder = new MyContent();

				// 取得 xml 版面文件
				v = inflater.inflate(R.layout.classroom_student_list_item, null);

				// 取得 xml 版面中的控制項 Id
				holder.txt_title1 = (TextView) v.findViewById(R.id.title1);
				holder.txt_title2 = (TextView) v.findViewById(R.id.title2);
				holder.txt_title3 = (TextView) v.findViewById(R.id.title3);
				holder.iv1 = (ImageView) v.findViewById(R.id.imageView1);
				// 以 v.setTag 儲存
				v.setTag(holder);
			} else {
				// 取出 xml 版面中的控制項所儲存的資料標籤
				holder = (MyContent) v.getTag();
			}
			// Cleared before any branch so that a recycled view's pending download fails the check
			// in onPostExecute, even when this row shows a fixed icon.
			holder.imageURL = null;
			// Rows with news_flag "1" always show the news icon and never start a download.
			if (list.get(position).get("news_flag").toString().equals("1")) {

				holder.iv1.setImageResource(R.drawable.news);
			} else {
				if (Integer.parseInt(list.get(position).get("flag_type").toString()) == 1) {

					String imageURL = list.get(position).get("student_photo_path").toString();

					// Addresses shorter than 30 characters, or equal to "anyType{}", count as no
					// photo and get the classroom drawable instead.
					if (imageURL.length() >= 30 && !imageURL.equals("anyType{}")) {

						holder.iv1.setAdjustViewBounds(true);
						holder.iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.imageURL = imageURL;
						new DownloadAsyncTask().execute(holder);
					} else
						holder.iv1.setImageResource(R.drawable.classroom);
				} else
					holder.iv1.setImageResource(R.drawable.boy64);
			}

			// Here an "anyType{}" class name becomes empty, so the title is just the company name
			// followed by a space.
			String id = list.get(position).get("class_name").toString();
			if (id.equals("anyType{}"))
				id = "";
			String key_title = list.get(position).get("company_name").toString() + " " + id;
			String key_data = list.get(position).get("student_name").toString() + " 已於"
					+ list.get(position).get("created_date").toString();
			String key_st = list.get(position).get("student_event").toString();

			holder.txt_title1.setText(key_title);
			holder.txt_title2.setText(key_data);
			holder.txt_title3.setText(key_st);

			return v;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (StudentCheckList.isEmpty()) {
				return;
			} else {
				if (StudentCheckList.size() == 1) {

					// A single row whose company_name contains "Error" is cleared and then bound,
					// so the screen shows an empty list.
					if (StudentCheckList.get(0).get("company_name").toString().indexOf("Error") > -1) {
						StudentCheckList.clear();
						init();
					} else {
						if (StudentCheckList.get(0).get("company_name").toString().indexOf("IOException") > -1) {
							// 網路連線異常，不更新清單
						} else {
							// A single row with an empty student_name is not bound; any other
							// single row is.
							if (StudentCheckList.get(0).get("student_name").toString().length() != 0)
								init();
						}
					}
				} else
					init();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {

		super.onResume();
		System.out.println("CheckListQuery onResume");
		// Opening the screen removes the pending notice that uses PhoneListenService's check-list
		// notification id.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(PhoneListenService.NOTIFICATION_CheckList_Event);
		if (MyService.isNetworkAvailable(this))
			startinit();
	}

	/**
	 * Launches the home screen instead of calling super, so Back does not finish this activity.
	 */
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
}
