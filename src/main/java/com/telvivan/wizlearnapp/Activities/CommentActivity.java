/*
 * Loads one announcement's comments over HTTP and shows them as a two-sided chat list, with the
 * user's own comments on one side and others on the other. The screen sends new comments, fetches
 * older ones on pull-down and polls for newer ones every two seconds on a background thread. A
 * popup button toggles the subscription. The boolean fields isRefreshing, isPolling, isSending and
 * subscribing are shared guards, and each request checks some of them before it starts. A comment
 * typed by the user is only appended locally; the adapter sends it when its row is bound. Polling
 * begins only after the first list load succeeds and ends when canPoll is cleared in onDestroy.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Objects.Comment;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * <b>CommentActivity</b>
 *  - Show comment.
 *  - Send comment.
 *  - Subscribe the topic.
 */
public class CommentActivity extends Activity implements View.OnClickListener, NiuListView.IXListViewListener {

    /**
     * Pulling down calls onRefresh to load older comments; pull-up loading is turned off in
     * initViews, so onLoadMore is never needed.
     */
    private NiuListView listView;
    private EditText commentEdit;
    private Button backBtn;
    private Button subcribeBtn;
    private Button sendBtn;
    private Button openPopBtn;
    private PopupWindow popupWindow;
    private View pwinView;
    private LayoutInflater inflater;
    private CommentAdapter adapter;
    /**
     * Kept oldest first: index 0 supplies the id for fetching older comments and the last element
     * supplies the id for polling. The first successful load replaces this reference, and the
     * adapter reads the field afresh on every call.
     */
    private Vector<Comment> comments;
    private Announcement announcement;
    /**
     * Set while an older-comments request is in flight; send, poll and subscribe each skip while
     * it is true.
     */
    private boolean isRefreshing = false;
    /**
     * Set by the polling loop before each poll request and cleared in both of its callbacks, so
     * only one poll is outstanding.
     */
    private boolean isPolling = false;
    /**
     * Loop condition of startPolling; cleared in onDestroy to end the background thread.
     */
    private boolean canPoll = true;
    /**
     * Set while a send request is in flight; it also drives whether the send button or the
     * progress bar is visible.
     */
    private boolean isSending = false;
    private boolean subscribing = false;
    /**
     * Read from the "name" preference and defaults to "" when absent; each row's author is
     * compared with it to pick the side.
     */
    private String loginUserName;
    private ProgressBar loadingBar;
    private ProgressBar sendingBar;
    /**
     * Binds comments to rows. Every row inflates both a "mine" and an "other" layout, and each
     * bind hides one of them.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Rows can't be selected or clicked, but long clicks still work because the listeners are
         * set on the message TextViews themselves.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            View resultView = null;
            // A new row is inflated without a parent and its holder is stored as the tag, so
            // recycled rows skip the findViewById lookups.
            if(convertView == null){
                holder = new ViewHolder();
                resultView = inflater.inflate(R.layout.comment_item_layout, null);
                holder.otherWrap = (RelativeLayout) resultView.findViewById(R.id.other_wrap);
                holder.otherContainer = (LinearLayout) resultView.findViewById(R.id.other_comment_info_container);
                holder.otherNameTextView = (TextView) resultView.findViewById(R.id.other_comment_autor_text);
                holder.otherMsgTextView = (TextView) resultView.findViewById(R.id.other_comment_msg_text);
                holder.otherTimeTextView = (TextView) resultView.findViewById(R.id.other_dtime_txt);
                holder.mineWrap = (RelativeLayout) resultView.findViewById(R.id.mine_wrap);
                holder.mineContainer = (LinearLayout) resultView.findViewById(R.id.mine_comment_info_container);
                holder.mineMsgTextView = (TextView) resultView.findViewById(R.id.mine_comment_msg_text);
                holder.mineTimeTextView =(TextView) resultView.findViewById(R.id.mine_dtime_txt);
                resultView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
                resultView = convertView;
            }

            // A row goes on the "mine" side only when its author equals the account name stored at
            // login.
            if(loginUserName.equals(comments.get(position).getAuthor())){
                holder.otherWrap.setVisibility(View.GONE);
                holder.mineWrap.setVisibility(View.VISIBLE);
                // The helper's formatted time has its meridiem lowercased, so text ending in "PM"
                // is shown ending in "pm".
                holder.mineTimeTextView.setText(Utils.getDateTimeDescByISOStr(CommentActivity.this, comments.get(position).getCreatedDateStr()).replace("PM","pm").replace("AM", "am"));
                holder.mineMsgTextView.setText(comments.get(position).getComment());
                holder.mineContainer.setBackgroundDrawable(CommentActivity.this.getResources().getDrawable(R.drawable.chat_to_bg_normal));
                // The listener is set again on every bind, replacing the one left on a recycled
                // row.
                holder.mineMsgTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        TextView tv = (TextView) v;
                        showCopyAlert(tv.getText().toString());
                        return true;
                    }
                });
                // getView can run many times for one row. The sent flag is set only when a reply
                // parses, so a comment whose send failed or was skipped is tried again the next
                // time its row is drawn.
                if(!comments.get(position).isSent()){
                    sendComment(comments.get(position));
                }
            }
            else{
                holder.mineWrap.setVisibility(View.GONE);
                holder.otherWrap.setVisibility(View.VISIBLE);
                // The other side's name comes from getChild rather than getAuthor.
                holder.otherNameTextView.setText(comments.get(position).getChild());
                holder.otherMsgTextView.setText(comments.get(position).getComment());
                holder.otherTimeTextView.setText(Utils.getDateTimeDescByISOStr(CommentActivity.this, comments.get(position).getCreatedDateStr()).replace("PM", "pm").replace("AM", "am"));
                holder.otherContainer.setBackgroundDrawable(CommentActivity.this.getResources().getDrawable(R.drawable.chat_from_bg_normal));
                holder.otherMsgTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        TextView tv = (TextView) v;
                        showCopyAlert(tv.getText().toString());
                        return true;
                    }
                });
            }
            return resultView;
        }


        /**
         * Shows a one-item single-choice list with that item preselected; tapping it copies the
         * text and closes the dialog.
         */
        private void showCopyAlert(final String msg){
            AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(new ContextThemeWrapper(CommentActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth));
            alert.setSingleChoiceItems(new String[] {"Copy the comment"}, 0, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            copyMsg(msg);
                            dialog.dismiss();
                        }
                    }).show();
        }

        @SuppressWarnings("deprecation")
        private void copyMsg(String msg) {
            // Before Honeycomb only the android.text clipboard exists; newer versions store the
            // text as a labelled ClipData.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) CommentActivity.this.getSystemService(CommentActivity.this.CLIPBOARD_SERVICE);
                clipboard.setText(msg);
            }
            else{
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) CommentActivity.this.getSystemService(CommentActivity.this.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", msg);
                clipboard.setPrimaryClip(clip);
            }
        }


        /**
         * Synchronized on the adapter. Nothing happens while a refresh or another send is running;
         * in that case the comment stays unsent.
         */
        private synchronized void sendComment(final Comment comment){
            // The request carries the text stored in the Comment, which may be sent on a later
            // bind. The box is cleared on both success and failure.
            String msg = comment.getComment();
            String url = DataManager.getSendCommentUrl(CommentActivity.this, announcement.getId(), msg);
            AsyncHttpClient client = new AsyncHttpClient();
            if(!(isRefreshing || isSending)){
                isSending = true;
                hideSendBtn();
                client.get(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // The reply must parse to exactly one value. That value plus one becomes
                        // the comment's id, so a reply of 41 gives id 42. A nonzero id on the
                        // newest comment is what lets polling resume.
                        ArrayList<String> reply = DataManager.parseXML_LoginReply(response);
                        if(reply != null && reply.size() == 1){
                            comment.setSent(true);
                            comment.setId(Integer.parseInt(reply.get(0))+ 1);
                        }

                        commentEdit.setText("");
                        isSending = false;
                        hideSendBtn();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        super.onFailure(error, message);
                        // Shows the throwable's own text, unlike the other handlers' fixed
                        // message.
                        Toast.makeText(CommentActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                        commentEdit.setText("");
                        isSending = false;
                        hideSendBtn();
                    }
                });
            }
        }

        /**
         * Hide or show send btn according to sending process.
         */
        private void hideSendBtn(){
            // Swaps the send button for the progress bar while isSending is true, and back when it
            // is false.
            if(isSending){
                sendBtn.setVisibility(View.GONE);
                sendingBar.setVisibility(View.VISIBLE);
            }
            else{
                sendBtn.setVisibility(View.VISIBLE);
                sendingBar.setVisibility(View.GONE);
            }
        }
        /**
         * Caches both halves of a row so getView can switch sides without new lookups.
         */
        private class ViewHolder{
            private RelativeLayout otherWrap;
            private LinearLayout otherContainer;
            private TextView otherNameTextView;
            private TextView otherMsgTextView;
            private TextView otherTimeTextView;
            private RelativeLayout mineWrap;
            private LinearLayout mineContainer;
            private TextView mineMsgTextView;
            private TextView mineTimeTextView;
        }
    }

    /**
     * The steps run in order: initViews reads announcement for the subscribe label, and the
     * adapter must be attached before getComments fills the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences prefs = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
        loginUserName = prefs.getString("name", "");
        // The announcement comes as a Parcelable extra under "announce"; every request on this
        // screen uses its id.
        announcement = getIntent().getParcelableExtra("announce");
        initViews();
        comments = new Vector<Comment>();
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        getComments();
    }

    /**
     * Initial views.
     */
    private void initViews(){
        // Wires every button, including the one inside the popup, to onClick, whose switch tells
        // them apart by view id.
        backBtn = (Button)findViewById(R.id.comment_back_btn);
        backBtn.setOnClickListener(this);
        sendBtn = (Button)findViewById(R.id.comment_send_btn);
        sendBtn.setOnClickListener(this);
        openPopBtn = (Button)findViewById(R.id.comment_subscribe_btn);
        openPopBtn.setOnClickListener(this);
        listView = (NiuListView)findViewById(R.id.comment_listview);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        commentEdit = (EditText)findViewById(R.id.comment_edit);
        loadingBar = (ProgressBar)findViewById(R.id.loading_comment_bar);
        sendingBar = (ProgressBar)findViewById(R.id.comment_send_progressbar);
        pwinView = inflater.inflate(R.layout.popwin_btn, null);
        subcribeBtn = (Button)pwinView.findViewById(R.id.pop_subscribe_btn);
        subcribeBtn.setOnClickListener(this);
        updateSubscribeTxt(announcement.isSubscribe());
        // Created focusable at 150 by 72 pixels, then given wrap-content layout modes.
        popupWindow = new PopupWindow(pwinView, 150, 72, true);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(pwinView);
        // Close the menu when touch the outside part of the menu.
        popupWindow.setOutsideTouchable(true);
        // The outside-touch setting above takes effect only once the window has a background,
        // which is why an empty drawable is set here.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Retrieve comments by current announcement.
     */
    private void getComments(){
        // Without a network the loading bar stays visible and polling never starts.
        if(!Utils.hasNetwork(this)){
            Toast.makeText(this, "Network connection issue.", Toast.LENGTH_LONG).show();
            return;
        }
        String url = DataManager.getCommentListUrl(this, announcement.getId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                loadingBar.setVisibility(View.GONE);
                // This replaces the vector the adapter reads. If parsing returns null, the list
                // keeps what it had and polling never starts.
                Vector<Comment> loaded = Comment.parseXml4Item(response);
                if(loaded != null){
                    comments = loaded;
                    adapter.notifyDataSetChanged();
                    listView.scrollToBottom();
                    // startPolling blocks in a sleep loop, so it runs on its own thread instead of
                    // in this callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startPolling();
                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(CommentActivity.this, "Network connection error !", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Start polling the new comments.
     * Poll interval is 2 seconds.
     */
    private void startPolling(){
        // One client is reused for every poll made by this thread.
        final AsyncHttpClient client = new AsyncHttpClient();
        //Start polling
        while(canPoll){
            //Control polling
            try {
                // The sleep comes first, so each poll waits two seconds after any earlier skip or
                // request. An interrupt is only logged and the pass continues.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Already polling ?
            if(isPolling){
                continue;
            }
            // Refreshing, sending or subscribing ?
            if(isRefreshing || isSending || subscribing){
                continue;
            }
            // Network ?
            if(!Utils.hasNetwork(CommentActivity.this)){
                continue;
            }

            // Nothing is polled until the list holds at least one comment.
            if(comments.size() <= 0){
                continue;
            }
            // Last comment not yet sent ?
            int topId = comments.get(comments.size() - 1).getId();
            // A comment added locally keeps id 0 until its send reply sets an id, so polling waits
            // while the newest entry is such a comment.
            if(topId == 0){
                continue;
            }

            // Set before the request goes out so later passes skip until a callback clears it.
            isPolling = true;
            // The request carries the announcement id and the newest known comment id.
            client.get(DataManager.getCommentPollingUrl(CommentActivity.this, announcement.getId(), topId), new AsyncHttpResponseHandler(){

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    final List<Comment> tmp = Comment.parseXml4Item(response);
                    if(tmp != null && tmp.size() > 0){
                        // The polling thread has no looper, so this callback runs on it; the list
                        // the adapter reads is changed on the UI thread.
                        CommentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for(Comment c : tmp) {
                                    // Each returned item is compared with the current last entry,
                                    // and a match replaces that local copy. For a list [40,41,42]
                                    // and a reply [42,43], the 42 matches and is removed, 43 does
                                    // not match 41, and addAll gives [40,41,42,43].
                                    if(c.getId() == comments.get(comments.size() - 1).getId()) {
                                        comments.remove(comments.size() - 1);
                                    }
                                }
                                comments.addAll(tmp);
                                adapter.notifyDataSetChanged();
                                listView.scrollToBottom();
                            }
                        });
                    }
                    // Cleared on the polling thread right away, without waiting for the posted
                    // list update to run.
                    isPolling = false;
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    CommentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CommentActivity.this, "Network connection error !", Toast.LENGTH_LONG).show();
                        }
                    });
                    isPolling = false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.comment_back_btn:
                this.finish();
                break;
            case R.id.comment_send_btn:
                // A blank entry is ignored. Otherwise the comment is appended unsent and the
                // request goes out when getView binds its row; the text box is cleared only when
                // that request ends.
                if(!(Utils.isBlank(commentEdit.getText().toString()))){
                    Comment c = initComment(commentEdit.getText().toString());
                    c.setSent(false);
                    comments.add(c);
                    adapter.notifyDataSetChanged();
                    listView.scrollToBottom();
                }
                break;
            case R.id.comment_subscribe_btn:
                showPopWin(v);
                break;
            // The popup is dismissed even when subscribe returns early without a request.
            case R.id.pop_subscribe_btn:
                subscribe();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Show the pop window.
     */
    private void showPopWin(final View v){
        // Anchors the popup directly below the pressed button with no offset.
        popupWindow.showAsDropDown(v, 0, 0);
    }

    /**
     * Subscribe or unsubscribe current announcement.
     */
    private void subscribe(){
        // Returns silently with no network, and also while any other request is in flight,
        // including a poll.
        if(!Utils.hasNetwork(this)){
            return;
        }

        if(isRefreshing || isPolling || isSending || subscribing){
            return;
        }

        // Asks for the opposite of the current state. On success the new state comes from the
        // server's reply, not from the requested value.
        String url = DataManager.getSubscribeUrl(this, announcement.getId(), !announcement.isSubscribe());
        AsyncHttpClient client = new AsyncHttpClient();
        subscribing = true;
        client.get(url, new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                subscribing = false;
                announcement.setSubscribe(Announcement.parseXml4SubscribeStatus(response));
                // The shared static announcement on WebViewActivity is replaced with this object
                // only when it is already set.
                if(WebViewActivity.announcement != null){
                    WebViewActivity.announcement = announcement;

                }

                updateSubscribeTxt(announcement.isSubscribe());
            }

            @Override
            public void onFailure(Throwable error, String message) {
                super.onFailure(error, message);
                subscribing = false;
                // On failure the label is redrawn from the unchanged state.
                updateSubscribeTxt(announcement.isSubscribe());
                Toast.makeText(CommentActivity.this, "Network connection error !", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Update the subscribe/unscribe button text.
     */
    private void updateSubscribeTxt(boolean isSubscribe){
        // The label names the action available, the opposite of the current state.
        if(isSubscribe){
            subcribeBtn.setText("Unsubscribe");
        }
        else{
            subcribeBtn.setText("Subscribe");
        }
    }
    /**
     * Initial the new comment object.
     */
    private Comment initComment(final String content){
        // The id is not set here, so it stays at its initial value until a send reply sets it.
        // Setting the author to the login name puts the row on the "mine" side, and the timestamp
        // is the current time in ISO form.
        Comment c = new Comment();
        c.setComment(content);
        c.setSent(false);
        c.setAuthor(loginUserName);
        c.setCreatedDateStr(Utils.getDateInISOFormat(new Date()));
        return c;
    }


    /**
     * Loads comments older than the first one and puts them before it.
     */
    @Override
    public void onRefresh() {
        // Refreshing ? Each early return also stops the pulled header.
        if(isRefreshing || isPolling || isSending){
            listView.stopRefresh();
            return;
        }

        // Empty list checking.
        if(comments == null){
            listView.stopRefresh();
            return;
        }

        // List size checking.
        if(subscribing || comments.size() < 1){
            listView.stopRefresh();
            return;
        }

        // Network checking.
        if(!Utils.hasNetwork(this)){
            listView.stopRefresh();
            return;
        }

        // Get older comments.
        isRefreshing = true;
        // The oldest comment's id at index 0 marks where the earlier comments should end.
        String url = DataManager.getPreviousCommentUrl(CommentActivity.this, announcement.getId(), comments.get(0).getId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                //Refreshing
                listView.stopRefresh();
                List<Comment> tmp = Comment.parseXml4Item(response);
                if(tmp != null && tmp.size() > 0){
                    // Inserting at index 0 keeps the list oldest first; the view is not scrolled,
                    // unlike after a poll.
                    comments.addAll(0, tmp);
                    adapter.notifyDataSetChanged();
                    // The header's last-refresh label is updated only when older comments arrived.
                    listView.setRefreshTime(String.valueOf(Utils.DateConvertor(new Date())));
                }
                else{
                    Toast.makeText(CommentActivity.this, "No comment !", Toast.LENGTH_LONG).show();
                }
                // Cleared after the response is handled, so a send or poll can run again.
                isRefreshing = false;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                listView.stopRefresh();
                isRefreshing = false;
                Toast.makeText(CommentActivity.this, "Network connection error !", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Left empty because pull-up loading is disabled in initViews.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The polling loop reads this flag only at the top of each pass, so a pass already
        // sleeping may still send one more request before the thread ends.
        canPoll = false;
    }
}
