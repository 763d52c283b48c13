/*
 * Posts form-encoded parameters to host plus a page name and keeps the trimmed response body as a
 * string, all inside the constructor. Up to three attempts are made, each with 5-second connection
 * and socket timeouts; the first response read ends the loop, and after three failures result
 * holds a fixed error message. Callers construct the object and then read getHttpConnectResult.
 */
package priviNor.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

class HttpConnect {
	/** streme編碼格式 */
	private final String inputStreamEnc = "utf-8";

	/** 網址編碼格式 */
	private final String urlEncoding = "UTF-8";

	/** Where the SMS script lives; not final, so that it can point at another server. */
	public static String host = "https://s1.kindergarten.example/iloveyou/";

	/** HttpConnect回來的結果 Httpresult */
	private String result = null;

	/**
	 * lastURL is appended as is, so a name such as send.php gives host plus send.php.
	 */
	public HttpConnect(ArrayList<NameValuePair> httpRequestList, String lastURL) {
		String newhost = host + lastURL;
		// Each failed attempt is logged and the next one starts with a new client.
		for (int i = 0; i < 3; i++) {
			try {
				/** httpRequest Posts为要传递的参数 */
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout", 5000);
				httpClient.getParams().setParameter("http.socket.timeout", 5000);
				
				HttpPost httpPost = new HttpPost(newhost);
				httpPost.setEntity(new UrlEncodedFormEntity(httpRequestList,
						urlEncoding));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream inputStream;
				inputStream = httpEntity.getContent();

				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, inputStreamEnc));

				StringBuilder stringBuilder = new StringBuilder();

				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line + "\n");
				}
				inputStream.close();
				// The check always passes, so any body read to its end, even an empty one, is
				// accepted.
				if (!stringBuilder.equals(null)) {
					// Lines are joined with newlines; trim drops the last one and any surrounding
					// whitespace.
					result = stringBuilder.toString().trim();
					System.out.println("Result = " + result);
					break;
				}
			} catch (IOException ioe) {
				System.out.println("IOException " + ioe.getMessage());
			} catch (Exception e) {
				System.out.println("Exception " + e.getMessage());
			}

			// Reached only when the third attempt fails, since a success breaks out first.
			if (i == 2) {
				result = "注意:系統服務連線失效!";
			}
		}
	}

	/**
	 * Never null after construction: either the body or the error message is set.
	 */
	String getHttpConnectResult() {
		return result;
	}
}
