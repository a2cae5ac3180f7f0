/*
 * Builder fields hold a title, a message and two optional buttons, and create() turns them into a
 * new CustomDialog. It inflates the layout, hides each part that has no content and wires each
 * button that is shown. The int overloads resolve a string resource through the context and
 * forward to the String setters, so both paths fill the same fields. Each create() call builds a
 * separate dialog from the values held at that moment.
 */
package com.lordenix.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordenix.android.R;

/**
 * Confirmation dialog in the app's style: an optional title, a message and up to two buttons,
 * built with a Builder. A button without a listener just closes the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.customDialog);
    }

    /**
     * Setters return the builder so calls chain; calling the same setter again replaces the
     * earlier value.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveButtonText = text;
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeButtonText = text;
            negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public CustomDialog create() {
            // A new dialog is made on each call, so one builder can produce several; the dialog
            // returned is not yet shown.
            final CustomDialog dialog = new CustomDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
            // TextUtils.isEmpty treats null and "" alike, so an unset or empty title is removed
            // with GONE and takes no space.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            TextView messageView = (TextView) layout.findViewById(R.id.custom_dialog_message);
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
            }
            // BUTTON_POSITIVE and BUTTON_NEGATIVE are passed on as the which argument, so a single
            // listener can serve both buttons and tell them apart.
            setupButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setupButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void setupButton(final CustomDialog dialog, Button button, String text,
                                 final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty string still shows a button with no text,
            // unlike the isEmpty checks used for the title and message.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is set it runs instead of the dismiss, so the dialog stays
                    // open unless the listener closes the dialog it receives.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
