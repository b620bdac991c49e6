package app.listeners.home;

import com.fennotro.ui.HomeFragment;

/**
 * Closes the "KYC not verified" dialog shown before the UTI services screen; nothing else happens.
 */
public class UtiKycCancelListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {
    public final HomeFragment fragment;

    public UtiKycCancelListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This only dismisses the dialog. The dialog passed in must be an AbstractDialog, or the cast
     * throws.
     */
    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int index) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) dialog).dismiss();
    }
}
