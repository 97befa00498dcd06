/*
 * Wraps the app's SOAP web service: each public method builds an alternating name/value argument
 * array and sends it over HTTPS to the host, port and path set up in the constructor. Most methods
 * read the customer and employee IDs from the global settings and the project from the company
 * settings. LogIn writes those values after a successful reply. One low-level method sends every
 * request. Typed wrappers over it turn connection failures into UnknownHostException and turn the
 * foreman texts in server replies into dedicated exceptions, while the high-level methods choose a
 * wrapper and shape its reply into strings, booleans, bytes or JSON.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServices {
    public static final String TAG = "WebServices";
    /**
     * The owning Activity supplies resource strings, the package version, both settings stores,
     * and the context in which error dialogs are shown.
     */
    Activity _parent;

    /**
     * Path of the service endpoint on the host; every transport is created with it.
     */
    public static final String _File = "/MobileWebService-8.1.0/Mobile.asmx";
    /**
     * Host and port are read once from resources in the constructor and reused for every call.
     */
    private final String _Host;
    private final int _Port;
    /**
     * Used twice per call: as the namespace of the request object and, with the method name
     * appended, as the SOAP action.
     */
    private static final String NAMESPACE = "http://tempuri.org/";

    /**
     * Reads host and port from the parent's resources here, so the Activity must be able to
     * resolve resources when this object is built.
     */
    public WebServices(Activity parent) {
        _parent = parent;
        _Host = parent.getString(R.string.serviceHost);
        _Port = parent.getResources().getInteger(R.integer.servicePort);
    }

    // region ----------------- Low Level Web Service Calls -----------------

    private SoapSerializationEnvelope WebServiceCall(String methodName, Object[] args)
            throws IOException, XmlPullParserException {
        // args holds alternating property names and values
        SoapObject request = new SoapObject(NAMESPACE, methodName);
        // Even slots hold property names and odd slots hold their values, so args must have even
        // length; an odd length makes args[i + 1] run past the end. For example {"customerID",
        // "C1", "foremanID", "E1"} adds two properties in that order, and an empty array adds
        // none.
        for (int i = 0; i < args.length; i += 2) {
            // The name is taken with toString, so a null name throws; the value object is passed
            // as given, and its type decides how the envelope serializes it.
            request.addProperty(args[i].toString(), args[i + 1]);
        }

        // Requests use a SOAP 1.2 envelope.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

        // Registering the Base64 marshaller lets byte[] values such as images, signatures and
        // documents be written into the request as base64 text.
        new MarshalBase64().register(envelope);

        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        // Sets ksoap2's .NET mode, which changes how the request elements are written for an
        // ASP.NET-style service.
        envelope.dotNet = true;
        // The request must be attached before the transport call, which serializes whatever output
        // object the envelope holds.
        envelope.setOutputSoapObject(request);

        // A new transport is created for each call with a 300000 ms (five minute) timeout, so no
        // connection state is kept between calls.
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(_Host, _Port, _File, 300000);

        // Blocks until the reply arrives or the transport throws; network failures surface here as
        // IOException subclasses and bad reply XML as XmlPullParserException.
        androidHttpTransport.call(NAMESPACE + methodName, envelope);

        // The filled envelope is returned, and each caller reads and casts getResponse itself.
        return envelope;
    }

    /**
     * Expects a complex reply. Connection, timeout, SSL and unknown-host failures are rethrown as
     * UnknownHostException, and foreman-state texts become typed exceptions. Any other failure is
     * printed and rethrown unchanged.
     */
    private SoapObject SoapObjectWebServiceCall(String methodName, Object[] args)
            throws Exception {
        SoapObject result = null;
        try {
            // The cast is inside the try, so a reply that is not a SoapObject raises
            // ClassCastException into the generic catch below and is rethrown from there.
            result = (SoapObject) WebServiceCall(methodName, args).getResponse();
        } catch (java.net.ConnectException e) {
            String stack = Utility.GetStackTrace(e);
            // The message carries the method name, the original exception text and its stack, so
            // the cause stays readable after the type change.
            throw new UnknownHostException("SocketTimeoutException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (java.net.SocketTimeoutException e) {
            String stack = Utility.GetStackTrace(e);
            throw new UnknownHostException("SocketTimeoutException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (javax.net.ssl.SSLException e) {
            String stack = Utility.GetStackTrace(e);
            throw new UnknownHostException("SSLException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (java.net.UnknownHostException e) {
            String stack = Utility.GetStackTrace(e);
            throw new UnknownHostException("SSLException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (Exception e) {
            String stack = Utility.GetStackTrace(e);
            System.out.println("Exception calling web service call " + methodName + ": " + e.toString() + "\r\n\r\nStackTrace:" + stack);
            // A server fault message is checked for the two foreman texts. "no longer active" is
            // tested first, so a message containing both yields ForemanNotActiveExeption.
            if (e.getMessage() != null && e.getMessage().contains("Foreman is no longer active")) {
                throw new ForemanNotActiveExeption();
            } else if (e.getMessage() != null && e.getMessage().contains("Foreman has no projects")) {
                throw new ForemanHasNoProjectsException();
            } else {
                // Anything else, including parser and cast errors, leaves with its original type.
                throw e;
            }
        }
        // The server can also report foreman state inside an otherwise successful reply, so the
        // reply's string form is searched as well, in the same order as above.
        if (result != null && result.toString().contains("Foreman is no longer active")) {
            throw new ForemanNotActiveExeption();
        }
        if (result != null && result.toString().contains("Foreman has no projects")) {
            throw new ForemanHasNoProjectsException();
        }
        // The result can still be null when the envelope has no reply body; callers test for null.
        return result;
    }

    /**
     * Same error mapping as SoapObjectWebServiceCall, but it expects a simple value reply such as
     * a JSON string.
     */
    private SoapPrimitive SoapPrimitiveWebServiceCall(String methodName, Object[] args)
            throws Exception {
        SoapPrimitive result = null;
        try {
            // A complex reply here fails the cast and goes to the generic catch.
            result = (SoapPrimitive) WebServiceCall(methodName, args).getResponse();
        } catch (java.net.ConnectException e) {
            String stack = Utility.GetStackTrace(e);
            throw new UnknownHostException("SocketTimeoutException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (java.net.SocketTimeoutException e) {
            String stack = Utility.GetStackTrace(e);
            throw new UnknownHostException("SocketTimeoutException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (javax.net.ssl.SSLException e) {
            String stack = Utility.GetStackTrace(e);
            throw new UnknownHostException("SSLException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (java.net.UnknownHostException e) {
            String stack = Utility.GetStackTrace(e);
            throw new UnknownHostException("SSLException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (Exception e) {
            String stack = Utility.GetStackTrace(e);
            System.out.println("Exception calling web service call " + methodName + ": " + e.toString() + "\r\n\r\nStackTrace:" + stack);
            if (e.getMessage() != null && e.getMessage().contains("Foreman is no longer active")) {
                throw new ForemanNotActiveExeption();
            } else if (e.getMessage() != null && e.getMessage().contains("Foreman has no projects")) {
                throw new ForemanHasNoProjectsException();
            } else {
                throw e;
            }
        }
        // Foreman texts inside a successful primitive reply are turned into exceptions too, "no
        // longer active" first.
        if (result != null && result.toString().contains("Foreman is no longer active")) {
            throw new ForemanNotActiveExeption();
        }
        if (result != null && result.toString().contains("Foreman has no projects")) {
            throw new ForemanHasNoProjectsException();
        }
        return result;
    }

    /**
     * Overload that shows an error dialog on non-network failures.
     */
    private boolean BooleanWebServiceCall(String methodName, Object[] args) throws UnknownHostException, ForemanNotActiveExeption, ForemanHasNoProjectsException {
        return BooleanWebServiceCall(methodName, args, true);
    }

    /**
     * Returns true only when the reply text is exactly "true" (case-sensitive), so "True" or "1"
     * count as false. Network failures are rethrown as UnknownHostException and foreman texts as
     * typed exceptions. Any other error, including a null reply whose toString throws, returns
     * false, and a dialog is shown only when reportError is set.
     */
    private boolean BooleanWebServiceCall(String methodName, Object[] args, Boolean reportError) throws UnknownHostException, ForemanNotActiveExeption, ForemanHasNoProjectsException {
        // Filled below with one "File: ... Method: ... Line Number: ..." line per stack frame,
        // each ended by CRLF.
        String stack = "";
        try {
            // No foreman check is made on a successful reply here; only the thrown message is
            // searched.
            return WebServiceCall(methodName, args).getResponse().toString().equals("true");
        } catch (java.net.ConnectException e) {
            for (StackTraceElement element : e.getStackTrace()) {
                stack += "File: " + element.getFileName() + " Method: " + element.getMethodName() + " Line Number: " + element.getLineNumber() + "\r\n";
            }
            throw new UnknownHostException("ConnectException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (java.net.SocketTimeoutException e) {
            for (StackTraceElement element : e.getStackTrace()) {
                stack += "File: " + element.getFileName() + " Method: " + element.getMethodName() + " Line Number: " + element.getLineNumber() + "\r\n";
            }
            throw new UnknownHostException("SocketTimeoutException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (javax.net.ssl.SSLException e) {
            for (StackTraceElement element : e.getStackTrace()) {
                stack += "File: " + element.getFileName() + " Method: " + element.getMethodName() + " Line Number: " + element.getLineNumber() + "\r\n";
            }
            throw new UnknownHostException("SSLException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (java.net.UnknownHostException e) {
            for (StackTraceElement element : e.getStackTrace()) {
                stack += "File: " + element.getFileName() + " Method: " + element.getMethodName() + " Line Number: " + element.getLineNumber() + "\r\n";
            }
            throw new UnknownHostException("SSLException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (Exception e) {
            // Foreman texts are tested before the error dialog, so these two cases never show a
            // dialog and always propagate.
            if (e.getMessage() != null && e.getMessage().contains("Foreman is no longer active")) {
                throw new ForemanNotActiveExeption();
            } else if (e.getMessage() != null && e.getMessage().contains("Foreman has no projects")) {
                throw new ForemanHasNoProjectsException();
            } else {
                if (reportError) {
                    Utility.ShowError(_parent, "Error in Web Service Call " + methodName,
                            e.toString() + "\r\n\r\nStack Trace:" + Utility.GetStackTrace(e), true);
                }
                // A failed call and a server answer of "false" both give false, so callers cannot
                // tell them apart.
                return false;
            }
        }
    }

    /**
     * Overload that reports nothing to the user, unlike the boolean overload, which reports by
     * default.
     */
    private byte[] ByteWebServiceCall(String methodName, Object[] args) throws UnknownHostException {
        return ByteWebServiceCall(methodName, args, false);
    }

    /**
     * Decodes the reply text as base64 into bytes. Network failures are rethrown as
     * UnknownHostException. Every other failure, including invalid base64, which Base64.decode
     * reports with IllegalArgumentException, falls through to an empty array. Foreman texts get no
     * special handling here.
     */
    private byte[] ByteWebServiceCall(String methodName, Object[] args, boolean reportError) throws UnknownHostException {
        String stack = "";
        try {
            // The reply's string form is decoded; a null reply makes toString throw and ends in
            // the empty-array result.
            return Base64.decode(WebServiceCall(methodName, args).getResponse().toString(), Base64.DEFAULT);
        } catch (java.net.ConnectException e) {
            for (StackTraceElement element : e.getStackTrace()) {
                stack += "File: " + element.getFileName() + " Method: " + element.getMethodName() + " Line Number: " + element.getLineNumber() + "\r\n";
            }
            throw new UnknownHostException("ConnectException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (java.net.SocketTimeoutException e) {
            for (StackTraceElement element : e.getStackTrace()) {
                stack += "File: " + element.getFileName() + " Method: " + element.getMethodName() + " Line Number: " + element.getLineNumber() + "\r\n";
            }
            throw new UnknownHostException("SocketTimeoutException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (javax.net.ssl.SSLException e) {
            for (StackTraceElement element : e.getStackTrace()) {
                stack += "File: " + element.getFileName() + " Method: " + element.getMethodName() + " Line Number: " + element.getLineNumber() + "\r\n";
            }
            throw new UnknownHostException("SSLException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (java.net.UnknownHostException e) {
            for (StackTraceElement element : e.getStackTrace()) {
                stack += "File: " + element.getFileName() + " Method: " + element.getMethodName() + " Line Number: " + element.getLineNumber() + "\r\n";
            }
            throw new UnknownHostException("SSLException in web service call " + methodName + ": " + e.toString() + "\r\n\r\nStack Trace:" + stack);
        } catch (IOException e) {
            if (reportError) {
                Utility.ShowError(_parent, "Error in Web Service Call " + methodName,
                        e.toString() + "\r\n\r\nStack Trace:" + Utility.GetStackTrace(e), true);
            }
        } catch (XmlPullParserException e) {
            if (reportError) {
                Utility.ShowError(_parent, "Error in Web Service Call " + methodName,
                        e.toString() + "\r\n\r\nStack Trace:" + Utility.GetStackTrace(e), true);
            }
        } catch (Exception e) {
            if (reportError) {
                Utility.ShowError(_parent, "Error in Web Service Call " + methodName,
                        e.toString() + "\r\n\r\nStack Trace:" + Utility.GetStackTrace(e), true);
            }
        }
        // Reached only after a non-network failure was caught; callers get a zero-length array
        // rather than null.
        return new byte[0];
    }

    /**
     * Returns the reply decoded with Utility.DecodeStringForUrl, or "" when the reply is ksoap2's
     * empty element text "anyType{}". With throwOnError every exception, network ones included,
     * propagates unwrapped. Without it a dialog is shown and "" is returned. Null is not returned
     * by this method's own code.
     */
    private String StringWebServiceCall(String methodName, Object[] args, boolean throwOnError) throws Exception {
        try {
            SoapSerializationEnvelope envelope = WebServiceCall(methodName, args);
            String result = Utility.DecodeStringForUrl(envelope.getResponse().toString());
            // The comparison is made after decoding, so only an exact "anyType{}" is treated as no
            // data.
            if (!result.equals("anyType{}")) {
                return result;
            }
        } catch (Exception e) {
            if (throwOnError) {
                throw e;
            }
            Utility.ShowError(_parent, "Error in Web Service Call " + methodName,
                    e.toString() + "\r\n\r\nStack Trace:" + Utility.GetStackTrace(e), true);
        }

        return "";
    }
    // endregion
    // region ----------------- High Level Web Service Calls -----------------

    public String[] LogIn(String serial, String customerID, String userID, String pwd) throws Exception {
        // Twelve slots hold six name/value pairs; the four user values are URL-encoded with
        // Utility before being sent.
        String[] args = new String[12];
        args[0] = "serialNumber";
        args[1] = Utility.EncodeStringForUrl(serial);
        args[2] = "customerID";
        args[3] = Utility.EncodeStringForUrl(customerID);
        args[4] = "userID";
        args[5] = Utility.EncodeStringForUrl(userID);
        args[6] = "password";
        args[7] = Utility.EncodeStringForUrl(pwd);
        args[8] = "version";
        try {
            // The version text sent to the server is built from the installed package's
            // versionName. A lookup failure falls back to a fixed marker so the argument is never
            // left null.
            args[9] = "FMP Mobile - Android Version:" + _parent.getPackageManager().getPackageInfo(_parent.getPackageName(), 0).versionName;
        } catch (Exception e) {
            args[9] = "FMP Android ?";
        }
        SharedPreferences global = Utility.GlobalSettings(_parent);
        args[10] = "demoEmail";
        // Sends an empty string when no NagEmail has been stored.
        args[11] = Utility.EncodeStringForUrl(global.getString("NagEmail", ""));

        // Slot 0 holds the success flag as text and slot 1 holds reply property 1, which becomes
        // the stored user name on success.
        String[] result = new String[2];

        // Reply properties are read by position: 0 success flag, 1 user name, 2 first day of week,
        // 3 customer name. Network and foreman exceptions from the wrapper propagate to the
        // caller.
        SoapObject response = (SoapObject) SoapObjectWebServiceCall("Login", args);
        if (response != null) {
            result[0] = Utility.DecodeStringForUrl(response.getProperty(0).toString());
            result[1] = Utility.DecodeStringForUrl(response.getProperty(1).toString());

            // Save off the login details
            if (result[0].equals("true")) {
                SharedPreferences.Editor editor = global.edit();
                // These saved values are the CustomerID and EmployeeID that every later call in
                // this class reads from the global settings.
                editor.putString("SerialNumber", serial);
                editor.putString("CustomerID", customerID);
                editor.putString("EmployeeID", userID);
                editor.putBoolean("LoggedIn", true);
                // Doubled single quotes are collapsed, so "a''b" is stored as "a'b".
                editor.putString("UserName", result[1].replace("''", "'"));
                editor.putString("CustomerName", Utility.DecodeStringForUrl(response.getProperty(3).toString()));
                // apply updates the in-memory settings at once and writes them to disk in the
                // background.
                editor.apply();

                Utility.AddLoginInfo(_parent, customerID, Utility.DecodeStringForUrl(response.getProperty(3).toString()), serial, userID);

                SharedPreferences company = Utility.CompanySettings(_parent);
                editor = company.edit();
                editor.putString("EmployeeID", userID);
                // Integer.valueOf throws NumberFormatException if property 2 is not integer text.
                // By then the global login settings have already been applied.
                editor.putInt("FirstDayOfWeek", Integer.valueOf(Utility.DecodeStringForUrl(response.getProperty(2).toString())));
                editor.apply();
            }
        } else {
            // A null reply reports failure in the same shape as a rejected login.
            result[0] = "false";
            result[1] = "";
        }

        return result;
    }

    /**
     * Sends the email with the app version; the reply is ignored, and only exceptions from the
     * wrapper reach the caller.
     */
    public void RegisterDemoEmail(String email) throws Exception {
        String[] args = new String[4];
        args[0] = "email";
        args[1] = Utility.EncodeStringForUrl(email);
        args[2] = "version";
        try {
            args[3] = "FMP Mobile - Android Version:" + _parent.getPackageManager().getPackageInfo(_parent.getPackageName(), 0).versionName;
        } catch (Exception e) {
            args[3] = "FMP Android ?";
        }
        SoapObjectWebServiceCall("RegisterDemoEmail", args);
    }

    /**
     * Sends one image with its metadata and coordinates, making at most two attempts. It returns
     * true only when the server answers "true". The latitude and longitude "Hours" texts are sent
     * as the degree values.
     */
    public boolean UploadImage(ImageInfo info, String imageTakenOn, String latitudeHoursText, String latitudeMinutesText, String latitudeSecondsText, String longitudeHoursText, String longitudeMinutesText, String longitudeSecondsText) throws UnknownHostException, ForemanNotActiveExeption, ForemanHasNoProjectsException
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);
        SharedPreferences company = Utility.CompanySettings(_parent);

        // Thirty-two slots hold sixteen name/value pairs.
        Object[] args = new Object[32];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "projectID";
        // Only the part before the first "~" is sent, so "123~Site" gives "123", and an empty
        // setting sends "" because splitting "" yields one empty element.
        args[5] = Utility.EncodeStringForUrl(company.getString("ProjectID", "").split("~")[0]);
        args[6] = "imageID";
        args[7] = info.ImageID;
        args[8] = "imageType";
        args[9] = info.ImageType;
        args[10] = "description";
        args[11] = Utility.EncodeStringForUrl(info.ImageDescription);
        args[12] = "imageDate";
        args[13] = info.ImageDate;
        args[14] = "imageBytes";
        args[15] = info.ImageFile;
        args[16] = "parentID";
        args[17] = Utility.EncodeStringForUrl(info.ParentID);
        args[18] = "imageTakenOn";
        args[19] = imageTakenOn;
        args[20] = "imageLatitudeDegrees";
        args[21] = latitudeHoursText;
        args[22] = "imageLatitudeMinutes";
        args[23] = latitudeMinutesText;
        args[24] = "imageLatitudeSeconds";
        args[25] = latitudeSecondsText;
        args[26] = "imageLongitudeDegrees";
        args[27] = longitudeHoursText;
        args[28] = "imageLongitudeMinutes";
        args[29] = longitudeMinutesText;
        args[30] = "imageLongitudeSeconds";
        args[31] = longitudeSecondsText;

        boolean result = false;

        // The loop runs with retryCount 2 and then 1. It stops at the first true result or when
        // decrementing reaches 0, so there are at most two calls.
        int retryCount = 2;

        do {
            result = BooleanWebServiceCall("UploadImage", args, retryCount == 0);
            if (result) {
                break;
            }
        } while (--retryCount > 0);

        return result;
    }

    /**
     * Uploads a maintenance work order image with the same two-attempt loop. Numeric coordinates
     * are turned into text with String.valueOf, and the raw bytes are serialized as base64 by the
     * registered marshaller.
     */
    public boolean UploadMaintenanceWorkOrderImage(MaintenanceWOImage imgObj, byte[] imgBytes) throws UnknownHostException, ForemanNotActiveExeption, ForemanHasNoProjectsException
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[28];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "uniqueID";
        args[5] = imgObj.getUniqueID();
        args[6] = "mwo_id";
        args[7] = imgObj.getMwo_id();
        args[8] = "description";
        args[9] = Utility.EncodeStringForUrl(imgObj.getDescription());
        args[10] = "imageID";
        args[11] = imgObj.getImageID();
        args[12] = "imageTakenOn";
        args[13] = imgObj.getImageTakenOn();
        args[14] = "imageLatitudeDegrees";
        args[15] = String.valueOf(imgObj.getImageLatitudeDegrees());
        args[16] = "imageLatitudeMinutes";
        args[17] = String.valueOf(imgObj.getImageLatitudeMinutes());
        args[18] = "imageLatitudeSeconds";
        args[19] = String.valueOf(imgObj.getImageLatitudeSeconds());
        args[20] = "imageLongitudeDegrees";
        args[21] = String.valueOf(imgObj.getImageLongitudeDegrees());
        args[22] = "imageLongitudeMinutes";
        args[23] = String.valueOf(imgObj.getImageLongitudeMinutes());
        args[24] = "imageLongitudeSeconds";
        args[25] = String.valueOf(imgObj.getImageLongitudeSeconds());
        args[26] = "image";
        args[27] = imgBytes;

        boolean result = false;

        int retryCount = 2;

        do {
            result = BooleanWebServiceCall("UploadMaintenanceWorkOrderImage", args, retryCount == 0);
            if (result) {
                break;
            }
        } while (--retryCount > 0);

        return result;
    }

    /**
     * Sends a diary day's data and signature and returns each reply property decoded into a string
     * array. A lost connection shows a "No Connection" dialog and returns an empty array. Foreman
     * and other exceptions still propagate.
     */
    public String[] TransferData(String diaryDate, String data, byte[] electronicSignature)
            throws Exception {

        SharedPreferences global = Utility.GlobalSettings(_parent);
        SharedPreferences company = Utility.CompanySettings(_parent);

        Object[] args = new Object[20];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "projectID";
        args[5] = Utility.EncodeStringForUrl(company.getString("ProjectID", "").split("~")[0]);
        args[6] = "diaryDate";
        args[7] = diaryDate;
        args[8] = "dataStream";
        // The data is URL-encoded, turned into UTF-8 bytes and then base64 text, so the server
        // gets two layers of encoding. The generic TransferData below sends only the URL-encoded
        // form.
        args[9] = Base64.encodeToString(Utility.EncodeStringForUrl(data).getBytes("UTF-8"), Base64.DEFAULT);
        args[10] = "version";
        try {
            // Unlike LogIn, this sends the bare versionName without the descriptive prefix.
            args[11] = _parent.getPackageManager().getPackageInfo(_parent.getPackageName(), 0).versionName;
        } catch (Exception e) {
            args[11] = "FMP Android ?";
        }
        args[12] = "electronicSignature";
        args[13] = electronicSignature;
        args[14] = "application";
        args[15] = "FMPMobile-Android";
        args[16] = "deviceToken";
        args[17] = global.getString("DeviceToken", "");
        args[18] = "production";
        // A Boolean object, serialized by ksoap2 as a boolean property.
        args[19] = true;

        SoapObject response = null;
        try {
            response = (SoapObject) SoapObjectWebServiceCall("TransferData", args);
        } catch (UnknownHostException e) {
            Utility.ShowError(_parent, "No Connection", "You are not connected to the internet.  Please connect and try again.", false);
        }

        if (response != null) {
            // The array length equals the reply's property count, so an empty reply gives a
            // zero-length array, as a failed call does.
            String[] result = new String[response.getPropertyCount()];
            for (int i = 0; i < response.getPropertyCount(); i++) {
                result[i] = Utility.DecodeStringForUrl(response.getProperty(i).toString());
            }
            return result;
        } else {
            return new String[0];
        }
    }

    /**
     * These named wrappers differ only in the server method they pass to the two-argument
     * TransferData, which sends the same ID, version and device-token arguments with each one.
     */
    public String[] FMPMobileDispatchTransferData(String data)
            throws Exception {
        return TransferData("FMPMobileDispatchTransferData", data);
    }

    public String[] FMPMaintenanceEmployeeTimeTransferData(String data)
            throws Exception {
        return TransferData("FMPMaintenanceEmployeeTimeTransferData", data);
    }

    public String[] FMPMaintenanceTransferData(String data)
            throws Exception {
        return TransferData("FMPMaintenanceTransferData", data);
    }

    public String[] FMPMobileHaulTransferData(String data)
            throws Exception {
        return TransferData("FMPMobileHaulTransferData", data);
    }

    public String[] FMPMobileDispatchEquipmentRequestsTransferData(String data)
            throws Exception {
        return TransferData("FMPMobileDispatchEquipmentRequestsTransferData", data);
    }

    public String[] FMPMobileDispatchEquipmentAvailabilityTransferData(String data)
            throws Exception {
        return TransferData("FMPMobileDispatchEquipmentAvailabilityTransferData", data);
    }

    public String[] TransferDataContacts(String data)
            throws Exception {
        return TransferData("TransferDataContacts", data);
    }

    /**
     * Generic upload used by the named wrappers: the method argument is the server method name.
     * The result handling matches the three-argument TransferData, including the empty array on no
     * connection.
     */
    public String[] TransferData(String method, String data)
            throws Exception {

        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[14];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "data";
        // The data is only URL-encoded here, with no base64 layer.
        args[5] = Utility.EncodeStringForUrl(data);
        args[6] = "version";
        try {
            args[7] = _parent.getPackageManager().getPackageInfo(_parent.getPackageName(), 0).versionName;
        } catch (Exception e) {
            args[7] = "FMP Android ?";
        }
        args[8] = "application";
        args[9] = "FMPMobile-Android";
        args[10] = "deviceToken";
        args[11] = global.getString("DeviceToken", "");
        args[12] = "production";
        args[13] = true;

        SoapObject response = null;
        try {
            response = (SoapObject) SoapObjectWebServiceCall(method, args);
        } catch (UnknownHostException e) {
            Utility.ShowError(_parent, "No Connection", "You are not connected to the internet.  Please connect and try again.", false);
        }

        if (response != null) {
            String[] result = new String[response.getPropertyCount()];
            for (int i = 0; i < response.getPropertyCount(); i++) {
                result[i] = Utility.DecodeStringForUrl(response.getProperty(i).toString());
            }
            return result;
        } else {
            return new String[0];
        }
    }

    /**
     * Uploads a diary image by ID with at most two attempts; true only when the server answers
     * "true".
     */
    public boolean UploadDailyDiaryImage(String imageID, byte[] imageBytes) throws UnknownHostException, ForemanNotActiveExeption, ForemanHasNoProjectsException
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[8];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "imageID";
        args[5] = imageID;
        args[6] = "imageBytes";
        args[7] = imageBytes;

        boolean result = false;

        int retryCount = 2;

        do {
            result = BooleanWebServiceCall("UploadDailyDiaryImage", args, retryCount == 0);
            if (result) {
                break;
            }
        } while (--retryCount > 0);

        return result;
    }

    /**
     * Same request shape and retry loop as UploadDailyDiaryImage, aimed at the form-field image
     * method.
     */
    public boolean UploadFormFieldImageEntries(String imageID, byte[] imageBytes) throws UnknownHostException, ForemanNotActiveExeption, ForemanHasNoProjectsException
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[8];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "imageID";
        args[5] = imageID;
        args[6] = "imageBytes";
        args[7] = imageBytes;

        boolean result = false;

        int retryCount = 2;

        do {
            result = BooleanWebServiceCall("UploadFormFieldImageEntries", args, retryCount == 0);
            if (result) {
                break;
            }
        } while (--retryCount > 0);

        return result;
    }

    /**
     * Downloads a diary image as bytes. A non-network failure gives an empty array without a
     * dialog, and connection failures throw UnknownHostException.
     */
    public byte[] GetDailyDiaryImage(String fileName) throws UnknownHostException {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[6];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "fileName";
        args[5] = fileName;

        return ByteWebServiceCall("GetDailyDiaryImage", args);
    }

    /**
     * Same as GetDailyDiaryImage, but for form-field images.
     */
    public byte[] GetFormFieldImage(String fileName) throws UnknownHostException {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[6];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "fileName";
        args[5] = fileName;

        return ByteWebServiceCall("GetFormFieldImage", args);
    }

    /**
     * Same download shape, for general project images.
     */
    public byte[] GetImage(String fileName) throws UnknownHostException {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[6];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "fileName";
        args[5] = fileName;

        return ByteWebServiceCall("GetImage", args);
    }

    /**
     * Same download shape, for maintenance work order images.
     */
    public byte[] GetMaintenanceWOImage(String fileName) throws UnknownHostException {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[6];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "fileName";
        args[5] = fileName;

        return ByteWebServiceCall("GetMaintenanceWOImage", args);
    }

    /**
     * Asks whether a full reload beats incremental updates since the stored LastTS. A server
     * answer of "false" also triggers the second attempt, because the loop cannot tell it from a
     * failure.
     */
    public Boolean CheckIfReloadIsFaster() throws Exception
    {
        boolean result = false;

        SharedPreferences global = Utility.GlobalSettings(_parent);
        SharedPreferences company = Utility.CompanySettings(_parent);

        String[] args = new String[6];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "lastTS";
        // LastTS defaults to 0 when none is stored, which presumably asks about the full history.
        args[5] = Utility.IntToString(company.getInt("LastTS", 0));

        int retryCount = 2;

        do {
            result = BooleanWebServiceCall("CheckIfReloadIsFaster", args, retryCount == 0);
            if (result) {
                break;
            }
        } while (--retryCount > 0);

        return result;
    }

    /**
     * Fetches updates since LastTS as a JSON array. It sends the three pending upgrade flags,
     * retries once on a null reply, and returns null if both calls give null.
     */
    public JSONArray CheckForUpdatesJSON(boolean includeGraphData) throws Exception
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);
        SharedPreferences company = Utility.CompanySettings(_parent);


        String[] args = new String[16];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "lastTS";
        args[5] = Utility.IntToString(company.getInt("LastTS", 0));
        args[6] = "includeGraphData";
        // The flags are sent as the literal strings "true"/"false" because the whole array is
        // typed String.
        args[7] = includeGraphData ? "true" : "false";
        args[8] = "upgradeToProjectWorkClasses";
        args[9] = company.getBoolean("UpgradeToProjectWorkClasses", false) ? "true" : "false";
        args[10] = "upgradeToProjectRequiredDocuments";
        args[11] = company.getBoolean("UpgradeToProjectRequiredDocuments", false) ? "true" : "false";
        args[12] = "upgradeToEquipmentClasses";
        args[13] = company.getBoolean("UpgradeToEquipmentClasses", false) ? "true" : "false";
        args[14] = "isAndroid";
        args[15] = "true";

        Log.d(this.toString(), "CheckForUpdates: " + Arrays.toString(args));
        SoapPrimitive result = SoapPrimitiveWebServiceCall("CheckForUpdatesJSON", args);
        if (result == null)
        {
            // A second call is made only for a null reply; exceptions from the first call are not
            // retried.
            result = SoapPrimitiveWebServiceCall("CheckForUpdatesJSON", args);
        }

        if (result != null) {
            // The upgrade flags are cleared before parsing, so a JSONException from a bad reply
            // still leaves them cleared. Once cleared, CheckForAvailableUpdates stops returning
            // true early and goes back to asking the server.
            SharedPreferences.Editor editor = Utility.CompanySettings(_parent).edit();
            editor.putBoolean("UpgradeToProjectWorkClasses", false);
            editor.putBoolean("UpgradeToProjectRequiredDocuments", false);
            editor.putBoolean("UpgradeToEquipmentClasses", false);
            editor.apply();

            return new JSONArray(result.toString());
        }

        return null;
    }

    /**
     * Reports whether the service answers "true" to an argument-free call. Every exception,
     * including the typed foreman ones, becomes false. A non-network failure still shows a dialog,
     * because the two-argument overload reports errors.
     */
    public boolean CheckConnection()
    {
        boolean result = false;
        try {
            result = BooleanWebServiceCall("CheckConnection", new String[0]);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Returns true at once, without a network call, while any upgrade flag is still set; otherwise
     * it asks the server about changes since LastTS.
     */
    public boolean CheckForAvailableUpdates() throws Exception
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);
        SharedPreferences company = Utility.CompanySettings(_parent);

        if (company.getBoolean("UpgradeToProjectWorkClasses", false) ||
                company.getBoolean("UpgradeToProjectRequiredDocuments", false) ||
                company.getBoolean("UpgradeToEquipmentClasses", false)) {
            return true;
        }

        String[] args = new String[8];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "lastTS";
        args[5] = Utility.IntToString(company.getInt("LastTS", 0));
        args[6] = "isAndroid";
        args[7] = "true";

        try {
            // Calls the low-level method directly, so connection failures other than
            // UnknownHostException are rethrown with their own types.
            return WebServiceCall("CheckForAvailableUpdates", args).getResponse().toString().equals("true");
        } catch (Exception e) {
            // Only foreman texts are translated; every other exception leaves unchanged.
            if (e instanceof UnknownHostException) {
                throw (UnknownHostException)e;
            }
            if (e.getMessage() != null && e.getMessage().contains("Foreman is no longer active")) {
                throw new ForemanNotActiveExeption();
            }
            if (e.getMessage() != null && e.getMessage().contains("Foreman has no projects")) {
                throw new ForemanHasNoProjectsException();
            }
            throw e;
        }
    }

    /**
     * Uploads a time-entry signature with two attempts. The foremanID argument is the passed
     * employee ID, not the stored one, and the date text is URL-encoded.
     */
    public boolean SaveMaintenanceEmployeeTimeSignature(String employeeIDString, String dateString, byte[] signatureBytes) throws UnknownHostException, ForemanNotActiveExeption, ForemanHasNoProjectsException {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[8];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(employeeIDString);
        args[4] = "entryDate";
        args[5] = Utility.EncodeStringForUrl(dateString);
        args[6] = "signature";
        args[7] = signatureBytes;

        boolean result = false;

        int retryCount = 2;

        do {
            result = BooleanWebServiceCall("SaveMaintenanceEmployeeTimeSignature", args, retryCount == 0);
            if (result) {
                break;
            }
        }
        while (--retryCount > 0);

        return result;
    }

    /**
     * Uploads a signature for one document entry and employee, with the same at-most-two-attempt
     * loop.
     */
    public boolean SaveDocumentSignature(String docID, String employeeIDString, byte[] signatureBytes, String signedDate, String uniqueID)
            throws UnknownHostException, ForemanNotActiveExeption, ForemanHasNoProjectsException {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[14];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "documentEntryID";
        args[5] = docID;
        args[6] = "employeeID";
        args[7] = Utility.EncodeStringForUrl(employeeIDString);
        args[8] = "signature";
        args[9] = signatureBytes;
        args[10] = "signedDate";
        args[11] = signedDate;
        args[12] = "uniqueID";
        args[13] = uniqueID;

        boolean result = false;

        int retryCount = 2;

        do {
            result = BooleanWebServiceCall("SaveDocumentSignature", args, retryCount == 0);
            if (result) {
                break;
            }
        }
        while (--retryCount > 0);

        return result;
    }

    /**
     * Uploads a document's bytes and extension. The page count is sent as an Integer under the
     * name "segment", and the same two-attempt loop applies.
     */
    public boolean UploadDailyDiaryDocument(String documentID, String extension, byte[] imageBytes, int pdfPageCount) throws UnknownHostException, ForemanNotActiveExeption, ForemanHasNoProjectsException
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[12];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "documentEntryID";
        args[5] = documentID;
        args[6] = "fileExtension";
        args[7] = extension;
        args[8] = "fileBytes";
        args[9] = imageBytes;
        args[10] = "segment";
        args[11] = pdfPageCount;

        boolean result = false;
        int retryCount = 2;

        do {
            result = BooleanWebServiceCall("UploadDailyDiaryDocument", args, retryCount == 0);
            if (result) {
                break;
            }
        }
        while (--retryCount > 0);

        return result;
    }

    /**
     * Downloads one segment of a document; the int segment is autoboxed into the request, and a
     * failure returns an empty array.
     */
    public byte[] GetDocument(String fileName, int segment) throws UnknownHostException {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[8];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "fileName";
        args[5] = fileName;
        args[6] = "segment";
        args[7] = segment;

        return ByteWebServiceCall("GetDocument", args);
    }

    /**
     * Same as GetDocument, for diary documents.
     */
    public byte[] GetDailyDiaryDocument(String fileName, int segment) throws UnknownHostException {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[8];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "fileName";
        args[5] = fileName;
        args[6] = "segment";
        args[7] = segment;

        return ByteWebServiceCall("GetDailyDiaryDocument", args);
    }

    /**
     * Downloads the stored signature bytes for a document entry and employee; a non-network
     * failure gives an empty array.
     */
    public byte[] GetDocumentSignature(String docID, String employeeIDString) throws UnknownHostException {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[8];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "documentEntryID";
        args[5] = docID;
        args[6] = "employeeID";
        args[7] = Utility.EncodeStringForUrl(employeeIDString);

        return ByteWebServiceCall("GetDocumentSignature", args);
    }

    /**
     * Downloads an equipment class icon, with a fixed product ID sent alongside.
     */
    public byte[] GetEquipmentClassIcon(String equipmentClassUniqueID) throws UnknownHostException {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[8];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "equipmentClassUniqueID";
        args[5] = equipmentClassUniqueID;
        args[6] = "productID";
        args[7] = "FieldManagerMobile";

        return ByteWebServiceCall("GetEquipmentClassIcon", args);
    }

    /**
     * Returns the production summary rows for a date and work code as decoded strings, or null
     * when the reply is null, unlike TransferData, which returns an empty array.
     */
    public String[] PopulateProductionSummary(Date selectedDate, String selectedWorkCodeUniqueID) throws Exception {
        SharedPreferences global = Utility.GlobalSettings(_parent);
        SharedPreferences company = Utility.CompanySettings(_parent);

        String[] args = new String[10];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "projectID";
        args[5] = Utility.EncodeStringForUrl(company.getString("ProjectID", "").split("~")[0]);
        args[6] = "diaryDate";
        // The date is sent as zero-padded month/day/four-digit year text, formatted in the
        // device's local time.
        args[7] = DateFormat.format("MM/dd/yyyy", selectedDate).toString();
        args[8] = "costCodeID";
        args[9] = Utility.EncodeStringForUrl(selectedWorkCodeUniqueID);

        SoapObject response = (SoapObject) SoapObjectWebServiceCall("PopulateProductionSummary", args);
        if (response != null) {
            String[] result = new String[response.getPropertyCount()];
            for (int i = 0; i < response.getPropertyCount(); i++) {
                result[i] = Utility.DecodeStringForUrl(response.getProperty(i).toString());
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Uploads a change-order signature with its cost code details, at most twice. maxQuantity is
     * sent unencoded under the name "planQuantity".
     */
    public boolean UploadChangeOrderSignature(String costCodeID, String costCodeDescription, String maxQuantity, String unit, String reason,
                                              String changeOrderRequestedBy, String uniqueID, byte[] signatureBytes) throws UnknownHostException, ForemanNotActiveExeption, ForemanHasNoProjectsException
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);
        SharedPreferences company = Utility.CompanySettings(_parent);

        Object[] args = new Object[22];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "projectID";
        args[5] = Utility.EncodeStringForUrl(company.getString("ProjectID", "").split("~")[0]);
        args[6] = "costCodeID";
        args[7] = Utility.EncodeStringForUrl(costCodeID);
        args[8] = "costCodeDescription";
        args[9] = Utility.EncodeStringForUrl(costCodeDescription);
        args[10] = "planQuantity";
        args[11] = maxQuantity;
        args[12] = "unit";
        args[13] = Utility.EncodeStringForUrl(unit);
        args[14] = "reason";
        args[15] = Utility.EncodeStringForUrl(reason);
        args[16] = "changeOrderRequestedBy";
        args[17] = Utility.EncodeStringForUrl(changeOrderRequestedBy);
        args[18] = "uniqueID";
        args[19] = uniqueID;
        args[20] = "signatureBytes";
        args[21] = signatureBytes;

        boolean result = false;

        int retryCount = 2;

        do {
            result = BooleanWebServiceCall("UploadChangeOrderSignature", args, retryCount == 0);
            if (result) {
                break;
            }
        } while (--retryCount > 0);

        return result;
    }

    /**
     * Reports an error, its log and the app version to the service. Failures of the service call
     * are caught and logged at debug level, so they do not reach the caller.
     */
    public void SendError(String subject, String message) throws UnknownHostException, ForemanNotActiveExeption, ForemanHasNoProjectsException
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[16];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "productID";
        args[3] = Utility.EncodeStringForUrl("FMP Mobile Android");
        args[4] = "serialNumber";
        args[5] = global.getString("SerialNumber", "");
        args[6] = "userID";
        args[7] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[8] = "version";
        try {
            args[9] = Utility.EncodeStringForUrl("FMP Mobile - Android Version: " + _parent.getPackageManager().getPackageInfo(_parent.getPackageName(), 0).versionName);
        } catch (Exception e) {
            args[9] = Utility.EncodeStringForUrl("FMP Android ?");
        }
        args[10] = "errorDescription";
        args[11] = Utility.EncodeStringForUrl(subject);
        args[12] = "errorMessage";
        args[13] = Utility.EncodeStringForUrl(message);
        args[14] = "log";
        // The whole log from Utility.GetLog is URL-encoded and sent with each report.
        args[15] = Utility.EncodeStringForUrl(Utility.GetLog());

        // For this customer ID (compared case-insensitively), a local timestamp is prefixed to
        // both the subject and the message, replacing the values set above.
        if (global.getString("CustomerID", "").equalsIgnoreCase("FMPDevelopment"))
        {
            String date = DateFormat.format("MM/dd/yyyy HH:mm:ss", new java.util.Date()).toString();
            args[11] = Utility.EncodeStringForUrl(date + " - " + subject);
            args[13] = Utility.EncodeStringForUrl(date + " - " + message);
        }

        Log.d(this.toString(), "SendError args: " + Arrays.toString(args));

        try {
            WebServiceCall("SendErrorWithLogAndroid", args).getResponse();
        } catch (Exception e) {
            Log.d(this.toString(), "SendError Exception: " + e);
        }
    }

    /**
     * Requests that a transmitted diary be withdrawn. The reply is ignored, and exceptions from
     * the wrapper propagate.
     */
    public void SendUntransmitRequest(String untransmitID, String untransmitDate) throws Exception
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);
        SharedPreferences company = Utility.CompanySettings(_parent);

        String[] args = new String[10];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "dailyDiaryID";
        args[3] = Utility.EncodeStringForUrl(untransmitID);
        args[4] = "projectID";
        args[5] = Utility.EncodeStringForUrl(company.getString("ProjectID", "").split("~")[0]);
        args[6] = "foremanID";
        args[7] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[8] = "diaryDate";
        args[9] = untransmitDate;

        SoapObjectWebServiceCall("SendUntransmitRequest", args);
    }

    /**
     * Gets historic weather text for a date and location. Errors propagate because throwOnError is
     * true, and an empty reply gives "".
     */
    public String GetHistoricWeather(String diaryDate, String address) throws Exception
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        String[] args = new String[8];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "diaryDate";
        args[5] = diaryDate;
        args[6] = "location";
        args[7] = address;

        String result = StringWebServiceCall("GetHistoricWeather", args, true);

        if (result != null) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * Same request shape as GetHistoricWeather, sent to the current-weather method.
     */
    public String GetWeather(String diaryDate, String address) throws Exception
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        String[] args = new String[8];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "diaryDate";
        args[5] = diaryDate;
        args[6] = "location";
        args[7] = address;

        String result = StringWebServiceCall("GetWeather", args, true);
        if (result != null) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * Asks the service to send an email with an attachment. The reply is ignored, and any
     * exception goes to Utility.HandleException with a context description instead of being
     * thrown.
     */
    public void SendEmailWithAttachment(String emailTo, String emailFrom, String subject, String message, byte[] attachment, String attachmentName)
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        Object[] args = new Object[18];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "foremanID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "toEmailAddress";
        args[5] = Utility.EncodeStringForUrl(emailTo);
        args[6] = "fromEmailAddress";
        args[7] = Utility.EncodeStringForUrl(emailFrom);
        args[8] = "subject";
        args[9] = Utility.EncodeStringForUrl(subject);
        args[10] = "message";
        args[11] = Utility.EncodeStringForUrl(message);
        args[12] = "productID";
        args[13] = "FieldManagerMobile";
        args[14] = "attachment";
        args[15] = attachment;
        args[16] = "attachmentName";
        args[17] = attachmentName;

        try {
            WebServiceCall("SendEmailWithAttachment", args).getResponse();
        } catch (Exception e) {
            Utility.HandleException(_parent, e, "emailing customer database", true);
        }
    }

    /**
     * Registers the push token for the stored employee. It returns without a call before any
     * employee ID is saved, and all call failures are ignored.
     */
    public void RegisterDeviceToken(String deviceToken)
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        String empID = global.getString("EmployeeID", "");
        if (empID.equals("")) {
            return;
        }

        Object[] args = new Object[10];
        args[0] = "customerID";
        args[1] = global.getString("CustomerID", "");
        args[2] = "employeeID";
        args[3] = Utility.EncodeStringForUrl(global.getString("EmployeeID", ""));
        args[4] = "application";
        args[5] = "FMPMobile-Android";
        args[6] = "deviceToken";
        args[7] = deviceToken;
        args[8] = "production";
        args[9] = true;

        if ("" == args[3].toString()) {
            return;
        }

        try {
            WebServiceCall("RegisterDeviceToken", args).getResponse();
        } catch (Exception e) {
        }
    }

    /**
     * Sends an employee's coordinates for a material move and returns the decoded reply. Values
     * are sent unencoded, and errors propagate because throwOnError is true.
     */
    public String UpdateEmployeeIDLocation(String materialMoveID, String employeeID, String latitude, String longitude) throws Exception
    {
        SharedPreferences global = Utility.GlobalSettings(_parent);

        return StringWebServiceCall("UpdateEmployeeIDLocation", new Object[]{
                "customerID", global.getString("CustomerID", ""),
                "materialMoveID", materialMoveID,
                "employeeID", employeeID,
                "latitude", latitude,
                "longitude", longitude
        }, true);
    }
    // endregion
}
