package net.solbeno.android.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A checkbox preference whose summary can wrap to MAX_LINES lines.
 */
public class LongSummaryCheckBoxPreference extends CheckBoxPreference {

	private static final int MAX_LINES = 10;

	public LongSummaryCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LongSummaryCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// The summary view exists only after super.onBindView has bound the layout.
		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		summary.setMaxLines(MAX_LINES);
	}
}
