package com.welsavio.fmpmobile_android;

import android.app.Activity;

import java.io.IOException;
import java.net.UnknownHostException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP client for the document conversion web service. Errors are reported against the given
 * activity.
 */
public class DocumentConverter {

	Activity _parent;
	
	public DocumentConverter(Activity parent) 
	{
		_parent=parent;
		_Host = parent.getString(R.string.serviceHost);
		_Port = parent.getResources().getInteger(R.integer.servicePort);
	}
	
	public static final String _File = "/DocumentConverter/Converter.asmx";
    private final String _Host;
    private final int _Port;
	private static final String NAMESPACE = "http://www.service-host.example/";
    /**
     * params must alternate property name and value. An odd length throws
     * ArrayIndexOutOfBoundsException on the last pair.
     */
    private SoapSerializationEnvelope WebServiceCall(String procedureName, Object[] params) throws IOException, XmlPullParserException
    {
    	//Create the SOAP request object
    	SoapObject request = new SoapObject(NAMESPACE, procedureName);
    	
        //Add parameters to the request object
 		for (int i = 0; i < params.length; i=i + 2) 
 		{
 			request.addProperty(params[i].toString(), params[i + 1]);
 		}
 	      
 		//Create the SOAP envelop object
 		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
 		(new MarshalBase64()).register(envelope);
 		envelope.encodingStyle = SoapEnvelope.ENC;
 		// ksoap2's .NET mode, which serialises parameters in the form ASP.NET services expect.
 		envelope.dotNet = true;
 		envelope.setOutputSoapObject(request);
 	      
 		//Create the SOAP transport object (timeout is 3 minutes = 60x3x1000 ms)
 		HttpsTransportSE ht = new HttpsTransportSE(_Host, _Port, _File,(60*3)*1000);
 	      
 		//Invoke the actual SOAP call
 		ht.call(NAMESPACE + procedureName, envelope);
 		
 		return envelope;
    }
    
    //Invokes a web service returning a SoapObject
    private SoapObject SoapObjectWebServiceCall(String procedureName, Object[] params) throws 
    	UnknownHostException,ForemanNotActiveExeption,ForemanHasNoProjectsException
    {
    	try
    	{
    		SoapSerializationEnvelope envelope=WebServiceCall(procedureName,params);
    		Object result = (Object) envelope.getResponse();
    		return (SoapObject)result;
    	}
    	catch (Exception ex)
    	{
    		String exMessage=ex.getMessage();
    		if (ex instanceof UnknownHostException) 
    		{
    			// Rethrown unchanged so callers can treat "no network" separately from server
    			// faults.
    			throw (UnknownHostException)ex;
			}
    		else if (exMessage!=null && exMessage.contains("Foreman is no longer active"))
			{
				//The server reports that the current foreman is no longer active
				throw new ForemanNotActiveExeption();
			}
    		else if (exMessage!=null && exMessage.contains("Foreman has no projects"))
			{
				//The server reports that the current foreman has no assigned projects
				throw new ForemanHasNoProjectsException();
			}
    		else
    		{
				//There could be a problem with the web service call
				String stackTrace=Utility.GetStackTrace(ex);
				String msg=ex.toString();
				Utility.ShowError(_parent,"Error in Web Service Call " + procedureName,msg + "\r\n\r\nStack Trace:" + stackTrace,true);
				// Any other failure is shown to the user, and the caller gets null instead of an
				// exception.
				return null;
			}
		}
	}

    public void FlattenPDFFile(String FileName) throws 
		UnknownHostException,ForemanNotActiveExeption,ForemanHasNoProjectsException 
    {
		// The response is discarded. Success means only that no exception was thrown.
		SoapObjectWebServiceCall("FlattenPDFFile",new String[]{"customerID",Utility.GlobalSettings(_parent).getString("CustomerID", ""), "fileName", FileName});
	}
	
}
