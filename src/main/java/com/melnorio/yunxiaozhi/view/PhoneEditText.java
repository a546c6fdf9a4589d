/*
 * Behaves as a plain AppCompatEditText: it adds no behaviour, and its constructors chain with the
 * platform edit text style for layout inflation.
 */
package com.melnorio.yunxiaozhi.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class PhoneEditText extends AppCompatEditText {
    public PhoneEditText(Context context) {
        this(context, null);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
