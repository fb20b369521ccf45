package com.misalix.ezytm.money;

import static com.misalix.ezytm.money.RechargeTest.FIELDS;
import static com.misalix.ezytm.money.RechargeTest.POSTPAID;
import static com.misalix.ezytm.money.RechargeTest.PREPAID;
import static com.misalix.ezytm.money.RechargeTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Job 28: the contact icon on Prepaid and Postpaid puts the picked contact's number in the number field. */
public class ContactPickTest extends ServiceTestBase {

    /** The host's contacts provider: contact 7 with one phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean contact = uri.getPathSegments().get(0).equals("contacts");
            MatrixCursor cursor = new MatrixCursor(contact ? new String[]{"_id"} : new String[]{"contact_id", "data1"});
            if (contact) {
                cursor.addRow(new Object[]{uri.getLastPathSegment()});
            } else if ("contact_id = 7".equals(selection)) {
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

    @Test
    public void pickedContactNumberLandsInTheField() throws Exception {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        DashBoard dash = dashBoard(RETAILER, "retail123");
        for (int tile : new int[]{PREPAID, POSTPAID}) {
            Fragment screen = open(dash, tile);
            screen.getView().findViewById(R.id.contact).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(dash).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK + " " + ContactsContract.Contacts.CONTENT_URI, pick.intent.getAction() + " " + pick.intent.getData());
            shadowOf(dash).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
            assertEquals("9876501234", ((EditText) screen.getView().findViewById(FIELDS[tile][0])).getText().toString());
            dash.getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
