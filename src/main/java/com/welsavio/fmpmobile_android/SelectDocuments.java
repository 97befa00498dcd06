/*
 * Lets the user pick documents to attach to a daily diary entry, identified by the diary ID and
 * date passed in the launching intent. onCreate calls RefreshData, which loads the document list
 * on a worker thread and then posts to handler. The handler builds one table row per document,
 * under a collapsible header for each document type. Documents already on the device get a
 * checkbox that feeds _selectedDocumentIDs; the others get a download button whose worker thread
 * ends by rebuilding the list through handlerDownloadDocument. The filter box and header taps both
 * go through setVisibility, and onClickOK writes one database entry per selected ID before
 * finishing.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

public class SelectDocuments extends Activity {
	private TableLayout _tlDocuments = null;
	/**
	 * Counter for the IDs given to every generated view; it is never reset, so IDs stay distinct
	 * across rebuilds and RelativeLayout rules such as LEFT_OF can point at a sibling by ID.
	 */
	private int _lastID = 1;
	/**
	 * Loading dialog shared between RefreshData, which creates one only when none is showing, and
	 * handler, which dismisses and clears it.
	 */
	ProgressDialog _pd = null;
	KeepInForegroundProgressDialog _pdDownload = null;
	String _dailyDiaryID = null;
	private String _diaryDate = null;
	/**
	 * Raw database rows, each split by Utility.SplitString into fields read here as description
	 * (0), ID (1), the value passed to downloads as the file extension (2) and document type (3).
	 */
	String[] _lstDocuments = null;
	/**
	 * Description and ID columns split out of _lstDocuments by the loader thread; index i in each
	 * array matches row i.
	 */
	String[] _lstDocumentDescription = null;
	String[] _lstDocumentID = null;
	ArrayAdapter<String> _adapter = null;
	/**
	 * Document types whose rows are hidden; a type is added or removed each time its header is
	 * tapped, and the list survives rebuilds, so collapsed groups stay collapsed after a download.
	 */
	Vector<String> lstCollapsed = new Vector<String>();
	/**
	 * IDs ticked by the user, kept outside the views so each checkbox can be restored when the
	 * table is rebuilt.
	 */
	private HashSet<String> _selectedDocumentIDs = new HashSet<String>();
	/**
	 * Header of the group being built; each document row appends its own name and third field to
	 * this header's tag, so the header matches the filter whenever one of its documents does.
	 */
	RelativeLayout lastHeader;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 SharedPreferences sp = Utility.GlobalSettings(this);		
		 getActionBar().setTitle(sp.getString("CustomerName","FMP Mobile"));
		    setContentView(R.layout.documentselectionlist); 
		    // Keeps the keyboard closed on entry even though the filter box is on screen.
		    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		    
		    Bundle extras = getIntent().getExtras(); 
	        // Without extras the diary ID and date stay null and are passed that way to the
	        // database on OK.
	        if(extras !=null)
	        {
	            _dailyDiaryID = extras.getString("dailyDiaryID");
	            _diaryDate = extras.getString("diaryDate");
	        }
	        
	        _tlDocuments=(TableLayout)findViewById(R.id.tblDocuments);
	        // Must run after _tlDocuments is looked up, since handler fills that table.
	        RefreshData();
		    
		    EditText txtFilter = (EditText) findViewById(R.id.txtFilter);
	        
	        // Reapplies the filter after every edit; the rows already exist, so only their
	        // visibility changes.
	        txtFilter.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
					setVisibility(editable.toString());
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
	 }
	 
		 /**
		  * Dismisses any open dialog so it does not outlive this activity's window, for example
		  * when the activity closes during a load or download.
		  */
		 public void onDestroy()
		    {
		    super.onDestroy();
		    if(_pd !=null)
		    {
		    	_pd.dismiss();
		    	_pd = null;
		    }
		    if(_pdDownload !=null)
		    {
		    	_pdDownload.dismiss();
		    	_pdDownload = null;
		    }
		    }
	 
		 /**
		  * Copies the selected set into a Vector; the order follows the HashSet's iteration order,
		  * not the table order.
		  */
		 private Vector<String> getSelectedItems()
		 {
			 Vector<String> vctDocumentIDs = new Vector<String>();
		 		
		 		for (Object id : _selectedDocumentIDs.toArray()) 
		 		{
		 			vctDocumentIDs.add(id.toString());
		 		}

			    return vctDocumentIDs;
		 }
		 
		 public void onClickOK(View v) 				          
		  {
			if(Utility.AllowClick()==false) return;
			Utility.Vibrate(this);

			Vector<String> selectedDocumentIDs = getSelectedItems();
			// Pressing OK with nothing ticked is reported to the caller the same way as Cancel.
			if(selectedDocumentIDs.size()==0)
			{
				setResult(RESULT_CANCELED);
	            finish(); 
	            return;
			}
			
		    //add documents to daily diary
		    FMPDatabase moDB = new FMPDatabase(this);
		    // The set holds each ID once, so each document is added at most once per press.
		    for(String sid: selectedDocumentIDs)
		    {
		    	moDB.AddDocumentEntry(_dailyDiaryID, _diaryDate, sid);
		    }
		    setResult(RESULT_OK, new Intent());
	        finish();
		  }   
		 
		  public void onClickCancel(View v) 				          
		  {
			if(Utility.AllowClick()==false) return;
			Utility.Vibrate(this);

			setResult(RESULT_CANCELED);
	        finish();       
		  }
		  
		  private void RefreshData()
		    {
			  // Reuses a dialog that is still showing, so a refresh requested while one is visible
			  // does not stack a second dialog.
			  if(_pd == null)
			  {	
				  _pd = ProgressDialog.show(this, "Loading..", "Loading Document List", true, false);
			  }

		        	Thread thread = new Thread(new Runnable(){
		              
		        		public void run() {
		        			// Gives the worker thread a Looper, so code run on it that creates a
		        			// Handler or Toast does not throw.
		        			Looper.prepare();
		        			try {
		        				
		        				FMPDatabase moDB = new FMPDatabase(SelectDocuments.this);
		        				_lstDocuments = moDB.PopulateDocumentSelectionList();
		        				// Both arrays are sized to the fetched list, so index counter
		        				// refers to the same document in all three arrays.
		        				_lstDocumentDescription = new String[_lstDocuments.length];
		        				_lstDocumentID = new String[_lstDocuments.length];
		        				for(int counter = 0; counter < _lstDocuments.length; counter++)
			        			{
		        					String[] documentInfoSplit = Utility.SplitString(_lstDocuments[counter]);
		        					_lstDocumentDescription[counter] = documentInfoSplit[0];
		        					_lstDocumentID[counter] = documentInfoSplit[1];
			        			}
		        			} finally {
		        				
		        				// Sent in finally, so the handler that closes the loading dialog
		        				// runs even if loading threw.
		        				handler.sendEmptyMessage(0);
		        			}
		        		}
		        		
		        	});
		        	thread.start();
		    }
		    
		  /**
		   * Rebuilds the whole table from _lstDocuments when the loader finishes; every row is
		   * recreated, so lasting state is kept only in lstCollapsed and _selectedDocumentIDs.
		   */
		  private SafeHandler handler = new SafeHandler(this) {

		        @Override
		        public void handleMessage(Message msg) {
		        	// Clearing the old rows first means calling this again after a download leaves
		        	// no duplicate rows.
		        	_tlDocuments.removeAllViews();
		        	Resources r = getResources();
		        	
		        	// Holds the previous row's type; a header is added whenever a row's type
		        	// differs from it, so documents must arrive grouped by type to get one header
		        	// per type, e.g. types A, B, A produce three headers.
		        	String type = "~~~~~";
		        	
		        	for(final String s: _lstDocuments)
		        	{
		        		final String[] documentInfo = Utility.SplitString(s);

		        		RelativeLayout grid = new RelativeLayout(SelectDocuments.this);
		        		//Group the documents by type
		        		if("".equals(documentInfo[3]))
		        		{
		        			// Blank types are renamed before the comparison, so all untyped
		        			// documents share one group with a visible label.
		        			documentInfo[3] = "BLANK DOCUMENT TYPE";
		        		}
		        		if(!type.equals(documentInfo[3]))
		        		{
		        			type = documentInfo[3];
		        			//add group header
		        			RelativeLayout gridGroupHeader = new RelativeLayout(SelectDocuments.this);
		        			_tlDocuments.addView(gridGroupHeader);
		        			// The header tag starts as the type name; each document row then
		        			// appends "~name~field2", e.g. "Plans~Site map~pdf" after one child.
		        			gridGroupHeader.setTag(documentInfo[3]);
		        			gridGroupHeader.setOnClickListener(new View.OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					// A header tap flips its type in lstCollapsed and swaps the
		        					// prefix: "+" means collapsed and "-" means expanded.
		        					Utility.Vibrate(SelectDocuments.this);
		        					RelativeLayout gridRow = (RelativeLayout) v;		        					
		        					TextView view = (TextView) gridRow.getChildAt(0);		        					
			        					if(lstCollapsed.contains(documentInfo[3]))
			        					{
			        						lstCollapsed.remove(documentInfo[3]);
			        						view.setText("- " + documentInfo[3]);
			        					}
			        					else
			        					{
			        						lstCollapsed.add(documentInfo[3]);
			        						view.setText("+ " + documentInfo[3]);
			        					}
			        					//must refresh the view
			        					EditText txtFilter = (EditText) Parent().findViewById(R.id.txtFilter);
			        					// The table is not rebuilt here, so visibility is
			        					// reapplied with the current filter to hide or show that
			        					// type's rows.
			        					setVisibility(txtFilter.getText().toString());
		        				}
		        			});
		        			TextView groupHeaderView = new TextView(SelectDocuments.this);
		        			gridGroupHeader.addView(groupHeaderView);
		        			groupHeaderView.setId(_lastID++);
		        			groupHeaderView.setTag(documentInfo[1]);
		        			// Keeps the prefix in step with lstCollapsed when the table is
		        			// rebuilt.
		        			if(lstCollapsed.contains(documentInfo[3]))
		        			{
		        				groupHeaderView.setText("+ " + documentInfo[3]);
		        			}
		        			else
		        			{
		        				groupHeaderView.setText("- " + documentInfo[3]);
		        			}
		        			RelativeLayout.LayoutParams ltp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.SpToPx(r,30));					
		        			int margin = Utility.DipToPx(r,2);
		        			int margin10 = Utility.DipToPx(r,5);
		        			ltp.setMargins(0,margin,margin10,0);
		        		    ltp.addRule(RelativeLayout.CENTER_VERTICAL);
		        			groupHeaderView.setLayoutParams(ltp);
		        			groupHeaderView.setTextColor(Color.WHITE);
		        			groupHeaderView.setBackgroundColor(0xFF127312);
		        			int padding = Utility.DipToPx(r,5);
		        			groupHeaderView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		        			groupHeaderView.setPadding(padding,0,0,0);
		        			lastHeader = gridGroupHeader;
		        		}
		        		else
		        		{
		        			// Only rows after the first in a group get this top line, because the
		        			// header already separates the first row from the row above it.
		        			TextView separatorView = new TextView(SelectDocuments.this);
				        	grid.addView(separatorView);
				        	separatorView.setId(_lastID++);
				        	separatorView.setBackgroundColor(Color.LTGRAY);
				        	RelativeLayout.LayoutParams ltps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
				        	ltps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				        	int margin10 = Utility.DipToPx(r,5);				        	
				        	ltps.rightMargin=margin10;
				        	separatorView.setLayoutParams(ltps);
		        		}
		        		
		        		//add document
		        		_tlDocuments.addView(grid);
		        		// The full record is joined back with "~" so setVisibility can match the
		        		// filter against any field and read the type at index 3.
		        		grid.setTag(TextUtils.join("~", documentInfo));
		        		//add child to header grid
		        		lastHeader.setTag(lastHeader.getTag() + "~" + documentInfo[0] + "~" + documentInfo[2]);
		        		grid.setMinimumHeight(Utility.DipToPx(r,40));
		        		TextView textView = new TextView(Parent());
						grid.addView(textView);
						textView.setId(_lastID++);
			        	textView.setTag(documentInfo[1]);
						textView.setText(documentInfo[0] + " (" + documentInfo[2] + ")");
			        	
			        	RelativeLayout.LayoutParams ltp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			        	int margin10 = Utility.DipToPx(r,5);
			        	ltp.bottomMargin=margin10;
			        	ltp.topMargin=margin10;
			        	ltp.addRule(RelativeLayout.CENTER_VERTICAL);
			        	textView.setLayoutParams(ltp);
			        	textView.setTextColor(Color.WHITE);
			        	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			        	textView.setGravity(Gravity.CENTER_VERTICAL);
			        	// A checkbox is offered only for documents already on the device; all
			        	// others get a download button instead.
			        	if(Utility.DocumentExists(Parent(), documentInfo[1], documentInfo[2]))
			        	{
			        		//add checkbox
			        		CheckBox checkbox = new CheckBox(Parent());				        		
			        		grid.addView(checkbox);
			        		checkbox.setId(_lastID++);
			        		checkbox.setTag(documentInfo[1]);
			        		// Restores the tick from the set, because the row is built fresh on
			        		// every refresh.
			        		checkbox.setChecked(_selectedDocumentIDs.contains(documentInfo[1]));
			        		final int chkID = checkbox.getId();
			        		// Tapping the label toggles the row's checkbox, and the checkbox
			        		// listener then updates the set, so both paths share one update.
			        		textView.setOnClickListener(new View.OnClickListener() {
						        
						        @Override
						        public void onClick(View v) {				        	
						        	RelativeLayout v1 = (RelativeLayout)v.getParent();
						        	CheckBox checkbox = (CheckBox) v1.findViewById(chkID);	
						        	checkbox.setChecked(!checkbox.isChecked());
						        }
						    });
			        		
			        		// Lays the text out to the left of the checkbox so long names do not
			        		// run under it; the checkbox needs its ID before this rule is added.
			        		ltp.addRule(RelativeLayout.LEFT_OF, checkbox.getId());
			        		
		                    RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);					
			    			int margin = Utility.DipToPx(r,5);
			    		    l.rightMargin=margin;
			    		    l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				    		    
			    		    l.addRule(RelativeLayout.CENTER_VERTICAL);
						    checkbox.setLayoutParams(l);
						    
						    // Attached after the setChecked above, so restoring a tick during a
						    // rebuild neither vibrates nor changes the set; later changes keep
						    // _selectedDocumentIDs in step.
						    checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
								
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									Utility.Vibrate(SelectDocuments.this);
				    				String documentID = buttonView.getTag().toString();
				    				if(isChecked==true)
				    				{
				    					_selectedDocumentIDs.add(documentID);
				    				}
				    				else
				    				{
				    					_selectedDocumentIDs.remove(documentID);
				    				}
								}
							});
			        	}
			        	else
			        	{
			        		//add button
			        		Button button = new Button(Parent());				        		
			        		grid.addView(button);
			        		button.setId(_lastID++);
			        		// The tag carries the ID and third field joined with "~", so the click
			        		// handler can split them back into the two download arguments.
			        		button.setTag(documentInfo[1] + "~" + documentInfo[2]);
			        		
			        		ltp.addRule(RelativeLayout.LEFT_OF, button.getId());
			        		
		                    RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(Utility.DipToPx(r,32), Utility.DipToPx(r,32));					
			    			int margin = Utility.DipToPx(r,10);
			    		    l.rightMargin=margin;
			    		    l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				    		    
			    		    l.addRule(RelativeLayout.CENTER_VERTICAL);
			    		    button.setLayoutParams(l);
			    		    Drawable img = Parent().getResources().getDrawable(R.drawable.arrowdown32);
			    		    img.setBounds(0, 0, Utility.DipToPx(r,20), Utility.DipToPx(r,20));
			    		    button.setCompoundDrawables(img,null,null,null);			    		    
			    		    button.setBackground(null);
			    		    
			    		    button.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									if(Utility.AllowClick()==false) return;
									Utility.Vibrate(SelectDocuments.this);
									String[] documentData =  Utility.SplitString(view.getTag().toString());
									// The tag is read at click time rather than captured, so each
									// button downloads its own row's document.
									DownloadDocument(documentData[0], documentData[1]);					
								}
							});	
			        		
			        	}
			        	
			        	// Every row gets this bottom line, whichever control it has.
			        	TextView separatorView = new TextView(Parent());
			        	grid.addView(separatorView);
			        	separatorView.setId(_lastID++);
			        	separatorView.setBackgroundColor(Color.LTGRAY);
			        	RelativeLayout.LayoutParams ltpa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			        	ltpa.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			        	margin10 = Utility.DipToPx(r,5);
			        	ltpa.rightMargin=margin10;
			        	separatorView.setLayoutParams(ltpa);
					}
		        	
		        	// New rows start out visible, so the current filter and collapsed groups are
		        	// applied before the loading dialog closes.
		        	EditText txtFilter = (EditText) Parent().findViewById(R.id.txtFilter);
		        	setVisibility(txtFilter.getText().toString());
		        	if(_pd !=null)
		        	{
		        		_pd.dismiss();
		        		_pd = null;
		        	}
		        }                
		};
		
		/**
		 * Fetches one document on a worker thread under a progress dialog, then rebuilds the list
		 * so a document that is now on the device shows a checkbox instead of a button. An
		 * already-showing dialog is reused.
		 */
		private void DownloadDocument(final String documentID, final String fileExtension)
		  {
			  if(_pdDownload == null)
			  {
				  _pdDownload = KeepInForegroundProgressDialog.show(this, "Downloading..", "Downloading Document");
			  }

		        	Thread thread = new Thread(new Runnable(){
		              
		        		public void run() {
		        			Looper.prepare();
		        			try {
		        				Utility.DownloadDocument(SelectDocuments.this, documentID, fileExtension, _selectedDocumentIDs);
		        			} catch (Exception ex) {
		        				// Failures go to Utility.HandleException; the finally block still
		        				// posts, so the dialog is closed either way.
		        				Utility.HandleException(SelectDocuments.this, ex, "downloading the document", true);
		        			} finally {
		        				handlerDownloadDocument.sendEmptyMessage(0);
		        			}
		        		}
		        		
		        	});
		        	thread.start();
		  }
		  
			private SafeHandler handlerDownloadDocument = new SafeHandler(this) {

		        @Override
		        public void handleMessage(Message msg) {
		        	// Rebuilds even after a failed download; RefreshData opens the loading dialog
		        	// before this download dialog is closed.
		        	RefreshData();
		        	if(_pdDownload !=null)
		        	{
		        		_pdDownload.dismiss();
		        		_pdDownload = null;
		        	}
		        }                
		 };
		 
		 /**
		  * Shows a row only when its tag contains the filter, compared in lower case under the US
		  * locale, and its type is not collapsed. An empty filter matches every tag. Example:
		  * filter "map" matches "Site map~17~pdf~Plans", but that row stays hidden while "Plans"
		  * is in lstCollapsed. Header tags hold the type plus each child's name and third field,
		  * so a header stays visible while any of its documents matches.
		  */
		 public void setVisibility(String filterWord)
			{
				for(int counter = 0; counter < _tlDocuments.getChildCount(); counter++)
				{
					String viewTag = _tlDocuments.getChildAt(counter).getTag().toString();
					String[] viewTagSplit = Utility.SplitString(viewTag);
					// Tags with three or fewer fields skip the collapse check, which covers a
					// header with a single document.
					if(viewTag.toLowerCase(Locale.US).contains(filterWord.toLowerCase(Locale.US)) && (viewTagSplit.length<=3 || !lstCollapsed.contains(viewTagSplit[3])))
					{
						_tlDocuments.getChildAt(counter).setVisibility(View.VISIBLE);
					}
					else
					{
						_tlDocuments.getChildAt(counter).setVisibility(View.GONE);
					}
				}
			}
			
			public void onClickClearFilter(View v) 				          
			  {
				if(Utility.AllowClick()==false) return;
				Utility.Vibrate(this);
				EditText txtFilter = (EditText) findViewById(R.id.txtFilter);
				// Emptying the text fires the TextWatcher, which reapplies setVisibility with an
				// empty filter.
				txtFilter.setText("");
			  }
}
