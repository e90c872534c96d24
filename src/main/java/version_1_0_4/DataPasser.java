/*
 * Callback for handing a string to the host activity and receiving one back.
 */
package version_1_0_4;

public interface DataPasser {
	   String onDataPass(String data);
	}
