/*
 * Builds a two-button confirmation dialog from the pay_confirm_dialog layout in the PayDialog
 * style. Callers set each button's text and DialogInterface listener on the Builder and then call
 * create, which reads those values once; a button whose text is null is hidden. Taps forward to
 * the listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and nothing here dismisses
 * the dialog, so listeners must.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavan.dhcloud.R;

/**
 * Custom Confirm Dialog with positive button and negative button.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects settings; each create call inflates a fresh layout and returns a new dialog, so
     * changing the builder afterwards leaves dialogs already created untouched.
     */
    public static class Builder {
        private Context context;
        private String positiveText, negativeText;
        private OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public ConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so the click handlers below can pass this dialog to the listeners.
            final ConfirmDialog dialog = new ConfirmDialog(context, R.style.PayDialog);
            View layout = inflater.inflate(R.layout.pay_confirm_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveText))
                        .setText(positiveText);
                // With text but no listener the button stays visible and this code attaches no
                // click handler to it.
                if (positiveListener != null) {
                    ((RelativeLayout) layout.findViewById(R.id.positiveButton)).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveButton)
                        .setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeText))
                        .setText(negativeText);
                if (negativeListener != null) {
                    ((RelativeLayout) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton)
                        .setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Setters store values for create and return the builder for chaining; a null text hides
         * that button.
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }
    }
}
