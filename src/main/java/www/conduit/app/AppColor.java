/*
 * Turns one JSON color entry into a color object. The constructor reads the entry's type and meta
 * object. It picks a GradientColor for a background whose meta type is gradient, and a SolidColor
 * otherwise. Callers get that BaseColor from getColor and use either its Drawable or its single
 * ARGB int. Parse errors are logged rather than thrown, so fields keep their defaults.
 */
package www.conduit.app;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppColor {
	private static final String LOG_TAG = "AppColor";
	private static final String TYPE_BACKGROUND = "background";
	private static final String TYPE_GRADIENT = "gradient";
	private static final String ATTR_COLOR = "color";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_META = "meta";
	private static final String ATTR_LOCATION = "location";
	
	private String mType;
	private BaseColor mColor;
	
	public AppColor(JSONObject objColor)
	{
		try {
			mType = objColor.getString(ATTR_TYPE);
			JSONObject objMeta = objColor.getJSONObject(ATTR_META);
			
			// An empty meta object leaves mColor null, so getColor returns null for this entry;
			// the same happens when a JSONException is caught before the assignment.
			if(objMeta.length() > 0)
			{
				if(mType.equals(TYPE_BACKGROUND))
				{
					// Only background entries can become gradients; any other type reads meta as a
					// solid color even when meta says gradient.
					if(objMeta.getString(ATTR_TYPE).equals(TYPE_GRADIENT))
					{
						mColor = new GradientColor(objMeta);
					}
					else
					{
						mColor = new SolidColor(objMeta);
					}
				}
				else
				{
					mColor = new SolidColor(objMeta);
				}
			}
		} catch (JSONException e) {
			Log.w(LOG_TAG, "Problem creating color object." + e.toString());
		}
	}

	public String getType() 
	{
		return mType;
	}

	public BaseColor getColor() 
	{
		return mColor;
	}
	
	/**
	 * Common face for solid and gradient fills: a Drawable for backgrounds and a packed ARGB int
	 * for text.
	 */
	public abstract class BaseColor
	{
		public abstract Drawable getDrawable();
		
		public abstract int getColor();
	}
	
	public class SolidColor extends BaseColor
	{
		private int mColor;
		
		public SolidColor(JSONObject objMeta)
		{
			super();
			
			try {
				// If the key is missing or the string cannot be parsed, mColor keeps its default
				// of 0.
				String strColor = objMeta.getString(ATTR_COLOR);
				// Color.parseColor throws IllegalArgumentException on an unknown string.
				mColor = Color.parseColor(strColor);
			} catch (JSONException | IllegalArgumentException e) 
			{
				Log.w(LOG_TAG, "Problem creating color object." + e.toString());
			}
		}

		@Override
		public Drawable getDrawable() {
			return new ColorDrawable(mColor);
		}

		@Override
		public int getColor() 
		{
			return mColor;
		}
	}
	
	public class GradientColor extends BaseColor
	{
		private int[] mColors;
		private float[] mPositions;

		public GradientColor(JSONObject objMeta)
		{
			super();
			
			try {
				JSONArray arrColor = objMeta.getJSONArray(ATTR_COLOR);
				// Both arrays share the JSON array's index, so colors[i] is placed at
				// positions[i]; a failure partway through the loop leaves the later slots at 0.
				mColors = new int[arrColor.length()];
				mPositions = new float[arrColor.length()];
				
				JSONObject objColor;
				for(int i=0; i<arrColor.length(); i++)
				{
					objColor = arrColor.getJSONObject(i);
					mPositions[i] = (float) objColor.getDouble(ATTR_LOCATION);
					mColors[i] = Color.parseColor(objColor.getString(ATTR_COLOR));
				}
			} catch (JSONException | IllegalArgumentException e) {
				Log.w(LOG_TAG, "Problem creating color object." + e.toString());
			}
			
		}

		@Override
		public Drawable getDrawable() {
			return new GradientDrawable();
		}
		
		@Override
		public int getColor() 
		{
			// A gradient has no single color, so 0 is returned.
			return 0;
		}

		private class GradientDrawable extends Drawable 
		{
			@Override
			public void draw(Canvas canvas) 
			{
				Rect rect = getBounds();
				// Vertical gradient from y=0 to the bounds height. With colors [#FF0000, #0000FF]
				// at locations [0, 1] and a height of 100, red sits at y=0 and blue at y=100, and
				// CLAMP extends the end colors beyond that range.
				LinearGradient shader = new LinearGradient(0, 0, 0, rect.height(), mColors, mPositions, Shader.TileMode.CLAMP);
  		
				Paint paint = new Paint();
		        paint.setShader(shader);

		        // drawPaint fills the canvas's whole clip, not only the bounds.
		        canvas.drawPaint(paint);
			}

			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}

			@Override
			public void setAlpha(int alpha) {
			}


			@Override
			public void setColorFilter(ColorFilter cf) {
			}
		}
	}
	
	public class ShadowColor
	{
		
	}
}
