/*
 * Lists the user's blogs and lets the user either open one in a web view or go on to the screen
 * for posting to it. onCreate ends early with a toast when there is no network, leaving the views
 * unbound and no request made. Otherwise getBlogs sends an asynchronous GET to the blog-list URL,
 * parses the XML reply into Blogs and fills the list through BlogListViewAdapter. The blogs field
 * filled by that reply is what the item-click dialog indexes with the tapped position.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Blogs;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.Utility.XMLParser;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class BlogActivity extends Activity {
    /**
     * Button backBtn - the back button.
     * ListView blogListView - the list view to show the blogs
     */
    private Button backBtn;
    private ListView blogListView;
    private ProgressBar loadingBar;

    private ArrayList<Blogs> blogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_layout);

        // check the network connection
        if(!Utils.hasNetwork(this)){
            Toast.makeText(this, "Sorry, no network connection !", Toast.LENGTH_LONG).show();
            return;
        }

        loadingBar = (ProgressBar)findViewById(R.id.loading_blog_bar);
        backBtn = (Button) findViewById(R.id.blog_back_btn);
        blogListView = (ListView) findViewById(R.id.blog_listview);
        // Sets the list's cache colour hint to the content background colour.
        blogListView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
        getBlogs();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        blogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Keeps the tapped position so the dialog callback, which runs later, knows which blog
            // was chosen; each tap overwrites it.
            private int itemindex = 0;
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemindex = i;
                new AlertDialog.Builder(BlogActivity.this)
                        .setTitle("Action")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(new String[] {"View the blog","Add new entry to the blog"},0,
                               new DialogInterface.OnClickListener(){
                                   public void onClick(DialogInterface dialog,int which){
                                       switch (which){
                                           case 0:
                                               // Opens the chosen blog by its ID in WebViewActivity
                                               // through the "url" extra.
                                               String url = DataManager.getBlogUrl(BlogActivity.this, blogs.get(itemindex).getBlogID());
                                               Intent intent = new Intent(BlogActivity.this, WebViewActivity.class);
                                               intent.putExtra("url", url);
                                               startActivity(intent);
                                               break;
                                           case 1:
                                               intent = new Intent();
                                               intent.setClass(BlogActivity.this, BlogPostListActivity.class);
                                               // BlogPostListActivity reads "bid" with a default of
                                               // 0.
                                               intent.putExtra("bid", blogs.get(itemindex).getBlogID());
                                               startActivity(intent);
                                       }
                                       dialog.dismiss();
                                   }
                               }
                        )
                        .setNegativeButton("Cancel",null)
                .show();
            }
        });
    }

    private void getBlogs(){
        String url = DataManager.getBlogListUrl(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler(){
            @Override
            protected void handleSuccessMessage(int statusCode, String responseBody) {
                super.handleSuccessMessage(statusCode, responseBody);
                // A null result from the parser is treated as a load error below.
                blogs = (ArrayList<Blogs>)XMLParser.getInstance().startParsing(Blogs.class, responseBody);
                // Hidden before the check so the spinner goes away on success and on error alike.
                loadingBar.setVisibility(View.GONE);
                if(blogs != null){
                    // Move the first blog of type 1 to the top of the list
                    for(Blogs blog: blogs){
                        if(blog.getType() == 1){
                            // The break right after is needed: changing the list inside a for-each
                            // would make the iterator's next step throw. With types [0, 1, 1], the
                            // first type-1 blog moves to the front and the second stays where it
                            // was.
                            blogs.remove(blog);
                            blogs.add(0, blog);
                            break;
                        }
                    }
                    blogListView.setAdapter(new BlogListViewAdapter(blogs, BlogActivity.this));
                }else{
                    Toast.makeText(BlogActivity.this, "Loading Error...", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {
                super.onFailure(e, content);
                // Shows the failure content as the message and closes the screen.
                Toast.makeText(BlogActivity.this, content, Toast.LENGTH_LONG).show();
                finish();
            }
        });

    }

}
