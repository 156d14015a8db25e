/*
 * Shows a reusable dialog with a title, a message and up to two buttons, whose texts and click
 * handling the caller supplies. onCreateView inflates and binds the layout, then tells the
 * registered IDialogCallback that the views exist. Every setter acts only while its bound view is
 * non-null, so calls made from that callback take effect, while calls made before the view exists
 * do nothing. onDestroyView unbinds the views again, which makes the setters inert once more.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welretra.diafeel.R;

public class CommonDialogFragment extends DialogFragment {
    @Bind(R.id.tv_title)
    TextView tv_title;
    @Bind(R.id.tv_message)
    TextView tv_message;
    @Bind(R.id.btn_cancel)
    Button btn_cancel;
    @Bind(R.id.btn_positive)
    Button btn_positive;

    /**
     * Kept until replaced. A null value means initData notifies nobody.
     */
    private IDialogCallback mCallBack;

    static CommonDialogFragment newInstance() {
        return new CommonDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the platform dialog title bar, so tv_title is the only title
        // shown. Dialog_common supplies the window theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_common);

    }


    public void setCallback(final IDialogCallback callback) {
        this.mCallBack = callback;


    }

    private void initData () {
        // This runs right after binding, so the callback is the first point where the setters take
        // effect. setCallback has to be called before the view is created; a dialog the system
        // recreates has no callback and shows none of the texts.
        if (mCallBack != null) {
            mCallBack.initFinished();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout parameters of the XML root are not applied. Binding must
        // follow inflation and come before initData, so the fields are set when the callback runs.
        View view = inflater.inflate(R.layout.fragment_dialog_common, null);
        ButterKnife.bind(this, view);

        initData ();

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls all four fields, so setters called after the view is gone do nothing
        // instead of changing detached views.
        ButterKnife.unbind(this);
    }

    /**
     * Each setter makes its view VISIBLE before setting its text, so an element the caller never
     * sets keeps whatever visibility the layout gives it.
     */
    public void setTitle(int resId) {
        if (tv_title != null) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(resId);
        }
    }

    public void setTitle(String title) {
        if (tv_title != null) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
    }

    public void setMessage(int resId) {
        if (tv_message != null) {
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(resId);
        }
    }

    public void setMessage(String message) {
        if (tv_message != null) {
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(message);
        }
    }
    /**
     * The listener replaces any earlier one. Nothing in this class dismisses the dialog on click,
     * so the listener has to do that if it is wanted.
     */
    public void setPositiveButton (int resid, View.OnClickListener onClickListener) {
        if (btn_positive != null) {
            btn_positive.setVisibility(View.VISIBLE);
            btn_positive.setText(resid);
            btn_positive.setOnClickListener(onClickListener);
        }
    }

    public void setPositiveButton (String label, View.OnClickListener onClickListener) {
        if (btn_positive != null) {
            btn_positive.setVisibility(View.VISIBLE);
            btn_positive.setText(label);
            btn_positive.setOnClickListener(onClickListener);
        }
    }

    public void setNegativeButton (int resid, View.OnClickListener onClickListener) {
        if (btn_cancel != null) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(resid);
            btn_cancel.setOnClickListener(onClickListener);
        }
    }

    public void setNegativeButton (String label, View.OnClickListener onClickListener) {
        if (btn_cancel != null) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(label);
            btn_cancel.setOnClickListener(onClickListener);
        }
    }

    /**
     * Its single method is called from onCreateView once binding has finished, which is the first
     * moment the setters can change the views.
     */
    public interface IDialogCallback {
        void initFinished();
    }
}
