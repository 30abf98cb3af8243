package com.wellatec.goharvest;

import static com.wellatec.goharvest.NotebookTest.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.wellatec.goharvest.model.ContextNoteLocationModel;
import com.wellatec.goharvest.model.NoteModel;
import com.wellatec.goharvest.vo.Note;
import com.wellatec.goharvest.vo.NoteImageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotesScreenshotTest {
    @Test
    public void shots() throws Exception {
        AppHost host = new AppHost();
        File pic = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "p.jpg");
        pic.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream o = new FileOutputStream(pic)) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
        Note note = new Note();
        note.title = "Sieve"; note.baseText = "Open 12 mm at the front"; note.imageBodies = new ArrayList<>();
        NoteImageBody body = new NoteImageBody(); body.imageUri = Uri.fromFile(pic); body.bodyText = "Left side"; note.imageBodies.add(body);
        new NoteModel().insertNote(RuntimeEnvironment.getApplication(), note);
        seed(null, 0, 0, 0, 0, "Concave", "Close by 2");
        seed(ContextNoteLocationModel.MAIN_ACTIVITY_CONTEXT_KEY, 0, 2, 3, 6, "Outside note", "Check the chopper knives");
        FragmentActivity main = startMain(host);
        select(main, R.id.context_notes);
        for (int i = 0; i < 10; i++) settle(host);
        shot("main_dialog");
        main.getSupportFragmentManager().findFragmentByTag("dialog_fragment_context_notes").getView().findViewById(R.id.container_no_touch_frame_layout);
        ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_fragment_context_notes")).dismiss();
        settle(host);
        shot("main");
        Activity nb = drawerRow(host, main, R.string.notebook);
        settle(host);
        ListView list = ((androidx.fragment.app.ListFragment) ((FragmentActivity) nb).getSupportFragmentManager().findFragmentById(R.id.notebook_content_frame_layout)).getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
        settle(host);
        shot("notebook_list");
        int pos = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.database.Cursor c = (android.database.Cursor) list.getAdapter().getItem(i);
            if ("Sieve".equals(c.getString(c.getColumnIndex("title")))) pos = i;
        }
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
        for (int i = 0; i < 10; i++) settle(host);
        shot("note_detail");
    }

    private void shot(String name) throws Exception {
        int i = 0;
        for (View w : AppHost.windows()) {
            AppHost.savePng(w, new File("/tmp/notes-shots/" + name + "_" + (i++) + ".png"));
        }
    }
}
