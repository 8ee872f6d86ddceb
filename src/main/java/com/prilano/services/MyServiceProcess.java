/*
 * Sends a request object that the caller has already built to one fixed SOAP endpoint. It returns
 * the response text, or the exception text after logging it, in a shared two-slot array of success
 * flag and message.
 */
package com.prilano.services;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/*
 * This class use for access soap service
 */
public class MyServiceProcess {
	
	String TAG = MyServiceProcess.class.getName();
	/**
	 * process returns this same array on every call, so each call overwrites what an earlier
	 * caller got.
	 */
	Object[] _result = new Object[2];
	
	public MyServiceProcess()
	{
		
	}
	
	/**
	 * Uses the 100000 ms timeout and the .NET-style envelope, like the calls in MyService, but its
	 * endpoint is fixed and does not come from a per-user base URL.
	 */
	public Object[] process(SoapObject request, String SOAP_ACTION)
	{
		try 
		{
			// Create object envelope and url connection
	        SoapSerializationEnvelope vEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        vEnvelope.dotNet = true;
	        vEnvelope.setOutputSoapObject(request);
	        HttpTransportSE vandroidHttpTransport =  new HttpTransportSE("http://drm.service.example/soap/drm/service/ws/1",  100000);
	        vandroidHttpTransport.call(SOAP_ACTION, vEnvelope);
	        
	        // Get the SoapResult from the envelope body.
			String _result = vEnvelope.getResponse().toString();
			this._result[0] = true;
			this._result[1] = _result; 

		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
			this._result[0] = false;
			this._result[1] = e.toString();
			
		}
		
		return this._result;
	}
	
}
