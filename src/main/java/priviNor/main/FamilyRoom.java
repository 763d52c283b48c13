/*
 * Loads the family records tied to the phone number stored in preferences and lists them, each
 * showing company name, relationship, masked phone and a photo. On every resume with network
 * available, startinit shows a progress dialog and starts a worker thread that queries
 * PhoneWebService, then messages the main-thread handler. The handler dismisses the dialog and
 * either binds the list through init or shows an error toast. Tapping a row saves that row's
 * fields through MyService and opens ParentPhoto. The handler and the click listener share
 * err_flag, which blocks taps after a failed query.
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

public class FamilyRoom extends Activity {
	private String tag="FamilyRoom";
	/**
	 * Rows keyed by company_name, relationship, parent_phone, parent_photo_path and company_id;
	 * replaced by the worker thread and read on the main thread once its message arrives.
	 */
	private ArrayList<HashMap<String, Object>> CompanyFamilyList;
	private String phoneNumber;
	/**
	 * While true, row taps do nothing.
	 */
	private boolean err_flag=false;
	public final int ADD_ID=1;
	 
	private ProgressDialog dialog;
	/**
	 * Created during activity construction on the main thread, so messages are handled there and
	 * it may touch views and the dialog.
	 */
	private Handler handler = new Handler(){
	 	   @Override  
		    public void handleMessage(android.os.Message msg)  
		    {  
	 		   // The dialog exists here because startinit creates it before starting the thread
	 		   // that sends the message.
	 		   if (dialog.isShowing()){ 			 
	 			   dialog.dismiss();
				}
	 		   if(CompanyFamilyList.isEmpty()){
	 			  Toast.makeText(FamilyRoom.this, R.string.service_Error, Toast.LENGTH_SHORT).show();
	 		   }else{
	 			   if(CompanyFamilyList.size()==1){
	 				   	err_flag=false;
	 				   	// A single entry may carry a service error instead of family data, which
	 				   	// empties the list shown
	 				   	if(CompanyFamilyList.get(0).get("relationship").toString().indexOf("Error")>-1){  		
	 				   		CompanyFamilyList.clear();
	 				   		init();
	 			    	}else if(CompanyFamilyList.get(0).get("relationship").toString().indexOf("IOException")>-1||CompanyFamilyList.get(0).get("parent_phone").toString().length()==0 ){ 
	 			    		Toast.makeText(FamilyRoom.this, R.string.service_Error, Toast.LENGTH_SHORT).show();
	 			    		err_flag=true;
	 			    	}	
	 				   	else{
	 				   		init();  
	 				   	}
	 			   }else{
	 				  err_flag=false;
	 				   init();
	 			   }
	 		   }
	 		   super.handleMessage(msg);  
		    }  
		};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.classroom_list);
		
	}
	/**
	 * One dialog is reused across resumes.
	 */
	public void  startinit(){
	  try{
		  if (dialog == null) {
	          dialog = new ProgressDialog(this);  
	      }  
	      dialog.setMessage("記錄讀取中...");
	      dialog.show();
		  
		  new Thread(new Runnable() { 
		 public void run() { 
			// Runs on the worker thread; an empty string is used when no number was stored.
			SharedPreferences priviNor = getSharedPreferences("PriviNor",MODE_PRIVATE);
			phoneNumber = priviNor.getString("phoneNumber", "");
			CompanyFamilyList=PhoneWebService.QueryFamily(phoneNumber);
			// Sent only after the list is assigned, so the handler reads the new result.
			handler.sendEmptyMessage(0); 
		 }    
		  }).start(); 
		  
		  
	  }catch(Exception e){
		  
		  // Only failures in showing the dialog or starting the thread reach here, not failures
		  // inside run.
		  Log.e(tag, "Content doesn't find");  
	  }  
	  
	}
	public void init(){
		
			// Each load binds a new adapter over the current list.
			ListView listView1 = (ListView) findViewById(R.id.ClassRoomView);
			 // Clicks read the rows bound here; a later load replaces the field before it is bound.
			 final ArrayList<HashMap<String, Object>> list = CompanyFamilyList;
			 MyCustomAdapter adapter1 = new MyCustomAdapter(this,list);
			 listView1.setAdapter(adapter1);
			 
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					 

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(!err_flag){
                        try{
                        	// The id is parsed before any setter runs, so a non-numeric company_id
                        	// stores nothing and opens nothing; the exception is printed below.
                        	MyService.setCompanyID(FamilyRoom.this, Integer.parseInt(list.get(position).get("company_id").toString()));
                        	MyService.setCompanyName(FamilyRoom.this, list.get(position).get("company_name").toString());
                        	MyService.setParentPhone(FamilyRoom.this, list.get(position).get("parent_phone").toString());
                        	MyService.setParentRelationship(FamilyRoom.this, list.get(position).get("relationship").toString());
                        	MyService.setParentPhotoPath(FamilyRoom.this, list.get(position).get("parent_photo_path").toString());
   			        	 	Intent intent = new Intent();
   						    intent.setClass(FamilyRoom.this, ParentPhoto.class);
   						    startActivity(intent);
   						    }catch(Exception e){
   						    	System.out.println(e.getMessage());
   						    }
                        }		
					}
					 
			       });
			 
		
		
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume also refreshes the list on return from ParentPhoto.
		if(MyService.isNetworkAvailable(this)){
		 startinit();
		}else{
		 Toast.makeText(this, R.string.net_Error, Toast.LENGTH_SHORT).show();
		}
		
	}
	 @Override
	 public void onBackPressed() {
		 // Back opens the home screen instead of finishing this activity.
		 Intent i = new Intent();  
	        i.setAction(Intent.ACTION_MAIN);  
	        i.addCategory(Intent.CATEGORY_HOME); 
	        startActivity(i); 
     }  
	/**
	 * Renders the rows of one list; it reads the list it was given and does not copy it.
	 */
	public class MyCustomAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> list;
		private LayoutInflater inflater;

		public MyCustomAdapter(Context context,
				                ArrayList<HashMap<String, Object>> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyContent content;
			String txtTitle1,txtTitle2,txtTitle3,iconPath;
			
			// Recycled rows reuse the view holder kept in the tag instead of looking up views
			// again.
			if (convertView == null) {
				content = new MyContent();
				convertView = inflater.inflate(R.layout.classroom_student_list_item,
						null);
				
				content.txt_title1 = (TextView) convertView.findViewById(R.id.title1);
				content.txt_title2= (TextView) convertView.findViewById(R.id.title2);
				content.txt_title3= (TextView) convertView.findViewById(R.id.title3);
				content.iv1= (ImageView) convertView.findViewById(R.id.imageView1);
				content.iv1.setAdjustViewBounds(true);
				content.iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				convertView.setTag(content);
			} else {
				content = (MyContent) convertView.getTag();
			}
			// Clearing the address first makes a download still pending for this row's earlier
			// data fail its check in onPostExecute, whose saved address cannot equal null.
			content.imageURL = null;
		
				txtTitle1= list.get(position).get("company_name").toString();
				txtTitle2= list.get(position).get("relationship").toString();
				// For example, 12345 is shown as 123** and a one-character number as **.
				txtTitle3= list.get(position).get("parent_phone").toString();
				// Mask the last two digits of the phone number, all of a shorter one
				txtTitle3 = txtTitle3.substring(0, Math.max(0, txtTitle3.length() - 2))+"**";
				
				
				content.txt_title1.setText(txtTitle1);
				content.txt_title2.setText(txtTitle2);
				content.txt_title3.setText(txtTitle3);
		
					iconPath= list.get(position).get("parent_photo_path").toString();
					// Paths under 30 characters or equal to anyType{} get the default drawable
					// without a download.
					if(iconPath.length()<30||iconPath.equals("anyType{}")){
						content.iv1.setImageResource(R.drawable.classroom);
					}else{
						content.imageURL = iconPath;
						// Each bind of a row with a photo starts its own task, so a recycled row
						// may have several running.
						new DownloadAsyncTask().execute(content);
					}
			
			 
			return convertView;
		}

		/**
		 * View holder stored as the row's tag; also carries the address and the downloaded bitmap
		 * between threads.
		 */
		public class MyContent{
			TextView txt_title1;
			TextView txt_title2;
			TextView txt_title3;
			ImageView iv1;
			String imageURL;
	         Bitmap bitmap;
		}
		private class DownloadAsyncTask extends AsyncTask<MyContent, Void, MyContent> {
			    // The address this task loads; the row may be given another before it ends.
			    private String imageURL;

			    @Override
			    protected MyContent doInBackground(MyContent... contentDatas) {
			      MyContent mcontent = contentDatas[0];
			      try {
			        URL url = new URL(imageURL = mcontent.imageURL);
			         InputStream inputStream = url.openStream();
			         // decodeStream gives null for data it cannot decode, which onPostExecute
			         // treats like a failed download.
			         Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			         inputStream.close();
			         mcontent.bitmap = bitmap;
			      }catch (IOException e) {
			        Log.e("error", "Downloading Image Failed");
			        mcontent.bitmap = null;
			      }
			      return mcontent;
			    }
			    @Override
			    protected void onPostExecute(MyContent result) {
			       // Runs on the UI thread. With no bitmap, or when the row shows another address
			       // by now, the row keeps whatever image it has.
			       if (result.bitmap != null && imageURL.equals(result.imageURL)) {
			    	   try{
			    		   result.iv1.setImageBitmap(result.bitmap);   
			    	   }catch(Exception e){
			    		   
			    	   }
			           
			       }
			   }
			}
		@Override
		public int getCount() {
			// The count follows the list's current size.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the positions.
			return position;
		}

	}
	    
	   
    /**
     * Deletes the login registration for a phone number on a background thread and reports the
     * result through its own handler.
     */
    class myThread extends Thread {
		private String t_phoneNumber;
		private String t_IMSI;
		private String t_IMEI;
		
		/**
		 * Bound to the looper of the thread that constructs myThread, to which run() sends the
		 * result.
		 */
		private Handler hander = new Handler() {

			public void handleMessage(Message msg) {
				// what 1 means the deletion succeeded: the stored number is cleared, every
				// notification of this app is cancelled and the activity finishes.
				if (1 == msg.what) {

					Toast.makeText(FamilyRoom.this,"提示：登入帳號已刪除!", Toast.LENGTH_SHORT).show();
					MyService.setPhoneNumber(FamilyRoom.this, "");
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
					finish();
				} else {
					
					Toast.makeText(FamilyRoom.this, "提示：登入帳號刪除失敗!",Toast.LENGTH_SHORT).show();
				
				}
				
			}

		};

		/**
		 * Keeps the phone number, IMEI and IMSI for run; the number must be non-null, since run
		 * reads its length.
		 */
		public myThread(String phoneNumber, String srtIMEI, String srtIMSI) {
			t_phoneNumber = phoneNumber;
			t_IMEI = srtIMEI;
			t_IMSI = srtIMSI;
		}

		public void run() {
			// Without network or with an empty number, no message is sent and nothing is shown.
			if(MyService.isNetworkAvailable(FamilyRoom.this)){
				if (t_phoneNumber.length() > 0) {
					
					Message msg = new Message();
					msg.what = PhoneWebService
							.DeletePhoneCheckID(t_phoneNumber, t_IMEI, t_IMSI);
					// Retry once when the first attempt reports -1
					if (msg.what == -1) {
						msg.what = PhoneWebService
								.DeletePhoneCheckID(t_phoneNumber, t_IMEI,
										t_IMSI);
					}
					// Any value other than 1, including -1 from both attempts, shows the failure
					// toast.
					hander.sendMessage(msg);
				} 	
			}
		
		}

	}  

}
