// Stand-in for the plugin bridge bundled in the Vpon ad SDK (an outside ad service): a wrapper
// handing on to the host it was made from.
package vpadn;

import java.util.concurrent.ExecutorService;

public class t implements q {
	private final q host;

	public t(q host) {
		this.host = host;
	}

	@Override
	public ExecutorService g() {
		return host.g();
	}
}
