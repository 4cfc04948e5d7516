/*
 * Shows a list of announcements handed over in the launching Intent under the "announces" extra,
 * with no network request of its own. onCreate reads the list, then initViews wires the back
 * button and a row click that builds an announcement URL through DataManager and opens
 * WebViewActivity. An adapter is attached only when the list has at least one entry; otherwise a
 * Toast appears and the list stays empty. The inner adapter draws each row from the shared
 * announcements field, and onResume asks it to redraw.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp_nuhs.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class AnnounceDetailActivity extends Activity {
    private Button backBtn;
    private ProgressBar loadingBar;
    private ListView announceList;
    private TextView noAnnouncementTextView;

    private LayoutInflater inflater;

    /**
     * Filled once in onCreate from the Intent and read by both the click listener and the adapter;
     * null when the extra is absent.
     */
    private List<Announcement> announcements;
    /**
     * Stays null when the list is null or empty, which is what onResume checks before redrawing.
     */
    private AnnouncementListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_layout);

        announcements = getIntent().getParcelableArrayListExtra("announces");
        initViews();

        if (announcements != null && announcements.size() > 0) {
            adapter = new AnnouncementListAdapter();
            announceList.setAdapter(adapter);
        } else {
            // Without an adapter the ListView has no rows, so the click listener never fires on a
            // null or empty list; the no-announcement text stays hidden.
            Toast.makeText(this, "You do not have such the announcement.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adapter != null) {
            // Rebinds every visible row from the current Announcement objects, so changes to their
            // fields since the last draw show when the screen returns.
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        backBtn = (Button) findViewById(R.id.announcement_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingBar = (ProgressBar) findViewById(R.id.loading_announcement_bar);
        // Nothing is loaded on this screen, so the progress bar is hidden at once.
        loadingBar.setVisibility(View.GONE);
        announceList = (ListView) findViewById(R.id.announcement_listview);
        announceList.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
        noAnnouncementTextView = (TextView) findViewById(R.id.no_announcemment_textview);
        noAnnouncementTextView.setVisibility(View.GONE);

        announceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = null;
                try {
                    // The last argument is fixed to false here. If encoding throws, url stays null
                    // and WebViewActivity is still started with that null "url" extra.
                    url = DataManager.getURL4Announcement(AnnounceDetailActivity.this , "Announcement" , announcements.get(position).getId() , false);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(AnnounceDetailActivity.this, WebViewActivity.class);
                intent.putExtra("type", "Announcement");
                intent.putExtra("url", url);
                intent.putExtra("announce", announcements.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Keeps no copy of the data: getCount and getItem read the announcements field at call time,
     * so the field must be non-null, which onCreate checks before creating the adapter.
     */
    private class AnnouncementListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return announcements.size();
        }

        @Override
        public Object getItem(int position) {
            return announcements.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View temp = null;
            // A row is inflated only when the ListView offers no recycled view; its child views
            // are looked up once and kept in a ViewHolder set as the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                temp = inflater.inflate(R.layout.announcement_item_layout, null);
                holder.authorPhotoImageView = (SmartImageView) temp.findViewById(R.id.announcement_author_photo);
                holder.authorNameTextView = (TextView) temp.findViewById(R.id.announcemrnt_author_name);
                holder.titleTextView = (TextView) temp.findViewById(R.id.announcement_title_text);
                holder.chatIco = (ImageView) temp.findViewById(R.id.chat_img);
                holder.attachIco = (ImageView) temp.findViewById(R.id.attach_img);
                temp.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                temp = convertView;
            }
            // The author photo path is appended to a fixed base address, with R.drawable.portrait
            // passed for when the image cannot be loaded.
            holder.authorPhotoImageView.setImageUrl("https://learning-portal.example/" + announcements.get(position).getAuthorPhotoUrl(), R.drawable.portrait);
            if (announcements.get(position).isRead()) {
                temp.setBackgroundColor(getResources().getColor(R.color.read_color));
                holder.authorNameTextView.setText(announcements.get(position).getAuthor());
                holder.titleTextView.setTextColor(getResources().getColor(R.color.coy_dark_gray));
                holder.titleTextView.setText(announcements.get(position).getTitle());
            } else {
                // A recycled read row is reset to the plain background and the author's colour.
                temp.setBackgroundColor(Color.TRANSPARENT);
                // The title borrows the author name's text colours, which this adapter never
                // changes, so they stay at the layout default and replace the dark grey of a read
                // row.
                holder.titleTextView.setTextColor(holder.authorNameTextView.getTextColors());
                holder.authorNameTextView.setText(Html.fromHtml("<b>" + announcements.get(position).getAuthor() + "</b>"));
                holder.titleTextView.setText(Html.fromHtml("<b>" + announcements.get(position).getTitle() + "</b>"));
            }
            // Both branches set visibility because a recycled row keeps the icon state of the
            // announcement it last showed; a count of zero or less hides the attachment icon.
            if (announcements.get(position).getAttachCount() <= 0) {
                holder.attachIco.setVisibility(View.GONE);
            } else {
                holder.attachIco.setVisibility(View.VISIBLE);
            }
            // The chat icon is shown only for announcements that allow comments.
            if (announcements.get(position).isEnableComment()) {
                holder.chatIco.setVisibility(View.VISIBLE);
            } else {
                holder.chatIco.setVisibility(View.GONE);
            }
            return temp;
        }

        private class ViewHolder {
            private SmartImageView authorPhotoImageView;
            private TextView authorNameTextView;
            private TextView titleTextView;
            private ImageView chatIco;
            private ImageView attachIco;
        }
    }
}
