/*
 * Plain record of a note: title, base text, image bodies, several int ids and a last-updated
 * stamp.
 */
package com.wellatec.goharvest.vo;

import java.util.List;

public class Note {
    public long id;
    public int model;
    public int series;
    public String parent;
    public int child;
    public String title;
    public String baseText;
    public List<NoteImageBody> imageBodies;
    public int crop;
    public long lastUpdated;
}
