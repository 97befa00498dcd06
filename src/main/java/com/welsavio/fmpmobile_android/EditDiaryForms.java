/*
 * Lists the forms and documents attached to one daily diary and lets the user open, add, copy or
 * remove them. onCreate builds the diary key from the intent extras and calls Loading. Loading
 * shows a blocking spinner and then posts RefreshData, which reloads _lstForms from FMPDatabase;
 * CreateRows and CreateRow then build one table row per record. Each row's views carry the entry
 * ID as their tag, and GetFormIndex maps that tag back to a table position that doubles as the
 * index into _lstForms. Each return from a child screen that does not close this one, and each
 * confirmed removal, goes back through Loading so the list is rebuilt from the database.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

public class EditDiaryForms extends Activity
{
	private String _project;
	private String _projectID;
	private String _diaryDate = null;
	private String _foremanID = "";
	private String _dailyDiaryID = null;
	/**
	 * Holds one delimited record per form or document, split by Utility.SplitString. CreateRow
	 * reads field 0 as the type ("Form" or "Document"), 1 as the entry ID, 2 as the file
	 * extension, 3 as the display name, 4 as the completed flag, 5 as the transferred flag, 6 as
	 * the text after "Transferred - ", and 7 and 8 as a form's subtitle pair.
	 */
	private Vector<String> _lstForms;
	
	/**
	 * Counter for the IDs given to generated views. It only grows, so IDs stay distinct across
	 * rebuilds and RelativeLayout rules such as RIGHT_OF and BELOW can name sibling views.
	 */
	private int _lastID = 0;
	
	/**
	 * Request codes for child screens. onActivityResult does not look at which one returned, so
	 * they only tag the requests.
	 */
	private final int ADD_FORMS = 100;
	private final int ADD_DOCUMENTS = 200;
	private final int EDIT_FORM = 300;
	private final int EDIT_DOCUMENT = 400;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SharedPreferences sp = Utility.GlobalSettings(this);
		getActionBar().setTitle(sp.getString("CustomerName", "FMP Mobile"));
		setContentView(R.layout.editdiaryforms);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			_project = extras.getString("project");
			_projectID = extras.getString("projectID");
			_diaryDate = extras.getString("diaryDate");
			_foremanID = extras.getString("foremanID");
			
			// The diary key is the project ID, then the date with its slashes removed (MM/dd/yyyy
			// becomes MMddyyyy), then the foreman ID, joined with no separators.
			_dailyDiaryID = _projectID + _diaryDate.replace("/", "") + _foremanID;
		}
		
		TextView txtProject = (TextView) findViewById(R.id.txtProject);
		txtProject.setText(_project);
		
		TextView txtDiaryDate = (TextView) findViewById(R.id.txtDiaryDate);
		// Parses the US-format date and shows it in long form with weekday and month name. A
		// string that cannot be parsed is shown as it came.
		SimpleDateFormat sdfDiary = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		try
		{
			txtDiaryDate.setText(DateFormat.format("EEEE, MMMM dd, yyyy", sdfDiary.parse(_diaryDate)));
		}
		catch(ParseException e)
		{
			txtDiaryDate.setText(_diaryDate);
		}
		
		Loading();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dismissing here keeps the spinner from outliving the activity's window.
		if(_pdLoading != null)
		{
			_pdLoading.dismiss();
			_pdLoading = null;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	
	protected ProgressDialog _pdLoading = null;
	/**
	 * Shows a modal spinner and then rebuilds the list. This is the reload path used at start,
	 * after a child screen returns and after a removal.
	 */
	private void Loading()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				
				// An earlier spinner is dismissed first, so repeated calls do not stack dialogs.
				if(_pdLoading != null)
				{
					_pdLoading.dismiss();
					_pdLoading = null;
				}
				
				_pdLoading = new ProgressDialog(EditDiaryForms.this);
				_pdLoading.setTitle("Loading...");
				_pdLoading.setMessage("Loading, Please Wait...");
				// Back presses and outside touches cannot dismiss the spinner; its Cancel button
				// instead closes the whole screen.
				_pdLoading.setCancelable(false);
				_pdLoading.setCanceledOnTouchOutside(false);
				_pdLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
				_pdLoading.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								finish();
							}
						});
				
				_pdLoading.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						finish();
					}
				});
				
				
				_pdLoading.show();
			}
		});
		
		// RefreshData runs on this same UI thread, so the 100 ms delay lets the spinner be drawn
		// before the database work blocks the thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				RefreshData();
			}
			
		}, 100);
	}
	
	/**
	 * Opens the editor that matches the record's type. value is the record's transferred flag,
	 * passed on as documentsTransmitted (true only for "1"). The row's tag supplies the entry ID,
	 * used both for the lookup and for the extra.
	 */
	private void EditForm(RelativeLayout rl, String value)
	{
		Intent newForm;
		// The table position doubles as the _lstForms index. This holds because CreateRows adds
		// rows in list order.
		int id = GetFormIndex(rl.getTag().toString());
		
		String[] lst = Utility.SplitString(_lstForms.get(id));
		if(lst[0].equalsIgnoreCase("Form"))
		{
			newForm = new Intent(this, FormEntry.class);
			newForm.putExtra("project", _project);
			newForm.putExtra("projectID", _projectID);
			newForm.putExtra("diaryDate", _diaryDate);
			newForm.putExtra("foremanID", _foremanID);
			newForm.putExtra("documentsTransmitted", "1".equals(value));
			newForm.putExtra("formEntryID", rl.getTag().toString());
			startActivityForResult(newForm, EDIT_FORM);
		}
		else if(lst[0].equalsIgnoreCase("Document"))
		{
			newForm = new Intent(this, DocumentEntry.class);
			newForm.putExtra("project", _project);
			newForm.putExtra("projectID", _projectID);
			newForm.putExtra("diaryDate", _diaryDate);
			newForm.putExtra("foremanID", _foremanID);
			newForm.putExtra("documentsTransmitted", "1".equals(value));
			newForm.putExtra("documentEntryID", rl.getTag().toString());
			startActivityForResult(newForm, EDIT_DOCUMENT);
		}
		else
		{
			Log.d(this.toString(), "Broken? Value: " + lst[0]);
		}
	}
	
	/**
	 * Rebuilds the table from scratch on every call. removeAllViews drops the old rows first, so
	 * GetFormIndex cannot match the tags of stale rows.
	 */
	private void RefreshData()
	{
		TableLayout tlForms = (TableLayout) findViewById(R.id.tlForms);
		FMPDatabase db = new FMPDatabase(this);
		
		tlForms.removeAllViews();
		tlForms.setStretchAllColumns(true);
		tlForms.setShrinkAllColumns(true);
		
		db.VerifyDailyDiaryRecordExists(_dailyDiaryID, _diaryDate, false);
		
		_lstForms = db.PopulateSelectedForms(_dailyDiaryID);
		CreateRows(tlForms);
		
		// The spinner is closed 250 ms later, after the rows have been added.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if(_pdLoading != null)
				{
					_pdLoading.dismiss();
					_pdLoading = null;
				}
			}
			
		}, 250);
	}
	
	/**
	 * Builds one entry inside rl: an icon button, with the name, an optional subtitle and a status
	 * line stacked to its right, plus a 1 dp separator under the entry. The button, name and
	 * status each carry the entry ID as their tag, so a tap on any of them can open the entry or
	 * ask to remove it.
	 */
	private void CreateRow(RelativeLayout rl, final String[] lst)
	{
		RelativeLayout rlNewRow = new RelativeLayout(this);
		rl.addView(rlNewRow);
		rlNewRow.setId(_lastID++);
		rlNewRow.setTag(lst[1]);
		
		// LayoutParams
		rlNewRow.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		Button btnNewFile = new Button(this);
		rlNewRow.addView(btnNewFile);
		btnNewFile.setId(_lastID++);
		btnNewFile.setTag(lst[1]);
		// LayoutParams
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				Utility.DipToPx(getResources(), 50),
				Utility.DipToPx(getResources(), 60));
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		// The icon is 50 by 60 dp, centered vertically, with a 25 dp top margin.
		rlp.topMargin = Utility.DipToPx(getResources(), 25);
		btnNewFile.setLayoutParams(rlp);
		
		int id;
		// Forms always get the form icon. Documents pick an icon from the extension in field 2,
		// compared case-insensitively and including the leading dot; any other extension gets the
		// generic icon.
		if(lst[0].equalsIgnoreCase("Form"))
		{
			id = R.drawable.forms_holder;
			btnNewFile.setTextColor(Color.BLACK);
		}
		else
		{
			if(lst[2].equalsIgnoreCase(".doc") || lst[2].equalsIgnoreCase(".docx"))
				id = R.drawable.filedoc;
			else if(lst[2].equalsIgnoreCase(".pdf"))
				id = R.drawable.filepdf;
			else if(lst[2].equalsIgnoreCase(".xls") || lst[2].equalsIgnoreCase(".xlsx"))
				id = R.drawable.filexls;
			else if(lst[2].equalsIgnoreCase(".png") || lst[2].equalsIgnoreCase(".jpg") || lst[2].equalsIgnoreCase(".bmp") || lst[2].equalsIgnoreCase(".gif"))
				id = R.drawable.fileimage;
			else if(lst[2].equalsIgnoreCase(".txt"))
				id = R.drawable.filetxt;
			else
				id = R.drawable.fileetc;
		}
		
		Drawable image = getResources().getDrawable(id);
		image.setBounds(0, 0, Utility.DipToPx(getResources(), 50), Utility.DipToPx(getResources(), 60));
		btnNewFile.setBackground(image);
		
		TextView txtName = new TextView(this);
		txtName.setId(_lastID++);
		txtName.setPadding(Utility.DipToPx(getResources(), 15), Utility.DipToPx(getResources(), 10), 0, 0);
		// LayoutParams
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.RIGHT_OF, btnNewFile.getId());
		txtName.setLayoutParams(rlp);
		txtName.setTextColor(Color.WHITE);
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.SpToPx(getResources(), 20));
		txtName.setText(lst[3]);
		txtName.setTag(lst[1]);
		txtName.setSingleLine();
		txtName.setEllipsize(TextUtils.TruncateAt.END);
		rlNewRow.addView(txtName);
		
		TextView txtForm = new TextView(this);
		txtForm.setId(_lastID++);
		txtForm.setPadding(Utility.DipToPx(getResources(), 15), 0, 0, Utility.DipToPx(getResources(), 5));
		// LayoutParams
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.RIGHT_OF, btnNewFile.getId());
		rlp.addRule(RelativeLayout.BELOW, txtName.getId());
		txtForm.setLayoutParams(rlp);
		txtForm.setTextColor(Color.WHITE);
		txtForm.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.SpToPx(getResources(), 12));
		rlNewRow.addView(txtForm);
		
		// For forms the subtitle shows fields 7 and 8 as "a: b", but only when another record
		// shares this display name. The count below includes this record itself, so a unique name
		// gives 1 and hides the subtitle, while two forms with the same name give 2 and both show
		// it. INVISIBLE rather than GONE keeps its space, so the status line below stays in place.
		if(lst[0].equalsIgnoreCase("Form"))
		{
			String extraText = lst[7] + ": " + lst[8];
			txtForm.setText(extraText);
			txtForm.setSingleLine();
			txtForm.setEllipsize(TextUtils.TruncateAt.END);
			
			if(extraText != null && extraText.length() > 0)
			{
				int numberOfNames = 0;
				for(String s : _lstForms)
				{
					String[] lst2 = Utility.SplitString(s);
					if(lst2[3].equals(lst[3]))
						numberOfNames++;
				}
				if(numberOfNames <= 1)
					txtForm.setVisibility(View.INVISIBLE);
			}
		}
		else
			txtForm.setVisibility(View.INVISIBLE);
		
		TextView txtStatus = new TextView(this);
		txtStatus.setId(_lastID++);
		txtStatus.setPadding(Utility.DipToPx(getResources(), 15), 0, 0, Utility.DipToPx(getResources(), 5));
		// LayoutParams
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.RIGHT_OF, btnNewFile.getId());
		rlp.addRule(RelativeLayout.BELOW, txtForm.getId());
		txtStatus.setLayoutParams(rlp);
		txtStatus.setTextColor(Color.WHITE);
		txtStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.SpToPx(getResources(), 14));
		txtStatus.setSingleLine();
		txtStatus.setEllipsize(TextUtils.TruncateAt.END);
		// Transferred records show field 6 in green. Otherwise, forms are checked for missing
		// required fields and flagged in red only when some are missing, leaving the status blank
		// when nothing is missing. Documents use the completed flag in field 4.
		if(lst[5].equals("1"))
		{
			txtStatus.setText(String.format("Transferred - %s", lst[6]));
			txtStatus.setTextColor(Color.GREEN);
		}
		else
		{
			if(lst[0].equalsIgnoreCase("Form"))
			{
				FMPDatabase db = new FMPDatabase(this);
				String[] missingFields = db.CheckFormMissingRequiredFields(_dailyDiaryID, lst[1]);
				if(missingFields.length > 0)
				{
					txtStatus.setText(R.string.incompleteRequiredFields);
					txtStatus.setTextColor(Color.RED);
				}
			}
			else
			{
				if(lst[4].equals("1"))
					txtStatus.setText(R.string.completed);
				else
				{
					txtStatus.setText(R.string.notCompleted);
					txtStatus.setTextColor(Color.RED);
				}
			}
		}
		txtStatus.setTag(lst[1]);
		rlNewRow.addView(txtStatus);
		
		// The separator is a 1 dp green bar in the outer layout, placed below the entry by the
		// entry's ID.
		TextView txtSeparator = new TextView(this);
		rl.addView(txtSeparator);
		txtSeparator.setId(_lastID++);
		// LayoutParams
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Utility.DipToPx(getResources(), 1));
		rlp.addRule(RelativeLayout.BELOW, rlNewRow.getId());
		txtSeparator.setBackgroundColor(0xff00aa00);
		txtSeparator.setLayoutParams(rlp);
		
		// A tap on a child view climbs to its parent RelativeLayout, the entry whose tag holds the
		// entry ID. AllowClick can reject the tap. The transferred flag captured from this record
		// is passed on to the editor.
		OnClickListener ocl = new OnClickListener()
		{
			public void onClick(View v)
			{
				if(!Utility.AllowClick())
					return;
				
				Utility.Vibrate(EditDiaryForms.this);
				if(!(v instanceof RelativeLayout))
					v = (View)v.getParent();
				
				RelativeLayout rlSelectedRow = (RelativeLayout)v;
				EditForm(rlSelectedRow, lst[5]);
			}
		};
		
		// A long press looks the record up again by its tag, asks for confirmation and removes it
		// as a form or a document by type; Loading then rebuilds the list. Returning true consumes
		// the press, so no click follows it.
		OnLongClickListener olcl = new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Utility.Vibrate(EditDiaryForms.this);
				int id = GetFormIndex(v.getTag().toString());
				final String[] lst = Utility.SplitString(_lstForms.get(id));
				
				AlertDialog.Builder builder = new AlertDialog.Builder(EditDiaryForms.this);
				builder.setTitle("Remove this " + lst[0] + "?");
				builder.setMessage("Do you want to remove this " + lst[0] + "?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Utility.Vibrate(EditDiaryForms.this);
						FMPDatabase db = new FMPDatabase(EditDiaryForms.this);
						if(lst[0].equalsIgnoreCase("Form"))
							db.RemoveForm(lst[1]);
						else
							db.RemoveDocument(lst[1]);
						
						Loading();
					}
				});
				builder.setNegativeButton("No", null);
				builder.show();
				
				return true;
			}
		};
		
		btnNewFile.setOnClickListener(ocl);
		txtName.setOnClickListener(ocl);
		txtStatus.setOnClickListener(ocl);
		rl.setOnClickListener(ocl);
		
		// Don't allow deleting if a form has already been transferred
		if(!lst[5].equals("1"))
		{
			btnNewFile.setOnLongClickListener(olcl);
			txtName.setOnLongClickListener(olcl);
			txtStatus.setOnLongClickListener(olcl);
			rl.setOnLongClickListener(olcl);
		}
	}
	
	/**
	 * Adds one TableRow per record, each holding a RelativeLayout tagged with the entry ID, or a
	 * single "No Documents selected" row when the list is empty. Any exception while building goes
	 * to Utility.HandleException.
	 */
	private void CreateRows(TableLayout tlForms)
	{
		try
		{
			if(_lstForms.size() > 0)
			{
				for(String item : _lstForms)
				{
					final String[] lst = Utility.SplitString(item);
					
					final TableRow tr = new TableRow(this);
					tr.setTag(lst[1]);
					
					final RelativeLayout rl = new RelativeLayout(this);
					rl.setId(_lastID++);
					rl.setTag(lst[1]);
					final TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams();
					// This bottom margin between rows is 10 raw pixels, not dp.
					tableRowParams.bottomMargin = 10;
					
					// RefreshData runs on the UI thread, so runOnUiThread runs this block at once.
					// Rows are therefore added in list order, which GetFormIndex relies on.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							synchronized(this)
							{
								// add table row
								final TableRow trFinal = tr;
								tlForms.addView(trFinal);
								trFinal.setLayoutParams(tableRowParams);
								final RelativeLayout rlFinal = rl;
								trFinal.addView(rlFinal);
								CreateRow(rlFinal, lst);
							}
						}
					});
				}
			}
			else
			{
				// This placeholder row gets no tag.
				TableRow tr = new TableRow(this);
				RelativeLayout rl = new RelativeLayout(this);
				tr.addView(rl);
				rl.setId(_lastID++);
				
				TextView txtNoDocuments = new TextView(this);
				txtNoDocuments.setId(_lastID++);
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				txtNoDocuments.setLayoutParams(rlp);
				txtNoDocuments.setText("No Documents selected");
				rl.addView(txtNoDocuments);
				
				tlForms.addView(tr);
			}
		}
		catch(Exception ex)
		{
			Utility.HandleException(EditDiaryForms.this, ex, "loading documents/forms list", true);
		}
	}
	
	/**
	 * Adding forms and copying previous forms both pass the diary key and date and share the
	 * ADD_FORMS code. When the child screen returns, the list is reloaded.
	 */
	public void onClickAddForms(View v)
	{
		if(!Utility.AllowClick())
			return;
		
		Utility.Vibrate(this);
		Intent i = new Intent(this, SelectForms.class);
		i.putExtra("dailyDiaryID", _dailyDiaryID);
		i.putExtra("diaryDate", _diaryDate);
		startActivityForResult(i, ADD_FORMS);
	}
	
	public void onClickCopyPreviousForms(View v)
	{
		if(!Utility.AllowClick())
			return;
		
		Utility.Vibrate(this);
		Intent i = new Intent(this, CopyPreviousForms.class);
		i.putExtra("dailyDiaryID", _dailyDiaryID);
		i.putExtra("diaryDate", _diaryDate);
		startActivityForResult(i, ADD_FORMS);
	}
	
	public void onClickAddDocuments(View v)
	{
		if(!Utility.AllowClick())
			return;
		
		Utility.Vibrate(this);
		Intent i = new Intent(this, SelectDocuments.class);
		i.putExtra("dailyDiaryID", _dailyDiaryID);
		i.putExtra("diaryDate", _diaryDate);
		startActivityForResult(i, ADD_DOCUMENTS);
	}
	
	
	// Returns the row index of the Form with the given ID, or -1.
	public int GetFormIndex(String formID)
	{
		TableLayout t1 = (TableLayout) findViewById(R.id.tlForms);
		
		for(int i = 0; i < t1.getChildCount(); i++)
		{
			// The tag is compared with equals, so IDs must match exactly, case included. If an ID
			// repeats, the first match wins.
			if(t1.getChildAt(i).getTag().equals(formID))
				return i;
		}
		return -1;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result code of -2 from a child screen is passed up to this screen's caller and closes
		// this screen too, without reloading. Any other result reloads the list.
		if(resultCode == -2)
		{
			setResult(-2);
			finish();
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
		Loading();
	}
}
