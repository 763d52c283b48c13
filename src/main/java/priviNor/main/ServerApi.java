/*
 * Sends a phone number and message text as form parameters to a fixed server script through
 * HttpConnect, and returns that call's result string.
 */
package priviNor.main;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServerApi {

	public static String sendSMSMessage(String phoneNumber, String content) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("phoneNumber", phoneNumber));

		nameValuePairs.add(new BasicNameValuePair("sms_content", content));

		// Only the script name is given here; how it is addressed and sent is left to HttpConnect.
		HttpConnect connect = new HttpConnect(nameValuePairs, "SMSPhoneCheck_MMAndroidFunction.asp");

		return connect.getHttpConnectResult();
	}
}
