/*
 * Makes a TextView whose every constructor loads the bold Exo font from the app's assets and
 * applies it. If loading throws, the stack trace is printed and the view keeps its default
 * typeface.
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
public class SosBoldTextView extends TextView {

  public SosBoldTextView(Context context) {
    super(context);
    // The same asset path appears in all three constructors, so renaming the font file means
    // changing each of them.
    try {
      Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo-Bold.ttf");
      this.setTypeface(font);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public SosBoldTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    try {
      Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo-Bold.ttf");
      this.setTypeface(font);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public SosBoldTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    try {
      Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo-Bold.ttf");
      this.setTypeface(font);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
