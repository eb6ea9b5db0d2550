package net.solbeno.android.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A preference whose summary can wrap to MAX_LINES lines.
 */
public class LongSummaryPreference extends Preference {

	private static final int MAX_LINES = 10;

	public LongSummaryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LongSummaryPreference(Context context, AttributeSet attrs,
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
