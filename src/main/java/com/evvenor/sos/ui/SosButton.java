/*
 * Makes a Button that loads the Exo medium font from the app's assets in each constructor and sets
 * it as the button's typeface.
 */
package com.evvenor.sos.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * CustomButton for applying custom font to the buttons.
 */
public class SosButton extends Button {

  public SosButton(Context context) {
    super(context);
    // There is no try/catch here. If createFromAsset throws for a missing or unreadable asset, the
    // exception leaves the constructor and the button is not created.
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo_Medium.ttf");
    this.setTypeface(font);
  }

  public SosButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo_Medium.ttf");
    this.setTypeface(font);
  }

  public SosButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo_Medium.ttf");
    this.setTypeface(font);
  }
}
