/*
 * Wraps an edit text with a left lock-style icon and a right eye icon whose taps switch between
 * masked and readable text. After init, the view listens to its own focus changes and edits, and
 * both of these decide through setToggleIconVisible whether the eye shows. onTouchEvent handles
 * taps on the eye and swaps the icon and the transformation method. The flags closeIsShow (next
 * tap reveals) and openIsShow (text revealed, icon frozen) are read and written by all three
 * paths. Focus loss also starts a shake animation.
 */
package com.melnorio.yunxiaozhi.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.melnorio.yunxiaozhi.R;

/**
 * 在{@link AppCompatEditText}的基础上，增加图片处理
 * 1）点击密码隐藏图标，显示密码明文
 */
public class PasswordToggleEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable mToggleDrawable, mToggleDrawableOpen, mPassWorld;

    public PasswordToggleEditText(Context context) {
        this(context, null);
    }

    public PasswordToggleEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * Every constructor ends here with the platform edit text style, so init runs exactly once per
     * instance.
     */
    public PasswordToggleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //初始化资源文件
    private void init() {
        // The right drawable from the layout serves as the closed eye; if none was set, the
        // bundled closed eye is used.
        mToggleDrawable = getCompoundDrawables()[2];
        mPassWorld = ContextCompat.getDrawable(getContext(), R.drawable.ic_password);
        mToggleDrawableOpen = ContextCompat.getDrawable(getContext(), R.drawable.ic_eye_open);
        if (mToggleDrawable == null) {
            mToggleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_eye_close);
        }

        // The closed eye's intrinsic size is the size for all three icons, so the layout stays
        // steady when the eye is swapped.
        mToggleDrawable.setBounds(0, 0, mToggleDrawable.getIntrinsicWidth(), mToggleDrawable.getIntrinsicHeight());
        mPassWorld.setBounds(0, 0, mToggleDrawable.getIntrinsicWidth(), mToggleDrawable.getIntrinsicHeight());
        mToggleDrawableOpen.setBounds(0, 0, mToggleDrawable.getIntrinsicWidth(), mToggleDrawable.getIntrinsicHeight());
        setCompoundDrawables(mPassWorld, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);

        // This call sets closeIsShow to true as a side effect; the two resets below start the
        // field with neither flag set.
        setToggleIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        openIsShow = false;
        closeIsShow = false;
    }

    // 记录是否已经点击了小图标，是否需要显示密码
    boolean openIsShow, closeIsShow;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No toggling happens while no right icon is set, as when the masked field is empty.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //注意Touch事件是从0到300，而小图的范围在200到300，所以减掉
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - mToggleDrawable
                        .getIntrinsicWidth()) && (event.getX() < ((getWidth() - getPaddingRight())));
                // A tap counts when x falls inside the icon's width left of the right padding. For
                // example, width 400, padding 16 and icon 40 give the range 344 to 384, both ends
                // excluded.
                if (touchable) {
                    // Masked text leaves closeIsShow set by setToggleIconVisible, so this path
                    // reveals and the other one masks.
                    if (closeIsShow) {
                        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mToggleDrawableOpen, getCompoundDrawables()[3]);
                        this.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        this.postInvalidate();
                        // The caret is moved to the end of the text; the cast holds because an
                        // edit text keeps its text as an editable, spannable object.
                        CharSequence cs = this.getText();
                        if (cs != null) {
                            Spannable spanText = (Spannable) cs;
                            Selection.setSelection(spanText, cs.length());
                        }
                        openIsShow = true;
                        closeIsShow = false;
                    } else {
                        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mToggleDrawable, getCompoundDrawables()[3]);
                        this.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        this.postInvalidate();
                        this.setSelection(this.getText().length());
                        openIsShow = false;
                        closeIsShow = true;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus shows the eye only when there is text, and losing focus hides it;
            // while revealed, both requests are skipped.
            setToggleIconVisible(getText().length() > 0);
        } else {
            setToggleIconVisible(false);
            //执行焦点失去的动画
            setShakeAnimation();
        }
    }

    //输入框中间向左向右晃动的动画
    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(3));
    }

    /**
     * 数字是经过多少次完整的震动
     * 周而复始产生偏移。
     */
    public Animation shakeAnimation(int CycleTimes) {
        //通过平移动画来实现
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        // The sine-based CycleInterpolator makes the 10-pixel shift swing both ways, so 3 cycles
        // over 500 ms move the view from -10 to +10 pixels three times.
        translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    public void setToggleIconVisible(boolean visible) {
        // The icon follows the text while it is masked. Once a tap has revealed the text, the
        // touch handler alone swaps it, until a second tap masks the text again.
        if (!openIsShow) {
            Drawable right = visible ? mToggleDrawable : null;
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    right,
                    getCompoundDrawables()[3]);
            // Every call on masked text, including one that hides the icon, leaves the next tap
            // set to reveal.
            closeIsShow = true;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit rechecks the length, so an emptied field loses the eye and a first character
        // brings it back.
        setToggleIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
