/*
 * A dialog fragment with a single button, which asks the platform for external storage read access
 * on behalf of its host activity.
 */
package app.dialog;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import games.f2f.decked.standard.R;

/**
 * Shown when external storage can't be listed; asks for the storage read permission.
 */
public final class RequestFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The request goes through requireActivity, so the answer reaches the host activity's
        // permission callback with request code 0, not this fragment; requireContext and
        // requireActivity throw if the fragment is detached.
        return new AlertDialog.Builder(requireContext(), R.style.PopupDialogTheme)
                .setMessage(R.string.request_storage)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) ->
                        ActivityCompat.requestPermissions(requireActivity(),
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0))
                .create();
    }
}
