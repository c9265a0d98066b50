package www.conduit.app.pgplugins.exbrowse;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

//The modal in-app browser, a window placed at the given rectangle
public class ModalExternalBrowser extends BaseExternalBrowser {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// Without a rectangle extra, the window keeps its default placement.
		Rect rect = getIntent().getParcelableExtra("rectangle");
		if (rect != null) {
			setRectangle(rect);
		}
	}

	//may be called off the main thread, so the window is placed on the UI thread
	@Override
	public void setRectangle(final Rect rect) {
		runOnUiThread(new Runnable() {
			public void run() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				// With TOP|LEFT, x and y count from the top-left corner, so the window lands at
				// the rectangle's left and top.
				params.gravity = Gravity.TOP | Gravity.LEFT;
				params.x = rect.left;
				params.y = rect.top;
				params.width = rect.width();
				params.height = rect.height();
				getWindow().setAttributes(params);
			}
		});
	}
}
