/*
 * Applies OpenSans typefaces from the app's assets to Android views. setOpenSansFont walks a view
 * tree and, for each TextView, maps its current typeface style to a FontType; getOpenSansTypeface
 * then resolves that FontType to an asset path through fontMap and loads it into typefaceCache,
 * which later calls reuse. Both maps are static state shared by every caller and are not
 * synchronized.
 */
package pt.sapo.android.muzika.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class Font
{
	public enum FontType
	{
		REGULAR(0),
		LIGHT(1),
		BOLD(2);

		private int value;

		private FontType(int value)
		{
			this.value = value;
		}

		/**
		 * Linear search over the constants that returns null when no constant carries the given
		 * value, e.g. fromValue(3).
		 */
		public static FontType fromValue(int value)
		{
			for (FontType fontType : FontType.values())
			{
				if (fontType.value == value)
				{
					return fontType;
				}
			}

			return null;
		}

		public int value()
		{
			return this.value;
		}
	}

    private static Map<FontType, String> fontMap = new HashMap<FontType, String>();

    static
    {
        fontMap.put(FontType.REGULAR, "fonts/OpenSans-REGULAR.ttf");
        fontMap.put(FontType.LIGHT, "fonts/OpenSans-LIGHT.ttf");
        fontMap.put(FontType.BOLD, "fonts/OpenSans-BOLD.ttf");
    }

	private static Map<FontType, Typeface> typefaceCache = new HashMap<FontType, Typeface>();

    private static Typeface getOpenSansTypeface(Context context, Typeface originalTypeface)
	{
		// A null typeface stays REGULAR, italic maps to LIGHT, and any other style, including
		// bold-italic, falls to REGULAR.
		FontType ft = FontType.REGULAR;

		if (originalTypeface != null)
		{
			switch (originalTypeface.getStyle())
			{
				case Typeface.BOLD:
					ft = FontType.BOLD;
					break;

				case Typeface.ITALIC:
					ft = FontType.LIGHT;
					break;

				case Typeface.NORMAL:
				default:
					ft = FontType.REGULAR;
					break;

			}
		}

		return getOpenSansTypeface(context, ft);
	}


    public static Typeface getOpenSansTypeface(Context context, FontType fontType)
	{
		// The asset is loaded only on the first request for each FontType, and every later call
		// returns the same cached Typeface.
		if (!typefaceCache.containsKey(fontType))
		{
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.valueOf(fontMap.get(fontType)));
            typefaceCache.put(fontType, typeface);
		}
		
		return typefaceCache.get(fontType);
	}

    public static void setOpenSansFont(Context context, View v)
    {
        // ViewGroups are recursed into and then return early, so only leaf TextViews (Button and
        // EditText included, as subclasses) get a new typeface.
        if(v instanceof  ViewGroup)
        {
            for(int i=0;i< ((ViewGroup) v).getChildCount();i++)
            {
                setOpenSansFont(context,((ViewGroup) v).getChildAt(i));
            }
            return;
        }
        if( v instanceof TextView)
        {
            Typeface currentTypeface = ((TextView)v).getTypeface();
            ((TextView)v).setTypeface(Font.getOpenSansTypeface(context, currentTypeface));
        }
    }


}
