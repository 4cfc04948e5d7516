/*
 * Holds one tag attached to a blog post, with every server value kept as a public String behind
 * plain getters and setters. The isChecked flag is the only field marked @FieldExclude, and it
 * starts false on each new object.
 */
package com.telvivan.wizlearnapp.Objects;

import com.telvivan.wizlearn.annotation.FieldExclude;

public class BlogPostTags {
    public String BlogPostTagsID;
    public String BlogPostID;
    public String Tags;
    /**
     * Kept as text like the other fields, so a caller must parse it before doing any arithmetic or
     * numeric sorting.
     */
    public String TagCount;

    @FieldExclude
    public boolean isChecked = false;//Only for Mobile operation (not getting value from server)

    public String getBlogPostTagsID() {
        return BlogPostTagsID;
    }

    public void setBlogPostTagsID(String blogPostTagsID) {
        BlogPostTagsID = blogPostTagsID;
    }

    public String getBlogPostID() {
        return BlogPostID;
    }

    public void setBlogPostID(String blogPostID) {
        BlogPostID = blogPostID;
    }

    public String getTags() {
        return Tags;
    }

    public void setTags(String tags) {
        Tags = tags;
    }

    public String getTagCount() {
        return TagCount;
    }

    public void setTagCount(String tagCount) {
        TagCount = tagCount;
    }
}
