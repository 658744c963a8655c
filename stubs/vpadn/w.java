// Stand-in for the plugin bridge bundled in the Vpon ad SDK (an outside ad service): a plugin
// result, a status and a message encoded as a JavaScript value.
package vpadn;

import org.json.JSONObject;

public class w {
	public enum a {
		NO_RESULT, OK, ERROR
	}

	private final a status;
	private final String message;

	public w(a status) {
		this.status = status;
		this.message = "null";
	}

	public w(a status, String message) {
		this.status = status;
		this.message = JSONObject.quote(message);
	}

	public w(a status, JSONObject message) {
		this.status = status;
		this.message = message.toString();
	}

	public a getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
