package www.conduit.app.pgplugins.exbrowse;

import android.graphics.Rect;
import android.os.Bundle;

//The full screen in-app browser
public class FullScrExternalBrowser extends BaseExternalBrowser {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up after the base activity is created. No rectangle is read in full screen.
		init();
	}

	//full screen has no rectangle to apply
	@Override
	public void setRectangle(Rect rect) {
	}
}
