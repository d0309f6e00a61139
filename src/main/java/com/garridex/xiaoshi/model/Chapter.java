/*
 * Holds one course chapter: its id and owning courseId, a title, lists of audio and cover Media,
 * and the chapter text as HTML. The HTML sits in a public field that callers read directly, while
 * the other fields go through getters and setters.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;
import java.util.List;

/**
 * 课程章节
 * chapterImg is the chapter text as HTML, read as a public field.
 */
public class Chapter implements Serializable {
    private int id;
    private int courseId;
    private String title;
    /**
     * Both media lists stay null when the chapter JSON has no such key. Check them before calling
     * size() or get(0).
     */
    private List<Media> chapterMp3;
    private List<Media> chapterCoverImg;
    /**
     * 章节图文 (HTML)
     */
    public String chapterImg;

    public Chapter() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Media> getChapterMp3() {
        return chapterMp3;
    }

    public void setChapterMp3(List<Media> chapterMp3) {
        this.chapterMp3 = chapterMp3;
    }

    public List<Media> getChapterCoverImg() {
        return chapterCoverImg;
    }

    public void setChapterCoverImg(List<Media> chapterCoverImg) {
        this.chapterCoverImg = chapterCoverImg;
    }
}
