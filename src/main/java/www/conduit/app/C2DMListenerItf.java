package www.conduit.app;

/**
 * Receives what C2DMReceiver gets: messages and the results of registering and unregistering.
 */
public interface C2DMListenerItf {
	void handleNotif(String message);

	/**
	 * Gets the id that C2DM returned on registering.
	 */
	void registerSuccess(String registrationId);

	void registerFail();

	void unregisterSuccess();

	void unregisterFail();
}
