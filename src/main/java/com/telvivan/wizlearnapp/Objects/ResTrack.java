/*
 * Holds one tracking record in plain mutable fields, each with a getter and a setter. Nothing here
 * checks the values: lessonId, resourceId, duration and dateTime are stored exactly as the caller
 * passes them.
 */
package com.telvivan.wizlearnapp.Objects;

/**
 * Minutes spent on one resource of a lesson, kept in the resource_track table.
 */
public class ResTrack {
    private int lessonId;
    private int resourceId;
    private int duration;
    /**
     * Kept as a string; this class never parses it or checks its format.
     */
    private String dateTime;

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
