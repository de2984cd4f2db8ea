/*
 * Creates each connection as a new WCPConnection behind the IWCPConnection interface.
 */
package pelbezo.wcp;

public final class WCP {
	public static IWCPConnection createWCPConnection() {
		return new WCPConnection();
	}
}
