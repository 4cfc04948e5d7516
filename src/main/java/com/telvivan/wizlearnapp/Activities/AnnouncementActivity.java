/*
 * Fetches the announcement list from the server each time the screen resumes and shows it in a
 * ListView. onCreate reads an is_parent flag from the wizlearn_preference SharedPreferences, and
 * DataManager uses it for both the list URL and each announcement's URL. getAnnouncements sends an
 * asynchronous GET; onSuccess parses the XML into the shared announces field and hides the
 * progress bar, then handleSuccessMessage attaches a fresh adapter over that field. An empty or
 * unparsed result reveals the no-announcement text through a Handler, and a failed request shows a
 * Toast and closes the screen.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class AnnouncementActivity extends Activity {
    private Button backBtn;
    private ProgressBar loadingBar;
    private ListView announceList;
    private TextView noAnnouncementTextView;

    private LayoutInflater inflater;

    /**
     * Replaced on every successful fetch and read live by the adapter and the click listener; null
     * before the first response and whenever parsing yields null.
     */
    private ArrayList<Announcement> announces;

    /**
     * Set in onCreate, which runs before the first onResume, so getAnnouncements always sees the
     * stored value; false when no preference is saved.
     */
    private boolean isParent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_layout);

        initViews();
        isParent = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getBoolean("is_parent", false);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        announceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = null;
                try {
                    // If encoding throws, url stays null and WebViewActivity is still started with
                    // that null "url" extra.
                    url = DataManager.getURL4Announcement(AnnouncementActivity.this , "Announcement" , announces.get(position).getId() , isParent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(AnnouncementActivity.this, WebViewActivity.class);
                intent.putExtra("type", "Announcement");
                intent.putExtra("url", url);
                intent.putExtra("announce", announces.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate rebuilds the list each time the user comes back,
        // for example from WebViewActivity.
        getAnnouncements();
    }

    private void initViews() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        backBtn = (Button) findViewById(R.id.announcement_back_btn);
        // The progress bar keeps its layout visibility; only onSuccess hides it, and nothing shows
        // it again on later fetches.
        loadingBar = (ProgressBar) findViewById(R.id.loading_announcement_bar);
        announceList = (ListView) findViewById(R.id.announcement_listview);
        announceList.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
        noAnnouncementTextView = (TextView) findViewById(R.id.no_announcemment_textview);
        noAnnouncementTextView.setVisibility(View.GONE);
    }


    /**
     * Created without a Looper while the Activity is constructed, so it delivers on the main
     * thread; any message it receives shows the no-announcement text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            noAnnouncementTextView.setVisibility(View.VISIBLE);
        }
    };

    private void getAnnouncements() {
        // Each call makes a new client and a separate request, and each successful response
        // reassigns announces.
        String url = DataManager.getAnnouncementListUrl(this , isParent);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler(){
            @Override
            protected void handleSuccessMessage(int statusCode, String content) {
                // super dispatches to onSuccess, which parses the list before the adapter is set
                super.handleSuccessMessage(statusCode, content);
                // announces is null only when parsing returned null. In that case the list is
                // emptied, since an earlier adapter would read the null field. An empty list still
                // gets an adapter with zero rows.
                if (announces != null) {
                    AnnouncementListAdapter adapter = new AnnouncementListAdapter();
                    announceList.setAdapter(adapter);
                } else {
                    announceList.setAdapter(null);
                }
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                announces = DataManager.parseXml4Announcement(content);
                loadingBar.setVisibility(View.GONE);
                // A non-empty result hides the text again because an earlier empty fetch may have
                // shown it; a null or empty result goes through the Handler.
                if (announces != null && announces.size() > 0) {
                    noAnnouncementTextView.setVisibility(View.GONE);
                } else {
                    handler.obtainMessage().sendToTarget();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(AnnouncementActivity.this , "Http request error !" , Toast.LENGTH_LONG).show();
                // A failed fetch closes the screen right after the Toast instead of leaving an
                // empty list.
                finish();
            }
        });
    }

    /**
     * Keeps no copy of the data: getCount and getItem read the announces field at call time, so it
     * may only be attached while that field is non-null, as handleSuccessMessage ensures.
     */
    private class AnnouncementListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return announces.size();
        }

        @Override
        public Object getItem(int position) {
            return announces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View temp = null;
            // A row is inflated only when no recycled view is offered; its child views are found
            // once and cached in a ViewHolder stored as the row's tag.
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
            // The photo path is appended to a fixed base address, with R.drawable.portrait passed
            // for when the image cannot be loaded.
            holder.authorPhotoImageView.setImageUrl("https://learning-portal.example/" + announces.get(position).getAuthorPhotoUrl(), R.drawable.portrait);
            if (announces.get(position).isRead()) {
                temp.setBackgroundColor(getResources().getColor(R.color.read_color));
                holder.authorNameTextView.setText(announces.get(position).getAuthor());
                holder.titleTextView.setTextColor(getResources().getColor(R.color.coy_dark_gray));
                holder.titleTextView.setText(announces.get(position).getTitle());
            } else {
                // A recycled read row is reset to the plain background and the author's colour.
                temp.setBackgroundColor(Color.TRANSPARENT);
                // Copying the author name's colours works because this adapter never sets that
                // view's colour, so it keeps the layout default and replaces the grey of a read
                // row.
                holder.titleTextView.setTextColor(holder.authorNameTextView.getTextColors());
                holder.authorNameTextView.setText(Html.fromHtml("<b>" + announces.get(position).getAuthor() + "</b>"));
                holder.titleTextView.setText(Html.fromHtml("<b>" + announces.get(position).getTitle() + "</b>"));
            }
            // Every branch sets visibility because a recycled row keeps the icon state of whatever
            // announcement it last showed; zero or a negative count hides the attachment icon.
            if (announces.get(position).getAttachCount() <= 0) {
                holder.attachIco.setVisibility(View.GONE);
            } else {
                holder.attachIco.setVisibility(View.VISIBLE);
            }
            // The chat icon is shown only for announcements that allow comments.
            if (announces.get(position).isEnableComment()) {
                holder.chatIco.setVisibility(View.VISIBLE);
            } else {
                holder.chatIco.setVisibility(View.GONE);
            }
            return temp;
        }

        /**
         * Caches the five child views of one row so getView does not search for them again when
         * the row is reused.
         */
        private class ViewHolder {
            private SmartImageView authorPhotoImageView;
            private TextView authorNameTextView;
            private TextView titleTextView;
            private ImageView chatIco;
            private ImageView attachIco;
        }
    }
}
