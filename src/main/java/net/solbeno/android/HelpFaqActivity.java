/*
 * Shows a two-row help list under a header, with search and home buttons, and sends a tap either
 * to the feedback screen or to a dialog showing the FAQ page. onCreate builds the rows and wires
 * the listeners. onItemClick maps the tapped position to an action, so it depends on the order in
 * which the rows were added.
 */
package net.solbeno.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.util.ActivityCompat;
import net.solbeno.android.util.ListAdapterHelper;
import net.solbeno.android.util.MoreItemsHelper;

public class HelpFaqActivity extends Activity implements OnItemClickListener {
	
	private ListAdapterHelper adapterHelper;
	ArrayList<MoreItemsHelper> items;
    
	/**
	 * These are row positions in items. Feedback is added first (0) and FAQ second (1), so
	 * reordering the add calls means changing these constants too.
	 */
	private static final int FAQ = 1;
	private static final int FEEDBACK = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	ActivityCompat.onAttachedToWindow(this);
    	
        setContentView(R.layout.listview_helper);  
        
        ((TextView)findViewById(R.id.header)).setText(R.string.more_tab_help_faq);
        ((ImageView)findViewById(R.id.search_button)).setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) {
				onSearchRequested();
			}
		});
        ((ImageView)findViewById(R.id.home_button)).setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) {
				// The home button broadcasts the home action for a listener to handle, then closes
				// this screen so it is not left on the back stack.
				Intent intent = new Intent("net.solbeno.android.ACTION_HOME");
				sendBroadcast(intent);
				finish();
			}
		});
        
        items = new ArrayList<MoreItemsHelper>();
        MoreItemsHelper feedbackItem = new MoreItemsHelper(R.string.feedback);
        MoreItemsHelper faqItem = new MoreItemsHelper(R.string.f_a_q);
        
        items.add(feedbackItem);
        items.add(faqItem);
        
        adapterHelper = new ListAdapterHelper(this, items);
        ((ListView)findViewById(R.id.list)).setAdapter(adapterHelper);   
        ((ListView)findViewById(R.id.list)).setOnItemClickListener(this);
        
        AnalyticsTracker.trackPageView("/HelpFaqScreen");
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		
		// The switch uses the list position, not the row id. Each case logs an analytics event
		// before opening its target, either an activity or an HTML dialog.
		switch(position)
		{
			case FEEDBACK:
				AnalyticsTracker.trackEvent("List", "Feedback_contact", 0);
				startActivity(new Intent(this, FeedbackActivity.class));
				break;
			case FAQ:
				AnalyticsTracker.trackEvent("List", "F.A.Q.", 0);
				new HTMLDialog(this, getString(R.string.f_a_q), "http://www.appsite.example/android-www/?p=faq").show();
		}

	}

}
