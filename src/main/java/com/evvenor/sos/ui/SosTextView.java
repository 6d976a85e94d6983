/*
 * Makes a TextView with the Exo medium font, the same face SosEditText and SosButton use, loaded
 * from assets in every constructor.
 */
package com.evvenor.sos.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * CustomTextView for applying custom font to the textviews
 * 
 * 
 */
public class SosTextView extends TextView {

  /**
   * The three-argument constructor comes first here but behaves like the others. getContext()
   * works because super has already stored the context.
   */
  public SosTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Any exception from loading is caught and printed, so the view still appears with its default
    // typeface.
    try {
      Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo_Medium.ttf");
      this.setTypeface(font);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public SosTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    try {
      Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo_Medium.ttf");
      this.setTypeface(font);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public SosTextView(Context context) {
    super(context);
    try {
      Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo_Medium.ttf");
      this.setTypeface(font);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
