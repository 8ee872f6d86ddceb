/*
 * Launch screen that decides where the app starts. onCreate creates the two storage folders when
 * external storage is available, then starts splashThread, which waits one second, asks the
 * database for a stored user and posts the outcome as a "status" Bundle to mHandlerSplash. The
 * handler, running on the main thread, opens MyShelf when a user row exists and Login otherwise,
 * then finishes the splash screen.
 */
package com.prilano.intro;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quaranix.vl.patch2.R;
import com.prilano.configs.myConfig;
import com.prilano.database.Database;
import com.prilano.settings2.Login;
import com.prilano.shelf.MyShelf;
import com.prilano.utils.ExternalStorage;
import com.prilano.utils.Logger;

import java.io.File;

public class SplashScreen extends Activity {

	private String TAG = SplashScreen.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		isCreateFolder();
		try
		{
			splashThread t;
			// on async thread to fetch user
			t = new splashThread(this);
			t.start();
		}catch(Exception e)
		{
			Logger.appendLog(getApplicationContext(), TAG + " : " + e.toString()  );
		}
	}
	
	/**
	 * Returns true when external storage is reported available; the mkdir results do not change
	 * it. mkdir makes only the last directory, so each parent path must already exist.
	 */
	public Boolean isCreateFolder()
	{
		Boolean vReturn = false;
		try
		{
			ExternalStorage vExternalStorage = new ExternalStorage();
			Boolean isMediaAvailable = vExternalStorage.getExternalStorageAvailable();
			
			if(isMediaAvailable)
			{
				File mDirectoryStorageOnline = new File(myConfig.internalStorage);
				File mDirectoryStorageShelf = new File(myConfig.internalStorageShelf);
				
				if(!mDirectoryStorageOnline.exists())
					mDirectoryStorageOnline.mkdir();
				
				if(!mDirectoryStorageShelf.exists())
					mDirectoryStorageShelf.mkdir();
				vReturn = true;
			}else
				vReturn = false;
		}catch(Exception e)
		{
			Logger.appendLog(getApplicationContext(), TAG + " : " + e.toString()  );
			vReturn = false;
		}
		return vReturn;
	}
	
	public class splashThread extends Thread
	{
		private SplashScreen vSplashScreen;
		private Database vDatabase;
		private Bundle vBundle;
		
		public splashThread(SplashScreen pSplashScreen)
		{
			this.setName(this.getName());
			vSplashScreen = pSplashScreen;
			// The database is opened here, on the thread that builds splashThread, and closed at
			// the end of run.
			vDatabase = new Database(vSplashScreen).open();
			vBundle = new Bundle();
		}
		
		@Override
		public void run()
		{
			super.run();
			try
			{
				Thread.sleep(1000);
				Object[] result = vDatabase.onFetchUser();
				Boolean status = (Boolean) result[0];
				// status ends up true only when the query succeeded and returned at least one row;
				// a failed query, an empty result or an exception all lead to Login.
				if(status)	
				{
					Cursor cursor = (Cursor) result[1];
					if(cursor.getCount() > 0)
					{	
						vBundle.putBoolean("status", true);
						vBundle.putString("message", "");
					}else
					{
						vBundle.putBoolean("status", false);
						vBundle.putString("message", "");
					}
					cursor.close();
				}else
				{
					vBundle.putBoolean("status", false);
					vBundle.putString("message", "");
				}
			}catch(Exception e)
			{
				vBundle.putBoolean("status", false);
				vBundle.putString("message", e.toString());
			}
			if(vDatabase != null)
				vDatabase.close();
			Message msg = vSplashScreen.mHandlerSplash.obtainMessage();
			msg.setData(vBundle);
			vSplashScreen.mHandlerSplash.sendMessage(msg);
		}
		
	}
	
	/**
	 * Created as a field on the main thread along with the activity, so handleMessage runs there
	 * and may start activities.
	 */
	public Handler mHandlerSplash = new Handler()
    {
    	public void handleMessage(Message msg){
    		try
    	    {
    		Boolean status = msg.getData().getBoolean("status");
    		if(status)
    		{
    			startActivity(new Intent(SplashScreen.this, MyShelf.class));
    		}else
    		{
    			startActivity(new Intent(SplashScreen.this, Login.class));
    		}
    		
    		finish();
    		
    	    }catch(Exception e)
    	    {
    	    	Logger.appendLog(getApplicationContext(), TAG + " : " + e.toString()  );
    	    }
    	}
    };
}
