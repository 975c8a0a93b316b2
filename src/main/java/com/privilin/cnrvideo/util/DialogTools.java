/*
 * Static helpers that build AlertDialogs and show toasts. getMessageDialog and dialogCustom share
 * setButtons, which adds only the buttons whose text is given. It wraps one DialogOnClickListener
 * so that each button reports its own source constant alongside the platform's which value. The
 * builders only create dialogs; showing them, directly or through safeShowDialog, is left to the
 * caller.
 */
package com.privilin.cnrvideo.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/**
 * Dialog and toast helpers. A null button text leaves that button out; the listener gets the
 * source -5 for the first (positive) button, -6 for the neutral one and -7 for the third
 * (negative) one.
 */
public class DialogTools {
	/**
	 * Separate from the which argument, so a listener can tell the buttons apart by source alone.
	 */
	public static final int SOURCE_POSITIVE = -5;
	public static final int SOURCE_NEUTRAL = -6;
	public static final int SOURCE_NEGATIVE = -7;

	/**
	 * One callback serves every button of a dialog; source says which button was pressed.
	 */
	public interface DialogOnClickListener {
		void onDialogClick(DialogInterface dialog, int whichButton, int source);
	}

	public static AlertDialog getMessageDialog(Context context, String title, String message,
			String positiveText, String neutralText, String negativeText,
			DialogOnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		setButtons(builder, positiveText, neutralText, negativeText, listener);
		// Returned without being shown.
		return builder.create();
	}

	public static Dialog dialogCustom(Context context, String title, int iconResId, View content,
			String positiveText, String neutralText, String negativeText,
			DialogOnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setIcon(iconResId);
		// The content view takes the place of a message body, and the icon appears beside the
		// title.
		builder.setView(content);
		setButtons(builder, positiveText, neutralText, negativeText, listener);
		return builder.create();
	}

	/**
	 * No message is set here, and the caller's two listeners decide what agreeing or declining
	 * does.
	 */
	public static Dialog buildDisclaimerDialog(Context context,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		return new AlertDialog.Builder(context).setTitle("免责声明")
				.setPositiveButton("同意", okListener)
				.setNegativeButton("不同意", cancelListener).create();
	}

	public static AlertDialog buildDialog(Context context, String message, String buttonText) {
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(buttonText, null).create();
	}

	/** Shows the dialog, ignoring the error of a window that is already gone. */
	public static void safeShowDialog(Dialog dialog) {
		try {
			dialog.show();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	private static void setButtons(AlertDialog.Builder builder, String positiveText,
			String neutralText, String negativeText, DialogOnClickListener listener) {
		if (positiveText != null) {
			// With only positive and negative texts given, the dialog has two buttons whose clicks
			// report sources -5 and -7.
			builder.setPositiveButton(positiveText, clickListener(listener, SOURCE_POSITIVE));
		}
		if (neutralText != null) {
			builder.setNeutralButton(neutralText, clickListener(listener, SOURCE_NEUTRAL));
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, clickListener(listener, SOURCE_NEGATIVE));
		}
	}

	private static DialogInterface.OnClickListener clickListener(
			final DialogOnClickListener listener, final int source) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A null listener is allowed; the buttons then only dismiss the dialog.
				if (listener != null) {
					listener.onDialogClick(dialog, which, source);
				}
			}
		};
	}
}
