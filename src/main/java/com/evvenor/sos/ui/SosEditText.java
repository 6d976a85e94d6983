/*
 * Makes an EditText that applies the Exo medium font from the app's assets in each of its three
 * constructors, so text typed into it uses that face.
 */
package com.evvenor.sos.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * CustomEditText for applying custom font to the textviews
 * 
 */

public class SosEditText extends EditText {

  public SosEditText(Context context) {
    super(context);
    // A failure to load the asset is caught and only printed. The field stays usable with the
    // default typeface instead of breaking creation of the view.
    try {
      Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo_Medium.ttf");
      this.setTypeface(font);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public SosEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    try {
      Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo_Medium.ttf");
      this.setTypeface(font);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public SosEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    try {
      Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo_Medium.ttf");
      this.setTypeface(font);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
