/*
 * Shows one student's lesson times for a class and lets the user apply for leave from a lesson or
 * send a pickup request for that student. Each time the screen resumes with a network, a worker
 * thread fetches the lesson rows. The main-thread handler then screens out the service's error
 * rows before init builds the list. Tapping a row whose type does not already contain the leave
 * marker opens a leave dialog that runs myThreadApply; its result codes become toasts and, on
 * success, a reload. The call button, gated by allow_flag, runs myThread to log a pickup call,
 * asking which door to use when the company has more than one.
 */
package priviNor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class LessonTime extends Activity {
		private String tag = "LessonTime";
		private Toast toast = null;
		/**
		 * Rows from the lesson-time web service, each a map keyed by lesson_week, lesson_day,
		 * lesson_start_time, lesson_end_time, lesson_msg and lesson_type. The worker thread
		 * replaces it on every load, and it is read only after handler has been notified.
		 */
		private ArrayList<HashMap<String, Object>> ClassRoomLessonTimeList;
	    /**
	     * Copied from the launching intent's extras in onCreate. class_id and student_id go into
	     * every web service call, allow_flag gates the call button, and phone_location_num with
	     * the two door labels decides whether a door is asked for.
	     */
	    public String company_id,class_id,student_id,class_name,student_name,allow_flag,phone_location_num,company_name,company_door1,company_door2;
	    private TextView txt_ClassName;
	    public Button btn_Return,btn_PhoneCall;
	    /**
	     * Refreshed from the PriviNor shared preferences before each leave request or call, with
	     * an empty string when unset.
	     */
	    public String phoneNumber;
	    /**
	     * Created once and reused: each leave choice shows it, and the myThreadApply handler
	     * dismisses it when a result arrives.
	     */
	    private ProgressDialog dialogMsg;
	    
		public void onCreate(Bundle savedInstanceState) {  
		    super.onCreate(savedInstanceState);
		    dialogMsg = new ProgressDialog(LessonTime.this); 
		    requestWindowFeature(Window.FEATURE_NO_TITLE); 
		    setContentView(R.layout.lessontime_list);
					
		    // Expects the activity to be started with extras holding all these keys. Loading is
		    // left to onResume, so it reruns whenever the screen returns to the foreground.
		    Bundle bundle=this.getIntent().getExtras();
		    class_id=bundle.getString("class_id");
		    student_id=bundle.getString("student_id");
		    company_id=bundle.getString("company_id");
		    company_name=bundle.getString("company_name");
		    class_name=bundle.getString("class_name");
		    student_name=bundle.getString("student_name");
		    allow_flag=bundle.getString("allow_flag");
		    phone_location_num=bundle.getString("phone_location_num");
		    company_door1=bundle.getString("company_door1");
		    company_door2=bundle.getString("company_door2");
		    
		    txt_ClassName=(TextView)findViewById(R.id.txt_ClassName);		
		    btn_Return=(Button)findViewById(R.id.btn_Return);
		    btn_PhoneCall=(Button)findViewById(R.id.btn_PhoneCall);
		    
		    // The header shows the company name, then the class and student name, then a fixed
		    // lesson-time label, each on its own line.
		    txt_ClassName.setText(company_name+"\r\n"+class_name+" "+student_name+"\r\n"+"授課時段");
		    
		    btn_Return.setOnClickListener(listener);
		    btn_PhoneCall.setOnClickListener(listener);

		}
		
		
		/**
		 * Runs the query off the main thread, then posts an empty message to handler, which reads
		 * the list on the main thread. The catch only covers creating and starting the thread, not
		 * failures inside run.
		 */
		public void startinit() {
			try {
				Thread thread = new Thread(
						new Runnable() {
							public void run() {   
								// load the class lesson times from the web service
								ClassRoomLessonTimeList = PhoneWebService.QueryClassRoomLessonTimeWith_Student_id(class_id,student_id);
								handler.sendEmptyMessage(0);
							}
						});
				thread.start();
			} catch (Exception e) {
				Log.e(tag, "Content doesn't find");	
			}	
		}
		
		/**
		 * Builds a fresh adapter over the current list on every load, so a reload after a
		 * successful leave request shows the updated rows.
		 */
		public void init() {   
			ListView listView1 = (ListView) findViewById(R.id.ClassRoomView);
			MyCustomAdapter adapter = new MyCustomAdapter(LessonTime.this,ClassRoomLessonTimeList);
			listView1.setAdapter(adapter);
			listView1.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {							
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// These are final so the dialog listener below can capture the row's
							// week label and day, which go into the leave request.
							final String mIt_lesson_week = ClassRoomLessonTimeList.get(position).get("lesson_week").toString();
							final String mIt_lesson_day = ClassRoomLessonTimeList.get(position).get("lesson_day").toString();
							final SharedPreferences preferences = getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
							phoneNumber = preferences.getString("phoneNumber", "");
							System.out.println(ClassRoomLessonTimeList.get(position).get("lesson_type").toString().indexOf("請假"));
							// No dialog opens for rows whose lesson_type already contains the
							// leave marker.
							if(ClassRoomLessonTimeList.get(position).get("lesson_type").toString().indexOf("請假")==-1)
							{
								
							
									AlertDialog.Builder builder = new AlertDialog.Builder(LessonTime.this);
							        builder.setIcon(R.drawable.classroom);
							        builder.setTitle("線上請假確認");
							        // The item index maps to the apply type: index 0 sends "1",
							        // index 1 sends "2" and index 2 sends "3", in the order of the
							        // three leave labels. Index 3 cancels without a request.
							        builder.setItems(new String[] {mIt_lesson_week+" 申請病假",mIt_lesson_week+" 申請事假",mIt_lesson_week+" 申請晚到","取消"}, 
										    new DialogInterface.OnClickListener() {
										    	
										    	
										    	@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
										    		switch(which)
										    		{
										    		case 0:
										    			// The progress dialog stays up until the
										    			// myThreadApply handler dismisses it on whatever
										    			// code comes back.
										    			dialogMsg.setMessage("請假處理中...");
													    dialogMsg.show();
										    			new myThreadApply(company_id,class_id,student_id,mIt_lesson_day,mIt_lesson_week,"1",phoneNumber).start();
										    			break;
										    		case 1:
										    			dialogMsg.setMessage("請假處理中...");
													    dialogMsg.show();
										    			new myThreadApply(company_id,class_id,student_id,mIt_lesson_day,mIt_lesson_week,"2",phoneNumber).start();
										    			break;
										    		case 2:
										    			dialogMsg.setMessage("請假處理中...");
													    dialogMsg.show();
										    			new myThreadApply(company_id,class_id,student_id,mIt_lesson_day,mIt_lesson_week,"3",phoneNumber).start();
										    			break;
										    		case 3:
										    			//取消
										    			break;
										    		}
										    		
										    	}
							        });
							        AlertDialog alert = builder.create();
							        alert.show();
							}
						}
					});		
		}
		
		
			    
	    /**
	     * View-holder adapter over the lesson rows. Each recycled item view keeps its looked-up
	     * views in a MyContent tag, so findViewById runs only when a view is first inflated.
	     */
	    public class MyCustomAdapter extends BaseAdapter {
	    	private LayoutInflater inflater;
	    	private ArrayList<HashMap<String, Object>> list;
	
			public MyCustomAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
				inflater = LayoutInflater.from(context);
				this.list = list;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MyContent content;
				if (convertView == null) {
					 content = new MyContent();
					 convertView = inflater.inflate(R.layout.classroom_list_item, null);
					 content.txt_title1 = (TextView) convertView.findViewById(R.id.title1);
					 content.txt_title2 = (TextView) convertView.findViewById(R.id.title2);
					 content.txt_title3 = (TextView) convertView.findViewById(R.id.title3);
					 
					 content.iv1 = (ImageView) convertView.findViewById(R.id.imageView1);
					 
					 
					 convertView.setTag(content);					 
				}else{
					 content = (MyContent) convertView.getTag();
				}
				// Every row must hold these five keys, since toString on a missing one would
				// throw. Example: week Mon, start 18:00 and end 20:00 give the first line "Mon
				// 18:00~20:00".
				String lesson_week = list.get(position).get("lesson_week").toString();
				String lesson_time = list.get(position).get("lesson_start_time").toString() +"~"+  list.get(position).get("lesson_end_time").toString();
				String lesson_msg = list.get(position).get("lesson_msg").toString();
				String lesson_type = list.get(position).get("lesson_type").toString();
				
				// the web service returns "anyType{}" for empty values
				if(lesson_msg.equals("anyType{}"))
					lesson_msg="";
				if(lesson_type.equals("anyType{}"))
					lesson_type="";
				
				content.txt_title1.setText(lesson_week + " "+lesson_time);
				content.txt_title2.setText(lesson_type);
				content.txt_title3.setText(lesson_msg);
							
				return convertView;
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
				// Rows carry no id of their own, so the position serves as the id.
				return position;
			}
	
			
			public class MyContent { 
					TextView txt_title1;
					TextView txt_title2;
					TextView txt_title3;
					ImageView iv1;
			}
	    }
	    
	    
    private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
				
			switch(v.getId())
			{

			case R.id.btn_Return:
				finish();
			break;
			
			case R.id.btn_PhoneCall:
				// Only an allow_flag of "1" enables the call; any other value shows the
				// not-authorized dialog below.
				if(allow_flag.equals("1"))
				{	
				SharedPreferences preferences = getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
				phoneNumber = preferences.getString("phoneNumber", "");	
				// phone_location_num must be an integer string, because Integer.valueOf throws
				// NumberFormatException otherwise. A count of 1 sends the request at once with an
				// empty location; any other count asks which door.
				if(Integer.valueOf(phone_location_num).intValue()==1)
					new myThread(class_id,student_id,phoneNumber,"").start();
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(LessonTime.this);
			        builder.setIcon(R.drawable.parent);
			        builder.setTitle("家長接送請求").setMessage("您預定在那裡接送?");
			        // The door1 button sends location "1" and the door2 button sends "2"; the
			        // cancel button sends nothing.
			        builder.setNeutralButton(company_door1, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						new myThread(class_id,student_id,phoneNumber,"1").start();
					  }
					});			
			         
					builder.setNegativeButton(company_door2, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
							new myThread(class_id,student_id,phoneNumber,"2").start();
					  }
				    });			

					  builder.setPositiveButton("取消", new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog, int whichButton) { 
					    
					  }
					});		 

	        	builder.show();
				}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(LessonTime.this);
					builder.setIcon(R.drawable.classroom);
					builder.setTitle("功能授權提示").setMessage("很抱歉,未取得使用授權!");
					builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int whichButton) {  
						  
					}  
					});
					  
					builder.show();
				}
			break;
			
			}
		}
	};    
	    
	    
    
	/**
	 * Sends one pickup-call log for the student and reports the service's code to its own handler.
	 * That handler is created when the thread object is built on the main thread, so its messages
	 * are handled there.
	 */
	class myThread extends Thread{  
	   	String t_class_id,t_student_id,t_phoneNumber,t_phone_location;
		
	    public myThread(String sclass_id,String sstudent_id,String sphoneNumber,String sphone_location){  
	        super();
	        t_class_id = sclass_id;
	        t_student_id = sstudent_id;
	        t_phoneNumber = sphoneNumber;
	        t_phone_location = sphone_location;
 
	    } 
	    public void run(){  
	        // Each request has its own message, handed to hander on the main thread.
	        Message msg = new Message();
	        if(MyService.isNetworkAvailable(LessonTime.this))
	        {	
	        	
	        	// If the activity's phoneNumber, the class id or the student id is empty, no
	        	// message is sent and no toast appears.
	        	if((phoneNumber.length()>0)&&(t_class_id.length()>0)&&(t_student_id.length()>0))
	        	{	
	        	msg.what = PhoneWebService.InsertPhoneLogOneStudent(t_class_id,t_student_id,t_phoneNumber,t_phone_location);
	            // retry once on failure
	            if(msg.what==-1)
	            	msg.what = PhoneWebService.InsertPhoneLogOneStudent(t_class_id,t_student_id,t_phoneNumber,t_phone_location);	            	
	            hander.sendMessage(msg);
	        	}
	        }
	        else
	        {
	        	// Here -2 marks no network. The handler below has no branch for it, so it only
	        	// logs.
	        	msg.what = -2;
				hander.sendMessage(msg);
	        }
	    } 
	    private Handler hander = new Handler(){  
	        public void handleMessage(Message msgRec) {
	        	System.out.println("msgRec.what "+msgRec.what);
				if(toast!=null){toast.cancel();}
		        // Codes 10, 20, 30 and 40 show a completed broadcast, 55 a repeat within one
		        // minute, and 0 a call for a student not in class or not signed in. Any other
		        // code, including -1 after the retry, only logs.
		        if((msgRec.what == 10)||(msgRec.what == 20)||(msgRec.what == 30)||(msgRec.what == 40))
		        {
		        	Toast.makeText(LessonTime.this, "提示：已完成廣播作業！", Toast.LENGTH_SHORT).show();
		        }
		        else if (msgRec.what == 55) 
					Toast.makeText(LessonTime.this, "注意：一分鐘內重複無效！", Toast.LENGTH_SHORT).show();
				else if (msgRec.what == 0) {
					Toast.makeText(LessonTime.this, "注意：未到課或未簽到無效！", Toast.LENGTH_SHORT).show();
				} 		        
				
				Log.e(tag + " handlerCheck", "Call service finished");
				
				
	        }; 
	    }; 
	} 

	/**
	 * Sends one leave request with apply type 1, 2 or 3. The service's code is retried once on -1
	 * and then reported to this thread's own main-thread handler.
	 */
	class myThreadApply extends Thread{  
	   	String t_company_id,t_class_id,t_student_id,t_lesson_day,t_lesson_week,t_apply_type,t_phoneNumber;
		
	    public myThreadApply(String scompany_id,String sclass_id,String sstudent_id,String slesson_day,String slesson_week,String sapply_type,String sphoneNumber){  
	        super();
	        t_company_id = scompany_id;
	        t_class_id = sclass_id;
	        t_student_id = sstudent_id;	        
	        t_lesson_day = slesson_day;
	        t_lesson_week = slesson_week;
	        t_apply_type = sapply_type;
	        t_phoneNumber = sphoneNumber;	        
	    } 
	    
	    public void run(){  
	        Message msg = new Message();
	        if(MyService.isNetworkAvailable(LessonTime.this))
	        {
	        	msg.what = PhoneWebService.CheckListApplyWithType(t_company_id,t_class_id,t_student_id,t_lesson_day,t_lesson_week,t_apply_type,t_phoneNumber);
	            // retry once on failure
	            if(msg.what==-1)
	        		msg.what = PhoneWebService.CheckListApplyWithType(t_company_id,t_class_id,t_student_id,t_lesson_day,t_lesson_week,t_apply_type,t_phoneNumber);
	            
	        	hander.sendMessage(msg);
	        }
	        else
	        {
	        	// -3 marks no network; the server's -2 is a past date.
	        	msg.what = -3;
				hander.sendMessage(msg);
	        }
	    
	    } 
	    private Handler hander = new Handler(){  
	        public void handleMessage(Message msgRec) {
				System.out.println("msgRec.what "+msgRec.what);
				
				// Dismissing first means the progress dialog closes for every code, including ones
				// without a toast.
				if(dialogMsg != null){dialogMsg.dismiss();}
				if(msgRec.what == 0)
				{
					Toast.makeText(LessonTime.this, "提示：尚未開放APP請假！", Toast.LENGTH_SHORT).show();
				}

				// Code 1 means the leave was recorded, so the lesson list is fetched again.
				if(msgRec.what == 1)
				{
				 	Toast.makeText(LessonTime.this, "提示："+t_lesson_week+"已完成請假！", Toast.LENGTH_SHORT).show();
				 	startinit();
				}
				
				
				// Codes 0, 1, 2, -2 and -3 each get their own toast. Any other value, such as -1
				// after the retry, only closes the dialog and logs.
				if(msgRec.what == 2)
					Toast.makeText(LessonTime.this, "提示："+t_lesson_week+"您已重複請假！", Toast.LENGTH_SHORT).show();
				else if (msgRec.what == -2) {
					Toast.makeText(LessonTime.this, "提示："+t_lesson_week+"是過去日期！", Toast.LENGTH_SHORT).show();
				} else if (msgRec.what == -3) {
					Toast.makeText(LessonTime.this, R.string.net_Error, Toast.LENGTH_SHORT).show();
				}
				    
	            
				
				Log.e(tag + " handlerCheck", "Call service finished");
	        }; 
	    }; 
	}
	    /**
	     * Runs on the main thread after each fetch. An empty list returns early and keeps the old
	     * list. A single row is how the service reports problems: lesson_week containing Error
	     * shows a not-found toast, while IOException or an empty start time leaves the current
	     * list as it is. Any other result rebuilds the list through init.
	     */
	    private Handler handler = new Handler(){
	        public void handleMessage(Message msg) {
	        if(ClassRoomLessonTimeList.isEmpty())
	        {
	        	return;
	        }
	        else if(ClassRoomLessonTimeList.size() == 1)
	        {	
	        	if(ClassRoomLessonTimeList.get(0).get("lesson_week").toString().indexOf("Error")>-1)
		        {
		        	Toast.makeText(LessonTime.this, "提示：查無班級授課時段!", Toast.LENGTH_SHORT).show();
		        }      
	        	
	        	else if(ClassRoomLessonTimeList.get(0).get("lesson_week").toString().indexOf("IOException")>-1)
		        {
		        }
	        	else if(ClassRoomLessonTimeList.get(0).get("lesson_start_time").toString().length()==0)
		        {
		        }
	        	else
	        	{
	        		init();
	        	}
	        }
	        else
	        	init();
	        super.handleMessage(msg);
	        }
	    };
	    
		/**
		 * Each return to the foreground reloads the lesson list, but only when a network is
		 * available; otherwise the list keeps what it last showed.
		 */
		@Override 
		protected void onResume() { 
			super.onResume(); 
			if(MyService.isNetworkAvailable(LessonTime.this))
			startinit();
		}
   
}
