package com.seldara.digi.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seldara.digi.R;

/**
 * The PIN pad of the PIN screens, declared in their layouts with the id "keyboard". It is a grid
 * of the digits 1-9, 0 and a delete key. The screen hands it the InputConnection of its PIN field
 * through setInputConnection; every key then writes into that field, so the field's own text
 * watchers see each digit.
 */
public class MyKeyboard extends LinearLayout implements View.OnClickListener {

    /** The key ids, indexed by digit. */
    private static final int[] DIGIT_IDS = {
            R.id.keyboard_button_0, R.id.keyboard_button_1, R.id.keyboard_button_2,
            R.id.keyboard_button_3, R.id.keyboard_button_4, R.id.keyboard_button_5,
            R.id.keyboard_button_6, R.id.keyboard_button_7, R.id.keyboard_button_8,
            R.id.keyboard_button_9
    };

    /** Rows as shown: -1 is an empty cell, -2 the delete key. */
    private static final int[][] ROWS = {
            {1, 2, 3},
            {4, 5, 6},
            {7, 8, 9},
            {-1, 0, -2}
    };

    private InputConnection inputConnection;

    public MyKeyboard(Context context) {
        this(context, null);
    }

    public MyKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        for (int[] row : ROWS) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int key : row) {
                LayoutParams cell = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                if (key == -1) {
                    line.addView(new View(context), cell);
                    continue;
                }
                Button button = new Button(context);
                if (key == -2) {
                    button.setId(R.id.keyboard_button_delete);
                    button.setText(R.string.keyboard_delete);
                } else {
                    button.setId(DIGIT_IDS[key]);
                    button.setText(String.valueOf(key));
                }
                button.setOnClickListener(this);
                line.addView(button, cell);
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The field the keys write into. Until it is set the keys do nothing.
     */
    public void setInputConnection(InputConnection ic) {
        this.inputConnection = ic;
    }

    @Override
    public void onClick(View view) {
        if (inputConnection == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.keyboard_button_delete) {
            // A selection is removed as a whole; otherwise the character before the cursor goes.
            CharSequence selected = inputConnection.getSelectedText(0);
            if (TextUtils.isEmpty(selected)) {
                inputConnection.deleteSurroundingText(1, 0);
            } else {
                inputConnection.commitText("", 1);
            }
            return;
        }
        for (int digit = 0; digit < DIGIT_IDS.length; digit++) {
            if (DIGIT_IDS[digit] == id) {
                inputConnection.commitText(String.valueOf(digit), 1);
                return;
            }
        }
    }
}
