package www.conduit.app.pgplugins.exbrowse;

/**
 * Told of the in-app browser's URL changes and of a closed link.
 */
public interface ExternalBrowserListener {
	/**
	 * Called with each url the in-app browser loads.
	 */
	void onURLLoad(String sNewUrl);

	void onLinkClosed(String param, boolean openedExternalActivity);
}
