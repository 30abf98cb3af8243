/*
 * Shows the note list in one frame and swaps in note detail fragments on the back stack, with the
 * same right-side navigation drawer as the main screen. On creation it requests external storage
 * read and write permission. It adds the list fragment only when nothing is registered under the
 * shared tag, and marks the notebook entry in the drawer. Deleting a note pops back to the list
 * before the model removes it. Choosing a pager page from the drawer returns to MainActivity with
 * that index as an extra; other activity navigation finishes this one first.
 */
package com.wellatec.goharvest.activity;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.object.MainNavigationObject;
import com.wellatec.goharvest.fragment.AnalyticsOptInDialogFragment;
import com.wellatec.goharvest.fragment.MainNavigationListFragment;
import com.wellatec.goharvest.fragment.NoteDetailFragment;
import com.wellatec.goharvest.fragment.NoteListFragment;
import com.wellatec.goharvest.loader.MainNavigationItemLoader;
import com.wellatec.goharvest.model.NoteModel;

public class NotebookActivity extends DrawerActivity implements NoteListFragment.OnNoteSelectedListener,
        NoteDetailFragment.OnNoteDeleteRequestedListener, NoteListFragment.OnDrawerToggleClickedListener,
        MainNavigationObject.NavigationHandler{
    /**
     * Loader id for all notes loader.
     */
    public static final int LOADER_ALL_NOTES = 10;
    /**
     * Loader id for notes details loader.
     */
    public static final int LOADER_NOTE_DETAILS = 20;

    /**
     * The list and each detail fragment share this tag, so the lookup in onCreate matches
     * whichever one is showing.
     */
    private static final String TAG_NOTEBOOK_FRAGMENT = "notebookFragment";

    private NoteModel mNoteModel;
    /**
     * Request code passed to requestPermissions and matched as case 1 in
     * onRequestPermissionsResult.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestRequiredPermissions();
        setDrawerContentView(R.layout.activity_notebook, R.id.main_drawer_layout,
                Gravity.RIGHT, R.id.drawer_toggle);
        // After recreation the restored fragment stays in place, so no second list is stacked on
        // top.
        if (getSupportFragmentManager().findFragmentByTag(TAG_NOTEBOOK_FRAGMENT) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.notebook_content_frame_layout, NoteListFragment.newInstance(),
                            TAG_NOTEBOOK_FRAGMENT).commit();
        }
        ((MainNavigationListFragment)getSupportFragmentManager()
                .findFragmentById(R.id.navigation_fragment)).setSelectedItem(MainNavigationItemLoader.INDEX_NOTEBOOK);
        mNoteModel = new NoteModel();
    }

    @Override
    public void onNoteSelected(long id, String noteName, int conditionType) {
        // LOADER_NOTE_DETAILS is passed through as the loader id the detail fragment uses.
        replaceContentFragment(NoteDetailFragment.newInstance(id, LOADER_NOTE_DETAILS,
                true, noteName, conditionType));
    }

    private void replaceContentFragment(Fragment noteDetailFragment) {
        // addToBackStack lets back, or a delete, return to the list fragment that was replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.notebook_content_frame_layout,
                noteDetailFragment, TAG_NOTEBOOK_FRAGMENT).addToBackStack(null).commit();
    }

    public void requestRequiredPermissions(){
        // The dialog is requested only if at least one listed permission is missing.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS,
                    PERMISSION_ALL);
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {

        // Returns false at the first permission not granted; an empty list yields true.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    Toast.makeText(this,
                            "Permission granted now you can read the storage",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this,
                            "Oops you just denied the permission",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
    @Override
    public void onNoteDeleteRequested(long id) {
        // The detail screen is popped synchronously before the note is deleted, so the list is
        // showing when the model removes it.
        getSupportFragmentManager().popBackStackImmediate();
        mNoteModel.deleteNote(this, id);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem drawerIcon = menu.findItem(R.id.note_list_drawer_toggle);
        // The item may be absent from the current menu, in which case nothing is changed.
        if (drawerIcon != null) {
            drawerIcon.setIcon(isDrawerOpen() ?
                    R.drawable.drawer_toggle_selected : R.drawable.drawer_toggle);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDrawerToggleClicked() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    @Override
    public void selectPagerFragment(int index) {
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing MainActivity. MainActivity's
        // onCreate reads PAGER_INDEX from the intent extras when it has no saved state.
        startActivity(new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(MainActivity.PAGER_INDEX, index));
    }

    @Override
    public void startActivity(Class<? extends BaseFragmentActivity> activityClass, Bundle bundle) {
        // This activity finishes before the new one starts, so the notebook does not stay on the
        // back stack.
        finish();
        startActivity(new Intent(this, activityClass).putExtras(bundle));
    }

    @Override
    public void startFragment(DialogFragment fragmentClass, Bundle bundle) {
        closeDrawer();
        // The dialog is shown on the framework fragment manager, tagged with
        // AnalyticsOptInDialogFragment's canonical name as in MainActivity.
        fragmentClass.show(getFragmentManager(),
                AnalyticsOptInDialogFragment.class.getCanonicalName());
    }
}
