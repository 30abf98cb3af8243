/*
 * Record of one image in a note: body text, image Uri and a note id.
 */
package com.wellatec.goharvest.vo;

import android.net.Uri;

public class NoteImageBody {
    public long id;
    public String bodyText;
    public long noteId;
    public Uri imageUri;
}
