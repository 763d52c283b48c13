/*
 * Shows one notice passed in through the intent extras: its text rendered as HTML with links, any
 * pictures downloaded in the background, up to three answer buttons built from a comma-separated
 * option list, and boxes for the parent's and the school's replies. When voting is allowed,
 * tapping an answer shows a progress dialog, highlights that button through buttonStatus and
 * starts a myThread that sends the choice, with or without the reply text, to PhoneWebService. The
 * thread's Handler then closes the dialog and either keeps the new choice in reply or puts the
 * highlight back on the old one. When voting is not allowed, any answer button just closes the
 * screen.
 */
package priviNor.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Content extends Activity{
	private ProgressDialog dialogMsg;

	Button btn_1;
	Button btn_2;
	Button btn_3;
	EditText edt_reply_content;
	EditText edt_reply_content_school;

	String myContent;
	/**
	 * Passed as inSampleSize when each picture is decoded; it stays 1 unless more than five
	 * picture URLs are given.
	 */
	int scaleAmount;
	int m_type_count;
	String reply;			//家長回覆
	String reply_content;	//家長回覆內容
	String reply_content_school;	//學校回覆內容
	String student_event;
	String m_type_list;
	String[] m_type_array;
	String appNews_id;
	String picUrlList;
	String allow_vote_flag;
	String allow_reply_flag;	//是否允許回覆
	
	/**
	 * Picks which web call myThread makes: true when a reply was pre-filled or the box has been
	 * edited since the last send, false otherwise.
	 */
	Boolean initHasReply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		dialogMsg = new ProgressDialog(Content.this);
		scaleAmount=1;
		Bundle bundle = this.getIntent() .getExtras(); 
		allow_vote_flag = bundle.getString("allow_vote_flag");
		m_type_list = bundle.getString("m_type_list");
		appNews_id = bundle.getString("appNews_id");
		picUrlList = bundle.getString("picUrlList");
		student_event = bundle.getString("student_event");
		reply = bundle.getString("reply");
		reply_content = bundle.getString("reply_content");
		allow_reply_flag = bundle.getString("allow_reply_flag");
		reply_content_school = bundle.getString("reply_content_school");
		
		// An empty list or "anyType{}" still splits into one element, so the count is at least 1;
		// counts above 3 match no branch below and leave every button hidden.
		m_type_array = m_type_list.split(",");
		m_type_count = m_type_array.length;
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		TextView title = (TextView) findViewById(R.id.title);
		TextView subject = (TextView) findViewById(R.id.subject);
		TextView replySchool = (TextView) findViewById(R.id.replySchool);
		edt_reply_content = (EditText) findViewById(R.id.reply_content);
		edt_reply_content_school = (EditText) findViewById(R.id.reply_content_school);
		
		initHasReply = true;
		
		edt_reply_content.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edt_reply_content.setRawInputType(InputType.TYPE_CLASS_TEXT);
		
		// Any edit, including the setText of a pre-filled reply, marks the reply as present.
		edt_reply_content.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count){
				initHasReply = true;
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after){}
			public void afterTextChanged(Editable s){}
		});
		
		//原文回覆
		if(!reply_content.equals("")){
			edt_reply_content.setText(reply_content);
		}else{
			initHasReply = false;
		}

		//是否允許回覆
		if(!allow_reply_flag.equals("True")){
			edt_reply_content.setVisibility(View.GONE);
		}
		
		//學校回覆
		if(!reply_content_school.equals("")){
			replySchool.setText("回覆內容");
			// The school's reply is display-only: the box gets no cursor and no focus.
			setEditTextReadOnly(edt_reply_content_school);
			edt_reply_content_school.setText(reply_content_school);
		}else{
			replySchool.setVisibility(View.GONE);
			edt_reply_content_school.setVisibility(View.GONE);
		}
		
		btn_1 = (Button)findViewById(R.id.btn_1);
		btn_2 = (Button)findViewById(R.id.btn_2);
		btn_3 = (Button)findViewById(R.id.btn_3);
		
		// All three start hidden; the option count below decides which ones are shown.
		btn_1.setVisibility(View.GONE);
		btn_2.setVisibility(View.GONE);
		btn_3.setVisibility(View.GONE);
		
	    //設定btn
	    btn_1.setOnClickListener(btn_1ClickListener); 
	    btn_2.setOnClickListener(btn_2ClickListener);
	    btn_3.setOnClickListener(btn_3ClickListener);
	    
		//將\n轉換為<br/>
		myContent = student_event.replace("\n", "<br/>");
		
		//拿到螢幕寬和高
		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		//固定圖片最大大小
		LayoutParams params = new LayoutParams(w,h);
		
		String[] picArray = picUrlList.split(",");
		//圖片資訊
		if(!picUrlList.equals("") && !picUrlList.equals("anyType{}")){
			for(int i=0;i<picArray.length;i++){
				PhotoView pic = new PhotoView(this);
				TextView txtPic = new TextView(this);
				pic.setTag(picArray[i]);
				
				DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask();  
				downloadAsyncTask.execute(pic);
				pic.setLayoutParams(params);
				String text = "圖片 (" + (picArray.length-i) + ")";
				txtPic.setTextSize(20);
				txtPic.setGravity(Gravity.CENTER);
				txtPic.setText(Html.fromHtml(text));
				Linkify.addLinks(txtPic,Linkify.ALL);
				linearLayout.addView(txtPic,1);
				linearLayout.addView(pic,1);
			}
		}
		// For example, 8 URLs give inSampleSize 8, so each image is decoded at about one eighth of
		// its width and height.
		if(picArray.length > 5)
			scaleAmount = picArray.length;
		
		title.setText("貼心提醒");
		title.setBackgroundColor(Color.rgb(0, 175, 240));
		subject.setText(Html.fromHtml(myContent));
		Linkify.addLinks(subject,Linkify.ALL);
		
		// A button whose option equals the saved reply gets the red background to mark the current
		// choice.
		if(m_type_count == 1){
			// "anyType{}" stands for no options, so a single "了解" button is shown.
			if(m_type_list.equals("anyType{}")){
			    btn_1.setText("了解");
			}else{
				btn_1.setText(m_type_array[0]);
				if(reply.equals(m_type_array[0])){
					btn_1.setBackgroundResource(R.drawable.btn_red);
				}
			}
			btn_1.setVisibility(View.VISIBLE);
		}else if(m_type_count == 2){
			btn_1.setText(m_type_array[0]);
			btn_2.setText(m_type_array[1]);
			btn_1.setVisibility(View.VISIBLE);
			btn_2.setVisibility(View.VISIBLE);
			if(reply.equals(m_type_array[0])){
				btn_1.setBackgroundResource(R.drawable.btn_red);
			}
			if(reply.equals(m_type_array[1])){
				btn_2.setBackgroundResource(R.drawable.btn_red);
			}
		}else if(m_type_count == 3){
			btn_1.setText(m_type_array[0]);
			btn_2.setText(m_type_array[1]);
			btn_3.setText(m_type_array[2]);
			btn_1.setVisibility(View.VISIBLE);
			btn_2.setVisibility(View.VISIBLE);
			btn_3.setVisibility(View.VISIBLE);
			if(reply.equals(m_type_array[0])){
				btn_1.setBackgroundResource(R.drawable.btn_red);
			}
			if(reply.equals(m_type_array[1])){
				btn_2.setBackgroundResource(R.drawable.btn_red);
			}
			if(reply.equals(m_type_array[2])){
				btn_3.setBackgroundResource(R.drawable.btn_red);
			}
		}
		
	}
	
//了解按鈕
	private Button.OnClickListener btn_1ClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			// With no options the fixed answer "了解" is sent; otherwise the first option is sent.
			// The highlight moves at once, before the server answers, and the handler undoes it on
			// failure.
			if(m_type_list.equals("anyType{}") && allow_vote_flag.equals("True")){
				dialogMsg.setMessage("資料處理中...");
				dialogMsg.show();
				new myThread(appNews_id,"了解").start();
				buttonStatus("了解");
			}else if(!m_type_list.equals("anyType{}") && allow_vote_flag.equals("True")){
				dialogMsg.setMessage("資料處理中...");
				dialogMsg.show();
				new myThread(appNews_id,m_type_array[0]).start();
				buttonStatus(m_type_array[0]);
			}else{
				Content.this.finish();
			}
		}
	};
	
	private Button.OnClickListener btn_2ClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			if(allow_vote_flag.equals("True")){
				dialogMsg.setMessage("資料處理中...");
				dialogMsg.show();
				new myThread(appNews_id,m_type_array[1]).start();
				buttonStatus(m_type_array[1]);
			}else{
				Content.this.finish();
			}
		}
	};
	
	private Button.OnClickListener btn_3ClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			if(allow_vote_flag.equals("True")){
				dialogMsg.setMessage("資料處理中...");
				dialogMsg.show();
				new myThread(appNews_id,m_type_array[2]).start();
				buttonStatus(m_type_array[2]);
			}else{
				Content.this.finish();
			}
		}
	};
	
    //設定TextView不能編輯只能讀取資料
    public static void setEditTextReadOnly(TextView view) {
        // Only EditText views are changed; any other TextView is left as it is.
        if (view instanceof EditText) {
            view.setCursorVisible(false);
            view.setFocusable(false);
        }
    }
	
    //活動資訊btn防呆
	public void buttonStatus(String button){
		btn_1.setBackgroundResource(R.drawable.btn_yellow);
		btn_2.setBackgroundResource(R.drawable.btn_yellow);
		btn_3.setBackgroundResource(R.drawable.btn_yellow);
		if(btn_1.getText().toString().equals(button))
			btn_1.setBackgroundResource(R.drawable.btn_red);
		if(btn_2.getText().toString().equals(button))
			btn_2.setBackgroundResource(R.drawable.btn_red);
		if(btn_3.getText().toString().equals(button))
			btn_3.setBackgroundResource(R.drawable.btn_red);
	}
	
	//獨立出來的Thread，這是用來更新資訊用的
	class myThread extends Thread{
		String t_appNews_id;
		String t_m_type;
		public myThread(String _appNews_id,String _m_type){
			t_appNews_id = _appNews_id;
			t_m_type = _m_type;
		}
		/**
		 * Without a network the handler gets -2. Otherwise the plain status call is used only when
		 * the box is empty and no reply existed or was typed; every other case also sends the
		 * text. A result of -1 causes exactly one retry of the same call.
		 */
		public void run(){
	        Message msg = new Message();
	        if(MyService.isNetworkAvailable(Content.this)){
	        	String telnumber = MyService.getPhoneNumber(Content.this);
	        	String t_reply_content = edt_reply_content.getText().toString();
	        	if(t_appNews_id.length()>0){
	        		if(t_reply_content.length() <= 0 && initHasReply == false){
	        			msg.what = PhoneWebService.UpdateAppNewsStatus(telnumber, t_appNews_id, t_m_type);
	        		}else{
	        			msg.what = PhoneWebService.UpdateAppNewsStatusWithContent(telnumber, t_appNews_id, t_m_type,t_reply_content);
	        		}
	        		if(msg.what == -1){
	        			if(t_reply_content.length() <= 0 && initHasReply == false){
	        				msg.what = PhoneWebService.UpdateAppNewsStatus(telnumber, t_appNews_id, t_m_type);
	        			}else{
	        				msg.what = PhoneWebService.UpdateAppNewsStatusWithContent(telnumber, t_appNews_id, t_m_type,t_reply_content);
	        			}
	        		}
	        		hander.sendMessage(msg);
	        	}
	        }else{
	        	msg.what = -2;
	        	hander.sendMessage(msg);
	        }
		}
		//接受更新資訊後的反應
		private Handler hander = new Handler() {  
	    	public void handleMessage(Message msgRec) {//接收message 
	    		System.out.println("msgRec.what "+msgRec.what);
	    		if(dialogMsg!=null){
	    			dialogMsg.dismiss();
	    		}
	    		reply_content = edt_reply_content.getText().toString();
	    		if(msgRec.what == 1){
	    			if(reply_content.length() > 0){
	    				Toast.makeText(Content.this, "提示：您已完成回覆！", Toast.LENGTH_SHORT).show();
	    			}
	    			reply = t_m_type;
            	}else if(msgRec.what == 2){
            		if(reply_content.length() > 0){
            			Toast.makeText(Content.this, "提示：您已更新回覆！", Toast.LENGTH_SHORT).show();
    				}
            		reply = t_m_type;
            	}else{
            		// Not recorded: the highlight goes back to the recorded choice.
            		buttonStatus(reply);
            		Toast.makeText(Content.this, msgRec.what == -2 ? R.string.net_Error : R.string.service_Error, Toast.LENGTH_SHORT).show();
            	}
            	// After any outcome the next send without text uses the plain status call.
            	initHasReply = false;
	    	}
		};  
	}
	
	//印出外網的圖片(Loading圖片用的)
	public class DownloadAsyncTask extends AsyncTask<ImageView, Void, Bitmap> {
		ImageView imageView = null;
		private ProgressDialog dialog = new ProgressDialog(Content.this);

		@Override
		protected void onPreExecute() {
			 dialog.setMessage("圖片下載中...");
			 dialog.show();
		}
		
		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			this.imageView = imageViews[0];
			return download_Image(imageView.getTag().toString());
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			dialog.dismiss();
			imageView.setImageBitmap(result);
		}
		private Options getBitmapOptions(int inSampleSize){
			Options mOptions = new Options();
				mOptions.inPurgeable = true;
				mOptions.inInputShareable = true;
				mOptions.inSampleSize = inSampleSize;
			return mOptions;
		}
		
		private Bitmap download_Image(String url) {
			Bitmap bm = null;
			try {
				URL aURL = new URL(url);
				InputStream is = aURL.openStream();
				bm = BitmapFactory.decodeStream(is,null,getBitmapOptions(scaleAmount));
				is.close();
			} catch (IOException e) {
				// onPostExecute dismisses this dialog again after a failure.
				dialog.dismiss();
				Log.e("error", "Downloading Image Failed");
			}

			return bm;
		}
	}

}
