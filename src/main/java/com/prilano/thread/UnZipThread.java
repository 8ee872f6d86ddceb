/*
 * Unpacks a downloaded book archive, named after the book id with ".bmo.download", into a folder
 * named after the book id under the BMO path. After that it deletes the download file and reports
 * status and message to the shelf's vUnZipHandler. Entries whose canonical path falls outside the
 * book folder stop the extraction with a SecurityException.
 */
package com.prilano.thread;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;

import com.prilano.globalvars.MyApp;
import com.prilano.shelf.MyShelf;
import com.prilano.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipThread extends Thread {
	
	private String TAG	= UnZipThread.class.getName();
	
	private MyApp 		vMyApp;
	private MyShelf 	vMyShelf;
	private Bundle		vBundle;
	private String 		vBookId;
	private ProgressBar vProgressBar;

	@SuppressWarnings("unused")
	public UnZipThread( MyShelf pMyShelf, String pBookId, ProgressBar pProgressBar ){
		vMyShelf		= pMyShelf;
		vMyApp 			= ( MyApp ) vMyShelf.getApplication();
		vBookId			= pBookId;
		vBundle 		= new Bundle();
		vProgressBar	= pProgressBar;
	}
	
	public void run(){
		super.run();
		try{
			ZipInputStream zis = new ZipInputStream( new FileInputStream( vMyApp.getPathFileBMO() + "/" + vBookId + ".bmo" + ".download" ) );
			// One 2048-byte buffer is reused for every entry and also sets the size of each
			// BufferedOutputStream.
			byte[] buffer = new byte[2048];
			File f = new File( vMyApp.getPathFileBMO() + "/" + vBookId );
		    if( !f.exists() ) {
		        f.mkdirs();
		    }
			// getNextEntry returns null once the archive is exhausted, which ends the loop.
			while( true ){
				int size;
				ZipEntry entry = zis.getNextEntry();
				if( entry == null ){
					break;
				}
				Log.e( TAG, "Unzipping: " + entry.getName() );
				// Refuse entries that would be written outside the book folder
				if( !new File( f, entry.getName() ).getCanonicalPath().startsWith( f.getCanonicalPath() + File.separator ) ){
					throw new SecurityException( "Zip entry outside target directory: " + entry.getName() );
				}
				// A folder entry only makes its folder; a file gets its parent folders first
				if( entry.isDirectory() ){
					new File( f, entry.getName() ).mkdirs();
					continue;
				}
				new File( f, entry.getName() ).getParentFile().mkdirs();
				// The output path is built by string from the same base and entry name that the
				// canonical-path check above validated.
				FileOutputStream fos = new FileOutputStream( vMyApp.getPathFileBMO() + "/" + vBookId + "/" + entry.getName() );
				BufferedOutputStream bos = new BufferedOutputStream( fos,buffer.length );
				while( true ){
					// A return of -1 marks the end of the current entry only, so the output is
					// flushed and closed before the next entry is read.
					size = zis.read( buffer, 0, buffer.length );
					if( size == -1 ){
						bos.flush();
                		bos.close();
                		break;
					}
					bos.write( buffer, 0, size );
				}
			}
			zis.close();
			// The download file is removed only after every entry has been extracted; an exception
			// skips this, so the archive and any files already written stay on disk.
			if( ( new File( vMyApp.getPathFileBMO() + "/" + vBookId + ".bmo" + ".download" ) ).exists() ){
				Utils.deleteDirectory( new File( vMyApp.getPathFileBMO() + "/" + vBookId + ".bmo" + ".download" )  );
			}
			vBundle.putBoolean( "status", true );
			vBundle.putString( "message", "" );
		}catch( Exception e ){
			// On any failure the message carries the exception text and status false.
			vBundle.putBoolean( "status", false );
			vBundle.putString( "message", e.toString() );
		}
		// The handler is messaged on both paths, with the bundle filled by whichever branch ran.
		Message msg = vMyShelf.vUnZipHandler.obtainMessage();
        msg.setData( vBundle );
        vMyShelf.vUnZipHandler.sendMessage( msg );
	}
	
}
