/*
 * Builds an update-notice dialog from optional version, size and content text and up to two
 * buttons. The builder only collects values, and create() assembles the dialog from them. A button
 * appears only if its text was set, and its listener, if any, receives the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. Closing the dialog is left to that listener. The window is
 * sized from two dimension resources.
 */
package com.lordenix.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.utils.StringUtils;

public class UpdateDialog extends Dialog {
    public UpdateDialog(Context context) {
        super(context);
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns this so calls can be chained; a setter called twice keeps only its last
     * value.
     */
    public static class Builder {
        private Context context;
        private String confirm_btnText;
        private String cancel_btnText;
        private String versionStr, sizeStr, contentStr;


        private DialogInterface.OnClickListener confirm_btnClickListener;
        private DialogInterface.OnClickListener cancel_btnClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setVersion(String version) {
            this.versionStr = version;
            return this;
        }

        public Builder setSizeTv(String sizeTv) {
            this.sizeStr = sizeTv;
            return this;
        }

        public Builder setContent(String content) {
            this.contentStr = content;
            return this;
        }

        /**
         * The int overload looks up the string resource at call time, so the builder's context
         * must already be set.
         */
        public Builder setPositiveButton(int confirm_btnText,
                                         DialogInterface.OnClickListener listener) {
            this.confirm_btnText = (String) context.getText(confirm_btnText);
            this.confirm_btnClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String confirm_btnText,
                                         DialogInterface.OnClickListener listener) {
            this.confirm_btnText = confirm_btnText;
            this.confirm_btnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int message, DialogInterface.OnClickListener listener) {
            this.cancel_btnText = (String) context.getText(message);
            this.cancel_btnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String message,
                                         DialogInterface.OnClickListener listener) {
            this.cancel_btnText = message;
            this.cancel_btnClickListener = listener;
            return this;
        }

        /**
         * Returns null when the builder has no context; otherwise it assembles and returns a new
         * dialog without showing it.
         */
        public UpdateDialog create() {
            if (context == null) {
                return null;
            }
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final UpdateDialog dialog = new UpdateDialog(context, R.style.custom_dialog_style);
            View layout = inflater.inflate(
                    R.layout.dialog_update, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the confirm button
            if (confirm_btnText != null) {
                ((Button) layout.findViewById(R.id.confirm_btn))
                        .setText(confirm_btnText);
                // A button with text but no listener is shown, and clicking it does nothing.
                if (confirm_btnClickListener != null) {
                    layout.findViewById(R.id.confirm_btn).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirm_btnClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // A button whose text was never set is removed from the layout with GONE rather
                // than left as blank space.
                layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
            }
            // set the cancel button
            if (cancel_btnText != null) {
                ((Button) layout.findViewById(R.id.cancel_btn))
                        .setText(cancel_btnText);
                if (cancel_btnClickListener != null) {
                    layout.findViewById(R.id.cancel_btn).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancel_btnClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
            }

            // Fields for which StringUtils.isEmpty is true keep the text defined in the layout.
            if (!StringUtils.isEmpty(versionStr)) {
                ((TextView) layout.findViewById(R.id.versionTv)).setText(versionStr);
            }

            if (!StringUtils.isEmpty(sizeStr)) {
                ((TextView) layout.findViewById(R.id.sizeTv)).setText(sizeStr);
            }

            if (!StringUtils.isEmpty(contentStr)) {
                ((TextView) layout.findViewById(R.id.contentTv)).setText(contentStr);
            }

            dialog.setContentView(layout);
            // Window width and height come from the px_500 and px_338 dimension resources,
            // truncated to whole pixels; this runs after the content view is set.
            dialog.getWindow().setLayout(
                    (int) context.getResources().getDimension(R.dimen.px_500),
                    (int) context.getResources().getDimension(R.dimen.px_338));
            return dialog;
        }

    }
}
