/*
 * An EditText that draws a row of square boxes and fills one box per entered character with a dot
 * or an asterisk, instead of showing text. onTextChanged moves typed characters into the private
 * mText buffer and clears the real text each time, so the widget's own text stays empty. The
 * delete key trims the buffer in onKeyDown. Box size, box count, colors and mask style come from
 * XML attributes read once in the constructor. When a text change arrives with the buffer already
 * full, the keyboard may be closed and the listener receives the buffer.
 */
package com.norronor.redpay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.norronor.redpay.R;

import java.util.ArrayList;
import java.util.List;

public class PasswordEditText extends AppCompatEditText {

    private int mSize;
    private PasswordType mPasswordType;
    private Paint mRectPaint;
    private Paint mTextPaint;
    private int mTextColor;
    private int mTextSize;
    private int mStrokeWidth;
    private int mStrokeColor;
    private int mNumLength;
    private String mText = "";
    /**
     * Fixed at 20 px whatever the box size.
     */
    private int circleRadius = 20;
    private PasswordListener mPasswordListener;
    private boolean isAutoCloseKeyBoard = true;
    private boolean isNumber;

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttr(attrs, defStyleAttr);
        init();
    }

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute; it goes both to the superclass and to
        // obtainStyledAttributes in setAttr.
        this(context, attrs, -1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored. Height is one box plus 2 px and width is
        // mNumLength boxes plus 2 px; for example, mSize 60 with 6 boxes gives 362 by 62. The
        // extra 2 px covers the 1 px offset the boxes are drawn at.
        int heightSize = mSize + 2; //用户在xml文件中设置的控件高度已经没有用了，我们应该有自己决定的空件高度
        int widthSize = mSize * mNumLength + 2;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // mText is still null while the superclass constructor runs, because field initializers
        // run after it, so any text change in that window is ignored.
        if (mText == null) return;
        // Tracing a 6-box field holding 5 characters: typing "7" appends it, making 6, then
        // setText("") re-enters this method with empty text. On that call the buffer is full, so
        // the keyboard may close and inputComplete fires. Empty text then skips the clearing step,
        // which ends the recursion. A paste longer than the free boxes is cut to mNumLength.
        if (mText.length() < mNumLength) {
            mText = mText + text.toString();
            if (mText.length() > mNumLength) mText = mText.substring(0, mNumLength); //一次来了多个字符，多出方框的不要
        } else {
            if (isAutoCloseKeyBoard) closeKeyboard(); //关闭软键盘
            if (mPasswordListener != null) mPasswordListener.inputComplete(mText);
        }
        //强制清空父控件的text
        if (text.toString().length() != 0) setText("");
    }

    private void init() {
        mRectPaint = new Paint();
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        // The background is removed, and the cursor, selection and long-press are turned off,
        // since only the boxes drawn in onDraw should be visible.
        setBackgroundDrawable(null);
        setLongClickable(false); //禁止文字选择的长按
        setClickable(true);
        setTextIsSelectable(false);
        setCursorVisible(false);
    }

    private void setAttr(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordEditText, defStyleAttr, 0);

        isAutoCloseKeyBoard = typedArray.getBoolean(R.styleable.PasswordEditText_pet_autoCloseKeyBoard, true);
        isNumber = typedArray.getBoolean(R.styleable.PasswordEditText_pet_isNumber, true);
        // Defaults when attributes are unset: boxes 5 dp, 6 boxes, the circle mask, 18 sp text
        // size and a 2 px stroke. Both colors default to 0, which is fully transparent.
        mSize = typedArray.getDimensionPixelSize(R.styleable.PasswordEditText_pet_size, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        mNumLength = typedArray.getInt(R.styleable.PasswordEditText_pet_numLength, 6);
        int passwordType = typedArray.getInt(R.styleable.PasswordEditText_pet_passwordType, 0);
        // Any passwordType value other than 0 selects the asterisk mask.
        mPasswordType = passwordType == 0 ? PasswordType.CIRCLE : PasswordType.XINGHAO;
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.PasswordEditText_pet_textSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        mTextColor = typedArray.getColor(R.styleable.PasswordEditText_pet_textColor, 0);
        mStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.PasswordEditText_pet_strokeWidth, 2);
        mStrokeColor = typedArray.getColor(R.styleable.PasswordEditText_pet_strokeColor, 0);
        typedArray.recycle();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete drops the last buffered character and redraws; an empty buffer is left as it is.
        // The event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_DEL) { //此处如果是删除键，将text文本清空一位
            if (mText.length() != 0) {
                mText = mText.substring(0, mText.length() - 1);
                invalidate();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Focus is requested on each press so the soft keyboard targets this view.
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus(); //设置获取焦点
            requestFocusFromTouch();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制边框属性
        mRectPaint.setStyle(Paint.Style.STROKE); //绘制空心正方形的画笔
        mRectPaint.setStrokeWidth(mStrokeWidth);  //画笔宽度
        mRectPaint.setColor(mStrokeColor);  //画笔颜色
        //绘制内部文字属性
        mTextPaint.setColor(mTextColor); //密码颜色
        mTextPaint.setTextSize(mTextSize); //密码大小
        // Applied on every draw, so numeric input holds whenever isNumber is set.
        if (isNumber) setInputType(InputType.TYPE_CLASS_NUMBER);
        /*画方框*/
        List<Rect> rectList = new ArrayList<>();
        for (int i = 0; i < mNumLength; i++) {
            // Box i spans x from 1+mSize*i to 1+mSize*(i+1) and y from 1 to 1+mSize; for example,
            // mSize 60 places box 2 at x 121 to 181.
            Rect rect = new Rect(1 + mSize * i, 1, 1 + mSize * i + mSize, 1 + mSize);
            canvas.drawRect(rect, mRectPaint); //边框
            rectList.add(rect);
        }
        /*画内容*/
        for (int i = 0; i < mText.length(); i++) {
            switch (mPasswordType) {
                case CIRCLE:
                    canvas.drawCircle(rectList.get(i).centerX(), rectList.get(i).centerY(), circleRadius, mTextPaint);
                    break;

                case XINGHAO:
                    Rect bounds = new Rect();
                    mTextPaint.getTextBounds("*", 0, 1, bounds); //测量星号的尺寸
                    // The asterisk is centered horizontally in its box, with its baseline
                    // bounds.height() below the box center.
                    canvas.drawText("*",
                            rectList.get(i).left + (rectList.get(i).right - rectList.get(i).left) / 2 - bounds.width() / 2,
                            rectList.get(i).top + (rectList.get(i).bottom - rectList.get(i).top) / 2 + bounds.height(),
                            mTextPaint);
                    break;

            }
        }
        requestFocus(); //设置获取焦点
    }

    /**
     * Hides the keyboard for this view's window. It is called on completion when autoCloseKeyBoard
     * is true.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * 密码密文类型
     */
    public enum PasswordType {
        CIRCLE,//实心圆
        XINGHAO //星号
    }

    /**
     * 设置完成输入的回调函数
     */
    public void setPasswordListener(PasswordListener passwordListener) {
        mPasswordListener = passwordListener;
    }

    /**
     * Called with the full buffer once mNumLength characters have been entered.
     */
    public interface PasswordListener {
        void inputComplete(String psw);
    }
}
