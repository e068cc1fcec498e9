/*
 * Drives the profile editor for the signed-in user. It reads the fields filled from that user,
 * changes gender, interest, birth date and name, then checks the record fetched back through
 * DataController and the user kept in Store_pref. The second test writes a file into the public
 * pictures directory and adds it twice through the pager's last page. It then makes the second
 * picture the profile picture and deletes the first, waiting each time for the stored user to
 * change. Toggle states are compared by the drawable resource each image was created from.
 */
package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibevik.droid.Harness;
import com.mibevik.droid.R;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.datamodels.User;
import com.mibevik.droid.utils.Store_pref;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Job 10: the signed-in user's profile: fields, toggles, saving and pictures. */
public class EditProfileActivityTest extends Harness {

    /**
     * Returns the resource id the ImageView's drawable was created from, so states compare as
     * R.drawable constants.
     */
    private static int image(EditProfileActivity edit, int id) {
        return shadowOf(((ImageView) edit.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void editAndSave() {
        User alice = signIn("alice");
        EditProfileActivity edit = start(EditProfileActivity.class);
        EditText firstName = edit.findViewById(R.id.firstNameTxt);
        assertEquals("Alice", firstName.getText().toString());
        assertEquals(R.drawable.female_selected, image(edit, R.id.iAmFemaleImg));
        assertEquals("18", ((TextView) edit.findViewById(R.id.minTxt)).getText().toString());

        edit.findViewById(R.id.iAmMaleTxt).performClick();
        // The male option also uses female_selected when chosen, and the female option returns to
        // the plain female drawable, so the two are exclusive.
        assertEquals(R.drawable.female_selected, image(edit, R.id.iAmMaleImg));
        assertEquals(R.drawable.female, image(edit, R.id.iAmFemaleImg));
        edit.findViewById(R.id.lookForFemaleImg).performClick();
        assertEquals(R.drawable.female_selected, image(edit, R.id.lookForFemaleImg));

        edit.findViewById(R.id.dateTxt).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's max date must be no later than eighteen years ago.
        assertTrue(picker.getDatePicker().getMaxDate() <= new DateTime().minusYears(18).getMillis());
        // DatePickerDialog months are zero-based, so 5 is June and the saved dob later carries
        // month 06.
        picker.updateDate(1995, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the click before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) edit.findViewById(R.id.dateTxt)).getText().toString().contains("1995"));

        // An empty first name must block the save and set the you_must_first_name error on the
        // field.
        firstName.setText("");
        edit.findViewById(R.id.okButton).performClick();
        assertEquals(app.getString(R.string.you_must_first_name), firstName.getError().toString());

        firstName.setText("Alicia");
        edit.findViewById(R.id.okButton).performClick();
        // The save completes later, so the test waits for a started activity before checking that
        // it is check-in.
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        started(edit, CheckInActivity.class);
        // The server's record, not only the local copy, must hold the new name, male gender, the
        // June birth date and interest in women.
        User saved = DataController.INSTANCE.getUser(alice.getId()).toBlocking().first().getData();
        assertEquals("Alicia", saved.getFirstName());
        assertEquals("male", saved.getGender());
        assertTrue(saved.getDob().startsWith("1995-06-01T"));
        assertTrue(saved.getFilter().getInterestedInWomen());
        assertEquals("Alicia", new Store_pref(app).getUser().getFirstName());

        // When opened with fromSettings, saving must finish the editor instead of going on to
        // check-in.
        EditProfileActivity fromSettings = start(EditProfileActivity.class,
                new Intent(app, EditProfileActivity.class).putExtra("fromSettings", true));
        fromSettings.findViewById(R.id.okButton).performClick();
        waitFor(fromSettings::isFinishing);
    }

    @Test
    public void addSetAsProfileAndDeletePictures() throws Exception {
        User alice = signIn("alice");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A small file in the public pictures directory gives the picker something to choose.
        Files.write(new File(pictures, "me.png").toPath(), new byte[]{1, 2, 3});
        EditProfileActivity edit = start(EditProfileActivity.class);
        ViewPager pager = edit.findViewById(R.id.viewPager);

        for (int added = 1; added <= 2; added++) {
            // The pager's last child is the add tile. After the dialog is confirmed, the loop
            // waits until the stored user has that many pictures.
            pager.getChildAt(pager.getChildCount() - 1).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Copies the loop counter into an effectively final local so the lambda can read it.
            int expected = added;
            waitFor(() -> new Store_pref(app).getUser().getPictures().size() == expected);
        }
        User saved = DataController.INSTANCE.getUser(alice.getId()).toBlocking().first().getData();
        assertEquals(2, saved.getPictures().size());
        // The first picture added becomes the profile picture and the second does not.
        assertTrue(saved.getPictures().get(0).isProfile());
        assertFalse(saved.getPictures().get(1).isProfile());

        pager.setCurrentItem(1);
        // On the second picture, the positive button makes it the profile picture, both locally
        // and on the server.
        pager.getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new Store_pref(app).getUser().getPictures().get(1).isProfile());
        saved = DataController.INSTANCE.getUser(alice.getId()).toBlocking().first().getData();
        assertEquals(saved.getPictures().get(1).getId(), saved.getProfilePicture().getId());

        // On the first picture, the negative button deletes it, leaving one picture in Store_pref
        // and one on the server.
        pager.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> new Store_pref(app).getUser().getPictures().size() == 1);
        assertEquals(1, DataController.INSTANCE.getUser(alice.getId()).toBlocking().first().getData().getPictures().size());
    }
}
