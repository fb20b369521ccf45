/*
 * Checks that the contact icon on the Prepaid and Postpaid screens fills the number field from a
 * picked contact. A fake contacts provider answers the screens' queries: any contact id resolves,
 * but phone rows need READ_CONTACTS and only contact 7 has one. pick() registers the provider,
 * opens each screen in turn, captures the pick intent and feeds back a result URI. It then returns
 * both fields' text in brackets, so empty values still show.
 */
package com.misalix.ezytm.money;

import static com.misalix.ezytm.money.RechargeTest.FIELDS;
import static com.misalix.ezytm.money.RechargeTest.POSTPAID;
import static com.misalix.ezytm.money.RechargeTest.PREPAID;
import static com.misalix.ezytm.money.RechargeTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The contact icon on Prepaid and Postpaid puts the picked contact's number in the number field. */
public class ContactPickTest extends ServiceTestBase {

    /** The host's contacts provider: contact 7 with one phone number, contact 8 with none; phone rows need READ_CONTACTS. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment tells a contact lookup from a phone lookup; any other path is
            // treated as a phone query.
            boolean contact = uri.getPathSegments().get(0).equals("contacts");
            MatrixCursor cursor = new MatrixCursor(contact ? new String[]{"_id"} : new String[]{"contact_id", "data1"});
            if (contact) {
                // Echoes the requested id, so every contact id resolves, including 8, which has no
                // phone.
                cursor.addRow(new Object[]{uri.getLastPathSegment()});
            } else if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
            } else if ("contact_id = 7".equals(selection)) {
                // Only the exact selection "contact_id = 7" yields a number; any other selection
                // returns an empty cursor.
                cursor.addRow(new Object[]{7, "9876501234"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picks the contact on each of Prepaid and Postpaid and returns what each number field then holds. */
    private String pick(long contact) throws Exception {
        // Registered under the real contacts authority, so the app's ContactsContract queries
        // reach this provider.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        DashBoard dash = dashBoard(RETAILER, "retail123");
        StringBuilder numbers = new StringBuilder();
        for (int tile : new int[]{PREPAID, POSTPAID}) {
            Fragment screen = open(dash, tile);
            screen.getView().findViewById(R.id.contact).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(dash).getNextStartedActivityForResult();
            // Action and data are joined into one string, so a single assertion failure shows
            // both.
            assertEquals(Intent.ACTION_PICK + " " + ContactsContract.Contacts.CONTENT_URI, pick.intent.getAction() + " " + pick.intent.getData());
            shadowOf(dash).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact)));
            // Brackets make an empty field visible as "[]" in the returned text.
            numbers.append("[").append(((EditText) screen.getView().findViewById(FIELDS[tile][0])).getText()).append("]");
            // Popping the screen brings back the dashboard, so the next tile opens from the same
            // state.
            dash.getSupportFragmentManager().popBackStackImmediate();
        }
        return numbers.toString();
    }

    @Test
    public void pickedContactNumberLandsInTheField() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals("[9876501234][9876501234]", pick(7));
    }

    @Test
    public void contactWithoutNumberOrWithoutPermissionLeavesTheFieldEmpty() throws Exception {
        // Permission is not granted yet, so the phone query is refused and the fields must stay
        // empty.
        assertEquals("[][]", pick(7));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // With permission, contact 8 still has no phone row, which also leaves both fields empty.
        assertEquals("[][]", pick(8));
    }
}
