/*
 * Builds a themed two-button dialog from a fixed layout. DialogBuilder gathers the title, message,
 * button texts and listeners through chained setters. create() inflates the layout, fills its
 * views, hides each button that has no text, and installs the layout as the dialog content. A
 * non-null message takes precedence over a custom view; with neither set, the message view keeps
 * the layout's own text. The static dontTipCheckBox holds the checkbox of the most recent dialog
 * created with the don't-tip option.
 */
package com.pridelio.agentchat.weidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelio.agentchat.R;

/**
 * 通用对话框创建类
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Shared by all dialogs and overwritten only when create() runs with showDontTip set. After a
     * create() without that option, it still points at an earlier dialog's checkbox.
     */
    public static CheckBox dontTipCheckBox;

    public static class DialogBuilder {
        private Context context;
        private String title;
        private String message;
        private String positiveText, negativeText;
        /**
         * OnClickListener here is the DialogInterface listener inherited through Dialog, so
         * callbacks receive the dialog and a button constant. The View listener is always written
         * out in full.
         */
        private OnClickListener positiveListener, negativeListener;
        private View customView;
        private boolean showDontTip;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null title is still passed to setText, which shows empty text.
         */
        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveText
         * @param listener
         * @return
         */
        public DialogBuilder setPositiveButton(String positiveText,
                                               OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeText
         * @param listener
         * @return
         */
        public DialogBuilder setNegativeButton(String negativeText,
                                               OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public CommonDialog create() {
            // instantiate the dialog with the custom Theme
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonDialog dialog = new CommonDialog(context, R.style.newVersionDialog);
            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            // The layout is attached here and attached again by setContentView at the end. That
            // second call clears the content area and re-adds the layout with match-parent sizing,
            // replacing the wrap-content height given here.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Touches outside the dialog do not dismiss it, but that does not make it
            // non-cancelable by other means.
            dialog.setCanceledOnTouchOutside(false);
            // set the title of the Dialog
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            if (showDontTip) {
                dontTipCheckBox = (CheckBox) layout.findViewById(R.id.dont_tip);
                dontTipCheckBox.setVisibility(View.VISIBLE);
            }
            // A button that has text but no listener is shown with no click handler, so tapping it
            // does nothing.
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The wrapper only forwards BUTTON_POSITIVE to the listener and never
                            // dismisses the dialog, so the listener has to call dismiss itself.
                            positiveListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // As with the positive button, only BUTTON_NEGATIVE is forwarded and
                            // the dialog stays open unless the listener closes it.
                            negativeListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (customView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(customView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
