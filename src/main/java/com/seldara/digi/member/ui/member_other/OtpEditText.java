/*
 * Draws a PIN entry field over a plain EditText: the default background is removed and a row of
 * circles is painted, with each typed character drawn over its own circle. init scales the dp
 * sizes to pixels, builds one paint for the circles and one filled, shadowed paint for the
 * characters, and sets the circle count to six. When the input type is a password variation, a
 * mask string is drawn in place of the real text. getFullText picks between the raw text and a
 * cached mask builder, and getMaskChars resizes that builder to the current text length on every
 * draw. Taps always move the cursor to the end before any listener set from outside runs.
 */
package com.seldara.digi.member.ui.member_other;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatEditText;

import com.seldara.digi.R;

public class OtpEditText extends AppCompatEditText {

    private float mSpace = 15; //in dp, space between the circles
    /**
     * init replaces this with mMaxLength, so six circles are drawn. It is a float so the
     * block-width division in onDraw stays fractional.
     */
    private float mNumChars = 4;
    private float mLineSpacing = 12; //in dp, height of the text above the bottom
    private int mMaxLength = 6;
    private float mLineStroke = 1; //in dp, stroke width of the circles
    /**
     * Used as raw pixels, because init does not scale it by density.
     */
    private float mLineFill = 30; //stroke width of the drawn text

    private Paint mLinesPaint;
    private Paint mLinesText;
    private View.OnClickListener mClickListener;

    public static final String DEFAULT_MASK = "\u25CF";

    protected String mMask = null;
    /**
     * Holds the mask repeated once per typed character. setMask resets it to null so it is rebuilt
     * with the new mask.
     */
    protected StringBuilder mMaskChars = null;

    public OtpEditText(Context context) {
        super(context);
        init(context, null);
    }

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OtpEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    /**
     * A null or empty mask makes onDraw show the real text. invalidate forces a redraw so the
     * change appears at once.
     */
    public void setMask(String mask) {
        this.mMask = mask;
        this.mMaskChars = null;
        invalidate();
    }

    private void init(Context context, AttributeSet attrs) {
        float multi = context.getResources().getDisplayMetrics().density;
        mLineStroke = multi * mLineStroke;
        mLinesPaint = new Paint(getPaint());
        mLinesPaint.setStrokeWidth(mLineStroke);
        Resources pinColor = getResources();
        mLinesPaint.setColor(pinColor.getColor(R.color.blackpin));

        mLineStroke = multi * mLineStroke;
        mLinesText = new Paint(getPaint());
        mLinesText.setStrokeWidth(mLineFill);
        mLinesText.setStyle(Paint.Style.FILL_AND_STROKE);
        mLinesText.setShadowLayer(20,1,1, pinColor.getColor(R.color.yellowpinshadow));
        mLinesText.setColor(pinColor.getColor(R.color.yellowpin));


        // Clearing the background removes the stock EditText underline, so only the painted
        // circles show.
        setBackgroundResource(0);
        mSpace = multi * mSpace; //convert to pixels for our density
        mLineSpacing = multi * mLineSpacing; //convert to pixels for our density
        mNumChars = mMaxLength;

        // When tapped, move cursor to end of text.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(getText().length());
                if (mClickListener != null) {
                    mClickListener.onClick(v);
                }

            }

        });

        // By the time this runs, the super constructor has applied the XML input type. Any
        // password variation with no mask set picks DEFAULT_MASK.
        if ((this.getInputType() & InputType.TYPE_NUMBER_VARIATION_PASSWORD) == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                && TextUtils.isEmpty(this.mMask))
            this.mMask = DEFAULT_MASK;
        else if ((this.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD
                && TextUtils.isEmpty(this.mMask))
            this.mMask = DEFAULT_MASK;

        if (!TextUtils.isEmpty(this.mMask))
            this.mMaskChars = getMaskChars();
    }

    /**
     * Stores the caller's listener so the internal listener can call it after moving the cursor.
     * Installing it directly would drop the cursor behaviour.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a negative mSpace the gaps equal the block width, giving width/(2n-1). Otherwise
        // the gaps are removed first. Example: width 600 px and mSpace 45 px (15 dp at density 3)
        // give (600 - 45*5)/6 = 62.5 px per block and circles of radius about 20.8.
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        float eachBlockWidth;
        if (mSpace < 0) {
            eachBlockWidth = (availableWidth / (mNumChars * 2 - 1));
        } else {
            eachBlockWidth = (availableWidth - (mSpace * (mNumChars - 1))) / mNumChars;
        }

        int startX = getPaddingLeft()+40;
        int bottom = getHeight() - getPaddingBottom(); //Text bottom

        //Text Width
        CharSequence text = getFullText();
        int textLength = text.length();

        float[] textWidths = new float[textLength];
        getPaint().getTextWidths(getText(), 0, textLength, textWidths);

        for (int i = 0; i < mNumChars; i++) {
            canvas.drawCircle((int)(startX + eachBlockWidth/80), bottom/2, eachBlockWidth / 3, mLinesPaint);

            // Only positions that already have typed text get a character. It is centred by
            // subtracting half its measured width.
            if (getText().length() > i) {
                float middle = (int)(startX + (eachBlockWidth / 80)) - textWidths[i] / 2;
                canvas.drawText(text, i, i + 1, middle, bottom - mLineSpacing, mLinesText);
            }
            startX += (mSpace < 0 ? (eachBlockWidth * 2) : (eachBlockWidth + mSpace));
        }
    }

    @Override
    public void setInputType(int type) {
        super.setInputType(type);

        // Keeping both the class and variation bits means a password variation only counts
        // together with its own class. Any other type clears the mask, even one set through
        // setMask.
        int variation = type & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        if (variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
            if (TextUtils.isEmpty(this.mMask))
                this.setMask(DEFAULT_MASK);
        } else {
            this.setMask(null);
        }
    }

    /**
     * Appends the mask or deletes the last character until the lengths match. Example: a
     * one-character mask and a builder of 5 with 3 typed characters means two deletions.
     */
    private StringBuilder getMaskChars() {
        if (this.mMaskChars == null)
            this.mMaskChars = new StringBuilder();

        int length = getText().length();
        while (this.mMaskChars.length() != length) {
            if (this.mMaskChars.length() < length)
                this.mMaskChars.append(this.mMask);
            else
                this.mMaskChars.deleteCharAt(this.mMaskChars.length() - 1);
        }
        return this.mMaskChars;
    }

    private CharSequence getFullText() {
        if (TextUtils.isEmpty(this.mMask))
            return getText();
        else
            return getMaskChars();
    }
}
