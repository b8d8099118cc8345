/*
 * Builds an untitled dialog from its own layout, in which setTitle is redirected to the message
 * text and the one button is wired by setPositiveButton. The title feature has to be requested
 * before setContentView, or Android throws.
 */
package com.lordavia.camerarange.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lordavia.zyyvx.distancemeter.R;

/**
 * A message with one button, which closes the dialog and then calls its listener.
 */
public class MessageDialog extends Dialog {
    private final TextView messageText;
    private final Button positiveButton;

    public MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        messageText = (TextView) findViewById(R.id.tv_message);
        positiveButton = (Button) findViewById(R.id.btn_positive);
    }

    /** The message is the dialog's only title. */
    @Override
    public void setTitle(int titleId) {
        messageText.setText(titleId);
    }

    public void setTextSize(float size) {
        messageText.setTextSize(size);
    }

    public void setPositiveButton(int textId, final View.OnClickListener listener) {
        positiveButton.setText(textId);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already gone when the listener runs, e.g.
                // when it finishes the activity; a null listener throws here.
                dismiss();
                listener.onClick(v);
            }
        });
    }
}
