/*
 * Stand-in for the currency-input library (me.abhinay.input), which no registry serves:
 * only the members the app calls. As the user types digits, the text is shown as
 * symbol [space] digits grouped by thousands with the separator, e.g. "Rp. 50.000".
 */
package me.abhinay.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CurrencyEditText extends AppCompatEditText {
    private String currency = "";
    private String separator = ",";
    private boolean delimiter;
    private boolean spacing;
    private boolean decimals = true;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                formatting = true;
                String formatted = format(s.toString());
                if (!formatted.equals(s.toString())) {
                    setText(formatted);
                    setSelection(formatted.length());
                }
                formatting = false;
            }
        });
    }

    private String format(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return "";
        }
        digits = digits.replaceFirst("^0+(?=.)", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                grouped.append(separator);
            }
            grouped.append(digits.charAt(i));
        }
        String prefix = delimiter ? currency + (spacing ? " " : "") : "";
        return prefix + grouped + (decimals ? separatorForDecimals() + "00" : "");
    }

    private String separatorForDecimals() {
        return ".".equals(separator) ? "," : ".";
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public void setDelimiter(boolean delimiter) {
        this.delimiter = delimiter;
    }

    public void setSpacing(boolean spacing) {
        this.spacing = spacing;
    }

    public void setDecimals(boolean decimals) {
        this.decimals = decimals;
    }
}
