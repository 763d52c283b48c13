/*
 * Registers a phone number by SMS code. The send button refuses numbers under nine characters,
 * stores a random four-digit code and the number through MyService, and sends the code on a worker
 * thread; the handler then shows the reply on the main thread. The confirm button accepts only
 * when the typed code and the number both equal what was stored. It then saves the number, clears
 * the stored code and temporary number, and opens Logo. Back, by button or key, returns to
 * RegistMain.
 */
package priviNor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Registration by SMS: a code is sent to the phone number, and typing that code back registers
 * the number and opens Logo.
 */
public class Regist4 extends Activity {
	private ProgressDialog dialog;
	private EditText m_phoneNumber;
	private EditText m_smsCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist4);
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
		rootLayout.setBackgroundColor(Color.rgb(0, 175, 240));

		((TextView) findViewById(R.id.txt_CompanyName)).setText("請輸入您的電話號碼\r\n取得簡訊驗證碼後填寫並按確認");
		m_phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		m_smsCode = (EditText) findViewById(R.id.smsCode);
		// All three buttons share one listener, which tells them apart by view id.
		findViewById(R.id.btn_SendCode).setOnClickListener(listener);
		findViewById(R.id.btn_PhoneListen).setOnClickListener(listener);
		findViewById(R.id.btn_Back).setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_SendCode:
				final String phoneNumber = m_phoneNumber.getText().toString();
				// Only the length is checked: fewer than nine characters are refused before any
				// code is made, and the digits themselves are not checked.
				if (phoneNumber.length() < 9) {
					showNotice(getString(R.string.str_phoneHint));
					break;
				}
				// nextInt(9000) gives 0 to 8999, so the code always has four digits, from 1000 to
				// 9999; for example, a draw of 537 gives 1537.
				final String code = String.valueOf(1000 + new Random().nextInt(9000));
				// The confirm branch reads code and number back from MyService, not from fields of
				// this activity, so both are stored before the send starts.
				MyService.setSMSCode(Regist4.this, code);
				MyService.setTempPhoneNumber(Regist4.this, phoneNumber);
				// The dialog is made on the first send and reused by later ones.
				if (dialog == null) dialog = new ProgressDialog(Regist4.this);
				dialog.setMessage("簡訊驗證碼發送中...");
				dialog.show();
				// The network call runs off the main thread; its reply travels to the handler as
				// msg.obj, so the dialog is only touched on the main thread.
				new Thread(new Runnable() {
					public void run() {
						String reply = ServerApi.sendSMSMessage(phoneNumber, "您的簡訊驗證碼為：" + code);
						handler.sendMessage(handler.obtainMessage(0, reply));
					}
				}).start();
				break;
			case R.id.btn_PhoneListen:
				String typedCode = m_smsCode.getText().toString();
				String number = m_phoneNumber.getText().toString();
				// An empty typed code is refused even when the stored code is empty, as it is
				// after a success. The number must also equal the one the code was sent to, so
				// editing the number after sending fails.
				if (typedCode.length() > 0 && typedCode.equals(MyService.getSMSCode(Regist4.this))
						&& number.equals(MyService.getTempPhoneNumber(Regist4.this))) {
					MyService.setPhoneNumber(Regist4.this, number);
					// After the clear, the stored code is empty, so the code just used cannot
					// register again.
					MyService.setSMSCode(Regist4.this, "");
					MyService.setTempPhoneNumber(Regist4.this, "");
					Intent intent = new Intent();
					intent.setClass(Regist4.this, Logo.class);
					startActivity(intent);
					finish();
				} else {
					showNotice("注意：簡訊驗證碼不正確!");
				}
				break;
			case R.id.btn_Back:
				onBackPressed();
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply is shown whatever it says; String.valueOf turns a null reply into the text
			// "null" rather than throwing.
			if (dialog.isShowing())
				dialog.dismiss();
			showNotice(String.valueOf(msg.obj));
		}
	};

	private void showNotice(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.btn_Hit).setMessage(message)
				.setPositiveButton(R.string.btn_Ok, null).show();
	}

	/**
	 * Back always starts RegistMain and closes this screen, instead of returning to whatever
	 * screen was below.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, RegistMain.class);
		startActivity(intent);
		finish();
	}
}
