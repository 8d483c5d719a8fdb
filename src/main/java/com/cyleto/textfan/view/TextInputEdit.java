/*
 * EditText that checks its whole content after every edit, using rules picked by the channel in
 * the app's bluetooth state. Under channel 7 the text must fit maxBytes in the platform's default
 * encoding and pass isAllowedChar(). Under channel 11 its measured width at text size 12 must stay
 * within 124. A rejected edit restores lastValid or empties the field and shows a toast. The
 * listener set with setCallBack() receives lastValid after every change, whatever the channel.
 */
package com.cyleto.textfan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.cyleto.textfan.R;
import com.cyleto.textfan.base.AppContext;

public class TextInputEdit extends AppCompatEditText {

	/**
	 * Read from the EditTextMaxLength styleable. maxBytes bounds the text under channel 7.
	 */
	int maxBytes;
	int maxChars;
	AttributeSet attrs;
    /**
     * Last text that passed the checks. It is restored when an edit is rejected and is the value
     * reported to the listener.
     */
    String lastValid = "";

	public TextInputEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
		
		readAttributes(context);
	}
	
    public TextInputEdit(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
     		readAttributes(context);
    }

	private void readAttributes(Context context) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextMaxLength);
		// Missing attributes read as 0.
		maxBytes = typedArray.getInt(R.styleable.EditTextMaxLength_maxBytes, 0);
		maxChars = typedArray.getInt(R.styleable.EditTextMaxLength_maxChars, 0);
		typedArray.recycle();
		
		// Both constructors end here, so the watcher is attached exactly once per instance.
		addTextChangedListener(watcher);
	}
	

    public boolean isAllowedChar(String inputChar) {
        // Every character is checked, the ones before the last through the same rule, and
        // inputChar must be non-empty. Codes 32–127 pass; anything else must appear in the
        // configured allowed set.
        if (inputChar.length() > 1 && !isAllowedChar(inputChar.substring(0, inputChar.length() - 1))) {
            return false;
        }
        // Example: for "aé", "a" is checked first (code 97, which passes), then é (code 233) must
        // be in the allowed set.
        int code = inputChar.charAt(inputChar.length() - 1);
        if (code >= 32 && code <= 127) {
            return true;
        } else if (AppContext.getInstance().bluetoothState.getAllowedChars().contains(inputChar.substring(inputChar.length() - 1))) {
            return true;
        }
        return false;
    }
    
    private InputListener listener;
    
    public void setCallBack(InputListener listener) {
        this.listener = listener;
    }
    
	final TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			switch(AppContext.getInstance().bluetoothState.getChannel())
			{
			case 7:
				byte[] byteRepresentation = s.toString().getBytes();
				if (byteRepresentation.length > maxBytes) {
					// The watcher is removed while the text is rewritten, so clear() and append()
					// don't call afterTextChanged again.
					removeTextChangedListener(watcher);
					s.clear();
					s.append(lastValid);
					AppContext.getInstance().toastHelper.showText(getResources().getString(R.string.inputtexthint), Toast.LENGTH_SHORT, Gravity.CENTER);
					addTextChangedListener(watcher);
				} else {
					if (byteRepresentation.length != 0) {
						if (isAllowedChar(s.toString())) {
							lastValid = s.toString();
						} else {
                            // An invalid character empties the whole field and resets lastValid,
                            // rather than going back to the previous text.
                            AppContext.getInstance().toastHelper.showTextAt(getResources().getString(R.string.inputtextfalse), 1000, Gravity.CENTER, 0, 0);
                            removeTextChangedListener(watcher);
                            s.clear();
                            lastValid = "";
                            s.append(lastValid);
                            addTextChangedListener(watcher);
						}
					} else if (byteRepresentation.length == 0) {
						lastValid = "";
					}
				}
				break;

			case 11:
				// A fresh paint with the app font at size 12 measures the width, and text wider
				// than 124 is refused.
				Paint paint = new Paint();
				paint.setTypeface(AppContext.getInstance().fontLoader.getTypeface());
				paint.setTextSize(12);
				float wordWidth = paint.measureText(s.toString());
				Log.e("TAG", wordWidth + " 长度");
				if (wordWidth > 124) {
					removeTextChangedListener(watcher);
					s.clear();
					s.append(lastValid);
					AppContext.getInstance().toastHelper.showText(getResources().getString(R.string.inputtexthint), Toast.LENGTH_SHORT, Gravity.CENTER);
					addTextChangedListener(watcher);
				} else if (s.toString().length() != 0) {
					lastValid = s.toString();
				} else if (s.toString().length() == 0) {
					lastValid = "";
				}
				break;
			}
			// The listener always receives lastValid, so a rejected edit never reaches it; under
			// other channels lastValid stays as it was.
			if (listener != null) {
				listener.onInputChanged(lastValid);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	};

    
    public interface InputListener {
        public void onInputChanged(String content);
    }
	
}
