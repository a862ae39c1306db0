// Stand-in for the payment providers' server-to-server notify: when a test makes a billing stand-in
// answer "paid", it tells the backend stand-in (through the proxy) which issued payload was paid.
package example.provider.pay;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayNotify {

	/** POSTs payload=... to http://pay.provider.example/notify and waits for the answer. */
	public static void post(final String payload) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL("http://pay.provider.example/notify").openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(("payload=" + URLEncoder.encode(payload, "UTF-8")).getBytes("UTF-8"));
					out.close();
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
		}
	}
}
