/*
 * Talks to a SOAP DRM service and turns its XML answers into results for the caller and rows in
 * the local Database. Each public method builds a SoapObject request, sends it through a ksoap2
 * HttpTransportSE to a base URL plus myConfig.vExtensionDRMURL, then feeds the response text to a
 * SAX handler and reads that handler's data object. onUserLogin chains a login call into a device
 * registration and stores the user. onGetMyBook fetches the encrypted book list, calls
 * onGetSecretKey to build the decryption key, decrypts, escapes the text and replaces the book
 * table. Every method reports through the one shared vResult array.
 */
package com.prilano.services;

import android.content.Context;
import android.util.Base64;

import com.prilano.configs.myConfig;
import com.prilano.database.Database;
import com.prilano.drmdecoder.DrmDecoder;
import com.prilano.globalvars.MyApp;
import com.prilano.handler.ParserXMLGetMyBook;
import com.prilano.handler.ParserXMLLogin;
import com.prilano.handler.ParserXMLRegisterDevice;
import com.prilano.handler.PaserXMLBook;
import com.prilano.handler.PaserXMLSecretKey;
import com.prilano.items.ParserXMLDataGetMyBook;
import com.prilano.items.ParserXMLDataLogin;
import com.prilano.items.ParserXMLDataRegisterDevice;
import com.prilano.items.ParserXMLDataSecretKey;
import com.prilano.items.PaserXMLDataBook;
import com.prilano.utils.Utils;

import java.io.StringReader;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MyService {

	private String TAG = MyService.class.getName();
	/**
	 * Every public method returns this same array, with a Boolean success flag in slot 0 and a
	 * message, XML or key in slot 1; slot 2 is never written. A caller that keeps the returned
	 * reference will see it change on the next call.
	 */
	private Object[] vResult = new Object[3];
	// =========================================================================
	// system var
	// =========================================================================
	private Context vContext;
	/**
	 * vRequest and the three SOAP strings below are set afresh at the start of each call, so no
	 * value carries meaning from one call to the next.
	 */
	private SoapObject vRequest;
	private	MyServiceProcess vMyServiceProcess;
	private String SOAP_ACTION, NAMESPACE, METHOD_NAME;
	
	// =========================================================================
	// constructor
	// =========================================================================
	public MyService(Context pContext)
	{
		// The stored context is later used for Utils.getUUID, for Database and to reach the MyApp
		// application object.
		try {
			// Init var
			this.vContext = pContext;
			vMyServiceProcess = new MyServiceProcess();
		}
		catch (Exception ex) { }
	}
	
	// =========================================================================
	// onUserLogin
	// =========================================================================
	public Object[] onUserLogin(String pEmail, String pPassword, String pURL)
	{
		// Two calls run in sequence: userLogin2 must report "true" before registerDevice is sent.
		// Only a successful registration followed by a successful local insert returns true.
		try 
		{
			SOAP_ACTION = "urn:DrmControllerwsdl#userLogin2";
			NAMESPACE = "urn:DrmControllerwsdl";
			METHOD_NAME = "userLogin2";
			// Build request
			vRequest = new SoapObject(NAMESPACE, METHOD_NAME);
			vRequest.addProperty("email", pEmail);
			// The password is sent as the output of Utils.MD5, not as entered.
			vRequest.addProperty("password", Utils.MD5(pPassword));
	        SoapSerializationEnvelope vEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        // Switches ksoap2 to its .NET-style serialisation. Every request in this class sets
	        // this the same way.
	        vEnvelope.dotNet = true;
	        vEnvelope.setOutputSoapObject(vRequest);
	        // Login and registration use a 10000 ms timeout. The other calls allow 100000 ms.
	        HttpTransportSE vandroidHttpTransport =  new HttpTransportSE(pURL + myConfig.vExtensionDRMURL,  10000);
	        vandroidHttpTransport.call(SOAP_ACTION, vEnvelope);
	        // Get the SoapResult from the envelope body.
			String _result = vEnvelope.getResponse().toString();
			
		    // Parse XML
	        SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			XMLReader xmlR = mySAXParser.getXMLReader();
			ParserXMLLogin myXMLHandler = new ParserXMLLogin();
			xmlR.setContentHandler(myXMLHandler);
			InputSource source = new InputSource(new StringReader(_result));
			xmlR.parse(source);
			ParserXMLDataLogin data = myXMLHandler.getPagesXMLData();
			// The comparison ignores case, so "TRUE" also counts as success.
			if(data.vResult.equalsIgnoreCase("true"))
			{
				// =========================================================================
				// register device result
				// =========================================================================
				SOAP_ACTION = "urn:DrmControllerwsdl#registerdevice";
				NAMESPACE = "urn:DrmControllerwsdl";
				METHOD_NAME = "registerDevice";
				// Build request
				vRequest = new SoapObject(NAMESPACE, METHOD_NAME);
				// The device is identified by Utils.getUUID for this context, and the platform is
				// sent as the literal "a".
				vRequest.addProperty("deviceId", Utils.getUUID(vContext));
				vRequest.addProperty("email", pEmail);
				vRequest.addProperty("platform", "a");
		        SoapSerializationEnvelope ven = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        ven.dotNet = true;
		        ven.setOutputSoapObject(vRequest);
		        HttpTransportSE vandroid =  new HttpTransportSE(pURL + myConfig.vExtensionDRMURL,  10000);
		        vandroid.call(SOAP_ACTION, ven);
		        // Get the SoapResult from the envelope body.
				_result = ven.getResponse().toString();
				
			    // Parse XML
		        SAXParserFactory vSAXPF = SAXParserFactory.newInstance();
				SAXParser vSAXP = vSAXPF.newSAXParser();
				xmlR = vSAXP.getXMLReader();
				ParserXMLRegisterDevice vParserXMLRegisterDevice = new ParserXMLRegisterDevice();
				xmlR.setContentHandler(vParserXMLRegisterDevice);
				source = new InputSource(new StringReader(_result));
				xmlR.parse(source);
				ParserXMLDataRegisterDevice vParserXMLDataRegisterDevice = vParserXMLRegisterDevice.getPagesXMLData();
				
				// Only the exact text "1", in any case, counts as success. Anything else returns
				// the raw registration XML as the message.
				if(vParserXMLDataRegisterDevice.vSuccess.equalsIgnoreCase("1"))
				{
					Database vDatabase = new Database(vContext).open();
					// onInsertUser returns an array whose first element is a Boolean. Slot 1 holds
					// the registration response XML on both branches, so only slot 0 tells them
					// apart.
					if((Boolean) vDatabase.onInsertUser(pEmail, vParserXMLDataRegisterDevice.vRegisterID, pURL)[0])
					{
						vResult[0] = true;
						vResult[1] = _result;
					}
					else
					{
						vResult[0] = false;
						vResult[1] = _result;
					}	
					vDatabase.close();
				}
				else
				{
					vResult[0] = false;
					vResult[1] = _result;
				}
			}
			else
			{
				// A rejected login returns the server's own message rather than the raw XML.
				vResult[0] = false;
				vResult[1] = data.vMessage;
			}
			
		} 
		catch (Exception e) 
		{
			// Network, SOAP, parse and cast failures all arrive here as false plus the exception
			// text.
			vResult[0] = false;
			vResult[1] = e.toString();
		}
		
		return vResult;
	}
	
	// =========================================================================
	// onGetSecretKey
	// =========================================================================
	public Object[] onGetSecretKey(List<String> pUser)
	{
		try 
		{
			// pUser must hold the register ID at index 1 and the base service URL at index 2. A
			// shorter list throws, and the catch reports it as a failure.
			SOAP_ACTION = "urn:DrmControllerwsdl#getDeviceSecretKey2";
			NAMESPACE = "urn:DrmControllerwsdl";
			METHOD_NAME = "getDeviceSecretKey2";
			// Build request
			vRequest = new SoapObject(NAMESPACE, METHOD_NAME);
			vRequest.addProperty("registerId", pUser.get(1));
	        SoapSerializationEnvelope vEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        vEnvelope.dotNet = true;
	        vEnvelope.setOutputSoapObject(vRequest);
	        HttpTransportSE vandroidHttpTransport =  new HttpTransportSE(pUser.get(2) + myConfig.vExtensionDRMURL,  100000);
	        vandroidHttpTransport.call(SOAP_ACTION, vEnvelope);
	        
	        // Get the SoapResult from the envelope body.
	        String _result = vEnvelope.getResponse().toString();
	        
	        // Parse XML
	        SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
	        SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
	        XMLReader xmlR = mySAXParser.getXMLReader();
	        PaserXMLSecretKey myXMLHandler = new PaserXMLSecretKey();
	        xmlR.setContentHandler(myXMLHandler);
	        InputSource source = new InputSource(new StringReader(_result));
	        xmlR.parse(source);
	        ParserXMLDataSecretKey data = myXMLHandler.getPagesXMLData();
	        // Success means only that the call and the parse finished. An empty or missing key is
	        // still returned with true. onGetMyBook Base64-decodes this key text.
	        vResult[0] = true;
	        vResult[1] = data.vKey;
		} 
		catch (Exception e) 
		{
			vResult[0] = false;
			vResult[1] = e.toString();
		}
		
		return vResult;
	}
	
	// =========================================================================
	// onVerifiedDRM
	// =========================================================================
	public Object[] onVerifiedDRM(String pURL)
	{
		try 
		{
			// The getServerVersion response is never read. Success here only means the endpoint
			// answered a SOAP call without an exception.
			SOAP_ACTION = "urn:DrmControllerwsdl#getServerVersion";
			NAMESPACE = "urn:DrmControllerwsdl";
			METHOD_NAME = "getServerVersion";
			// Build request
			vRequest = new SoapObject(NAMESPACE, METHOD_NAME);
	        SoapSerializationEnvelope vEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        vEnvelope.dotNet = true;
	        vEnvelope.setOutputSoapObject(vRequest);
	        HttpTransportSE vandroidHttpTransport =  new HttpTransportSE(pURL + myConfig.vExtensionDRMURL,  100000);
	        vandroidHttpTransport.call(SOAP_ACTION, vEnvelope);
	        vResult[0] = true;
	        vResult[1] = "Success";
		} 
		catch (Exception e) 
		{
			vResult[0] = false;
			vResult[1] = e.toString();
		}
		
		return vResult;
	}
	
	// =========================================================================
	// onGetMyBook
	// =========================================================================
	public Object[] onGetMyBook()
	{
		try 
		{
			// The user list comes from the MyApp application object, with the same index layout
			// that onGetSecretKey expects.
			MyApp vMyApp = (MyApp) vContext.getApplicationContext();
			List<String> user = vMyApp.getUserAndDDcode();
			
			SOAP_ACTION = "urn:DrmControllerwsdl#getMyBook2";
			NAMESPACE = "urn:DrmControllerwsdl";
			METHOD_NAME = "getMyBook2";
			// Build request
			vRequest = new SoapObject(NAMESPACE, METHOD_NAME);
			vRequest.addProperty("registerId", user.get(1));
	        SoapSerializationEnvelope vEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        vEnvelope.dotNet = true;
	        vEnvelope.setOutputSoapObject(vRequest);
	        HttpTransportSE vandroidHttpTransport =  new HttpTransportSE(user.get(2) + myConfig.vExtensionDRMURL,  100000);
	        vandroidHttpTransport.call(SOAP_ACTION, vEnvelope);
	        
	        // Get the SoapResult from the envelope body.
	        String _result = vEnvelope.getResponse().toString();
	        
	        // Parse XML
	        SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
	        SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
	        XMLReader xmlR = mySAXParser.getXMLReader();
	        ParserXMLGetMyBook myXMLHandler = new ParserXMLGetMyBook();
	        xmlR.setContentHandler(myXMLHandler);
	        InputSource source = new InputSource(new StringReader(_result));
	        xmlR.parse(source);
	        // data.vContent holds the encrypted book catalogue, which is decoded only once the key
	        // call succeeds.
	        ParserXMLDataGetMyBook data = myXMLHandler.getPagesXMLData();
	        
	        // =====================================================================
			// Get secret key
			// =====================================================================
			Object[] _result_getDeviceSecretKey = onGetSecretKey(user);
			if((Boolean) _result_getDeviceSecretKey[0] == true)
			{
				// Build the decryption key: device secret key followed by a fixed suffix
				byte[] secretKeyBytes = Base64.decode((String) _result_getDeviceSecretKey[1], 0);
				byte[] suffixBytes = "KEY_SUFFIX_PLACEHOLDER".getBytes();
				byte[] result_ = new byte[secretKeyBytes.length + suffixBytes.length];
				System.arraycopy(secretKeyBytes, 0, result_, 0, secretKeyBytes.length);
				System.arraycopy(suffixBytes, 0, result_, secretKeyBytes.length, suffixBytes.length);
				String _book = DrmDecoder.decrypt(data.vContent, result_);
				
				// Parse...
				mySAXParserFactory = SAXParserFactory.newInstance();
		        mySAXParser = mySAXParserFactory.newSAXParser();
		        xmlR = mySAXParser.getXMLReader();
		        PaserXMLBook vParserXMLBook = new PaserXMLBook();
		        xmlR.setContentHandler(vParserXMLBook);
		        // A bare '&' makes the text malformed XML, and the SAX parse would throw without
		        // this escaping.
		        String escapedBook = replaceSpecialCharacters(_book);
		        InputSource is = new InputSource(new StringReader(escapedBook));
		        xmlR.parse(is);
		        PaserXMLDataBook _data = vParserXMLBook.getPagesXMLData();
		        // Insert data to database
		        Database vDatabase = new Database(vContext).open();
		        // The whole book table is replaced. Deleting comes after decryption and parsing,
		        // so a failure in either leaves the old rows in place.
		        vDatabase.onDeleteAllBook();
		        // The getter lists are read as parallel columns indexed by the size of getCode().
		        // A shorter list throws partway through and is reported as a failure by the catch.
		        for(int i = 0; i < _data.getCode().size(); i++)
		        {
		        	vDatabase.onInsertBook(_data.getCode().get(i), _data.getName().get(i), _data.getCategory().get(i), 
		        			_data.getDescription().get(i), _data.getCover().get(i), _data.getSidecover().get(i), _data.getDownloadUrl().get(i), 
		        			_data.getLicense().get(i));
		        }
		        vDatabase.close();
		        vResult[0] = true;
		        vResult[1] = "Success";
			}
			else
			{
				// A failed key call ends with an empty message. The key call's exception text is
				// overwritten here.
				vResult[0] = false;
				vResult[1] = "";
			}
		} 
		catch (Exception e) 
		{
			vResult[0] = false;
			vResult[1] = e.toString();
		}
		
		return vResult;
	}
	
	/**
	 * Replaces every '&' with "&amp;" and leaves all other characters alone, so "a & b" becomes "a
	 * &amp; b". An '&' that already starts an entity is escaped again. An empty string gives an
	 * empty string because current() returns DONE at once.
	 */
	public String replaceSpecialCharacters(String aText){
	    final StringBuilder result = new StringBuilder();
	    final StringCharacterIterator iterator = new StringCharacterIterator(aText);
	    char character =  iterator.current();
	    while (character != CharacterIterator.DONE ){
	      if (character == '&') {
	        result.append("&amp;");
	      } else {
	        //the char is not a special one
	        //add it to the result as is
	        result.append(character);
	      }
	      character = iterator.next();
	    }
	    return result.toString();
	  }
}
