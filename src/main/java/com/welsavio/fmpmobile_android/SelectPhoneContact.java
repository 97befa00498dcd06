/*
 * Builds the contact list once in onCreate: each contact with a non-blank display name is read as
 * an ID and name pair, sorted by name ignoring case, and only the names go to the adapter. Because
 * the adapter's array is built from the sorted list in the same order, a tapped row's position is
 * also its index in _lstContacts. A tap then queries that contact's data rows and folds them into
 * one ContactInfo by MIME type. GetString and GetInt turn absent columns and null values into ""
 * and 0, which the field checks in ReadContact compare against.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the phone's contacts by name. A tap reads that contact's details into a ContactInfo and
 * returns it as "contact" with RESULT_OK. The caller holds READ_CONTACTS.
 */
public class SelectPhoneContact extends ListActivity
{
	/**
	 * Sorted by name in onCreate; onListItemClick relies on its indexes matching the adapter's
	 * rows.
	 */
	private ArrayList<IDAndName> _lstContacts = new ArrayList<IDAndName>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			getActionBar().setTitle(Utility.GlobalSettings(this).getString("CustomerName", "FMP Mobile"));

			setContentView(R.layout.selectphonecontact);

			// Only the ID and display name are requested; a null cursor leaves the list empty.
			Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
					null, null, null);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					String name = GetString(cursor, ContactsContract.Contacts.DISPLAY_NAME);
					// A contact without a name cannot be told apart in the list.
					if (!name.trim().equals(""))
						_lstContacts.add(new IDAndName(GetString(cursor, ContactsContract.Contacts._ID), name));
				}
				cursor.close();
			}

			// Ignoring case, "adam" sorts before "Bob"; plain compareTo would put "Bob" first,
			// since uppercase letters compare lower.
			Collections.sort(_lstContacts, new Comparator<IDAndName>() {
				public int compare(IDAndName lhs, IDAndName rhs) {
					return lhs.Name.compareToIgnoreCase(rhs.Name);
				}
			});

			String[] names = new String[_lstContacts.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = _lstContacts.get(i).Name;

			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		}
		catch (Exception ex)
		{
			Utility.HandleException(this, ex, "loading phone contacts", true);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Utility.Vibrate(this);

		try
		{
			// The list has no filter, so position indexes _lstContacts directly.
			ContactInfo contact = ReadContact(_lstContacts.get(position));

			Intent intent = new Intent();
			intent.putExtra("contact", contact);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		catch (Exception ex)
		{
			Utility.HandleException(this, ex, "reading phone contact", true);
		}
	}

	/**
	 * Fills the fields from the contact's data rows. Mobile and fax numbers go to their own
	 * fields; of the other numbers a work number wins, otherwise the first. The first e-mail,
	 * company, address, website and note are taken. The street's first line is Address1 and the
	 * rest Address2.
	 */
	private ContactInfo ReadContact(IDAndName phoneContact)
	{
		ContactInfo contact = new ContactInfo();
		contact.Contact = phoneContact.Name;

		// A null projection returns every column, so rows of each MIME type can be read from one
		// cursor by column name.
		Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
				ContactsContract.Data.CONTACT_ID + " = ?", new String[] { phoneContact.ID }, null);
		if (cursor == null)
			return contact;

		while (cursor.moveToNext())
		{
			String mimeType = GetString(cursor, ContactsContract.Data.MIMETYPE);

			if (Phone.CONTENT_ITEM_TYPE.equals(mimeType))
			{
				String number = GetString(cursor, Phone.NUMBER);
				int type = GetInt(cursor, Phone.TYPE);

				// Rows home 555-1, work 555-2, home 555-3 give Phone 555-2: the first home fills
				// the empty field, the work number replaces it, and the later home is skipped. A
				// second work number would replace the first.
				if (type == Phone.TYPE_MOBILE)
				{
					if (contact.Mobile.equals(""))
						contact.Mobile = number;
				}
				else if (type == Phone.TYPE_FAX_WORK || type == Phone.TYPE_FAX_HOME || type == Phone.TYPE_OTHER_FAX)
				{
					if (contact.Fax.equals(""))
						contact.Fax = number;
				}
				else if (contact.Phone.equals("") || type == Phone.TYPE_WORK)
				{
					// Any work number, or the first other number while Phone is still empty.
					contact.Phone = number;
				}
			}
			else if (Email.CONTENT_ITEM_TYPE.equals(mimeType))
			{
				if (contact.Email.equals(""))
					contact.Email = GetString(cursor, Email.ADDRESS);
			}
			else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType))
			{
				if (contact.VendorName.equals(""))
				{
					// Company and title come from the same row, so they always belong together.
					contact.VendorName = GetString(cursor, Organization.COMPANY);
					contact.Title = GetString(cursor, Organization.TITLE);
				}
			}
			else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType))
			{
				// Once AddressEntered returns true, later postal rows are skipped.
				if (!contact.AddressEntered())
				{
					// With a limit of 2, "12 Main St\nSuite 4\nRear" splits into "12 Main St" and
					// "Suite 4\nRear", which becomes Address2 "Suite 4 Rear".
					String[] street = GetString(cursor, StructuredPostal.STREET).split("\n", 2);
					contact.Address1 = street[0].trim();
					if (street.length > 1)
						contact.Address2 = street[1].replace("\n", " ").trim();
					contact.City = GetString(cursor, StructuredPostal.CITY);
					contact.State = GetString(cursor, StructuredPostal.REGION);
					contact.Zip = GetString(cursor, StructuredPostal.POSTCODE);
				}
			}
			else if (Website.CONTENT_ITEM_TYPE.equals(mimeType))
			{
				if (contact.Website.equals(""))
					contact.Website = GetString(cursor, Website.URL);
			}
			else if (Note.CONTENT_ITEM_TYPE.equals(mimeType))
			{
				if (contact.Notes.equals(""))
					contact.Notes = GetString(cursor, Note.NOTE);
			}
		}
		cursor.close();

		return contact;
	}

	/**
	 * "" for a missing column or a null value, so ContactInfo fields never hold null.
	 */
	private String GetString(Cursor cursor, String column)
	{
		int index = cursor.getColumnIndex(column);
		// A negative index means the cursor has no such column.
		if (index < 0 || cursor.isNull(index))
			return "";
		return cursor.getString(index);
	}

	private int GetInt(Cursor cursor, String column)
	{
		int index = cursor.getColumnIndex(column);
		// Returning 0, which is Phone.TYPE_CUSTOM, makes a number without a type count as an
		// ordinary number, not a mobile or fax number.
		if (index < 0 || cursor.isNull(index))
			return 0;
		return cursor.getInt(index);
	}

	public void onClickCancel(View v)
	{
		if (!Utility.AllowClick())
			return;

		Utility.Vibrate(this);
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
