/*
 * Builds the welcome popup as an AlertDialog whose title joins the welcome text with the app name,
 * with an OK button and a button that opens the instructions screen; the message gains the upgrade
 * text when the user has not upgraded.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import app.ads.UpgradeUtils;

import games.f2f.decked.activity.InstructionActivity;
import games.f2f.decked.standard.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class WelcomeDialogFragment extends DialogFragment {
    /**
     * Never filled in this class; clearCachedViews, called from onDestroyView, only empties it if
     * some other code created it.
     */
    private HashMap viewCache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }

    public void clearCachedViews() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The fragment must be attached: with no context the method throws a NullPointerException
        // instead of returning a dialog.
        Context context = this.getContext();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PopupDialogTheme);
            StringBuilder sb = new StringBuilder();
            sb.append(this.getString(R.string.welcome_title));
            sb.append(" ");
            sb.append(this.getString(R.string.app_name));
            sb.append("!");
            builder.setTitle(sb.toString());
            // Set here and then replaced by the upgrade check below, so the final message always
            // comes from that branch.
            builder.setMessage(R.string.welcome_message);
            builder.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
            });
            builder.setNegativeButton(R.string.welcome_instructions, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(WelcomeDialogFragment.this.getContext(), InstructionActivity.class);
                    WelcomeDialogFragment.this.startActivity(intent);
                }
            });
            // When the user has not upgraded, the upgrade text is appended straight after the
            // welcome text with no separator added.
            if (UpgradeUtils.isUpgraded(this.getActivity())) {
                builder.setMessage(R.string.welcome_message);
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(this.getString(R.string.welcome_message));
                sb2.append(this.getString(R.string.upgrade_message));
                builder.setMessage(sb2.toString());
            }
            return builder.create();
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
