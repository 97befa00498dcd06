/*
 * Runs the SQL text passed in the "sql" extra against the app database and lists each result row
 * as one line of text in a table; any error is shown as a row instead.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TextView;

public class SQLResults extends Activity 
{
	private String _sql = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.sqlresults);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
        	_sql = extras.getString("sql");
        }
        
		// RefreshData must run after setContentView because it looks up the table view.
		RefreshData();
	}		

	private void RefreshData()
	{
		FMPDatabase dbFMP = null;
		SQLiteDatabase db = null;
		Cursor curSQL = null;
		TextView tv = null;
		String line = "";

		dbFMP = new FMPDatabase(this);
		TableLayout tl = (TableLayout) findViewById(R.id.tlSQL);

	    // open the database reading
		try
		{
			db = dbFMP.GetDatabase();
			
			SharedPreferences settings = Utility.GlobalSettings(this);
			getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));

			// select the information
			curSQL = db.rawQuery(_sql, null);
						
			// moveToFirst returns false for an empty result, so no rows are added.
			if (curSQL.moveToFirst())
			{
				do
				{
					// Builds name='value' pairs joined by a pipe; for columns id and name holding
					// 5 and Al the line is id='5'|name='Al'. Column 0 is written here, so the loop
					// below starts at 1.
					line = curSQL.getColumnName(0) + "=" + "'" + curSQL.getString(0) + "'";
					for (int ii=1; ii < curSQL.getColumnCount(); ii++)
					{
						line += "|" + curSQL.getColumnName(ii) + "=" + "'" + curSQL.getString(ii) + "'";						
					}
					
					tv = new TextView(this);
					tv.setText(line);
					tv.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
					tl.addView(tv);

				} while (curSQL.moveToNext());				
			}
		}
		catch (Exception e)
		{
			// Any failure, such as invalid SQL, becomes a single row holding the exception text.
			tv = new TextView(this);			
			tv.setText(e.toString());
			tv.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
			tl.addView(tv);
		}
		finally
		{
			// curSQL stays null if rawQuery failed, hence the check before closing; the database
			// is closed in every case.
			if (curSQL != null)
			{
				curSQL.close();
			}
			dbFMP.CloseDatabase(db);
		}
	}
}
