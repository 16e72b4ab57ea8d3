/*
 * Builds the app's common dialogs: plain alerts, yes/no confirms, a list of report reasons, and a
 * notice with a "don't show again" box. The builder methods return an AlertDialog.Builder that the
 * caller still has to show, and the int overloads resolve the string and delegate to the String
 * forms. alert_notice instead returns a ready Dialog whose close button may save the notice id to
 * the default preferences before calling back.
 */
package com.evlaren.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlaren.activity.R;

public class DialogUtil {

	public static AlertDialog.Builder alert(Context ctx, int msgId) {
		return alert(ctx, ctx.getString(msgId));
	}

	public static AlertDialog.Builder alert(Context ctx, String msg) {
		// The confirm button has no listener, so pressing it only closes the alert.
		return new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(R.string.confirm, null);
	}

	public static AlertDialog.Builder confirm(Context ctx, int msgId, DialogInterface.OnClickListener ok) {
		// The int and short overloads all end in the four-argument String confirm; a null cancel
		// listener makes "no" just close the dialog.
		return confirm(ctx, ctx.getString(msgId), ok, null);
	}

	public static AlertDialog.Builder confirm(Context ctx, String msg, DialogInterface.OnClickListener ok) {
		return confirm(ctx, msg, ok, null);
	}

	public static AlertDialog.Builder confirm(Context ctx, int msgId, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		return confirm(ctx, ctx.getString(msgId), ok, cancel);
	}

	public static AlertDialog.Builder confirm(Context ctx, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		return new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(R.string.yes, ok)
				.setNegativeButton(R.string.no, cancel);
	}

	/** Lists the report reasons; the listener gets the chosen index. */
	public static AlertDialog.Builder commentReport(Context ctx, int titleId, DialogInterface.OnClickListener select) {
		// setItems passes the tapped row's index in comment_report_reason as the listener's which
		// argument, and tapping a row closes the dialog.
		return new AlertDialog.Builder(ctx).setTitle(titleId).setItems(R.array.comment_report_reason, select);
	}

	/**
	 * The notice on layout alert_notice. Closing it with "don't show again" checked stores notice_idx
	 * as "ignore_id", which the main menus compare before showing the notice.
	 */
	public static Dialog alert_notice(final Context ctx, String title, String content,
			final DialogInterface.OnClickListener onClose, final String notice_idx) {
		final Dialog dialog = new Dialog(ctx);
		dialog.setTitle(title);
		dialog.setContentView(R.layout.alert_notice);
		((TextView) dialog.findViewById(R.id.tv_notice_content)).setText(content);
		final CheckBox check = (CheckBox) dialog.findViewById(R.id.check_notice);
		dialog.findViewById(R.id.iv_close_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a checked box stores notice_idx as "ignore_id"; an unchecked close leaves
				// any earlier ignored id in place.
				if (check.isChecked()) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
					editor.putString("ignore_id", notice_idx);
					// commit writes synchronously, so the id is stored before onClose runs and can
					// reread it.
					editor.commit();
				}
				dialog.dismiss();
				// The dialog is already dismissed when onClose runs, which always receives
				// BUTTON_POSITIVE as which.
				onClose.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		return dialog;
	}
}
