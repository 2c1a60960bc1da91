package shared.app.base.manager.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * The call dialog (tag "calldialogfragment"); while it is on top the toolbar is hidden.
 */
public class CallDialogFragment extends DialogFragment {
}
