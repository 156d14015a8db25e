/*
 * A title-less dialog that shows the given text and one button. Both views are looked up in the
 * constructor, so the setters can be used before show.
 */
package com.welretra.diafeel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welretra.diafeel.R;

/**
 * Shows a long text (the user agreement, the prohibited goods) with one OK button.
 */
public class LicenseDialog extends Dialog {

    private TextView tv_content;
    private View btn_positive;

    public LicenseDialog(Context context) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_license);
        tv_content = (TextView) findViewById(R.id.tv_content);
        btn_positive = findViewById(R.id.btn_positive);
    }

    public void setOneContentViewText(String text) {
        tv_content.setText(text);
    }

    /**
     * Clicking does only what this listener does; the dialog closes only if it calls dismiss.
     */
    public void setPositiveBtnListener(View.OnClickListener listener) {
        btn_positive.setOnClickListener(listener);
    }
}
