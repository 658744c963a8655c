// Stand-in for the plugin bridge bundled in the Vpon ad SDK (an outside ad service): what a
// plugin gets from its host, the executor it runs actions on.
package vpadn;

import java.util.concurrent.ExecutorService;

public interface q {
	ExecutorService g();
}
