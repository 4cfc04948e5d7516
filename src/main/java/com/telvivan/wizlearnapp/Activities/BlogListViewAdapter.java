/*
 * Turns a list of Blogs into rows of blog_item_layout, each with an icon for the blog's owner, its
 * title and its author's name. The list is kept as given, not copied, and getItemId returns the
 * row position. getView reuses recycled rows through a ViewHolder stored in the row's tag, so the
 * findViewById lookups happen once per inflated row.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Objects.Blogs;
import com.telvivan.wizlearnapp_nuhs.R;

import java.util.ArrayList;

public class BlogListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Blogs> blogs;
    private Context context;

    public BlogListViewAdapter(ArrayList<Blogs> list, Context context){
        this.blogs = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return blogs.size();
    }

    @Override
    public Object getItem(int i) {
        return blogs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null){
            holder = new ViewHolder();
            // A null parent means the row's own layout parameters are not resolved against the
            // ListView at inflation.
            view = inflater.inflate(R.layout.blog_item_layout, null);
            holder.blogTypeImage = (ImageView)view.findViewById(R.id.blog_type_image);
            holder.titleTextView = (TextView)view.findViewById(R.id.blog_title_text);
            holder.authorNameTextView = (TextView)view.findViewById(R.id.blog_author_name);
            view.setTag(holder);
        }else{
            // A recycled row already carries its holder from when it was inflated.
            holder = (ViewHolder)view.getTag();
        }

        // isMe picks the "my blog" drawable; every other blog gets the other drawable.
        if (blogs.get(i).isMe()){
            // personal blog
            holder.blogTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.my_blog_item_bg));
        }else{
            holder.blogTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.other_blog_item_bg));
        }

        holder.titleTextView.setText(blogs.get(i).getTitle());
        holder.authorNameTextView.setText(blogs.get(i).getUserName());



        return view;
    }

    class ViewHolder {
        private ImageView blogTypeImage;
        private TextView titleTextView;
        private TextView authorNameTextView;
    }
}
