/*
 * Binds the email field, code field and start button of the given layout, and shows, hides or
 * queries that layout through its visibility. A click on start sends both strings as an OK result
 * through AppManager's instance on the callback set last, keeping it open so later clicks can
 * report again. When either field is empty, the click sends nothing.
 */
package www.conduit.app.views;

import android.view.View;
import android.widget.EditText;

import com.phonegap.api.PluginResult;

import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.R;
import www.conduit.app.pgplugins.AppManager;

/**
 * Wraps the revu (experience) screen: its start button sends the email and code on the callback,
 * kept open, once both fields are filled.
 */
public class RevuView {

    private View mLayout;
    private EditText mEmailEdit;
    private EditText mCodeEdit;
    private String mCallbackId;

    public RevuView(View revuLayout) {
        mLayout = revuLayout;
        mEmailEdit = (EditText) mLayout.findViewById(R.id.emailEdit);
        mCodeEdit = (EditText) mLayout.findViewById(R.id.codeEdit);
        mLayout.findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is taken as typed, without trimming, so a field holding only spaces
                // counts as filled.
                String email = mEmailEdit.getText().toString();
                String code = mCodeEdit.getText().toString();
                if (email.length() == 0 || code.length() == 0) {
                    return;
                }
                try {
                    JSONObject result = new JSONObject();
                    result.put("email", email);
                    result.put("code", code);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                    pluginResult.setKeepCallback(true);
                    AppManager.getInstance().success(pluginResult, mCallbackId);
                } catch (JSONException e) {
                }
            }
        });
    }

    public void setCallbackId(String callbackId) {
        mCallbackId = callbackId;
    }

    public void show() {
        mLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mLayout.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // Only VISIBLE counts as showing; both INVISIBLE and GONE answer false.
        return mLayout.getVisibility() == View.VISIBLE;
    }
}
