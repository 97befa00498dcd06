package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class SaveDocumentEntry extends Activity {

	protected ProgressDialog _pd = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT < 21)
		{
			finish();
			return;
		}

		String documentFile = "";
		
		try
		{
		    Intent intent = getIntent();

		    if ("android.intent.action.SEND".equals(intent.getAction())) 
		    {
		    	Uri name=(Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);

		    	String path = name.getPath();
		    	
		    	documentFile = 
		    		path.substring(path.lastIndexOf("/") + 1,path.length());

		    	// make sure this document entry can be written to
	    		FMPDatabase db = new FMPDatabase(this);
	    		if (!db.DocumentEntryIsWriteable(documentFile.substring(0, 36)))
	    		{
	    			finish();
	    			return;
	    		}

	    		// they may have changed the displayed file name, so let's make sure we are saving back to the same document entry
	    		// it should be the same except for the extension, so let's grab the first 36 characters, then strip off anything that is not the extension
	    		
	    		documentFile = 
	    				documentFile.substring(0, 36) + path.substring(path.lastIndexOf("."), path.length());

				SharedPreferences settings = Utility.GlobalSettings(this);
				getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));

		    	setContentView(R.layout.savedocumententry);

		    	try
		    	{
		    		SaveDocumentFile((FileInputStream) getContentResolver().openInputStream(name), documentFile);
		    	}
	    		catch (FileNotFoundException e)
	    		{
	    			Utility.ShowError(this, "Save Failed", "The document failed to save with the error: " + e.getLocalizedMessage(), false);
	    		}
	    		
	    		new CountDownTimer(1000, 1000) 
	    		{
		        	public void onTick(long millisUntilFinished) 
		        	{
		        	}

		        	public void onFinish() 
		        	{
		        		SaveDocumentEntry.this.finish();
		        	}
		        }.start();
		    }
		}
		catch (Exception e)
		{
			finish();
		}
	}

	private void SaveDocumentFile(FileInputStream srcStream, String filename)	
	{
		File dstFile    = null;
		File oldFile    = null;
		FileOutputStream dstStream = null;
				
		dstFile = new File(Utility.GetDocumentEntriesPath(this), filename);
		
		// keep the backup next to the document so it can be restored on failure
		oldFile = new File(dstFile.getPath() + "-Old");
		
		try
		{
			if (dstFile.exists()) dstFile.renameTo(oldFile);
			dstStream = new FileOutputStream(dstFile);
			
			FileChannel src = srcStream.getChannel();
			FileChannel dst = dstStream.getChannel();
			long size = src.size();
			src.transferTo(0L, size, dst);

			if (oldFile.exists()) oldFile.delete();
		}
		catch (Exception e)
		{
			Utility.ShowError(this, "Save Failed", "The document failed to save with the error: " + e.getLocalizedMessage(), false);
		}
		finally
		{
			// we had an error if we exist, so rename the old file back
			if (oldFile.exists()) oldFile.renameTo(dstFile);

			if (dstStream != null) try {dstStream.close();} catch (Exception e) {}

			if (srcStream != null) try {srcStream.close();} catch (Exception e) {}
		}
	}
}
