/*
 * Shows an untitled dialog with one text field and two buttons, and reports button presses to a
 * listener the caller supplies. Both buttons share one click handler. It reads the current text
 * and passes it on with the clicked view, so the listener tells cancel from confirm by view id and
 * decides for itself when to dismiss.
 */
package com.obmerel.worker.start;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.utils.Utils;

public class AddDialog extends Dialog implements View.OnClickListener {

    private BaseActivity context;
    private View view;
    private Button mEnsure;
    private Button mCancel;
    private EditText et;
    private String content;

    /**
     * The no-title feature has to be requested before setContentView, so it comes first. The empty
     * BitmapDrawable replaces the default window background, so only the inflated layout shows.
     * Touching outside cannot close the dialog.
     */
    public AddDialog(BaseActivity context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        view = LayoutInflater.from(context).inflate(R.layout.item_add_dialog,
                null);
        setContentView(view);
        initData(view);
    }

    private void initData(View view) {
        et = (EditText) view.findViewById(R.id.total_edittext_price);
        et.setText("");
        Utils.openKeyboard(et, context);
        mCancel = (Button) view.findViewById(R.id.custom_dialog_cancel);
        mCancel.setOnClickListener(this);
        mEnsure = (Button) view.findViewById(R.id.custom_dialog_ensure);
        mEnsure.setOnClickListener(this);
    }

    public interface OnAddDialogListener {
        public void onclick(View v, String content);
    }

    private OnAddDialogListener onAddDialogListener;

    public OnAddDialogListener getOnAddDialogListener() {
        return onAddDialogListener;
    }

    public void setOnAddDialogListener(OnAddDialogListener onAddDialogListener) {
        this.onAddDialogListener = onAddDialogListener;
    }

    @Override
    public void onClick(View v) {
        // The text is read at click time, not cached. With no listener set, a press does nothing,
        // not even dismiss the dialog.
        content = et.getText().toString();
        if (onAddDialogListener != null)
            onAddDialogListener.onclick(v, content);
    }

}
