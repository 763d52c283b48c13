/*
 * Lists the classes linked to the stored phone number and opens LessonTime for the class that is
 * tapped. On each resume with a network, a progress dialog shows while a worker thread fetches the
 * rows. handler then dismisses the dialog and either binds the rows through init or, if the reply
 * is a single error row, sets err_flag to block taps. The adapter shows company, class and
 * student, with a photo loaded by an AsyncTask that skips recycled rows. myThread asks the web
 * service to delete the phone's registration, retrying once, and its handler reports the result.
 */
package priviNor.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ClassRoom extends Activity {
	
	private String tag = "ClassRoom";

	private String phoneNumber;
	/**
	 * Set by handler when the reply is a single error row; while it is true, taps on list items do
	 * nothing.
	 */
	private boolean err_flag=false;

	public  final int ADD_ID = Menu.FIRST;
	private ProgressDialog dialog;

	/**
	 * Replaced by the worker thread, and read both by handler and by the click listener at tap
	 * time.
	 */
	private ArrayList<HashMap<String, Object>> CompanyClassList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classroom_list);
	}

	public void startinit()
	{		
		try{
			if(dialog==null){
				dialog = new ProgressDialog(this);
			}
			dialog.setMessage("記錄讀取中...");
			// Shown before the thread starts so that it covers the whole fetch; handler dismisses
			// it.
			dialog.show();
			
			new Thread(new Runnable(){
				@Override
				public void run() {
					// A missing phoneNumber entry yields "", which is still sent to the web
					// service.
					SharedPreferences sp = getSharedPreferences("PriviNor", MODE_PRIVATE);
					phoneNumber = sp.getString("phoneNumber", "");		
					// 這裡做的是抓資料的動作
					CompanyClassList = PhoneWebService.QueryCompanyClassOfStudent(phoneNumber);
					handler.sendEmptyMessage(0);
				}
			}).start();
		}	
		catch(Exception e)
		{
			// Only setup failures land here; exceptions inside run() are not caught.
			Log.e(tag, "Content doesn't find");
		}
	}

	public void init(){
						
		ListView listView = (ListView) findViewById(R.id.ClassRoomView);
		MyCustomAdapter adapter = new MyCustomAdapter(this, CompanyClassList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 清單選單，傳遞各項參數值到下一個畫面
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				
				if(!err_flag)
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// A missing key makes get return null, so toString throws
					// NullPointerException. That exception is caught and printed, and no screen
					// opens.
					try {
					bundle.putString("class_id", CompanyClassList.get(position).get("class_id").toString());
					bundle.putString("company_id", CompanyClassList.get(position).get("company_id").toString());
					bundle.putString("student_id", CompanyClassList.get(position).get("student_id").toString());
					
					bundle.putString("company_name", CompanyClassList.get(position).get("company_name").toString());
					bundle.putString("class_name", CompanyClassList.get(position).get("class_name").toString());
					bundle.putString("student_name", CompanyClassList.get(position).get("student_name").toString());
					bundle.putString("allow_flag", CompanyClassList.get(position).get("allow_flag").toString());
					bundle.putString("phone_location_num", CompanyClassList.get(position).get("phone_location_num").toString());
					bundle.putString("company_door1", CompanyClassList.get(position).get("company_door1").toString());
					bundle.putString("company_door2", CompanyClassList.get(position).get("company_door2").toString());
					
					intent.putExtras(bundle);
					// All ten values travel as string extras in one Bundle.
					intent.setClass(ClassRoom.this, LessonTime.class);
					startActivity(intent);
					
					}
					catch (Exception e) { 
			        	 System.out.println(e.getMessage());
			        }   

				}
			}
		});
	}

	public class MyCustomAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> list;

		public MyCustomAdapter(Context context,ArrayList<HashMap<String, Object>> list){	
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public class MyContent{
			TextView txt_title1;
			TextView txt_title2;			
			TextView txt_title3;
			ImageView iv1;
			Bitmap bitmap; 
 			String imageURL; 
		}
		
	     private class DownloadAsyncTask extends AsyncTask<MyContent, Void, MyContent>
	    {
	        // The address this task loads; the row may be given another before it ends.
	        private String imageURL;

	        /**
	         * Records the row's address in this task before loading, so that onPostExecute can
	         * compare it with the row's current address.
	         */
	        @Override
	        protected MyContent doInBackground(MyContent... param)
	        {
	            MyContent st = param[0];
	           
	            try {                
	                URL imageUrl = new URL(imageURL = st.imageURL);
	                InputStream inputStream = imageUrl.openStream();
	                st.bitmap = BitmapFactory.decodeStream(inputStream);
	                inputStream.close();
	            }
	            catch (IOException e) {
	                Log.e("error", "Downloading Image Failed");
	                st.bitmap = null;
	            }
	            return st;
	        }
	        
	        @Override
	        protected void onPostExecute(MyContent result) {                
               // A view recycled for another row has a different or null imageURL by now, so only
               // a result for the row still shown is applied.
               if(result.bitmap!=null && imageURL.equals(result.imageURL))
               {
            	   try {
            		   result.iv1.setImageBitmap(result.bitmap);            		  
            	   }
					catch (Exception e) {						
					}
                }
	        }
	    }

		   //本地端暫存清單內容     
		   MyContent holder;
		   
		//取得項目數
		public int getCount(){
			return list.size();
		}
		
		//取得真實項目,取得 onItemClick 傳遞的值,由此方法取得
		public Object getItem(int position){
			return list.get(position);
		}
		
		//取得項目 id值將其傳回
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Scale settings are set once, when a row is inflated, because here every row can show a
		 * photo.
		 */
		public View getView(int position, View convertView, ViewGroup parent){
			View v=convertView;
			if(convertView==null){					
				holder = new MyContent();
			
				//取得 xml 版面文件
				v = inflater.inflate(R.layout.classroom_student_list_item, null);
				
		   		//取得 xml 版面中的控制項 Id			
				holder.txt_title1=(TextView)v.findViewById(R.id.title1);
				holder.txt_title2=(TextView)v.findViewById(R.id.title2);	
				holder.txt_title3=(TextView)v.findViewById(R.id.title3);	
				holder.iv1=(ImageView)v.findViewById(R.id.imageView1);		
				holder.iv1.setAdjustViewBounds(true);
				holder.iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				//以 v.setTag 儲存
				v.setTag(holder);
			}
			else{
				//取出 xml 版面中的控制項所儲存的資料標籤
				holder = (MyContent)v.getTag();
			}			
			// Cleared so that a download still running for this view's earlier row is dropped if
			// this row has no photo.
			holder.imageURL = null;
		
			String key_title = list.get(position).get("company_name").toString();
			String key_data= list.get(position).get("class_name").toString();
			String key_st= list.get(position).get("student_name").toString();
		
			holder.txt_title1.setText(key_title);
			holder.txt_title2.setText(key_data);			
			holder.txt_title3.setText(key_st);	
						
			String imageURL=list.get(position).get("student_photo_path").toString();
			   
			// For example, a 12-character value or "anyType{}" shows the classroom drawable and
			// starts no download.
			if(imageURL.length()<30 || imageURL.equals("anyType{}"))
			{
				holder.iv1.setImageResource(R.drawable.classroom);
				
			}
			else
			{
				holder.imageURL=imageURL;
				new DownloadAsyncTask().execute(holder);
				
			}		
			return v;
		}
	}
	
	private Handler handler = new Handler() { 
		  @Override 
		  public void handleMessage(Message msg) {
			  
			  // Dismissed first so that the dialog closes even when the reply is empty and nothing
			  // is bound.
			  if (dialog.isShowing()) {
			         dialog.dismiss();
			    }
			  if( CompanyClassList.isEmpty())
				{
					return;
				}
				else{
					if(CompanyClassList.size()==1)
					{
						err_flag= false;
						// An indexOf result of -1 or less means class_id does not contain
						// "IOException". The single row is bound only in that case and when
						// company_name is non-empty; otherwise err_flag is set and the earlier
						// list stays on screen.
						if(CompanyClassList.get(0).get("class_id").toString().indexOf("IOException")<=-1
								&& CompanyClassList.get(0).get("company_name").toString().length()!=0)
							init();
						else
							err_flag=true;
					}	
					else
					{
						err_flag=false;
						init();
					}
				}	 
			  super.handleMessage(msg); 
		  }
		};
	
	@Override
	protected void onResume() {
		super.onResume();

		// The list reloads on every resume; without a network nothing is fetched and no dialog
		// shows.
		if (MyService.isNetworkAvailable(this)){
			startinit();
		}
	}

	/**
	 * Launches the home screen rather than calling super, so Back does not finish this activity.
	 */
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
	
	/**
	 * Deletes the phone's registration on the web service, using the phone number, IMEI and IMSI.
	 * It runs only when a network is available and the number is non-empty.
	 */
	class myThread extends Thread{
		private String t_phoneNumber;
		private String t_IMEI;
		private String t_IMSI;
		public myThread(String phoneNumber,String IMEI,String IMSI){
			t_phoneNumber=phoneNumber;
			t_IMEI=IMEI;
			t_IMSI=IMSI;
		}
		
		public void run(){

			if (MyService.isNetworkAvailable(ClassRoom.this)){
				if(t_phoneNumber.length()>0)
				{
					Message msg = new Message();

					// The int result goes into msg.what. A result of -1 triggers the single retry
					// below, and the handler treats 1 as success.
					msg.what = PhoneWebService.DeletePhoneCheckID(t_phoneNumber, t_IMEI,
							t_IMSI);
					// 連線失敗時再試一次
					if (msg.what == -1) {
						msg.what = PhoneWebService.DeletePhoneCheckID(t_phoneNumber, t_IMEI,
							t_IMSI);
					}
				
					hander.sendMessage(msg);
				}
			}
		}
		
	    /**
	     * Built when myThread is constructed, so its messages run on the looper of the
	     * constructing thread, which must have one.
	     */
	    private Handler hander = new Handler(){
	    	public void handleMessage(Message msg){
	    		// On success, the stored phone number is cleared, every notification from this app
	    		// is cancelled and the activity finishes. Any other code only shows a failure
	    		// toast.
	    		if( msg.what == 1){
					Toast.makeText(ClassRoom.this, "提示：登入帳號已刪除!", Toast.LENGTH_SHORT).show();
					MyService.setPhoneNumber(ClassRoom.this, "");
					
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
					
					ClassRoom.this.finish();
	    		}
	    		else
					Toast.makeText(ClassRoom.this, "提示：登入帳號刪除失敗!", Toast.LENGTH_SHORT).show();
	    		
	    	}

	    };
	}
}
