package app.ui.dialog;

import android.app.Activity;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;

/**
 * Yes/no dialog with a title, a message and two buttons. An animation resource id or animation
 * file is shown above the title unless NO_ANIMATION (-111) and null are given.
 */
public class ConfirmationDialog extends ActionDialog {

    public ConfirmationDialog(Activity activity, String title, String message, boolean cancelable, DialogButton positiveButton,
                              DialogButton negativeButton, int animationResId, String animationFile) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.setTitle(title).setMessage(message).setCancelable(cancelable);
        // A null button leaves that slot out of the dialog.
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton.label, positiveButton.icon, clickListenerOf(positiveButton));
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton.label, negativeButton.icon, clickListenerOf(negativeButton));
        }
        // The resource id wins when both are given. NO_ANIMATION with a null file shows no
        // animation.
        if (animationResId != AbstractDialog.NO_ANIMATION) {
            builder.setAnimation(animationResId);
        } else if (animationFile != null) {
            builder.setAnimation(animationFile);
        }
        this.dialog = builder.build();
    }

    /**
     * A library listener is used as it is; an ActionDialog listener is called with this dialog.
     */
    private AbstractDialog.OnClickListener clickListenerOf(final DialogButton button) {
        // clickListener takes precedence over listener when both are set.
        if (button.clickListener != null) {
            return button.clickListener;
        }
        return new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                // With neither listener set, a press only dismisses the dialog.
                if (button.listener != null) {
                    // which comes unchanged from the library and matches BUTTON_POSITIVE or
                    // BUTTON_NEGATIVE.
                    button.listener.onAction(ConfirmationDialog.this, which);
                } else {
                    dismiss();
                }
            }
        };
    }
}
