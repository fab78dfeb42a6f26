/*
 * A one-button dialog whose button launches GamePlayActivity after a deal.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import games.f2f.decked.activity.GamePlayActivity;
import games.f2f.decked.standard.R;

/**
 * Says that solitaire is dealt; its button opens the game screen.
 */
public final class SolitaireDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The intent carries no extras, because the game screen binds DeckedService and reads the
        // dealt deck there.
        return new AlertDialog.Builder(requireContext(), R.style.PopupDialogTheme)
                .setMessage(R.string.solitaire_dealt)
                .setPositiveButton(R.string.play, (dialogInterface, which) ->
                        startActivity(new Intent(getContext(), GamePlayActivity.class)))
                .create();
    }
}
