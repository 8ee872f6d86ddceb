/*
 * Ends reader preloading by switching the activity's UI from the preloading layout to the reader
 * panel. The run method does no loading itself: it only queues a UI-thread task that hides the
 * preloading layout, shows the panel, sets loadInit and asks the main reader view to redraw.
 */
package com.prilano.thread;

import android.view.View;

import com.example.zoompage2.MainActivity;
import com.example.zoompage2.page.BookDisplay;
import com.example.zoompage2.page.PageInfo;
import com.prilano.globalvars.MyApp;
import com.prilano.services.MyService;
import com.prilano.utils.Logger;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ThreadPreloadingReader extends Thread{
	
	private String 			TAG = ThreadPreloadingReader.class.getName();
	
	private MainActivity 	mainActivity;
	private MyApp			myApp;
	private File			pathFilePage;
	private String			bookCode;
	private MyService		service;
	
	public ThreadPreloadingReader( MainActivity pMainActivity, String pBookCode ){
		mainActivity = pMainActivity;
		myApp 		 = ( MyApp ) pMainActivity.getApplication();
		service		 = new MyService( mainActivity );
		bookCode	 = pBookCode;
	}
	
	@SuppressWarnings("unused")
	private void GeneratPageStructure(){
		try{
			myApp.pageList = new ArrayList<PageInfo>();
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse( pathFilePage );
			doc.getDocumentElement().normalize();
			NodeList nListTable1 = doc.getElementsByTagName("Table1");
			System.out.println("---------------------------->" + nListTable1.getLength());
			Node nNodePageCount = nListTable1.item(0);
			System.out.println("\nCurrent Element :" + nNodePageCount.getNodeName());
			if (nNodePageCount.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) nNodePageCount;
				System.out.println("pagecount : " + eElement.getElementsByTagName("pagecount").item(0).getTextContent());
			}
			NodeList nListPages = doc.getElementsByTagName("Table2");
			System.out.println("---------------------------->" + nListPages.getLength());
			for (int temp = 0; temp < nListPages.getLength(); temp++) {
				Node nNodeEbooks = nListPages.item(temp);
				System.out.println("\nCurrent Element :" + nNodeEbooks.getNodeName());
				if (nNodeEbooks.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNodeEbooks;
					System.out.println("fpage : " + eElement.getElementsByTagName("fpage").item(0).getTextContent());
					System.out.println("fdata : " + eElement.getElementsByTagName("fdata").item(0).getTextContent());
					System.out.println("fmini : " + eElement.getElementsByTagName("fmini").item(0).getTextContent());
					System.out.println("fsections : " + eElement.getElementsByTagName("fsections").item(0).getTextContent());
				}
			}
			myApp.book = new BookDisplay( mainActivity.getApplicationContext(), myApp.pageList, 1 );
		}catch( Exception e ){
			Logger.appendLog( mainActivity, TAG + " : " + e.toString() );
		}
	}
	
	public void run(){
		super.run();
		try{
			// View changes must run on the UI thread, so this worker only queues them there and
			// returns.
			mainActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Exceptions thrown inside the task occur later on the UI thread, so they are
					// caught and logged here; the outer catch covers only the queuing call.
					try{
						mainActivity.mLinearLayoutPreloading.setVisibility( View.GONE );
						mainActivity.mLinearLayoutPanel.setVisibility( View.VISIBLE );
						// loadInit is set before the redraw request, so the draw that
						// postInvalidate schedules already sees it.
						mainActivity.loadInit = true;
						mainActivity.mMainReader.postInvalidate();
					}catch( Exception e ){
						Logger.appendLog( mainActivity, TAG + " : " + e.toString() );
					}
				}
			});
		}catch( Exception e ){
			Logger.appendLog( mainActivity, TAG + " : " + e.toString() );
		}
	}
	
}
