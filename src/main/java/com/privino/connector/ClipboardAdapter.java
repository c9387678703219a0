/*
 * List adapter that shows each RecentLog entry as one text row, asking the log for its size and
 * entries on every call so the list reflects the log's current contents.
 */
package com.privino.connector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privino.mefconnector.R;

class ClipboardAdapter extends BaseAdapter {
		
		final ConnectorActivity activity;
		com.privino.connector.handler.RecentLog clipboard;
		LayoutInflater inflater;
		
		public ClipboardAdapter(ConnectorActivity activity, com.privino.connector.handler.RecentLog clipboard, LayoutInflater inflater) {
			this.activity = activity;
			this.clipboard = clipboard;
			this.inflater = inflater;
		}
		
		public int getCount() {
			return clipboard.size();
		}
		
		public Object getItem(int position) {
			return clipboard.getEntry(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup layout = null;
			// A recycled row is reused as is; only a null convertView inflates a fresh row.
			if ( convertView == null ) {
				layout = (ViewGroup) inflater.inflate(R.layout.con_clipboard_item, null);
			}
			else {
				layout = (ViewGroup) convertView;
			}
			
			String text = clipboard.getEntry(position);
			// The row layout needs a TextView with id android.R.id.text1, otherwise findViewById
			// returns null and setText throws.
			TextView textView = (TextView)layout.findViewById(android.R.id.text1);
			textView.setText(text);
			
			return layout;
		}

	}
