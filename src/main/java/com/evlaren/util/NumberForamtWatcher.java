package com.evlaren.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;

public class NumberForamtWatcher implements TextWatcher {

	String strCollectAmount = "";
	EditText editText;

	public NumberForamtWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 콤마가 찍힌상태로 다시 텍스트가 변경되면서 또 텍스트를 변경하고 무한루프가 들어가는 상황을막기 위해
		if(!s.toString().equals( strCollectAmount ) ){
			// A typed 0 stays, so that amounts below one (0.5) can be entered.
			strCollectAmount = makeStringWithComma( s.toString().replace(",", ""), false );
			// setText calls onTextChanged again. The text now equals strCollectAmount, so the
			// recursion stops.
			editText.setText( strCollectAmount );

			Editable e = editText.getText();
			// Moves the cursor to the end after reformatting.
			Selection.setSelection(e, strCollectAmount.length());
	    }


	}

	@Override
	public void afterTextChanged( Editable s ) {

	}

	/**
	 * "1234567" becomes "1,234,567", "1234.5" stays "1,234.5", and "0" with ignoreZero becomes
	 * "". Unparseable or out-of-range input is returned unchanged.
	 */
	public static String makeStringWithComma(String string, boolean ignoreZero) { 
		// ignoreZero가 true면 0은 빈 문자열로 리턴됨.
		
        if (string.length() == 0) { 
            string = ""; 
        } else { 
            try { 
                // Any dot takes the double path: the whole part gets commas, the decimals stay as typed.
                if (string.indexOf(".") >= 0) {
                    double value = Double.parseDouble(string);
                    if ( ignoreZero && value == 0 ) {
                        string = ""; 
                    } else {
                        DecimalFormat format = new DecimalFormat("###,##0"); 
                        string = format.format((long) value) + string.substring(string.indexOf("."));
                    }
                } else {
                    long value = Long.parseLong(string);

                    if ( ignoreZero && value == 0 ) {
                        string = ""; 
                    } else {
                        DecimalFormat format = new DecimalFormat("###,###"); 
                        string = format.format(value); 
                    }
                }
            } catch (Exception e) { 
                e.printStackTrace();
            } 
        }
        return string; 
	}
}
