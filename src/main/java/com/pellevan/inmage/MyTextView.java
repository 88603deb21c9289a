/*
 * Text view that loads Roboto fonts from assets, except in the layout editor, and fakes letter
 * spacing. It puts a non-breaking space between characters and shrinks each space horizontally
 * with a ScaleXSpan. Spacing is applied only by setLetterSpacing, not at construction or by a
 * later setText.
 */
package com.pellevan.inmage;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	public class LetterSpacing {
		public static final float BIGGEST = 0.2f;
		public static final float BIG = 0.05f;
		public static final float NORMALBIG = 0.025f;
		public static final float NORMAL = 0.0f;
	}
    /**
     * Default spacing, used only once setLetterSpacing runs the layout pass.
     */
    private float letterSpacing = LetterSpacing.BIGGEST;

	public MyTextView(Context context) {
		super(context);
		createFont();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFont();
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createFont();
	}
	
	public float getLetterSpacing() {
	    return letterSpacing;
	}

	public void setLetterSpacing(float letterSpacing) {
	    this.letterSpacing = letterSpacing;
	    applyLetterSpacing();
	}
	
	public void createFont() {
		createFont(false);
	}
	
	public void createFont(boolean use_thin) {
		if (!this.isInEditMode()) {
			// Each call loads a fresh Typeface from the asset file named here.
			Typeface font = Typeface.createFromAsset(getContext().getAssets(), use_thin ? "Roboto-Thin.ttf" : "Roboto-Light.ttf");
			this.setTypeface(font);
		}
	}
	
	public void setBold(boolean is_bold) {
		if (!this.isInEditMode()) {
			Typeface font = Typeface.createFromAsset(getContext().getAssets(), is_bold ? "Roboto-Bold.ttf" : "Roboto-Light.ttf");
			this.setTypeface(font);
		}
	}
	
	// Inserts a scaled non-breaking space between characters to simulate letter spacing
	private void applyLetterSpacing() {
		// Earlier inserted spaces are stripped first, so repeated calls replace the spacing
		// instead of stacking it.
		String text = this.getText().toString().replace("\u00A0", "");
		if (this == null || text == null) {
			return;
		}

		String space = "\u00A0";

	    StringBuilder builder = new StringBuilder();
	    for (int i = 0; i < text.length(); i++) {
            final String c = text.charAt(i) + "";
            builder.append(c);
            // No space follows the last character.
            if (i+1 < text.length())
                builder.append(space);
	    }
	    SpannableString finalText = new SpannableString( builder.toString());
	    if (builder.toString().length() > 1) {
	    	int sp = 1;
	    	// With sp = 1 the step is 2, hitting every odd index, which is where the spaces sit:
	    	// "abc" becomes a_b_c of length 5, with spans at 1 and 3.
	    	for (int i = 1; i < builder.toString().length(); i += sp + 1) {
	    		// The scale is (letterSpacing + 1) / 10, so BIGGEST (0.2) makes each space 0.12 of
	    		// its normal width and NORMAL (0) makes it 0.1.
	    		finalText.setSpan( new ScaleXSpan((letterSpacing + 1)/10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	}
	    }
	    // Set through super with the SPANNABLE buffer type, keeping the spans on the text.
	    super.setText( finalText, BufferType.SPANNABLE);
	}
}
