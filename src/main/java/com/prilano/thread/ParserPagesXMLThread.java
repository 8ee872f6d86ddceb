/*
 * Loads one book's page structure on a worker thread. It parses the book's pages.xml with SAX,
 * fills the app-wide page list, and reads each page's section file into a per-page list of link
 * rectangles in vMyApp.links. The constructor shows the shelf's loading dialog. On success, run
 * builds the BookDisplay and posts the result through the handler; on failure it sends a
 * status-false message straight from the worker thread.
 */
package com.prilano.thread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.zoompage2.page.BookDisplay;
import com.example.zoompage2.page.PageInfo;
import com.example.zoompage2.pageitem.LinkItem;
import com.prilano.globalvars.MyApp;
import com.prilano.handler.PagesParserXMLHandler;
import com.prilano.items.PagesParserXMLData;
import com.prilano.shelf.MyShelf;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ParserPagesXMLThread extends Thread {
	
	private String TAG = ParserPagesXMLThread.class.getName();
	
	private Context vContext;
	private MyShelf vMyShelf;
	private MyApp vMyApp;
	private Bundle vBundle;
	private String vBookCode, vKey;
	/**
	 * Created by the field initializer, so it is bound to the looper of the thread that constructs
	 * this object; the success path posts there, so construction has to happen on a looper thread.
	 */
	private Handler handler = new Handler();
	private PagesParserXMLData vDataXML;
	
	public ParserPagesXMLThread( MyShelf pMyShelf, String pBookCode, String pKey ){
		vMyShelf	= pMyShelf;
		vContext	= vMyShelf.getApplicationContext();
		vMyApp		= ( MyApp ) vContext.getApplicationContext();
		vBookCode	= pBookCode;
		vKey = pKey;
		vBundle		= new Bundle();
		vMyShelf.showDialog( vMyShelf.DIALOG_LOADING );
	}
	

	public void run(){
		super.run();
		try{
			// A fresh list replaces the previous book's pages before anything is parsed, so a
			// failed parse leaves an empty or partial list rather than stale pages.
			vMyApp.pageList = new ArrayList<PageInfo>();
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();
			// Do not resolve external entities from the book file
			try{
				xmlR.setFeature( "http://xml.org/sax/features/external-general-entities", false );
				xmlR.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			}catch( Exception e ){
				Log.e( TAG, e.toString() );
			}
			PagesParserXMLHandler myXMLHandler = new PagesParserXMLHandler();
			xmlR.setContentHandler( myXMLHandler );
			try( InputStream vPagesStream = new FileInputStream( new File( vMyApp.getPathFileBMO() + "/" + vBookCode + "/pages.xml" ) ) ){
				InputSource source = new InputSource( vPagesStream );
				xmlR.parse( source );
			}
			vDataXML = myXMLHandler.getPagesXMLData();
			// Index 0 of links holds an empty placeholder, so links.get(n) gives the links of page
			// n (1-based); the add at i + 1 further down relies on every earlier slot already
			// existing.
			vMyApp.links.clear();
			vMyApp.links.add(0, new ArrayList<LinkItem>());
			// The fdata, fmini and fsections lists from the handler are read in step by the
			// 0-based index i, while PageInfo and each link get the 1-based page number i + 1.
			for( int i = 0; i < vDataXML.getPageCount(); i ++ ){
				vMyApp.pageList.add( new PageInfo( vBookCode, vKey, i + 1, vDataXML.getFdata().get( i ), vDataXML.getFmini().get( i ) ) );
				ArrayList<LinkItem> vPageLinks = new ArrayList<LinkItem>();
				// Any failure here is logged and swallowed: a missing or malformed section file
				// keeps the links parsed before the bad line, and the page's list is still added
				// below.
				try( InputStream vInputStream = new FileInputStream( new File( vMyApp.getPathFileBMO() + "/" + vBookCode + "/" + vDataXML.getFsections().get( i ) ) ) ){
					// An empty file gives no links; the check reads nothing, so the first line is
					// read whole.
					if( vInputStream.available() > 0 ){
						BufferedReader mBr = new BufferedReader( new InputStreamReader( ( new DataInputStream( vInputStream ) ) ) );
						String strLine;
						while ( ( strLine = mBr.readLine() ) != null )   {
							  System.out.println (strLine);
							  // Each line is a detail part, a tab, then four '#'-separated "x,y"
							  // groups; for example "03:7:a\t10,20#30,20#30,40#10,40" gives target
							  // page 7, left 10, top 20, right 30 and bottom 40.
							  String[] separated 	= strLine.split("\\t"); 
							  String PageDetail		= separated[0];
							  String PageLink		= separated[1];
							  String[] SpearPage	= PageDetail.split( ":" );
							  String[] coor			= PageLink.split( "#" );
							  // The target page stays 1 unless the detail part has at least three
							  // colon-separated fields, in which case the second field is the
							  // target.
							  int vGotoPage		= 1;
							  if( SpearPage.length >= 3 ){
								  // Parsed only to reject a malformed page number
								  Integer.parseInt( SpearPage[0] == "" ? "" : SpearPage[0].substring( 0,2 ) );
								  vGotoPage = Integer.parseInt( SpearPage[1] == "" ? "" : SpearPage[1] );
							  }
							  String[] coor1 = coor[0].split(",");
							  String[] coor2 = coor[1].split(",");
							  String[] coor3 = coor[2].split(",");
							  // The fourth coordinate group must be present
							  coor[3].split(",");
							  LinkItem vLink = new LinkItem();
							  // Left and top come from the first group, right from the x of the
							  // second, and bottom from the y of the third; the fourth group is
							  // not used.
							  vLink.left		= Integer.parseInt( coor1[0] );
							  vLink.top		= Integer.parseInt( coor1[1] );
							  vLink.right 		= Integer.parseInt( coor2[0] );
							  vLink.bottom 	= Integer.parseInt( coor3[1] );
							  vLink.gotopage	= vGotoPage;
							  vLink.pageNum 	= i + 1;
							  vLink.type	 	= "index";
							  vPageLinks.add( vLink );
						}
					}
				}catch( Exception e ){
					Log.e( TAG, e.toString() );
				}
				vMyApp.links.add( i + 1, vPageLinks );
			}
			Log.e(TAG, "");
			// The BookDisplay is built and the success message (status true, book_code, empty
			// message) is sent on the handler's thread, not on this worker thread.
			handler.post(new Runnable (){
				@Override
				public void run() {
					vMyApp.book = new BookDisplay( vMyShelf.getApplicationContext(), vMyApp.pageList, 1 );
					vBundle.putBoolean( "status", true );
					vBundle.putString( "book_code", vBookCode );
					vBundle.putString( "message", "" );
					Message msg = vMyShelf.vHandlerParserPagesXML.obtainMessage();
					msg.setData( vBundle );
					vMyShelf.vHandlerParserPagesXML.sendMessage( msg );
				}
			});
		}catch( Exception e ){
			// The failure bundle has no book_code, only status false and the exception text as the
			// message.
			vBundle.putBoolean( "status", false );
			vBundle.putString( "message", e.toString() );
			Message msg = vMyShelf.vHandlerParserPagesXML.obtainMessage();
			msg.setData( vBundle );
			vMyShelf.vHandlerParserPagesXML.sendMessage( msg );
		}
	}


	public void onfsections() {
	}
	
}
