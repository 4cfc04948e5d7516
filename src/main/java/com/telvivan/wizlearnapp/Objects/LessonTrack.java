/*
 * A mutable holder for a lesson id, a duration and a time, each set through its own setter; the
 * time stays as the text given and is never parsed.
 */
package com.telvivan.wizlearnapp.Objects;

/**
 * Minutes spent on a lesson, kept in the lesson_track table.
 */
public class LessonTrack {
    private int lessonId;
    private int duration;
    private String dateTime;

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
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
