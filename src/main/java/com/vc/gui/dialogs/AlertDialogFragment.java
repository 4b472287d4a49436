/*
 * Shows a two-choice alert as a dialog fragment whose title, text and button labels come from an
 * argument bundle, and reports the user's choice back to the hosting activity. The static show and
 * hide helpers look the dialog up by one shared tag resource, so showing first removes whichever
 * alert is found under that tag. Button presses and cancellation pass the fragment's argument
 * bundle to the activity when it implements OnDialogFragmentListener. Callers can therefore put
 * their own keys in the bundle to tell alerts apart.
 */
package com.vc.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vc.interfaces.observer.OnDialogFragmentListener;
import com.vc.listeners.LockDialogsHwButtonsListener;
import com.vc.videochat.R;

import java.util.Objects;

public class AlertDialogFragment extends DialogFragment {
	private static final String TAG = AlertDialogFragment.class.getSimpleName();

	public static String ARG_TEXT = "text";
	public static String ARG_POSITIVE_OPTION = "positive_option";
	public static String ARG_NEGATIVE_OPTION = "negative_option";
	public static final String ARG_TITLE = "title";

	private static AlertDialogFragment newInstance(Bundle args) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		// Copies the caller's entries into a fresh bundle, so puts made into the caller's bundle
		// afterwards do not reach the fragment.
		Bundle arguments = new Bundle();
		arguments.putAll(args);
		fragment.setArguments(arguments);
		return fragment;
	}

	public static DialogFragment showDialogFragment(FragmentActivity activity, Bundle args) {
		DialogFragment dlgFrag = null;
		try {
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			// Removing the old alert and showing the new one share a single transaction, which is
			// also added to the back stack.
			Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.tag_alert_dialog));
			if (prev != null) {
				transaction.remove(prev);
			}
			transaction.addToBackStack(null);
			dlgFrag = AlertDialogFragment.newInstance(args);
			dlgFrag.show(transaction, activity.getString(R.string.tag_alert_dialog));
		} catch (IllegalStateException e) {
		}
		// An IllegalStateException from the transaction is swallowed; the result is null only if
		// it was thrown before the fragment was created.
		return dlgFrag;
	}

	public static void hideDialogFragment(final FragmentActivity activity) {
		try {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			DialogFragment prev = (DialogFragment) fragmentManager.findFragmentByTag(activity.getString(R.string.tag_alert_dialog));
			if (prev != null) {
				// Dismisses first, then removes the fragment in a transaction of its own. Any
				// exception is ignored, including a failed cast when a different kind of fragment
				// holds the tag.
				prev.dismiss();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(prev);
				transaction.commit();
			}
		} catch (Exception ignored) {
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString(ARG_TITLE);
		String text = getArguments().getString(ARG_TEXT);
		String positiveOption = getArguments().getString(ARG_POSITIVE_OPTION);
		String negativeOption = getArguments().getString(ARG_NEGATIVE_OPTION);

		Activity activity = Objects.requireNonNull(this.getActivity());

		// An empty or missing label falls back to the yes or no string resource.
		if (TextUtils.isEmpty(positiveOption)) {
			positiveOption = activity.getString(R.string.yes);
		}
		if (TextUtils.isEmpty(negativeOption)) {
			negativeOption = activity.getString(R.string.no);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// When there is text, the title goes in the title bar; without text, the title alone is
		// shown as the message body.
		if (!TextUtils.isEmpty(text)) {
			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}
			builder.setMessage(text);
		} else {
			if (!TextUtils.isEmpty(title)) {
				builder.setMessage(title);
			}
		}
		// The host is looked up at click time, and nothing happens when it is gone or does not
		// implement the listener; it receives the fragment's own copy of the arguments.
		builder.setPositiveButton(positiveOption, (dialog, which) -> {
			FragmentActivity host = getActivity();
			if (host != null) {
				if (host instanceof OnDialogFragmentListener) {
					((OnDialogFragmentListener) host).onPositiveClick(getArguments());
				}
			}
		}).setNegativeButton(negativeOption, (dialog, which) -> {
			FragmentActivity host = getActivity();
			if (host != null) {
				if (host instanceof OnDialogFragmentListener) {
					((OnDialogFragmentListener) host).onNegativeClick(getArguments());
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setOnKeyListener(new LockDialogsHwButtonsListener());
		// Touches outside the dialog do not cancel it; any other cancellation is reported through
		// onCancel below.
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (activity instanceof OnDialogFragmentListener) {
				((OnDialogFragmentListener) activity).onDialogFragmentCancel(getArguments());
			}
		}
	}
}
