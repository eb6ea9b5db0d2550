package net.solbeno.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.solbeno.android.net.C;

/**
 * Lets the user choose which categories of ctype to keep. The caller gets back the ids left out,
 * not the ones kept, joined by "-", plus the "remember" flag.
 */
public class CategoryActivity extends Activity {

    private int ctype;
    private HashSet<Integer> selected;
    
    /**
     * Call this after every change to selected. Select-all is checked only when every id is
     * selected. OK is disabled while nothing is selected, so an empty choice is never returned.
     */
    private void updateGui() {
        ((CheckBox) findViewById(R.id.select_all)).setChecked(
                selected.size() == 
                C.categories.get(ctype).size());
        ((Button) findViewById(R.id.ok)).setEnabled(selected.size() > 0 
                ? true : false);
        ((CategoryAdapter) ((ListView) findViewById(R.id.list)).getAdapter()).notifyDataSetChanged();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.category_activity);
        
        ctype = getIntent().getIntExtra("ctype", 0);
        
        // The incoming filter lists the excluded category ids, separated by "-"
        selected = new HashSet<Integer>() {{
            Log.d("SOLBENO", "Current filter: " + 
                    getIntent().getStringExtra("filter"));
            // This needs the "filter" extra to be present. Everything starts selected and the
            // listed ids are removed, so "3-7" leaves all but 3 and 7. An empty filter splits to
            // [""], and that segment is skipped.
            String[] ids = 
                getIntent().getStringExtra("filter").split("-");
            addAll(C.categories.get(ctype).keySet());
            for(int i=0; i<ids.length; i++) {
                if(!ids[i].equals(""))
                    remove(Integer.parseInt(ids[i]));
            }
        }};
        
        // Row order follows the key set's iteration order. Adapter positions index into this list.
        List<Integer> categoryIds = new ArrayList<Integer>() {{
            for(Integer key : C.categories.get(ctype).keySet()) {
                add(key);
            }
        }};
        
        ((CheckBox) findViewById(R.id.check_remember)).setChecked(
                getIntent().getBooleanExtra("remember", false));
        
        ((CheckBox) findViewById(R.id.select_all))
            .setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking clears the whole selection, which also disables OK.
                    if(((CheckBox) v).isChecked()) {
                        selected.addAll(
                            C.categories.get(ctype).keySet());
                    } else {
                        selected.clear();
                    }
                    updateGui();
                }
        }); 
        
        ((ListView) findViewById(R.id.list)).setAdapter(
                new CategoryAdapter(this, categoryIds));
        ((ListView) findViewById(R.id.list)).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    // id is the category id, because getItemId returns it. The int cast boxes back
                    // to an Integer that matches the keys in selected.
                    public void onItemClick(AdapterView<?> parent, View view, 
                        int position, long id) {
                        // Toggle the category's selection
                        if(selected.contains((int) id)) {
                            selected.remove((int) id);
                        } else {
                            selected.add((int) id);
                        }
                        updateGui();
                    }
                });
        
        ((Button) findViewById(R.id.ok)).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Construct the filter
                        StringBuilder buf = new StringBuilder();
                        // If everything is selected, the filter stays "" and nothing is excluded.
                        // Otherwise the unselected keys are listed: with keys 1, 2, 3 and only 2
                        // selected, this gives "1-3-" and then "1-3".
                        if(C.categories.get(ctype).size() != selected.size()) {
                            for(Integer cat : C.categories.get(ctype).keySet()) {
                                if(!selected.contains(cat)) {
                                    buf.append(cat + "-");
                                }
                            }
                            // buf is not empty here, because differing sizes mean at least one key
                            // is unselected.
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        
                        Intent data = new Intent();
                        data.putExtra("filter", buf.toString());
                        data.putExtra("remember", 
                                ((CheckBox) findViewById(R.id.check_remember))
                                    .isChecked());
                        setResult(RESULT_OK, data);
                        Log.d("SOLBENO", "Outgoing filter: " + buf.toString());
                        CategoryActivity.this.finish();
                    }
                });
        updateGui();
    }
    
    private class CategoryAdapter extends BaseAdapter {

        private Context context;
        private List<Integer> data = new ArrayList<Integer>();

        public CategoryAdapter(Context context, List<Integer> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        /**
         * This returns the category id rather than the position, and onItemClick depends on that.
         */
        @Override
        public long getItemId(int position) {
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Integer id = (Integer) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.category_item,
                        null);
                holder = new ViewHolder();
                holder.textview = (TextView) convertView
                    .findViewById(R.id.textview);
                holder.checkbox = (CheckBox) convertView
                    .findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textview.setText(
                C.categories.get(ctype).get(id));
            
            holder.checkbox.setChecked(selected.contains(id)); 
            // The listener is replaced on every bind. A recycled row must toggle the id it shows
            // now, not the id it was first inflated for.
            holder.checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((CheckBox) v).isChecked()) {
                        selected.add(id);
                    } else {
                        selected.remove(id);
                    }
                    updateGui();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView textview;
            private CheckBox checkbox;
        }

    }

}
