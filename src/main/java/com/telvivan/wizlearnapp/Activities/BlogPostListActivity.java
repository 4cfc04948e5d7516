/*
 * Shows a fixed menu of five actions for one blog: four kinds of post and a link to view the blog.
 * With no network, onCreate shows a toast and returns before building anything. getMenu adds one
 * inflated menu_item_layout per action through getMenuItemView, whose click handler routes on the
 * label text. The blog ID arrives as the "bid" extra and is passed on to the next screen.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

public class BlogPostListActivity extends Activity {

    private LinearLayout postItemListContainer;

    private LayoutInflater inflater;

    private Button backBtn;

    /**
     * Stays 0 when the launching intent has no "bid" extra.
     */
    private int bid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_post_menu_layout);
        if(!Utils.hasNetwork(this)){
            Toast.makeText(this, "Sorry, no network connection !", Toast.LENGTH_LONG).show();
            return;
        }
        initViews();
        bid = getIntent().getIntExtra("bid", 0);
        getMenu();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews(){
        postItemListContainer = (LinearLayout)findViewById(R.id.post_list_item_container);
        backBtn = (Button)findViewById(R.id.blogpost_back_btn);
        // Used by getMenuItemView, so initViews must run before getMenu.
        inflater = (LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    private void getMenu(){
        postItemListContainer.addView(getMenuItemView(R.drawable.blog_text, "Post text"));
        postItemListContainer.addView(getMenuItemView(R.drawable.blog_photo, "Post photo"));
        postItemListContainer.addView(getMenuItemView(R.drawable.blog_audio, "Post audio"));
        postItemListContainer.addView(getMenuItemView(R.drawable.blog_video, "Post video"));
        postItemListContainer.addView(getMenuItemView(R.drawable.blog_article, "View blog"));
    }

    /**
     * The label is both what is shown and what decides the action, so changing a label can change
     * where its item leads.
     */
    private View getMenuItemView(int image, final String text){
        RelativeLayout menuItem = (RelativeLayout)inflater.inflate(R.layout.menu_item_layout, null);
        ImageView imageView = (ImageView)menuItem.findViewById(R.id.menu_image);
        imageView.setImageResource(image);
        TextView textView = (TextView)menuItem.findViewById(R.id.menu_text);
        textView.setText(text);

        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Case-sensitive match: of the five labels only "View blog" contains "blog" and
                // opens the blog page; "Post text", "Post photo", "Post audio" and "Post video" go
                // to BlogPostActivity.
                if(text.contains("blog")){
                    // bid is read when the item is clicked, not when it is built.
                    String url = DataManager.getBlogUrl(BlogPostListActivity.this, bid);
                    intent.setClass(BlogPostListActivity.this, WebViewActivity.class);
                    intent.putExtra("url", url);
                }else {
                    intent.setClass(BlogPostListActivity.this, BlogPostActivity.class);
                    // The label itself is sent as the "cate" extra, which tells BlogPostActivity
                    // what kind of post to make.
                    intent.putExtra("cate", text);
                    intent.putExtra("bid", bid);
                }
                startActivity(intent);
            }
        });
        return menuItem;
    }
}
