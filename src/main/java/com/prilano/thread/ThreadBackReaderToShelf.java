/*
 * Clears reader state when the reader goes back to the shelf. The constructor shows the activity's
 * loading dialog. The run method gives the shelf loader a new fixed thread pool, stops the book
 * loader, clears the page list and stops the thumbnail loader if there is one. It then messages
 * the activity's handler.
 */
package com.prilano.thread;

import android.os.Bundle;
import android.os.Message;

import com.example.zoompage2.MainActivity;
import com.prilano.configs.myConfig;
import com.prilano.globalvars.MyApp;
import com.prilano.utils.Logger;

import java.util.concurrent.Executors;

public class ThreadBackReaderToShelf extends Thread {
	
	private String	TAG = ThreadBackReaderToShelf.class.getName();
	
	private Bundle			bundle;
	private MyApp			myApp;
	private MainActivity	mainActivity;
	
	public ThreadBackReaderToShelf( MainActivity pMainActivity ){
		try{
			mainActivity 	= pMainActivity;
			myApp 			= ( MyApp ) pMainActivity.getApplicationContext();
			mainActivity.showDialog( mainActivity.DIALOG_LOADING );
			bundle			= new Bundle();
		}catch( Exception e ){}
	}
	
	public void run(){
		super.run();
		try{
			// A failure in any step skips the steps after it, and the error is only logged.
			myApp.shelfLoader.executorService = Executors.newFixedThreadPool(myConfig.ShelfThreadPoolSize);
			myApp.book.stopLoader();
			myApp.pageList.clear();
			if( myApp.thumbLoader != null ){
				myApp.thumbLoader.stopExecutorService();
			}
		}catch( Exception e ){
			Logger.appendLog( mainActivity, TAG + " : " + e.toString() );
		}
		// The message is sent whether or not cleanup succeeded, and its bundle carries no keys.
		Message msg	= mainActivity.handlerBackReaderToShelf.obtainMessage();
		msg.setData( bundle );
		mainActivity.handlerBackReaderToShelf.sendMessage( msg );
	}
	
}
