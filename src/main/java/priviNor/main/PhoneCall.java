/*
 * Shows the companies tied to the stored phone number and lets the user send a pickup notice to
 * one of them, either by tapping a row twice or by shaking the phone once a row is selected.
 * onResume clears the selection and, when the network is up, starts startinit, which loads the
 * list off the main thread and hands it to handler; handler calls init to bind the rows. Row taps
 * fill the static selection fields (company id, name, phone, permission flag).
 * triggerShakeDetected and the second tap read those fields. Each send runs on a myThread, whose
 * hander reports the service's result code through toasts and a sound.
 */
package priviNor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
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

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.jarofgreen.lib.ShakeDetectActivity;
import uk.co.jarofgreen.lib.ShakeDetectActivityListener;

public class PhoneCall extends Activity{
	public static final int ADD_ID = Menu.FIRST;
    private String tag = "PhoneCall";
    private ProgressDialog dialog;
    
    /**
     * Pickup door for the next send: empty when none was picked, "1" or "2" from the door dialog;
     * it is copied into each myThread when the thread is built.
     */
    private String phone_location = "";

    
    private ArrayList<HashMap<String, Object>> CompanyList;
    private String company_door1,company_door2;
    
    private int titleColor;
	private String phoneNumber;

	/**
	 * Set when the load returns an error row or when a tap throws; while it is true, a tap skips
	 * selecting and sending but still records the tapped company id.
	 */
	private boolean err_flag = false;
	private static String company_phoneCall, company_name;
	/**
	 * Only "1" allows a send, from a second tap or from a shake; any other value shows the
	 * authorization dialog.
	 */
	private String allow_flag;

	private Toast toast = null;
	/**
	 * Selected company id; null means nothing is selected. Each tap sets it, and setInit, a long
	 * press and a resume with network clear it. It is static, so every instance of this activity
	 * shares it.
	 */
	private static String phoneCall_company_id;

    /**
     * Tap counter whose parity picks the branch: odd means the row is being selected, even means
     * it is the confirming second tap.
     */
    private static int m_count = 0;
    /**
     * Next index into SoundEffect for shake sounds; 5 marks the no-selection case, and the next
     * shake with a selection wraps it back to 0.
     */
    private static int sound_id = 0;

    /**
     * Holds at most one player; each new sound first releases and clears the previous one.
     */
    private static MediaPlayer mp = null;
    private static PowerManager.WakeLock wakeLock = null;
    private static AudioManager mAudioManager;
    //震動
     ShakeDetectActivity shakeDetectActivity;
    
    /**
     * The shared toast is built once and then reused through setText, so a new message replaces
     * the one on screen instead of queuing behind it.
     */
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.classroom_list);
                        
        shakeDetectActivity = new ShakeDetectActivity(this);
       
        shakeDetectActivity.addListener(new ShakeDetectActivityListener() {
			@Override
			  public void shakeDetected() {
				  triggerShakeDetected();
		    	}
        });
        toast = Toast.makeText(getApplicationContext(),"",Toast.LENGTH_SHORT);
    }

	/**
	 * Reached only from onResume when the network is available; the progress dialog is built once
	 * and reused on later resumes.
	 */
	public void startinit()
    {
         try {
 			if (dialog == null) {
 				dialog = new ProgressDialog(this);
 			}
 			dialog.setMessage("記錄讀取中...");
 			dialog.show();		 
 			// The query runs on a worker thread; the result goes to handler through the field, and
 			// the empty message only tells it the load is done.
 			new Thread(new Runnable() {
 				public void run() {
 					SharedPreferences spp = getSharedPreferences("PriviNor",	MODE_PRIVATE);
 					phoneNumber = spp.getString("phoneNumber", "");
 					CompanyList = PhoneWebService
 							.QueryCompanyOfStudent(phoneNumber);
 					handler.sendEmptyMessage(0);
 				}
 			}).start();
         } catch (Exception e) {
 			Log.e(tag,"Content doesn't find");
         }    
    }
    /**
     * Created on the main thread with the activity, so handleMessage runs on the UI thread and can
     * touch dialogs and views.
     */
    private Handler handler = new Handler() { 
     	 @Override    
     	 public void handleMessage(Message msg) { 
     		if(dialog.isShowing()) 
     		 dialog.dismiss(); 
     		// An empty result returns without binding, so whatever adapter was bound earlier stays
     		// on screen.
     		if(CompanyList.isEmpty())
     		{
     			return;
     		}
     		else if(CompanyList.size()==1)
     		{
     			err_flag = false;
     	        if(CompanyList.get(0).get("company_id").toString().indexOf("Error")>-1)
     	        {
     	        	// Clearing before init binds an empty list, so an "Error" row is never shown
     	        	// as a company.
     	        	CompanyList.clear();
     	        	init();
     	        }
     	        else if(CompanyList.get(0).get("company_id").toString().indexOf("IOException")>-1 || CompanyList.get(0).get("company_name").toString().length()==0)
     	        {
     	        	// A connection failure or a row with no name leaves the list unbound and
     	        	// blocks taps from selecting or sending.
     	        	err_flag = true;
     	        }
     	        else
     	        {
     	        	init();
     	        }
     		}
     		else
     		{
     			err_flag = false;
     			init();
     		}
   		     	
     		super.handleMessage(msg); 
     	 } 
    };
    /**
     * Drops the selection and restarts the tap count, so the next tap on any row counts as a first
     * tap.
     */
    private void setInit()
    {
    	phoneCall_company_id = null;
    	m_count = 0;
    }
    /**
     * Binds the current CompanyList and installs the click handlers; it is called again on each
     * successful reload.
     */
    public void init()
    {
        ListView listView = (ListView) findViewById(R.id.ClassRoomView);
        
        // Taps read the rows bound here; a later load replaces the field before it is bound.
        final ArrayList<HashMap<String, Object>> list = CompanyList;
        listView.setAdapter(new MyCustomAdapter(this,list));
      
        // A long press cancels any selection and reports whether there was one.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
        	public boolean onItemLongClick(AdapterView<?> a, View v, int position,long id) {
        				if (phoneCall_company_id != null)
        				{
        					toast.setText(R.string.txt_hitCall3);
        					toast.show();
        					setInit();
        				}
        				else
        				{
        					toast.setText(R.string.txt_hitCall4);
        					toast.show();		
        				}				
        				// Returning true consumes the long press, so it does not also fire the
        				// ordinary item click.
        				return true;
        	}
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// Copies the tapped row into the fields that the door dialog, the shake handler
            	// and the toasts read later.
            	company_phoneCall = list.get(position).get("company_phoneCall").toString();
            	company_name = list.get(position).get("company_name").toString();
            	allow_flag = list.get(position).get("allow_flag").toString();
            	company_door1 = list.get(position).get("company_door1").toString();
            	company_door2 = list.get(position).get("company_door2").toString();
            	
            	// This if guards the whole try statement below; when err_flag is set, only the id
            	// assignment after the catch still runs.
            	if (!err_flag)

            	try {
                	// Example: from 0, a first tap on A makes 1 (odd, select A); a second tap on A
                	// makes 2 (even, same id, send) and resets to 0.
                	m_count++;
                	if(m_count%2==0)
                	{	
                		System.out.println("m_count % 2 == 0");
                    	// A second tap on a different company selects that one instead of sending.
                    	if (!list.get(position).get("company_id").toString().equals(phoneCall_company_id))
                    	{
                    		System.out.println("!CompanyList.get(position).get(company_id).toString().equals(phoneCall_company_id)");
                    		System.out.println(Integer.valueOf(list.get(position).get("phone_location_num").toString()));
                    		// A company with a single pickup location needs no door choice, so
                    		// phone_location keeps its current value.
                    		if (Integer.valueOf(list.get(position).get("phone_location_num").toString()) == 1)
                    		{
                    			System.out.println("Integer.valueOf(CompanyList.get(position).get(phone_location_num).toString()) == 1");
                        		Toast.makeText(PhoneCall.this, "您已選取"+company_name, Toast.LENGTH_SHORT).show();
            					toast.setText(R.string.txt_hitCall);
            					toast.show();
                    		}
                    		else
                    		{
                    			phone_location = "";
                    			// Builds the door chooser for companies with more than one
                    			// location; the two door names label the neutral and negative
                    			// buttons.
                    			AlertDialog.Builder dialog = new AlertDialog.Builder(PhoneCall.this);
                    			dialog.setIcon(R.drawable.parent);
                    			dialog.setTitle("家長接送請求").setMessage("您預定在那裏接送?");             		
                    			dialog.setNeutralButton(company_door1,new DialogInterface.OnClickListener() {
                    				public void onClick(DialogInterface dialog, int i) {
                    					phone_location = "1";
                        				Toast.makeText(PhoneCall.this, "您已選取"+company_name+company_door1+"接送",Toast.LENGTH_SHORT).show();
                    					toast.setText(R.string.txt_hitCall);
                    					toast.show();	
                    				}
                    			});
                    			dialog.setNegativeButton(company_door2,new DialogInterface.OnClickListener() {
                    				public void onClick(DialogInterface dialog, int i) {
                    					phone_location = "2";
                        				Toast.makeText(PhoneCall.this, "您已選取"+company_name+company_door2+"接送",Toast.LENGTH_SHORT).show();
                    					toast.setText(R.string.txt_hitCall);
                    					toast.show();
                    				}
                    			});
                    			// Cancel clears the door and the count, but the id assignment
                    			// after the catch still marks this row as selected.
                    			dialog.setPositiveButton("取消",new DialogInterface.OnClickListener() {
                    				public void onClick(DialogInterface dialog, int i) {
                    					phone_location = "";
                    					m_count = 0;
                    				}
                    			});
                             	dialog.show();
                    		}
                			// Setting 1 makes the next tap even; if that tap lands on this row, it
                			// sends.
                			m_count = 1;			
                    	}
                    	else
                    	{
                    		System.out.println("CompanyList.get(position).get(company_id).toString().equals(phoneCall_company_id)");
                    		// Sending needs allow_flag "1"; the worker gets the row's id, the
                    		// stored phone number and the chosen door.
                    		if (allow_flag.equals("1"))
                    		{
                    			Toast.makeText(PhoneCall.this, "通知"+company_name+"來電接送", Toast.LENGTH_SHORT).show();
                    			//震動
                    			Vibrator myVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE); 
                    			myVibrator.vibrate(200);	
                    			myThread thread = new myThread(list.get(position).get("company_id").toString(),phoneNumber,phone_location);
                    			thread.start();
                    		}
                    		else
                    		{
                    			AlertDialog.Builder dialog = new AlertDialog.Builder(PhoneCall.this);
                    			dialog.setIcon(R.drawable.classroom);
                    			dialog.setTitle("功能授權提示").setMessage( "很抱歉,未取得使用授權!");             		
                    			dialog.setPositiveButton("確定",new DialogInterface.OnClickListener() {
                    				public void onClick(DialogInterface dialog, int i) {
                    				}
                    			});
                             	dialog.show(); 		
                    		}
                    		// After a send or a refused send, the count returns to 0, so the next
                    		// tap starts a new selection.
                    		m_count = 0;	
                    	}
                	}
                	else
                	{				
                		System.out.println("m_count % 2 != 0");
                		// Odd count: a first tap only selects, showing the selection toast or the
                		// door chooser.
                		if (Integer.valueOf(list.get(position).get("phone_location_num").toString()) == 1)
                		{
                			Toast.makeText(PhoneCall.this, "您已選取"+company_name, Toast.LENGTH_SHORT).show();
        					toast.setText(R.string.txt_hitCall);
        					toast.show();
                		}
                		else
                		{
                			AlertDialog.Builder dialog = new AlertDialog.Builder(PhoneCall.this);
                			dialog.setIcon(R.drawable.parent);
                			dialog.setTitle("家長接送請求").setMessage("您預定在那裏接送?");             		
                			dialog.setNeutralButton(company_door1,new DialogInterface.OnClickListener() {
                				public void onClick(DialogInterface dialog, int i) {
                					phone_location = "1";
                    				Toast.makeText(PhoneCall.this, "您已選取"+company_name+company_door1+"接送",Toast.LENGTH_SHORT).show();
                					toast.setText(R.string.txt_hitCall);
                					toast.show();
                				}
                			});
                			dialog.setNegativeButton(company_door2,new DialogInterface.OnClickListener() {
                				public void onClick(DialogInterface dialog, int i) {
                					phone_location = "2";
                    				Toast.makeText(PhoneCall.this, "您已選取"+company_name+company_door2+"接送",Toast.LENGTH_SHORT).show();
                					toast.setText(R.string.txt_hitCall);
                					toast.show();
                				}
                			});
                			dialog.setPositiveButton("取消",new DialogInterface.OnClickListener() {
                				public void onClick(DialogInterface dialog, int i) {
                					phone_location = "";
                					m_count = 0;
                					
                				}
                			});
                         	dialog.show();
                		}
                	}
				} catch (Exception e) {
					// Any exception here, such as a non-numeric phone_location_num, sets err_flag,
					// which blocks selection and sending on later taps.
					System.out.println("Exception " + e.getMessage());
					err_flag = true;
				
				}
                // Runs on every tap, even when err_flag skipped the block, so a shake can still
                // act on the tapped company.
                phoneCall_company_id = list.get(position).get("company_id").toString();
                preView = v;
                
                System.out.println("m_count="+m_count+", phone_location="+phone_location);
              }
        });
    }
    private View preView;
    /**
     * Resets the tap count on every resume; the selection is cleared and the list reloaded only
     * when the network is available.
     */
    @Override
    protected void onResume() {
    super.onResume();
    shakeDetectActivity.onResume();
    m_count = 0;
     	if (MyService.isNetworkAvailable(this))
     	{
           	phoneCall_company_id = null;
     		startinit();
     	}	
       	//螢幕reset
     	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
     	// Made once, acquired on resume only if not yet held, and released in onStop.
     	if (wakeLock == null)
     		wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "PriviNor:mywakeLock");
   		if (!wakeLock.isHeld())
   			wakeLock.acquire();
    }
    
    
    @Override
    protected void onPause() {
    	// Pausing the detector stops shakes from triggering sends while the activity is not in
    	// front.
    	shakeDetectActivity.onPause();
    	super.onPause();
    }
    
    //搖一搖
    private static int[] SoundEffect = {R.raw.shake1,R.raw.shake2,R.raw.shake3,R.raw.shake4,R.raw.shake5, R.raw.hit, R.raw.fun2};
	/**
	 * Shaking acts on the current selection: with none, it warns and vibrates longer; with
	 * permission, it sends and plays the next shake sound; without permission, it shows the
	 * authorization dialog.
	 */
	public void triggerShakeDetected() {
		
		Vibrator myVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE); 
		if (phoneCall_company_id == null)
		{
					toast.setText(R.string.txt_hitCall2);
					toast.show();
					// Marks the no-selection state; the next permitted shake sees 5 > 4 and wraps
					// it to 0.
					sound_id = 5;
					//震動
					myVibrator.vibrate(500); 
		}
      	else if (allow_flag.equals("1"))
		{
			Toast.makeText(PhoneCall.this, "通知"+company_name+"來電接送", Toast.LENGTH_SHORT).show();
			//震動
			
			if (sound_id > 4)
				sound_id = sound_id%5;
			myVibrator.vibrate(200);	
			// Without a network, no send is started, but the sound still plays.
			if (MyService.isNetworkAvailable(this))
				{
					myThread thread = new myThread(phoneCall_company_id,phoneNumber,phone_location);
					thread.start();
				}
			else
			{
				if (company_phoneCall.length()>0)
				{
				}
			}
			// Only one player is kept: the previous one is released before a new one is made.
			if (mp != null)
			{
				mp.release();
				mp = null;
			}
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			try {
				// Post-increment cycles the shake sounds: sound_id 4 plays index 4 and becomes 5,
				// and the next shake wraps 5 % 5 to 0.
				mp = MediaPlayer.create(this, SoundEffect[sound_id++]);
				// In silent or vibrate ringer mode, the player is created but not started.
				if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) 
				{
					mp.start();
				}
	
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each player releases itself when it finishes or fails.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						mp.release();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return false;
				}
			});
	
		}
		else
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(PhoneCall.this);
			dialog.setIcon(R.drawable.classroom);
			dialog.setTitle("功能授權提示").setMessage( "很抱歉,未取得使用授權!");             		
			dialog.setPositiveButton("確定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
				}
			});
         	dialog.show();     		
		}
    }

    /**
     * Back opens the home screen instead of finishing, so this activity and its state stay alive.
     */
    @Override
    public void onBackPressed() {
    	Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
    }

    /**
     * Releases the wake lock taken in onResume if it is still held.
     */
    public void onStop(){             

    	super.onStop();
    	if (wakeLock != null)
    	{
    		if(wakeLock.isHeld())
    			wakeLock.release();
    	}
   }

    
    /**
     * Feeds the company rows to the list; it keeps the list it was given and reads from it by
     * position.
     */
    public class MyCustomAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> list;

		public MyCustomAdapter(Context context,
				ArrayList<HashMap<String, Object>> list) {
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
			// The row position doubles as the id; taps index the bound rows by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row view and its stored MyContent, so the findViewById lookups run
			// only when a row is first inflated.
			MyContent content = null;
			if (convertView == null) {
				content = new MyContent();
				convertView = inflater.inflate(R.layout.classroom_list_item_detail, null);
				content.txt_title1 = (TextView) convertView.findViewById(R.id.title1);
				content.txt_subtitle1 = (TextView) convertView.findViewById(R.id.subtitle1);
				content.txt_title2 = (TextView) convertView.findViewById(R.id.title2);
				content.txt_title3 = (TextView) convertView.findViewById(R.id.title3);
				content.iv1 = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(content);
			} else {
				content = (MyContent) convertView.getTag();
			}
			String companyName = list.get(position).get("company_name").toString();
			String companyCode = "機構代碼："+list.get(position).get("company_code").toString();
			String phoneCall = list.get(position).get("company_phoneCall").toString();
			String companyMsg = list.get(position).get("company_msg").toString();
	
			// "anyType{}" marks an empty value from the web service
			if (!phoneCall.equals("anyType{}"))
			{
				phoneCall="接送專線："+phoneCall;
			}
			else if (!companyMsg.equals("anyType{}"))
			{
				// With no pickup phone, the company message moves into the phone line and the
				// lower line is left blank.
				phoneCall=companyMsg;
				companyMsg="";
			}
			if (companyMsg.equals("anyType{}"))
				companyMsg="";
			content.txt_title1.setText(companyName);
			content.txt_subtitle1.setText(companyCode);
			content.txt_title2.setText(phoneCall);
			content.txt_title3.setText(companyMsg);
			return convertView;
		}
		
        /**
         * Holds a row's views; it is stored as the row's tag for reuse.
         */
        public class MyContent {
			TextView txt_title1;
			TextView txt_subtitle1;
			TextView txt_title2;
			TextView txt_title3;
			ImageView iv1;
		}

	}


	
    /**
     * Sends one pickup notice off the main thread; the company, phone and door values are fixed
     * when the thread is built, so later taps do not change an in-flight send.
     */
    class myThread extends Thread
    {
    	private String  t_company_id, t_phoneNumber,t_phone_location;
    	  
    	public myThread(String company_id, String phoneNumber, String phone_location)
    	{
    		t_company_id = company_id;
			t_phoneNumber = phoneNumber;
			t_phone_location = phone_location;
    	}  
    	public void run()
    	{
    		// Each send has its own message, handed to hander on the main thread.
    		Message msg = new Message();
    		if (MyService.isNetworkAvailable(PhoneCall.this))
    		{
    			// Checks the activity's phoneNumber, not the copy; if it is empty, no message is
    			// sent and hander shows nothing.
    			if(phoneNumber.length()>0)
    			{
    				msg.what = PhoneWebService.InsertPhoneLog2(t_company_id, t_phoneNumber, t_phone_location);
    				System.out.println("t_company_id="+t_company_id+"t_phoneNumber="+t_phoneNumber+"t_phone_location="+t_phone_location);
    				//Web Services 連接異常重試1次
    	    		if(msg.what == -1)
    	    		{
    	    				// A -1 result gets exactly one retry; the second result is reported,
    	    				// whatever it is.
    	    				msg.what = PhoneWebService.InsertPhoneLog2(t_company_id, t_phoneNumber, t_phone_location);
    	    		}
    	    		hander.sendMessage(msg);
    			}
    		}
    		else
    		{
				// -2 reports that no network was available.
				msg.what=-2;
				hander.sendMessage(msg);
    		}
    	}
    	/**
    	 * Built in the constructor, which the tap and shake callbacks call on the UI thread, so
    	 * results are handled on that thread.
    	 */
    	private Handler hander = new Handler(){
    		public void handleMessage(Message msgRec) {
    			System.out.println("msgRec.what "+msgRec.what);
       			// Cancels any toast still showing on the shared instance before the result
       			// messages.
       			if (toast!=null)
       				toast.cancel();
	    		// Codes 10, 20, 30 and 40 mean success: the selection is cleared, and a player is
	    		// created for the completion sound at index 6.
	    		if (msgRec.what==10||msgRec.what==20||msgRec.what==30||msgRec.what==40)
	    		{
	    			Toast.makeText(PhoneCall.this, "提示：已完成廣播作業！", Toast.LENGTH_SHORT).show();
	    			setInit();
	    			if (mp != null)
	    			{
	    				mp.release();
	    				mp = null;
	    			}
	    			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    			try {
	    				mp = MediaPlayer.create(PhoneCall.this, SoundEffect[6]);
	    			} catch (IllegalStateException e) {
	    				e.printStackTrace();
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	      			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    				public void onCompletion(MediaPlayer mp) {
	    					mp.release();
	    				}
	    			});
	    			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	    				public boolean onError(MediaPlayer mp, int what, int extra) {
	    					try {
	    						mp.release();
	    					} catch (Exception ex) {
	    						ex.printStackTrace();
	    					}
	    					return false;
	    				}
	    			});
	    		}
				else if (msgRec.what==55)
				{
    				// 55 shows the repeated-within-one-minute notice followed by the
    				// invalid-notice message.
    				Toast.makeText(PhoneCall.this, "注意：一分鐘內重複！",
    	                    Toast.LENGTH_SHORT).show();
				
    				Toast.makeText(PhoneCall.this, "注意：接送通知無效！",
    	                    Toast.LENGTH_SHORT).show();
				}
				else if (msgRec.what==0)
	    		{
    				// 0 shows the invalid notice and two possible reasons: the student is absent
    				// or not checked in, or the broadcast period is not open.
    				Toast.makeText(PhoneCall.this, "注意：接送通知無效！",
    	                    Toast.LENGTH_SHORT).show();
    				Toast.makeText(PhoneCall.this, "提示：學員未到課或未簽到",
    	                    Toast.LENGTH_SHORT).show();
    				Toast.makeText(PhoneCall.this, "提示：或未開放廣播時段",
    	                    Toast.LENGTH_SHORT).show();
	    		}
				else if (msgRec.what==-1)
	    		{
	    	        // -1 remains only after the retry in run also failed.
	    	        Toast.makeText(PhoneCall.this, R.string.service_Error,
	    	                Toast.LENGTH_SHORT).show();
	    		}
	    		else if (msgRec.what==-2)
	    		{
	    	        Toast.makeText(PhoneCall.this, R.string.net_Error,
	    	                Toast.LENGTH_SHORT).show();
	    		}
	    		

	          	// Logged for every code, including codes that no branch above handles.
	          	Log.e(tag + " handlerCheck", "Call service finished");
    		}
    	};
    	
    }
}
