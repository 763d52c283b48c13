/*
 * Shows the call log entries fetched for this device's stored phone number in a list, and lets the
 * user mark an entry from a dialog. onResume calls startinit. Its worker thread fills PhoneLogList
 * and signals handler, which decides whether init binds the list. Each row click builds a message
 * dialog. Its extra buttons start a myThread that posts a status change and, on a success code,
 * calls startinit again to reload. Row photos are fetched by DownloadAsyncTask, which paints into
 * a row's MyContent holder only while the row still wants the same address.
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
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class PhoneLogQuery extends Activity{
	public static final int ADD_ID = Menu.FIRST;
	private String tag="QueryPhoneLogList";
	private ProgressDialog dialog;
	/**
	 * Written by the loader thread and read by handler and init on the main thread; it stays null
	 * until the first load assigns whatever QueryPhoneLogList returns.
	 */
	private ArrayList<HashMap<String, Object>> PhoneLogList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classroom_list);

		
	} 

	/**
	 * Starts a load: fetching runs off the main thread, and the result reaches the UI only through
	 * handler's message 0, so the list is never bound from the worker thread.
	 */
	public void startinit(){		
		try {
			if(dialog==null) dialog = new ProgressDialog(this);
			dialog.setMessage("記錄讀取中...");
	    	new Thread(new Runnable(){
	    		@Override
			  public void run() {
	    			String PhoneNumber = MyService.getPhoneNumber(PhoneLogQuery.this); 
			    	PhoneLogList = PhoneWebService.QueryPhoneLogList(PhoneNumber); 
			    	// The list is assigned before this send, so handler reads the new result.
			    	handler.sendEmptyMessage(0);
			  }
			}).start();
		} catch(Exception e) {
				Log.e(tag,"Content doesn't find"); 
		}	     
	}

	/**
	 * Created with the activity on the main thread, so its messages run there. An empty result
	 * keeps the old rows. A single row whose company_name contains Error is cleared and then
	 * bound, which shows an empty list. A single row with IOException in company_name, or with an
	 * empty student_name, is not bound. Any other result is bound.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) { 	
			
			if(PhoneLogList.isEmpty()){ 			
				
			}else{
				if(PhoneLogList.size()==1){
					if(PhoneLogList.get(0).get("company_name").toString().indexOf("Error")>-1){
						PhoneLogList.clear();
						init();
					}else{
						if(PhoneLogList.get(0).get("company_name").toString().indexOf("IOException")>-1 
								|| PhoneLogList.get(0).get("student_name").toString().length()==0){
						}else{
							init();
						}
					}
				}else{			
					init();
				}		
			}
			
			super.handleMessage(msg);
	    }	
	};		
	
	/**
	 * Binds the current PhoneLogList to the list view and installs the click handler that builds
	 * the dialog for a row.
	 */
	public void init(){	 
		final ListView listView = (ListView) this.findViewById(R.id.ClassRoomView); 
		// Clicks read the rows bound here; a later load replaces the field before it is bound.
		final ArrayList<HashMap<String, Object>> list = PhoneLogList;
		listView.setAdapter(new MyCustomAdapter(this,list)); 
		 
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {              	
        	 public void onItemClick(AdapterView<?> parent, View v, int position, long id)             
        	 {             	
        		 // The event id is handed to myThread when a status button is pressed.
        		 final String phoneLog_id = list.get(position).get("event_id").toString();
        		 String[] moods = new String[] { 
        				 "一切平安",
        				 "事事順心",
        				 "心想事成",
        				 "吉祥如意",
        				 "平安順心",
        				 "事事如意",
        				 "萬事如意",
        				 "步步高昇",
        				 "大吉大利",
        				 "好運連連"
        				 };          		 
           		 double random;
           		 // Math.random() is in [0,1), so with 10 moods this lies in [0,10) and the cast
           		 // below gives an index from 0 to 9; for example 0.57 gives 5.7, which becomes
           		 // index 5.
           		 random = Math.random()*moods.length;
           		
        		 String str_message;
        		 // news_flag2 is parsed as an integer, and a non-numeric value throws
        		 // NumberFormatException. Any positive value picks the text that names the
        		 // student, and the same test later picks the closing word.
        		 if(Integer.valueOf(list.get(position).get("news_flag2").toString())>0){
        			 str_message = "親愛的家長,您好\n我們已經確認您的接送通知\n並已安排貴子弟" + list.get(position).get("student_name").toString()+"準備放學";       	
        		 }else{
        			 // Only entries whose date text contains 今天 get the extra line; the same test
        			 // gates both status buttons below.
        			 if(list.get(position).get("created_date").toString().indexOf("今天")>=0){
            			 str_message = "親愛的家長,您好\n我們已經確認您的接送通知\n隨後將依規定進行廣播作業";       	 
            		 }else{
            			 str_message = "親愛的家長,您好\n我們已經確認您的接送通知";       	 
            		 }
        		 }
           		 str_message = str_message + "\n~預祝您" + moods[(int) random] + "~";
           		 str_message = str_message + "\n" + list.get(position).get("company_name").toString();

           		 if(Integer.valueOf(list.get(position).get("news_flag2").toString())>0){           		
           			 str_message = str_message +" 敬候";
           		 }else{
           			 str_message = str_message +" 敬上";
           		 }		
           		
        		 AlertDialog.Builder builder = new AlertDialog.Builder(PhoneLogQuery.this);
        		 builder.setIcon(R.drawable.phoneicon);//圖標
        		 builder.setTitle("家長來電接送通知").setMessage(str_message);

        		 // The first status button appears only for today's entries whose news_flag4 is
        		 // anything other than the exact text False, and it sends status type 1.
        		 if(!list.get(position).get("news_flag4").toString().equals("False")){
        			 if(list.get(position).get("created_date").toString().indexOf("今天")>=0){
        				 builder.setNegativeButton("已接走", new DialogInterface.OnClickListener() {
	    				   public void onClick(DialogInterface dialog, int which) {
	    					   myThread mythread = new myThread(phoneLog_id,"1");	
	    					   mythread.start();
	    				   }
        				 });  
        			 }
        		 }
        		 // The second button needs news_flag3 to be anything other than the exact text
        		 // True, and it sends status type 2.
        		 if(!list.get(position).get("news_flag3").toString().equals("True")){
        			 if(list.get(position).get("created_date").toString().indexOf("今天")>=0){
        				 builder.setNeutralButton("已到家", new DialogInterface.OnClickListener() {
        					 public void onClick(DialogInterface dialog, int which) {
        						 myThread mythread = new myThread(phoneLog_id,"2");	
        						 mythread.start();
        					 }	
        				 });
        			 } 
        		 }
        		 builder.setPositiveButton("了解", new DialogInterface.OnClickListener() {
        			 public void onClick(DialogInterface dialog, int which) {          			
        				 
        			 }				  
        		 });
        		 builder.show();
              }
      }); 
  }
	/**
	 * Posts one status change for an event off the main thread and reports back through hander.
	 * hander is a field initializer, so it is created when myThread is constructed, and that
	 * happens in a dialog click on the main thread. Its toasts and reload therefore run on the
	 * main thread.
	 */
	class myThread extends Thread {
		private Handler hander = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				System.out.println("msgRec.what "+msg.what);
				// Only codes 1 and 2 show a toast and reload; any other value, such as -2 for no
				// network, shows nothing.
				if(msg.what==1){ 				
					Toast.makeText(PhoneLogQuery.this, "提示：已完成接送設定！", Toast.LENGTH_SHORT).show();	
					startinit();
				}else if(msg.what==2){
					Toast.makeText(PhoneLogQuery.this, "提示：已完成到家設定！", Toast.LENGTH_SHORT).show();
					startinit();
				}else{
				}
			}
		};
		
		String t_phoneLog_id;
		String t_m_type;
		
		public myThread(String m_phoneLog_id,String m_type) {
			t_phoneLog_id = m_phoneLog_id;
			t_m_type = m_type;
		}
		
		public void run() {
			Message msgRec = new Message();
			if(MyService.isNetworkAvailable(PhoneLogQuery.this)){
				// With an empty id no message is sent, so the user sees nothing.
				if(t_phoneLog_id.length()>0){
					msgRec.what = PhoneWebService.UpdatePhoneLogStatus(t_phoneLog_id,t_m_type);
					// A -1 reply is retried once, and the second reply is reported whatever it is.
					if(msgRec.what==-1){
						msgRec.what = PhoneWebService.UpdatePhoneLogStatus(t_phoneLog_id,t_m_type);
					}					
					hander.sendMessage(msgRec);
				}
			}else{
				msgRec.what = -2;// no network
				hander.sendMessage(msgRec);
			}
		}		 
	}
	@Override
	protected void onResume() {	
		super.onResume();
		NotificationManager nom = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nom.cancel(PhoneListenService.NOTIFICATION_PhoneLog_Event); 
		if(MyService.isNetworkAvailable(this)){
			startinit();
		}
	}	
	
	@Override
	public void onBackPressed() {    
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent); 
	}
	 
	/**
	 * Keeps the list it was constructed with, so rows reflect that list rather than later values
	 * of PhoneLogList.
	 */
	public class MyCustomAdapter extends BaseAdapter {  
	    	private ArrayList<HashMap<String, Object>> list;	        
	    	private LayoutInflater inflater;
	 
	        public MyCustomAdapter(Context context, 
	        		ArrayList<HashMap<String, Object>> list) { 			
				inflater = LayoutInflater.from(context);
		        this.list = list;
	        } 
		 
	        public int getCount() { 
	        	return list.size();
	        } 
		 
	        public Object getItem(int position) {               
	        	return list.get(position);
	        } 
		 
	        public long getItemId(int position) {
	            return position;
	        } 
		 
	        /**
	         * A recycled convertView brings its MyContent holder from the tag, and a download for
	         * its previous row may still be running. Clearing imageURL first keeps that download
	         * from painting here unless this row asks for the same address again.
	         */
	        public View getView(int position, View convertView, ViewGroup parent) {
	            MyContent content = null;
	            if(convertView==null){
	            	content = new MyContent();
	            	convertView = inflater.inflate(R.layout.classroom_student_list_item, null);
	                content.txt_title1 = (TextView) convertView.findViewById(R.id.title1);
	                content.txt_title2 = (TextView) convertView.findViewById(R.id.title2);
	                content.txt_title3 = (TextView) convertView.findViewById(R.id.title3); 
	                content.iv1 = (ImageView) convertView.findViewById(R.id.imageView1);                
	                convertView.setTag(content);
	            }else{
	            	content = (MyContent) convertView.getTag();
	            }   
	            content.imageURL = null;
	            
	            // A news_flag of 1 shows the news icon and skips the photo. Paths shorter than 30
	            // characters, or the text anyType{}, use the default image.
	            if(list.get(position).get("news_flag").toString().equals("1")){
	            	content.iv1.setImageResource(R.drawable.news);
	            }else{
	            	String imgUrl=list.get(position).get("student_photo_path").toString();
	            	if(imgUrl.length()<30 || imgUrl.equals("anyType{}")){
	            		content.iv1.setImageResource(R.drawable.classroom);
	            	}else{
	            		content.iv1.setAdjustViewBounds(true);
	            		content.iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            		content.imageURL = imgUrl;
	            		new DownloadAsyncTask().execute(content);
	            	}            		        		              
	            }            
	            
	            String s_companyName = list.get(position).get("company_name").toString();	            
	            String s_title = list.get(position).get("student_name").toString()+" "+list.get(position).get("student_event").toString();
	            String s_date = list.get(position).get("created_date").toString();	            
	            content.txt_title1.setText(s_companyName);
	            content.txt_title2.setText(s_title);
	            content.txt_title3.setText(s_date);
	                        
	            return convertView;
	        }  
		 
	        /**
	         * Per-view holder stored as the view tag; imageURL is the address the row currently
	         * wants, and bitmap receives the download result.
	         */
	        public class MyContent {
	        	TextView txt_title1;
	            TextView txt_title2;
	            TextView txt_title3;
	            ImageView iv1;
	            
	            String imageURL;
		        Bitmap bitmap;
	        } 
	        
	        private class DownloadAsyncTask extends AsyncTask<MyContent, Void, MyContent>{
	        	// The address this task loads; the row may be given another before it ends.
	        	private String imageURL;

				@Override
				protected MyContent doInBackground(MyContent... content) {
					MyContent _content = content[0];
			        try{	
			            URL url = new URL(imageURL = _content.imageURL);
			            InputStream inputStream = url.openStream();
			            _content.bitmap = BitmapFactory.decodeStream(inputStream);
			            inputStream.close();
			        }
			        catch(IOException e){
			            Log.e("error", "Downloading Image Failed");
			            _content.bitmap= null;
			        }
			        return _content; 
			    }	 
			    @Override
			    protected void onPostExecute(MyContent result){    
			        // Runs on the main thread and sets the photo only while the holder still asks
			        // for the address this task fetched. A view rebound to another student in the
			        // meantime therefore keeps its new image.
			        if(result.bitmap!=null && imageURL.equals(result.imageURL)){
			        	try{
			        		result.iv1.setImageBitmap(result.bitmap);			            
			        	}catch(Exception e){ 
			        	}
			        }
			    }
	        }
	}	
}
