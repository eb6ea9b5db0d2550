package net.solbeno.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.apache.commons.lang.ArrayUtils;

/**
 * Lists up to three set-as choices. The owner reads getSelection after the dialog is dismissed.
 */
public class WallpaperSetAsDialog extends Dialog {
	public static final int DIALOG_RESULT_CANCELLED = -1;
	public static final int DIALOG_RESULT_SCROLLABLE = 1;
	public static final int DIALOG_RESULT_FIXED = 2;
	public static final int DIALOG_RESULT_CONTACT = 3;

	protected LinearLayout rows;
	protected View.OnClickListener onClickListener;
	/**
	 * Stays CANCELLED unless one of the listed rows is clicked.
	 */
	protected int selection = DIALOG_RESULT_CANCELLED;
	protected Context context;

	public WallpaperSetAsDialog(Context context, boolean showScrollable, boolean showFixed, boolean showContact) {
		super(context, R.style.SetDialogTheme);
		setTitle(R.string.set_wallpaper_as);
		this.context = context;

		// Create on click listener
		createOnClickListener();

		// Create linear layout
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);

		// Add buttons
		if (showScrollable)
			addChoice(DIALOG_RESULT_SCROLLABLE);
		if (showFixed)
			addChoice(DIALOG_RESULT_FIXED);
		if (showContact)
			addChoice(DIALOG_RESULT_CONTACT);

		// Show content view
		setContentView(rows);
		setSelection(DIALOG_RESULT_CANCELLED);
	}

	protected void addChoice(int id) {
		int layout;
		switch (id) {
		case DIALOG_RESULT_SCROLLABLE:
			layout = R.layout.saw_choice_scrollable;
			break;
		case DIALOG_RESULT_FIXED:
			layout = R.layout.saw_choice_fixed;
			break;
		case DIALOG_RESULT_CONTACT:
			layout = R.layout.saw_choice_contact;
			break;
		default:
			// Only the three choice ids have a row layout.
			throw new IllegalArgumentException("Illegal choice id");
		}
		View view = getLayoutInflater().inflate(layout, null);
		// The tag carries the choice id back to the click listener.
		view.setTag(id);
		view.setOnClickListener(onClickListener);
		rows.addView(view);
	}

	protected void createOnClickListener() {
		onClickListener = new View.OnClickListener() {
			protected int[] allowedChoices = { DIALOG_RESULT_SCROLLABLE, DIALOG_RESULT_FIXED, DIALOG_RESULT_CONTACT };

			public void onClick(View view) {
				if (view.getTag() instanceof Integer) {
					int choice = (Integer) view.getTag();
					// A tag that is not an Integer or not an allowed choice leaves the selection
					// unchanged, but the dialog is still dismissed.
					if (ArrayUtils.contains(allowedChoices, choice)) {
						setSelection(choice);
					}
				}
				dismiss();
			}
		};
	}

	public int getSelection() {
		return selection;
	}

	protected void setSelection(int selection) {
		this.selection = selection;
	}

}
