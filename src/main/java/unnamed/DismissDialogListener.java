package unnamed;

import android.content.DialogInterface;

/** Dialog button of the TV screens; selector 3 is the re-login notice's OK, which closes it. */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(int selector) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
