/*
 * Acts as a static client for a SOAP 1.1 web service exposed as an ASP.NET .asmx endpoint, built
 * on the ksoap2 library. Every method takes the same path. It builds a SoapObject for one
 * operation and adds named parameters, then wraps it in a .NET-style envelope. It posts the
 * envelope to URL_PATH+SERVICE_NAME with NAMESPACE+operation as the SOAP action, and reads back
 * either a single primitive (returned as text or parsed to int) or a list of records copied into
 * HashMaps keyed by field name. Network, XML and parse failures inside each request are caught,
 * logged and turned into a sentinel value, so callers must inspect results rather than catch
 * exceptions. Each call builds its own envelope and transport and blocks on network I/O; the only
 * state shared between calls is the public static fields.
 */
package priviNor.main;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PhoneWebService {
	
	/**
	 * Base address of the service. It is not final, and every method reads it when it builds its
	 * transport, so reassigning it redirects all later calls. SERVICE_NAME is appended with no
	 * separator, so the value must keep its trailing slash.
	 */
	public static  String URL_PATH="https://parentservice.example/BabyCareService/";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Appended to URL_PATH to form the one endpoint that every method here posts to.
     */
    public static final String SERVICE_NAME="PhoneService.asmx";
    /**
     * XML namespace of every request element and the prefix of every SOAP action, which is formed
     * as NAMESPACE + operation name. It must match the namespace the service declares, or every
     * call fails inside its try block and returns that method's sentinel.
     */
    public static final String NAMESPACE="http://service.example/";
	/**
	 * Public, static and mutable, so a single list is shared across the whole process. LinkedList
	 * is not synchronized, so code that touches it from more than one thread must lock around each
	 * access.
	 */
	public static LinkedList<Integer> queueMusicList = new LinkedList<Integer>();

	/**
	 * Public static flag that starts as true. It is a plain, non-volatile boolean, so a write on
	 * one thread is not guaranteed to be seen by another thread without synchronization.
	 */
	public static boolean music_flag=true;
	/**
	 * Sends phoneNumber and returns the service's single reply value as text. On any exception it
	 * returns "0", so a caller cannot tell a failure apart from a genuine server reply of "0".
	 */
	public static  String QueryStudentEvent_Summary(String phoneNumber) {
		String strReturn = null;
		try{
			String METHOD_NAME="QueryStudentEvent_Summary";
	        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
	        soapobject.addProperty("phoneNumber", phoneNumber);
	        // SOAP 1.1 envelope. Setting dotNet switches ksoap2 to the parameter encoding that
	        // ASP.NET services expect. Every method in this class sets both the same way, so
	        // server-side parameter binding relies on them.
	        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelop.dotNet=true;
	        envelop.setOutputSoapObject(soapobject);
	        // A new transport is built for each call from the current URL_PATH, so no connection
	        // object is kept between calls.
	        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
	        // Blocks until the reply arrives. A network failure raises IOException and malformed
	        // XML raises XmlPullParserException, and both end up in the catch below. Because the
	        // call blocks, it must not run on the Android main thread; if it does, the platform's
	        // main-thread network exception is caught the same way.
	        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
	        // getResponse yields the value of the first child of the reply body. The cast throws
	        // ClassCastException if the service returns a complex element, and that also leads to
	        // "0".
	        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
	        strReturn = soapPrimitive.toString();
		}catch(Exception e){
			String tag = "QueryStudentEvent_Summary";
			Log.e(tag, "error=" + e.getMessage());
			strReturn  = "0";
		}
		// Requests a garbage collection on every path, success or failure, just before returning.
		System.gc();
		return strReturn;
	}
	
	/**
	 * Returns one map per record, each holding company_name, student_name and student_event as
	 * strings. For example, a reply holding two records gives a two-element list, and a reply with
	 * no records gives an empty list. A network failure gives a single sentinel row whose
	 * company_name is "IOException".
	 */
	public static  ArrayList<HashMap<String, Object>> QueryStudentEvent_CheckList(String phoneNumber) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		try{
			HashMap<String, Object> map = null;
			String METHOD_NAME="QueryStudentEvent_CheckList";
	        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
	        soapobject.addProperty("phoneNumber", phoneNumber);
	        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelop.dotNet=true;
	        envelop.setOutputSoapObject(soapobject);
	        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
	        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
	        // bodyIn is the reply's top element. Its first property is the operation's result
	        // element, and each child of that element is one record. If the result has no
	        // children, the loop never runs.
	        SoapObject detail = (SoapObject)envelop.bodyIn;
	        SoapObject soap1 = (SoapObject) detail .getProperty(0);
	        for(int i=0;i<soap1.getPropertyCount();i++){      
	        	 map = new HashMap<String, Object>();
	    	     // Each record must be a complex element. A primitive child makes the cast throw,
	    	     // which appends an "Error" row.
	    	     SoapObject soap2 = (SoapObject) soap1.getProperty(i); 
	    	     // Fields are looked up by exact name and converted with toString. If a lookup or
	    	     // conversion throws partway through, the rows already added stay in data and the
	    	     // "Error" row is appended after them, so the sentinel is not always at index 0.
	    	     String company_name  = soap2.getProperty("company_name").toString();
	    	     String student_name  = soap2.getProperty("student_name").toString();
	    	     String student_event = soap2.getProperty("student_event").toString();			
	    	     
	    	     map.put("company_name",company_name );
	    	     map.put("student_name",student_name);
	    	     map.put("student_event",student_event);	    	     
		    	 data.add(map);  		    	     
	        }  		        
		} catch (IOException e) {
			// The IOException can only come from the call itself, before any row exists, so this
			// sentinel is always the only row. If the exception has a null message, nothing is
			// added and the result is an empty list, the same as a reply with no records.
			if(e.getMessage()!=null){
				String tag = "QueryStudentEvent_CheckList";
				Log.e(tag, "IOException error=" + e.getMessage());	
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("company_name",  "IOException" );
				map.put("student_name",  "" );
				map.put("student_event", "" );
				data.add(map);  
				
				
			}   	
		}
		catch(Exception e){
			String tag = "QueryStudentEvent_CheckList";
			Log.e(tag, "error=" + e.getMessage());	
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("company_name",  "Error" );
			map.put("student_name",  "" );
			map.put("student_event", ""  );
			data.add(map);  			
		}
		System.gc();
		return data;
	}
	
		/**
		 * Sends the same request and builds rows of the same three-key shape as
		 * QueryStudentEvent_CheckList, including the same sentinels; only the operation name
		 * differs.
		 */
		public static  ArrayList<HashMap<String, Object>> QueryStudentEvent_PhoneLog(String phoneNumber) {
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			try{
				HashMap<String, Object> map = null;
				String METHOD_NAME="QueryStudentEvent_PhoneLog";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        // Follows the same reply layout as the other list queries: the first property of
		        // the body holds one child element per record.
		        SoapObject detail = (SoapObject)envelop.bodyIn;
		        SoapObject soap1 = (SoapObject) detail .getProperty(0);
		        for(int i=0;i<soap1.getPropertyCount();i++){      
		        	 map = new HashMap<String, Object>();
		    	     SoapObject soap2 = (SoapObject) soap1.getProperty(i); 
		    	     String company_name  = soap2.getProperty("company_name").toString();
		    	     String student_name  = soap2.getProperty("student_name").toString();
		    	     String student_event = soap2.getProperty("student_event").toString();			
		    	     
		    	     map.put("company_name",company_name );
		    	     map.put("student_name",student_name);
		    	     map.put("student_event",student_event);	    	     
			    	 data.add(map);  		    	     
		        }  		        
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "QueryStudentEvent_PhoneLog";
					Log.e(tag, "IOException error=" + e.getMessage());	
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("company_name",  "IOException" );
					map.put("student_name",  "" );
					map.put("student_event", "" );
					data.add(map);  
					
					
				}   	
			}
			catch(Exception e){
				String tag = "QueryStudentEvent_PhoneLog";
				Log.e(tag, "error=" + e.getMessage());	
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("company_name",  "Error" );
				map.put("student_name",  "" );
				map.put("student_event", ""  );
				data.add(map);  			
			}
			System.gc();
			return data;
		}
		
		/**
		 * Sends the same request and builds the same three-key rows and sentinels as
		 * QueryStudentEvent_CheckList, but against the AppNews operation.
		 */
		public static  ArrayList<HashMap<String, Object>>  QueryStudentEvent_AppNews(String phoneNumber) {
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			try{
				HashMap<String, Object> map = null;
				String METHOD_NAME="QueryStudentEvent_AppNews";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapObject detail = (SoapObject)envelop.bodyIn;
		        SoapObject soap1 = (SoapObject) detail .getProperty(0);
		        for(int i=0;i<soap1.getPropertyCount();i++){      
		        	 map = new HashMap<String, Object>();
		    	     SoapObject soap2 = (SoapObject) soap1.getProperty(i); 
		    	     String company_name  = soap2.getProperty("company_name").toString();
		    	     String student_name  = soap2.getProperty("student_name").toString();
		    	     String student_event = soap2.getProperty("student_event").toString();			
		    	     
		    	     map.put("company_name",company_name );
		    	     map.put("student_name",student_name);
		    	     map.put("student_event",student_event);	    	     
			    	 data.add(map);  		    	     
		        }  		        
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "QueryStudentEvent_AppNews";
					Log.e(tag, "IOException error=" + e.getMessage());	
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("company_name",  "IOException" );
					map.put("student_name",  "" );
					map.put("student_event", "" );
					data.add(map);  
					
					
				}   	
			}
			catch(Exception e){
				String tag = "QueryStudentEvent_AppNews";
				Log.e(tag, "error=" + e.getMessage());	
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("company_name",  "Error" );
				map.put("student_name",  "" );
				map.put("student_event", ""  );
				data.add(map);  			
			}
			System.gc();
			return data;
		}
		
		/**
		 * Returns rows with eight keys, including created_date, flag_type, news_flag and
		 * student_photo_path. The sentinel rows carry fewer keys. The "IOException" row has no
		 * student_photo_path, and the "Error" row has only company_name, class_name, student_name,
		 * student_event and flag_type. Code reading other keys from a sentinel row therefore gets
		 * null.
		 */
		public static  ArrayList<HashMap<String, Object>>  QueryStudentCheckList(String phoneNumber) {
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			try{
				HashMap<String, Object> map = null;
				String METHOD_NAME="QueryStudentCheckList";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapObject detail = (SoapObject)envelop.bodyIn;
		        SoapObject soap1 = (SoapObject) detail .getProperty(0);
		        for(int i=0;i<soap1.getPropertyCount();i++){      
		        	 map = new HashMap<String, Object>();
		    	     SoapObject soap2 = (SoapObject) soap1.getProperty(i); 
		    	     // All eight fields must be present in every record. Any lookup that throws
		    	     // ends the loop and appends the "Error" row after the rows built so far.
		    	     String company_name  = soap2.getProperty("company_name").toString();
		    	     String class_name    = soap2.getProperty("class_name").toString();
		    	     String student_name  = soap2.getProperty("student_name").toString();
		    	     String student_event = soap2.getProperty("student_event").toString();			
		    	     String created_date  = soap2.getProperty("created_date").toString();
		    	     String flag_type     = soap2.getProperty("flag_type").toString();
		    	     String news_flag     = soap2.getProperty("news_flag").toString();
		    	     String student_photo_path  = soap2.getProperty("student_photo_path").toString();
		    	     
		    	     map.put("company_name",company_name );
		    	     map.put("class_name",class_name );
		    	     map.put("student_name",student_name);
		    	     map.put("student_event",student_event);
		    	     map.put("created_date",created_date);
		    	     map.put("flag_type", flag_type);
		    	     map.put("news_flag", news_flag);
		    	     map.put("student_photo_path", student_photo_path);
		    	     
		    	    
			    	 data.add(map);  		    	     
		        }  		        
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "QueryStudentCheckList";
					Log.e(tag, "IOException error=" + e.getMessage());	
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("company_name",  "IOException" );
					map.put("class_name",    "" );
					map.put("student_name",  "" );
					map.put("student_event", "" );
					map.put("created_date",  "" );
					map.put("flag_type",     "" );
					map.put("news_flag",     "" );
		    	    
					data.add(map);  
					
				}   	
			}
			catch(Exception e){	
				String tag = "QueryStudentCheckList";
				Log.e(tag, "error=" + e.getMessage());	
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("company_name",  "Error" );
				map.put("class_name",  "" );
				map.put("student_name",  "" );
				map.put("student_event", ""  );
				map.put("flag_type", ""  );
				data.add(map);  			
			}
			System.gc();
			return data;
		}
		
		/**
		 * Returns rows with ten keys: the three common fields, created_date, news_flag through
		 * news_flag4, event_id and student_photo_path. All values are kept as the text the service
		 * sent, so any numeric or date handling is left to the caller.
		 */
		public static  ArrayList<HashMap<String, Object>>  QueryPhoneLogList(String phoneNumber) {
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			try{
				HashMap<String, Object> map = null;
				String METHOD_NAME="QueryPhoneLogList";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapObject detail = (SoapObject)envelop.bodyIn;
		        SoapObject soap1 = (SoapObject) detail .getProperty(0);
		        for(int i=0;i<soap1.getPropertyCount();i++){      
		        	 map = new HashMap<String, Object>();
		        	 SoapObject soap2 = (SoapObject) soap1.getProperty(i); 
		        	 
		        	 // All ten fields are read before the map is filled, so a missing field throws
		        	 // before that record's map is added and only earlier records survive.
		        	 String company_name  = soap2.getProperty("company_name").toString();
		    	     String student_name  = soap2.getProperty("student_name").toString();
		    	     String student_event = soap2.getProperty("student_event").toString();	
		    	     
		    	     String created_date = soap2.getProperty("created_date").toString();	
		    	     String news_flag = soap2.getProperty("news_flag").toString();	
		    	     String news_flag2 = soap2.getProperty("news_flag2").toString();	
		    	     String news_flag3 = soap2.getProperty("news_flag3").toString();	
		    	     String news_flag4 = soap2.getProperty("news_flag4").toString();		
		    	     
		    	     String event_id = soap2.getProperty("event_id").toString();		
		    	     String student_photo_path = soap2.getProperty("student_photo_path").toString();	
		    	  		    	     
		    	     
		    	     map.put("company_name",company_name );
		    	     map.put("student_name",student_name);
		    	     map.put("student_event",student_event);	
		    	     
		    	     map.put("created_date",created_date);
		    	     map.put("news_flag",news_flag);		
		    	     map.put("news_flag2",news_flag2);	
		    	     map.put("news_flag3",news_flag3);	
		    	     map.put("news_flag4",news_flag4);
		    	     
		    	     map.put("event_id",event_id);
		    	     map.put("student_photo_path",student_photo_path);	
		    	 			    	     
			    	 data.add(map);  		    	     
		        }  		        
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "QueryPhoneLogList";
					Log.e(tag, "IOException error=" + e.getMessage());	
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("company_name",  "IOException" );
					map.put("student_name",  "" );
					map.put("student_event", "" );
					
					map.put("created_date", "");				
					map.put("news_flag", "" );
		    	    map.put("news_flag2", "");		
		    	    
					data.add(map);  
					
				}   	
			}
			catch(Exception e){
				String tag = "QueryPhoneLogList";
				Log.e(tag, "error=" + e.getMessage());	
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("company_name",  "Error" );
				map.put("student_name",  "" );
				map.put("student_event", ""  );
				data.add(map);  			
			}
			System.gc();
			return data;
		}
		
		/**
		 * Returns rows with fifteen keys taken from each record, among them appNews_id,
		 * m_type_list, reply, allow_vote_flag, picUrlList, reply_content, allow_reply_flag and
		 * reply_content_school. Each value is stored as the text of the reply field, so picUrlList
		 * stays one string and is not split here.
		 */
		public static  ArrayList<HashMap<String, Object>>  QueryCompanyAppNews(String phoneNumber) {
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			try{
				HashMap<String, Object> map = null;
				String METHOD_NAME="QueryCompanyAppNews";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapObject detail = (SoapObject)envelop.bodyIn;
		        SoapObject soap1 = (SoapObject) detail .getProperty(0);
		        for(int i=0;i<soap1.getPropertyCount();i++){      
		        	 map = new HashMap<String, Object>();
		    	     SoapObject soap2 = (SoapObject) soap1.getProperty(i); 
		    	     // Every one of the fifteen names must appear in each record. One absent field
		    	     // stops the loop at that record and appends an "Error" row.
		    	     String appNews_id  							= soap2.getProperty("appNews_id").toString();
		    	     String company_name  						= soap2.getProperty("company_name").toString();		    	    
		    	     String class_name  						= soap2.getProperty("class_name").toString();
		    	     String student_name  						= soap2.getProperty("student_name").toString();
		    	     String student_event 						= soap2.getProperty("student_event").toString();			
		    	     String created_date  						= soap2.getProperty("created_date").toString();
		    	     String news_flag     						= soap2.getProperty("news_flag").toString();	
		    	     String student_photo_path     				= soap2.getProperty("student_photo_path").toString();	
		    	     String m_type_list     					= soap2.getProperty("m_type_list").toString();	
		    	     String reply     							= soap2.getProperty("reply").toString();	
		    	     
		    	     String allow_vote_flag     				= soap2.getProperty("allow_vote_flag").toString();	
		    	     String picUrlList     						= soap2.getProperty("picUrlList").toString();			    	     
		    	     String reply_content  						= soap2.getProperty("reply_content").toString();
		    	     String allow_reply_flag					= soap2.getProperty("allow_reply_flag").toString();
		    	     String reply_content_school				= soap2.getProperty("reply_content_school").toString();
		    	     
		    	     map.put("appNews_id", appNews_id);
		    	     map.put("company_name", company_name );
		    	     map.put("class_name", class_name);
		    	     map.put("student_name", student_name);
		    	     map.put("student_event",student_event);
		    	     map.put("created_date", created_date);
		    	     map.put("news_flag", news_flag);
		    	     map.put("student_photo_path", student_photo_path);
		    	     map.put("m_type_list", m_type_list);
		    	     map.put("reply", reply);
		    	     
		    	     map.put("allow_vote_flag", allow_vote_flag  );
		    	     map.put("picUrlList", picUrlList);
		    	     map.put("reply_content", reply_content);
		    	     map.put("allow_reply_flag", allow_reply_flag);
		    	     map.put("reply_content_school", reply_content_school);
				    	
		    	     data.add(map);  		    	     
		        }  		        
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "QueryCompanyAppNews";
					Log.e(tag, "IOException error=" + e.getMessage());	
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("company_name",  "IOException" );
					map.put("student_name",  "" );
					map.put("student_event", "" );
					data.add(map);  
					
				}   	
			}
			catch(Exception e){
				String tag = "QueryCompanyAppNews";
				Log.e(tag, "error=" + e.getMessage());	
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("company_name",  "Error" );
				map.put("student_name",  ""      );
				map.put("student_event", ""      );
				map.put("created_date", "" );
				map.put("news_flag", "" );
				data.add(map);  			
			}
			System.gc();
			return data;
		}
		
		/**
		 * Sends four device strings and parses the reply as an int. For example, a reply of "5"
		 * returns 5, a reply of "abc" makes parseInt throw and returns -1, and a network failure
		 * also returns -1. So a server reply of -1 cannot be told apart from a failure.
		 */
		public static  int CheckParentPhoneLog(String phoneNumber,String IMEI,String IMSI,String MODEL) {
			int return_id = -1;
			try{
				String METHOD_NAME="CheckParentPhoneLog";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        soapobject.addProperty("IMEI", IMEI);
		        soapobject.addProperty("IMSI", IMSI);
		        soapobject.addProperty("MODEL", MODEL);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		        // parseInt accepts an optional sign but no spaces, so a reply of " 5" throws
		        // NumberFormatException and the method returns -1.
		        return_id = Integer.parseInt((soapPrimitive.toString()));
		        String tag = "CheckParentPhoneLog";
		        // Logs the phone number, IMEI, IMSI and raw reply at error level on every
		        // successful call.
		        Log.e(tag, "result="+phoneNumber+":"+IMEI+":"+IMSI+":"+soapPrimitive.toString());
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "CheckParentPhoneLog";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						return_id = -1;
					}
				}   	
			}
			catch(Exception e){
				String tag = "CheckParentPhoneLog";
				Log.e(tag, "error=" + e.getMessage());			
			}
			
			System.gc();
			return return_id;
		}
		
		/**
		 * Works like CheckParentPhoneLog, with regId as an added fifth parameter. Parameter names
		 * must match the service's names exactly, including case.
		 */
		public static  int CheckParentPhoneLogWithGCM(String phoneNumber,String IMEI,String IMSI,String MODEL,String regId) {
			int return_id = -1;
			try{
				String METHOD_NAME="CheckParentPhoneLogWithGCM";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        soapobject.addProperty("IMEI", IMEI);
		        soapobject.addProperty("IMSI", IMSI);
		        soapobject.addProperty("MODEL", MODEL);
		        soapobject.addProperty("regId", regId);
		        
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        // A non-primitive reply fails the cast and a non-numeric one fails parseInt; both
		        // leave the result at -1.
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		        return_id = Integer.parseInt((soapPrimitive.toString()));
		        String tag = "CheckParentPhoneLogWithGCM";
		        Log.e(tag, "result="+phoneNumber+":"+IMEI+":"+IMSI+":"+soapPrimitive.toString());
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "CheckParentPhoneLogWithGCM";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						return_id = -1;
					}
				}   	
			}
			catch(Exception e){
				String tag = "CheckParentPhoneLogWithGCM";
				Log.e(tag, "error=" + e.getMessage());			
			}
			
			System.gc();
			return return_id;
		}
		
		/**
		 * Works like CheckParentPhoneLogWithGCM, adding version and phoneType. All seven values
		 * are sent as strings under these exact names.
		 */
		public static  int CheckParentPhoneLogWithGCMFull(String phoneNumber,String IMEI,String IMSI,String MODEL,String regId,String version,String phoneType) {
			int return_id = -1;
			try{
				String METHOD_NAME="CheckParentPhoneLogWithGCMFull";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        soapobject.addProperty("IMEI", IMEI);
		        soapobject.addProperty("IMSI", IMSI);
		        soapobject.addProperty("MODEL", MODEL);
		        soapobject.addProperty("regId", regId);		        
		        soapobject.addProperty("version", version);
		        soapobject.addProperty("phoneType", phoneType);
		        
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		        // The int result is the parsed reply text; any exception before this line leaves
		        // it at -1.
		        return_id = Integer.parseInt((soapPrimitive.toString()));
		        String tag = "CheckParentPhoneLogWithGCMFull";
		        Log.e(tag, "result="+phoneNumber+":"+IMEI+":"+IMSI+":"+soapPrimitive.toString());
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "CheckParentPhoneLogWithGCMFull";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						return_id = -1;
					}
				}   	
			}
			catch(Exception e){
				String tag = "CheckParentPhoneLogWithGCMFull";
				Log.e(tag, "error=" + e.getMessage());			
			}
			
			System.gc();
			return return_id;
		}
		
		/**
		 * Works like CheckParentPhoneLog, adding fun_type. It returns the parsed integer reply, or
		 * -1 when the call, cast or parse fails.
		 */
		public  static  int CheckParentPhoneExist(String phoneNumber,String IMEI,String IMSI,String MODEL,String fun_type) {			
			int return_id = -1;
			try{
				String METHOD_NAME="CheckParentPhoneExist";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        soapobject.addProperty("IMEI", IMEI);
		        soapobject.addProperty("IMSI", IMSI);
		        soapobject.addProperty("MODEL", MODEL);
		        soapobject.addProperty("fun_type", fun_type);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		        // A reply of "0" returns 0, which is distinct from the -1 produced by a failure.
		        return_id = Integer.parseInt((soapPrimitive.toString()));
		        String tag = "CheckParentPhoneExist";
		        Log.e(tag, "result="+phoneNumber+":"+IMEI+":"+IMSI+":"+soapPrimitive.toString());
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "CheckParentPhoneExist";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						return_id = -1;
					}
				}   	
			}
			catch(Exception e){
				String tag = "CheckParentPhoneExist";
				Log.e(tag, "error=" + e.getMessage());			
			}
			System.gc();
			return return_id;
		}
		
		/**
		 * Sends studentID first, then the phone and device strings, and returns the reply parsed
		 * as an int, or -1 on any failure.
		 */
		public static  int CheckParentStudentBarCode(String studentID,String phoneNumber,String IMEI,String IMSI,String MODEL) {
			int return_id = -1;
			try{
				String METHOD_NAME="CheckParentStudentBarCode";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("studentID", studentID);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        soapobject.addProperty("IMEI", IMEI);
		        soapobject.addProperty("IMSI", IMSI);
		        soapobject.addProperty("MODEL", MODEL);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		        // The log line below leaves out studentID and MODEL, recording only the phone,
		        // IMEI, IMSI and reply.
		        return_id = Integer.parseInt((soapPrimitive.toString()));
		        String tag = "CheckParentStudentBarCode";
		        Log.e(tag, "result="+phoneNumber+":"+IMEI+":"+IMSI+":"+soapPrimitive.toString());
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "CheckParentStudentBarCode";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						return_id = -1;
					}
				}   	
			}
			catch(Exception e){
				String tag = "CheckParentStudentBarCode";
				Log.e(tag, "error=" + e.getMessage());			
			}
			System.gc();
			return return_id;
		}
		
		/**
		 * Works like CheckParentStudentBarCode, adding regId. The result is the integer reply, or
		 * -1 on any failure.
		 */
		public static  int CheckParentStudentBarCodeWithGCM(String studentID,String phoneNumber,String IMEI,String IMSI,String MODEL,String regId) {
			int return_id = -1;
			try{
				String METHOD_NAME="CheckParentStudentBarCodeWithGCM";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("studentID", studentID);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        soapobject.addProperty("IMEI", IMEI);
		        soapobject.addProperty("IMSI", IMSI);
		        soapobject.addProperty("MODEL", MODEL);
		        soapobject.addProperty("regId", regId);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		        return_id = Integer.parseInt((soapPrimitive.toString()));
		        String tag = "CheckParentStudentBarCodeWithGCM";
		        Log.e(tag, "result="+phoneNumber+":"+IMEI+":"+IMSI+":"+soapPrimitive.toString());
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "CheckParentStudentBarCodeWithGCM";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						return_id = -1;
					}
				}   	
			}
			catch(Exception e){
				String tag = "CheckParentStudentBarCodeWithGCM";
				Log.e(tag, "error=" + e.getMessage());			
			}
			System.gc();
			return return_id;
		}
		
		/**
		 * Works like CheckParentStudentBarCodeWithGCM, adding version and phoneType, for eight
		 * string parameters in all.
		 */
		public static  int CheckParentStudentBarCodeWithGCMFull(String studentID,String phoneNumber,String IMEI,String IMSI,String MODEL,String regId,String version,String phoneType) {
			int return_id = -1;
			try{
				String METHOD_NAME="CheckParentStudentBarCodeWithGCMFull";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("studentID", studentID);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        soapobject.addProperty("IMEI", IMEI);
		        soapobject.addProperty("IMSI", IMSI);
		        soapobject.addProperty("MODEL", MODEL);
		        soapobject.addProperty("regId", regId);		        
		        soapobject.addProperty("version", version);
		        soapobject.addProperty("phoneType", phoneType);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		        // As in the other Check methods, -1 here means either that the server replied -1
		        // or that something failed before this line.
		        return_id = Integer.parseInt((soapPrimitive.toString()));
		        String tag = "CheckParentStudentBarCodeWithGCMFull";
		        Log.e(tag, "result="+phoneNumber+":"+IMEI+":"+IMSI+":"+soapPrimitive.toString());
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "CheckParentStudentBarCodeWithGCMFull";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						return_id = -1;
					}
				}   	
			}
			catch(Exception e){
				String tag = "CheckParentStudentBarCodeWithGCMFull";
				Log.e(tag, "error=" + e.getMessage());			
			}
			System.gc();
			return return_id;
		}
		
		/**
		 * Sends companyCode with the phone and device strings and returns the reply parsed as an
		 * int, or -1 on any failure.
		 */
		public static  int CheckParentCompanyCode(String companyCode,String phoneNumber,String IMEI,String IMSI,String MODEL) {
			int return_id = -1;
			try{
				String METHOD_NAME="CheckParentCompanyCode";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("companyCode", companyCode);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        soapobject.addProperty("IMEI", IMEI);
		        soapobject.addProperty("IMSI", IMSI);
		        soapobject.addProperty("MODEL", MODEL);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		        return_id = Integer.parseInt((soapPrimitive.toString()));
		        String tag = "CheckParentCompanyCode";
		        Log.e(tag, "result="+phoneNumber+":"+IMEI+":"+IMSI+":"+soapPrimitive.toString());
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "CheckParentCompanyCode";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						return_id = -1;
					}
				}   	
			}
			catch(Exception e){
				String tag = "CheckParentCompanyCode";
				Log.e(tag, "error=" + e.getMessage());			
			}
			System.gc();
			return return_id;
		}
		
		/**
		 * Works like CheckParentCompanyCode, adding regId.
		 */
		public static  int CheckParentCompanyCodeWithGCM(String companyCode,String phoneNumber,String IMEI,String IMSI,String MODEL,String regId) {
			int return_id = -1;
			try{
				String METHOD_NAME="CheckParentCompanyCodeWithGCM";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("companyCode", companyCode);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        soapobject.addProperty("IMEI", IMEI);
		        soapobject.addProperty("IMSI", IMSI);
		        soapobject.addProperty("MODEL", MODEL);
		        soapobject.addProperty("regId", regId);		        
		        
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		        return_id = Integer.parseInt((soapPrimitive.toString()));
		        String tag = "CheckParentCompanyCodeWithGCM";
		        Log.e(tag, "result="+phoneNumber+":"+IMEI+":"+IMSI+":"+soapPrimitive.toString());
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "CheckParentCompanyCodeWithGCM";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						return_id = -1;
					}
				}   	
			}
			catch(Exception e){
				String tag = "CheckParentCompanyCodeWithGCM";
				Log.e(tag, "error=" + e.getMessage());			
			}
			System.gc();
			return return_id;
		}
		
		/**
		 * Works like CheckParentCompanyCodeWithGCM, adding version and phoneType.
		 */
		public static  int CheckParentCompanyCodeWithGCMFull(String companyCode,String phoneNumber,String IMEI,String IMSI,String MODEL,String regId,String version,String phoneType) {
			int return_id = -1;
			try{
				String METHOD_NAME="CheckParentCompanyCodeWithGCMFull";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("companyCode", companyCode);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        soapobject.addProperty("IMEI", IMEI);
		        soapobject.addProperty("IMSI", IMSI);
		        soapobject.addProperty("MODEL", MODEL);
		        soapobject.addProperty("regId", regId);		        
		        soapobject.addProperty("version", version);
		        soapobject.addProperty("phoneType", phoneType);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		        return_id = Integer.parseInt((soapPrimitive.toString()));
		        String tag = "CheckParentCompanyCodeWithGCMFull";
		        Log.e(tag, "result="+phoneNumber+":"+IMEI+":"+IMSI+":"+soapPrimitive.toString());
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "CheckParentCompanyCodeWithGCMFull";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						return_id = -1;
					}
				}   	
			}
			catch(Exception e){
				String tag = "CheckParentCompanyCodeWithGCMFull";
				Log.e(tag, "error=" + e.getMessage());			
			}
			System.gc();
			return return_id;
		}
		
		/**
		 * Sends IMEI and IMSI and returns the reply as text, without parsing it. result starts as
		 * "-1" and no catch branch changes it, so every failure returns "-1", the same as a server
		 * reply of "-1".
		 */
		public static  String  CheckExitsParentCheck(String IMEI,String IMSI) {			
			String result = "-1";
			try{
				String METHOD_NAME="CheckExitsParentCheck";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("IMEI", IMEI);
		        soapobject.addProperty("IMSI", IMSI);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		      
		        // The text is returned as-is, so any numeric meaning is decoded by the caller.
		        result = soapPrimitive.toString();		 
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "CheckExitsParentCheck";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						result = "-1";
					}
				}   	
			}
			catch(Exception e){
				String tag = "CheckExitsParentCheck";
				Log.e(tag, "error=" + e.getMessage());			
			}
			System.gc();
			return result;
		}
		
		/**
		 * Sends the phone number under the parameter name myPhoneNumber, together with regId and
		 * version, and returns the reply text, or "-1" when the call or cast fails.
		 */
		public  static  String UpdateGCMRegId(String myPhoneNumber,String regId,String version) {			
			String result = "-1";
			try{
				String METHOD_NAME="UpdateGCMRegId";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("myPhoneNumber", myPhoneNumber);
		        soapobject.addProperty("regId", regId);
		        soapobject.addProperty("version", version);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		      
		        result = soapPrimitive.toString();		 
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "UpdateGCMRegId";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						result = "-1";
					}
				}   	
			}
			catch(Exception e){
				String tag = "UpdateGCMRegId";
				Log.e(tag, "error=" + e.getMessage());			
			}
			System.gc();
			return result;
		}
		
		/**
		 * Works like UpdateGCMRegId with an added phoneType parameter. The reply text is returned
		 * unparsed, and failures return "-1".
		 */
		public static  String  UpdateGCMRegIdWithPhoneType(String myPhoneNumber,String regId,String version,String phoneType) {
			String result = "-1";
			try{
				String METHOD_NAME="UpdateGCMRegIdWithPhoneType";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("myPhoneNumber", myPhoneNumber);
		        soapobject.addProperty("regId", regId);
		        soapobject.addProperty("version", version);
		        soapobject.addProperty("phoneType", phoneType);
		        
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		      
		        result = soapPrimitive.toString();		 
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "UpdateGCMRegIdWithPhoneType";
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						result = "-1";
					}
				}   	
			}
			catch(Exception e){
				String tag = "UpdateGCMRegIdWithPhoneType";
				Log.e(tag, "error=" + e.getMessage());			
			}
			System.gc();
			return result;
		}
	
	
	
	
		/**
		 * Returns one map per record with eleven keys, including class_id, student_id, company_id,
		 * allow_flag, phone_location_num and company_door1/2. Unlike the earlier list queries, the
		 * failure marker goes in class_id, so callers must check class_id, not company_name.
		 */
		public static  ArrayList<HashMap<String, Object>> QueryCompanyClassOfStudent(String phoneNumber) {
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			try{
				HashMap<String, Object> map = null;
				String METHOD_NAME="QueryCompanyClassOfStudent";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapObject detail = (SoapObject)envelop.bodyIn;
		        SoapObject soap1 = (SoapObject) detail .getProperty(0);
		        for(int i=0;i<soap1.getPropertyCount();i++){      
		        	 map = new HashMap<String, Object>();
		    	     SoapObject soap2 = (SoapObject) soap1.getProperty(i); 
		    	     // All eleven fields are read by exact name. A missing one stops the loop and
		    	     // appends an "Error" row after the rows already built.
		    	     String class_id     = soap2.getProperty("class_id").toString();
		    	     String student_id   = soap2.getProperty("student_id").toString();
		    	     String company_name  = soap2.getProperty("company_name").toString();
		    	     String class_name  = soap2.getProperty("class_name").toString();
		    	     String student_name  = soap2.getProperty("student_name").toString();
		    	     
		    	     String student_photo_path  = soap2.getProperty("student_photo_path").toString();
		    	     String company_id  = soap2.getProperty("company_id").toString();
		    	     String allow_flag  = soap2.getProperty("allow_flag").toString();
		    	     
		    	     String phone_location_num  = soap2.getProperty("phone_location_num").toString();
		    	     
		    	     String company_door1  = soap2.getProperty("company_door1").toString();
		    	     String company_door2  = soap2.getProperty("company_door2").toString();
		    	     
		    	     map.put("class_id",class_id);
		    	     map.put("student_id",student_id);
		    	     map.put("company_name",company_name );
		    	     map.put("class_name",class_name );
		    	     map.put("student_name", student_name);
		    	     map.put("student_photo_path", student_photo_path);
		    	     map.put("company_id", company_id);
		    	     map.put("allow_flag", allow_flag);
		    	     map.put("phone_location_num", phone_location_num);
		    	     
		    	     map.put("company_door1", company_door1);
		    	     map.put("company_door2", company_door2);
		    	     
			    	 data.add(map);  		    	     
		        }  		        
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "QueryCompanyClassOfStudent";
					Log.e(tag, "IOException error=" + e.getMessage());	
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("class_id",  "IOException" );
					map.put("student_id",  "" );
					map.put("company_name",  "" );				
					map.put("class_name",  "" );
					map.put("student_name",  "" );
					data.add(map);  
					
				}   	
			}
			catch(Exception e){
				String tag = "QueryCompanyClassOfStudent";
				Log.e(tag, "error=" + e.getMessage());	
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("class_id",  "Error" );
				map.put("student_id",  "" );
				map.put("company_name",  "" );				
				map.put("class_name",  ""  );			
				map.put("student_name",  ""    );
				data.add(map);  			
			}
			System.gc();
			return data;
		}
		
		
		/**
		 * Sends class_id and returns one map per record with six lesson fields. The failure marker
		 * goes in lesson_week, and sentinel rows lack lesson_msg and lesson_day, so reading those
		 * keys from a sentinel gives null.
		 */
		public static  ArrayList<HashMap<String, Object>>  QueryClassRoomLessonTime(String class_id) {
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			try{
				HashMap<String, Object> map = null;
				String METHOD_NAME="QueryClassRoomLessonTime";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("class_id", class_id);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapObject detail = (SoapObject)envelop.bodyIn;
		        SoapObject soap1 = (SoapObject) detail .getProperty(0);
		        for(int i=0;i<soap1.getPropertyCount();i++){      
		        	 map = new HashMap<String, Object>();
		    	     SoapObject soap2 = (SoapObject) soap1.getProperty(i); 
		    	     // Values such as lesson_start_time and lesson_day are kept as the text the
		    	     // service sent; no time or date parsing happens here.
		    	     String lesson_week     		= soap2.getProperty("lesson_week").toString();
		    	     String lesson_start_time   = soap2.getProperty("lesson_start_time").toString();
		    	     String lesson_end_time  	= soap2.getProperty("lesson_end_time").toString();
		    	     String lesson_type  		= soap2.getProperty("lesson_type").toString();
		    	     String lesson_msg  		= soap2.getProperty("lesson_msg").toString();
		    	     String lesson_day  		= soap2.getProperty("lesson_day").toString();
		    	     
		    	     map.put("lesson_week", lesson_week);
		    	     map.put("lesson_start_time", lesson_start_time);
		    	     map.put("lesson_end_time", lesson_end_time);
		    	     map.put("lesson_type", lesson_type);
		    	     map.put("lesson_msg", lesson_msg);
		    	     map.put("lesson_day", lesson_day);
		    	     
			    	 data.add(map);  		    	     
		        }  		        
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "QueryClassRoomLessonTime";
					Log.e(tag, "IOException error=" + e.getMessage());	
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("lesson_week",  "IOException" );
					map.put("lesson_start_time",  "" );
					map.put("lesson_end_time",  "" );				
					map.put("lesson_type",  "" );
					
					data.add(map);  
					
				}   	
			}
			catch(Exception e){
				String tag = "QueryClassRoomLessonTime";
				Log.e(tag, "error=" + e.getMessage());	
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lesson_week",      "Error" );
				map.put("lesson_start_time",  "" );
				map.put("lesson_end_time",    "" );				
				map.put("lesson_type",    ""   );			
				
				data.add(map);  			
			}
			System.gc();
			return data;
		}
		
		/**
		 * Works like QueryClassRoomLessonTime, but also sends student_id. It builds the same
		 * six-key rows and the same lesson_week sentinels.
		 */
		public static  ArrayList<HashMap<String, Object>>  QueryClassRoomLessonTimeWith_Student_id(String class_id,String student_id) {
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			try{
				HashMap<String, Object> map = null;
				String METHOD_NAME="QueryClassRoomLessonTimeWith_Student_id";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("class_id", class_id);
		        soapobject.addProperty("student_id", student_id);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapObject detail = (SoapObject)envelop.bodyIn;
		        // The same reply layout applies: the first property of the body is a container,
		        // and each of its children is one lesson record.
		        SoapObject soap1 = (SoapObject) detail .getProperty(0);
		        for(int i=0;i<soap1.getPropertyCount();i++){      
		        	 map = new HashMap<String, Object>();
		    	     SoapObject soap2 = (SoapObject) soap1.getProperty(i); 
		    	     String lesson_week     		= soap2.getProperty("lesson_week").toString();
		    	     String lesson_start_time   = soap2.getProperty("lesson_start_time").toString();
		    	     String lesson_end_time  	= soap2.getProperty("lesson_end_time").toString();
		    	     String lesson_type  		= soap2.getProperty("lesson_type").toString();
		    	     String lesson_msg  		= soap2.getProperty("lesson_msg").toString();
		    	     String lesson_day  		= soap2.getProperty("lesson_day").toString();
		    	     
		    	     map.put("lesson_week", lesson_week);
		    	     map.put("lesson_start_time", lesson_start_time);
		    	     map.put("lesson_end_time", lesson_end_time);
		    	     map.put("lesson_type", lesson_type);
		    	     map.put("lesson_msg", lesson_msg);
		    	     map.put("lesson_day", lesson_day);
		    	     
			    	 data.add(map);  		    	     
		        }  		        
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "QueryClassRoomLessonTimeWith_Student_id";
					Log.e(tag, "IOException error=" + e.getMessage());	
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("lesson_week",  "IOException" );
					map.put("lesson_start_time",  "" );
					map.put("lesson_end_time",  "" );				
					map.put("lesson_type",  "" );
					
					data.add(map);  
					
				}   	
			}
			catch(Exception e){
				String tag = "QueryClassRoomLessonTimeWith_Student_id";
				Log.e(tag, "error=" + e.getMessage());	
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lesson_week",      "Error" );
				map.put("lesson_start_time",  "" );
				map.put("lesson_end_time",    "" );				
				map.put("lesson_type",    ""   );			
				
				data.add(map);  			
			}
			System.gc();
			return data;
		}
		
		/**
		 * Returns one map per record with nine company fields. The failure marker goes in
		 * company_id, and the sentinel rows carry only company_id, company_name and
		 * company_phoneCall.
		 */
		public static  ArrayList<HashMap<String, Object>>  QueryCompanyOfStudent(String phoneNumber) {
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			try{
				HashMap<String, Object> map = null;
				String METHOD_NAME="QueryCompanyOfStudent";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapObject detail = (SoapObject)envelop.bodyIn;
		        SoapObject soap1 = (SoapObject) detail .getProperty(0);
		        for(int i=0;i<soap1.getPropertyCount();i++){      
		        	 map = new HashMap<String, Object>();
		    	     SoapObject soap2 = (SoapObject) soap1.getProperty(i); 
		    	     String company_id     = soap2.getProperty("company_id").toString();
		    	     String company_name   = soap2.getProperty("company_name").toString();
		    	     String company_phoneCall  = soap2.getProperty("company_phoneCall").toString();
		    	     String company_msg   = soap2.getProperty("company_msg").toString();
		    	     // company_code is read after company_msg but stored before it; insertion
		    	     // order has no effect in a HashMap.
		    	     String company_code   = soap2.getProperty("company_code").toString();	
		    	     
		    	     String allow_flag   = soap2.getProperty("allow_flag").toString();
		    	     String phone_location_num   = soap2.getProperty("phone_location_num").toString();
		    	     String company_door1   = soap2.getProperty("company_door1").toString();
		    	     String company_door2   = soap2.getProperty("company_door2").toString();
		    	     
		    	     map.put("company_id",company_id);
		    	     map.put("company_name",company_name );
		    	     map.put("company_phoneCall",company_phoneCall);
		    	     
		    	     map.put("company_code", company_code);
		    	     map.put("company_msg",company_msg);
		    	     
		    	     map.put("allow_flag",allow_flag);
		    	     map.put("phone_location_num",phone_location_num);
		    	     map.put("company_door1",company_door1);
		    	     map.put("company_door2",company_door2);
		    	     
			    	 data.add(map);  		    	     
		        }  		        
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "QueryCompanyOfStudent";
					Log.e(tag, "IOException error=" + e.getMessage());	
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("company_id",  "IOException" );
					map.put("company_name",  "" );
					map.put("company_phoneCall",  "" );					
					data.add(map);  
					
				}   	
			}
			catch(Exception e){
				String tag = "QueryCompanyOfStudent";
				Log.e(tag, "error=" + e.getMessage());	
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("company_id",   "Error" );
				map.put("company_name",  "" );
				map.put("company_phoneCall",   "" );					
				data.add(map);  			
			}
			System.gc();
			return data;
		}
		
		/**
		 * Picks the operation from phone_location. For example, "1" or "2" selects the
		 * WithLocation variant and sends the location, "0" keeps InsertPhoneLog2 and still sends
		 * the location, and "" keeps InsertPhoneLog2 with no location parameter at all.
		 * phone_location must not be null, because equals is called before the try block, so a
		 * null throws NullPointerException to the caller instead of returning -1.
		 */
		public  static  int  InsertPhoneLog2(String company_id,String phoneNumber,String phone_location) {
			int retrun_flag=-1;
			String method_name="InsertPhoneLog2";
			// locations "1" and "2" go to the service variant that takes a location
			if(phone_location.equals("1") || phone_location.equals("2") ){
				method_name="InsertPhoneLog2WithLocation";
			}
			try{
				
				// METHOD_NAME holds the chosen variant, so the request element, the SOAP action
				// and every log tag below all name the operation that was actually called.
				String METHOD_NAME=method_name;
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("company_id", company_id);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        
		        // The location parameter is added only when phone_location is non-empty, so the
		        // server sees two or three parameters depending on this check.
		        if( !phone_location.equals("") )
		        soapobject.addProperty("phone_location", phone_location);
		        
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
		        Log.e(method_name,method_name+"-WebService "+soapPrimitive.toString());
		        // The reply is parsed as an int. A non-numeric reply makes parseInt throw and
		        // returns -1, the same as a network failure.
		        retrun_flag=Integer.parseInt(soapPrimitive.toString());
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = method_name;
					Log.e(tag, "IOException error=" + e.getMessage());	
					if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
						retrun_flag=-1;
					}
				}
			}
			catch(Exception e){
				String tag = method_name;
				Log.e(tag, "error=" + e.getMessage());
			}
			System.gc();
			return retrun_flag;
		}
		
		
			/**
			 * Works like InsertPhoneLog2, but for a single student and class. Parameters are sent
			 * with a "p_" prefix (p_class_id, p_student_id, p_phoneNumber, p_phone_location), and
			 * the service matches them by those exact names. phone_location must be non-null for
			 * the same reason: equals runs before the try block.
			 */
			public  static  int  InsertPhoneLogOneStudent(String class_id,String student_id,String phoneNumber,String phone_location) {
				int retrun_flag=-1;
				String method_name="InsertPhoneLogOneStudent";
				// locations "1" and "2" go to the service variant that takes a location
				if(phone_location.equals("1") || phone_location.equals("2") ){
					method_name="InsertPhoneLogOneStudentWithLocation";
				}
				try{
					
					// As in InsertPhoneLog2, the variant chosen above decides both the SOAP action
					// and the log tag.
					String METHOD_NAME=method_name;
			        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
			        soapobject.addProperty("p_class_id", class_id);
			        soapobject.addProperty("p_student_id", student_id);			        
			        soapobject.addProperty("p_phoneNumber", phoneNumber);			        
			        // An empty location omits p_phone_location entirely instead of sending a blank
			        // value.
			        if( !phone_location.equals("") )
			        soapobject.addProperty("p_phone_location", phone_location);
			        
			        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			        envelop.dotNet=true;
			        envelop.setOutputSoapObject(soapobject);
			        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
			        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
			        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
			        Log.e(method_name,method_name+"-WebService "+soapPrimitive.toString());
			        
			        // Returns the parsed reply; -1 covers both a server reply of -1 and any
			        // failure.
			        retrun_flag=Integer.parseInt(soapPrimitive.toString());
				} catch (IOException e) {
					if(e.getMessage()!=null){
						String tag = method_name;
						Log.e(tag, "IOException error=" + e.getMessage());	
						if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
							retrun_flag=-1;
						}
					}
				}
				catch(Exception e){
					String tag = method_name;
					Log.e(tag, "error=" + e.getMessage());
				}
				System.gc();
				return retrun_flag;
			}
			
			
			/**
			 * The ime and imsi arguments are sent under the names IMEI and IMSI. The result is the
			 * integer reply, or -1 on any failure.
			 */
			public  static  int  DeletePhoneCheckID(String phoneNumber,String ime,String imsi) {
				int retrun_flag=-1;
				String method_name="DeletePhoneCheckID";
				try{
					String METHOD_NAME=method_name;
			        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
			        soapobject.addProperty("phoneNumber", phoneNumber);
			        soapobject.addProperty("IMEI", ime);
			        soapobject.addProperty("IMSI", imsi);
			        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			        envelop.dotNet=true;
			        envelop.setOutputSoapObject(soapobject);
			        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
			        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
			        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
			        
			        // A reply that is not a base-10 integer makes parseInt throw and leaves
			        // retrun_flag at -1.
			        retrun_flag=Integer.parseInt(soapPrimitive.toString());
				} catch (IOException e) {
					if(e.getMessage()!=null){
						String tag = method_name;
						Log.e(tag, "IOException error=" + e.getMessage());	
						if (e.getMessage().indexOf("Connection reset by peer") > 0 ){
							retrun_flag=-1;
						}
					}
				}
				catch(Exception e){
					String tag = method_name;
					Log.e(tag, "error=" + e.getMessage());
				}
				System.gc();
				return retrun_flag;
			}
	
			
			/**
			 * Sends the number under the name myPhoneNumber and returns the reply text. returnData
			 * starts as null, but every path assigns it: the reply text on success and "-1" on any
			 * exception. So the method never returns null.
			 */
			public  static  String  CheckMainMenuStatus(String phoneNumber) {
				String returnData=null;
				String method_name="CheckMainMenuStatus";
				try{
					String METHOD_NAME=method_name;
			        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
			        soapobject.addProperty("myPhoneNumber", phoneNumber);
			        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			        envelop.dotNet=true;
			        envelop.setOutputSoapObject(soapobject);
			        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
			        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
			        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
			        
			        returnData=soapPrimitive.toString();
			        
				} catch (IOException e) {
					// Unlike the list queries, this branch sets "-1" even when the exception
					// message is null, because the assignment sits outside the message check.
					if(e.getMessage()!=null){
						String tag = method_name;
						Log.e(tag, "IOException error=" + e.getMessage());	
						
					}
					returnData="-1"; 
				}
				catch(Exception e){
					String tag = method_name;
					Log.e(tag, "error=" + e.getMessage());
					returnData="-1"; 
				}
				System.gc();
				return returnData;
			}
			
			/**
			 * Sends appType and returns the reply text unparsed, or "-1" on any failure, following
			 * the same pattern as CheckMainMenuStatus.
			 */
			public  static  String  QueryAPPVersion(String appType) {
				String returnData=null;
				String method_name="QueryAPPVersion";
				try{
					String METHOD_NAME=method_name;
			        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
			        soapobject.addProperty("appType", appType);
			        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			        envelop.dotNet=true;
			        envelop.setOutputSoapObject(soapobject);
			        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
			        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
			        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
			        
			        // The version text is returned as-is; any comparison with the installed
			        // version is left to the caller.
			        returnData=soapPrimitive.toString();
			        
				} catch (IOException e) {
					if(e.getMessage()!=null){
						String tag = method_name;
						Log.e(tag, "IOException error=" + e.getMessage());	
						
					}
					returnData="-1"; 
				}
				catch(Exception e){
					String tag = method_name;
					Log.e(tag, "error=" + e.getMessage());
					returnData="-1"; 
				}
				System.gc();
				return returnData;
			}
			
			/**
			 * Sends the phone number and both coordinates as strings, so the caller decides their
			 * number format. The reply is never read and failures are only logged, so the caller
			 * cannot tell whether the update reached the server.
			 */
			public  static   void  UpdateLocation(String PhoneNumber,String Longitude,String Latitude) {
				String method_name="UpdateLocation";
				try{
					String METHOD_NAME=method_name;
			        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
			        soapobject.addProperty("PhoneNumber", PhoneNumber);
			        soapobject.addProperty("Longitude", Longitude);
			        soapobject.addProperty("Latitude", Latitude);
			        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			        envelop.dotNet=true;
			        envelop.setOutputSoapObject(soapobject);
			        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
			        // The call still blocks until the reply arrives, even though nothing reads it.
			        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
			       
			        
				} catch (IOException e) {
					if(e.getMessage()!=null){
						String tag = method_name;
						Log.e(tag, "IOException error=" + e.getMessage());				
					}					
				}
				catch(Exception e){
					String tag = method_name;
					Log.e(tag, "error=" + e.getMessage());
					
				}
				System.gc();				
			}
			
			/**
			 * Sends a log id and m_type and returns the reply parsed as an int. An IOException or
			 * any other failure returns -1.
			 */
			public  static  int  UpdatePhoneLogStatus(String phoneLog_id,String m_type) {
				int  returnFlag=-1;
				String method_name="UpdatePhoneLogStatus";
				try{
					String METHOD_NAME=method_name;
			        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
			        soapobject.addProperty("phoneLog_id", phoneLog_id);
			        soapobject.addProperty("m_type", m_type);			       
			        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			        envelop.dotNet=true;
			        envelop.setOutputSoapObject(soapobject);
			        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
			        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
			        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
			        
			        // A reply of "1" returns 1. A reply that does not parse, or that fails the
			        // cast, leaves returnFlag at -1.
			        returnFlag=Integer.parseInt(soapPrimitive.toString());
			        
			        
				} catch (IOException e) {
					if(e.getMessage()!=null){
						String tag = method_name;
						Log.e(tag, "IOException error=" + e.getMessage());								
					}
					returnFlag=-1;
				}
				catch(Exception e){
					String tag = method_name;
					Log.e(tag, "error=" + e.getMessage());
				}
				System.gc();
				return  returnFlag;
			}
			
			
			/**
			 * Sends the phone number, news id and m_type, and returns the integer reply, or -1 on
			 * any failure.
			 */
			public  static  int  UpdateAppNewsStatus(String phoneNumber,String appNews_id,String m_type) {
				int returnFlag=-1;
				String method_name="UpdateAppNewsStatus";
				try{
					String METHOD_NAME=method_name;
			        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
			        soapobject.addProperty("phoneNumber", phoneNumber);
			        soapobject.addProperty("appNews_id", appNews_id);
			        soapobject.addProperty("m_type", m_type);
			        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			        envelop.dotNet=true;
			        envelop.setOutputSoapObject(soapobject);
			        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
			        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
			        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
			        
			        returnFlag=Integer.parseInt(soapPrimitive.toString());
			        
			        
				} catch (IOException e) {
					if(e.getMessage()!=null){
						String tag = method_name;
						Log.e(tag, "IOException error=" + e.getMessage());								
					}
					returnFlag=-1;
				}
				catch(Exception e){
					String tag = method_name;
					Log.e(tag, "error=" + e.getMessage());
				}
				System.gc();
				return returnFlag;
			}
 
			/**
			 * Works like UpdateAppNewsStatus, with reply_content sent as a fourth string parameter
			 * under that exact name.
			 */
			public  static  int  UpdateAppNewsStatusWithContent(String phoneNumber,String appNews_id,String m_type,String reply_content) {
				int returnFlag=-1;
				String method_name="UpdateAppNewsStatusWithContent";
				try{
					String METHOD_NAME=method_name;
			        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
			        soapobject.addProperty("phoneNumber", phoneNumber);
			        soapobject.addProperty("appNews_id", appNews_id);
			        soapobject.addProperty("m_type", m_type);
			        soapobject.addProperty("reply_content", reply_content);
			        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			        envelop.dotNet=true;
			        envelop.setOutputSoapObject(soapobject);
			        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
			        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
			        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
			        
			        // A non-integer reply makes parseInt throw, and the caught exception leaves
			        // returnFlag at -1.
			        returnFlag=Integer.parseInt(soapPrimitive.toString());
			        
			        
				} catch (IOException e) {
					if(e.getMessage()!=null){
						String tag = method_name;
						Log.e(tag, "IOException error=" + e.getMessage());								
					}
					returnFlag=-1;
				}
				catch(Exception e){
					String tag = method_name;
					Log.e(tag, "error=" + e.getMessage());
				}
				System.gc();
				return returnFlag;
			}
			
			
			/**
			 * Sends seven strings describing one student's lesson slot and the type of request,
			 * and returns the reply parsed as an int. The date and week values are passed through
			 * as given, with no formatting here. Any failure returns -1.
			 */
			public  static  int  CheckListApplyWithType(String company_id,String class_id,String student_id,String lesson_day,String lesson_week,String apply_type,String phoneNumber) {
				
				int returnFlag=-1;
				String method_name="CheckListApplyWithType";
				try{
					String METHOD_NAME=method_name;
			        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
			        soapobject.addProperty("company_id", company_id);
			        soapobject.addProperty("class_id", class_id);
			        soapobject.addProperty("student_id", student_id);
			        soapobject.addProperty("lesson_day", lesson_day);
			        soapobject.addProperty("lesson_week", lesson_week);
			        soapobject.addProperty("apply_type", apply_type);
			        soapobject.addProperty("phoneNumber", phoneNumber);
			        
			        
			        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			        envelop.dotNet=true;
			        envelop.setOutputSoapObject(soapobject);
			        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
			        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
			        SoapPrimitive soapPrimitive=(SoapPrimitive)envelop.getResponse();
			        
			        // The integer result is the server's status code, and -1 is shared with
			        // failures.
			        returnFlag=Integer.parseInt(soapPrimitive.toString());
			        
			        
				} catch (IOException e) {
					if(e.getMessage()!=null){
						String tag = method_name;
						Log.e(tag, "IOException error=" + e.getMessage());								
					}
					returnFlag=-1;
				}
				catch(Exception e){
					String tag = method_name;
					Log.e(tag, "error=" + e.getMessage());
				}
				System.gc();
				return  returnFlag;
			}
			
			
			
		 
		/**
		 * Returns one map per record with company_id, company_name, relationship, parent_phone and
		 * parent_photo_path. The failure marker goes in company_id, and sentinel rows set the
		 * other four keys to blank.
		 */
		public static  ArrayList<HashMap<String, Object>> QueryFamily(String phoneNumber) {
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			try{
				HashMap<String, Object> map = null;
				String METHOD_NAME="QueryFamily";
		        SoapObject soapobject=new SoapObject(NAMESPACE,METHOD_NAME);
		        soapobject.addProperty("phoneNumber", phoneNumber);
		        SoapSerializationEnvelope envelop=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelop.dotNet=true;
		        envelop.setOutputSoapObject(soapobject);
		        HttpTransportSE httpTransportSE=new HttpTransportSE(URL_PATH+SERVICE_NAME);
		        httpTransportSE.call(NAMESPACE+METHOD_NAME, envelop);
		        SoapObject detail = (SoapObject)envelop.bodyIn;
		        SoapObject soap1 = (SoapObject) detail .getProperty(0);
		        for(int i=0;i<soap1.getPropertyCount();i++){      
		        	 map = new HashMap<String, Object>();
		    	     SoapObject soap2 = (SoapObject) soap1.getProperty(i); 
		    	     // All five fields must be present in each record; a missing one ends the loop
		    	     // and appends an "Error" row after the rows already built.
		    	     String company_id  			= soap2.getProperty("company_id").toString();
		    	     String company_name  		= soap2.getProperty("company_name").toString();
		    	     String relationship  		= soap2.getProperty("relationship").toString();
		    	     String parent_phone  		= soap2.getProperty("parent_phone").toString();
		    	     String parent_photo_path   = soap2.getProperty("parent_photo_path").toString();
		    	     
		    	     map.put("company_id",company_id);
		    	     map.put("company_name",company_name);
		    	     map.put("relationship",relationship);
		    	     map.put("parent_phone",parent_phone);
		    	     map.put("parent_photo_path",parent_photo_path);
		    	     
			    	 data.add(map);  		    	     
		        }  		        
			} catch (IOException e) {
				if(e.getMessage()!=null){
					String tag = "QueryFamily";
					Log.e(tag, "IOException error=" + e.getMessage());	
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("company_id",  "IOException" );
					map.put("company_name",  "" );
					map.put("parent_phone",  "" );					
					map.put("relationship",  "" );
					map.put("parent_phone",  "" );
					
					map.put("parent_photo_path",  "" );
					data.add(map);  
					
				}   	
			}
			catch(Exception e){
				String tag = "QueryFamily";
				Log.e(tag, "error=" + e.getMessage());	
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("company_id",   "Error" );
				map.put("company_name",  "" );
				map.put("parent_phone",   "" );					
				
				map.put("relationship",    ""   );			
				map.put("parent_phone",   ""   );	
				map.put("parent_photo_path",    ""   );	
				data.add(map);  			
			}
			System.gc();
			return data;
		}
		
		
		/**
		 * Unlike the other methods, this one returns an empty string on any failure, not "-1" or
		 * "0". It writes to System.out rather than Log.
		 */
		public static String ParentPhoneDataUpload(int company_id,String phoneNumber,String file) {
			// Stays empty unless the reply is read and converted below.
			String strReturn="";
			try {
				 SoapObject request = new SoapObject(NAMESPACE,"ParentPhoneDataUpload");
			     // The file string is wrapped as a primitive typed base64Binary in the
			     // SOAP-encoding namespace and written as given. The caller must therefore pass
			     // the photo bytes already encoded as base64 text; no encoding happens here.
			     SoapPrimitive sp = new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64Binary",file);
				 request.addProperty("parent_photo", sp);
				 // company_id is an int, so it is added as an Integer value, unlike the string
				 // parameters used elsewhere in this class.
				 request.addProperty("company_id",company_id);
			     request.addProperty("parent_phone", phoneNumber);

			     SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			     envelope.dotNet = true;
			     envelope.setOutputSoapObject(request);
			     // This method uses the same endpoint as every other method, formed from URL_PATH
			     // and SERVICE_NAME.
			     String url=URL_PATH+SERVICE_NAME;
			     HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
			     androidHttpTransport.call(NAMESPACE+"ParentPhoneDataUpload", envelope);
			     // The reply is read as a plain Object and converted with toString, so a primitive
			     // or a complex reply both produce text. A null reply makes toString throw, and
			     // strReturn stays empty.
			     Object response =envelope.getResponse();
				 strReturn=response.toString();
				 System.out.println(strReturn);
			} catch (Exception ex) {
				// Only the exception message is printed; the stack trace is dropped, and a null
				// message prints as "null".
				System.out.println(ex.getMessage());
			}
			// Requests a collection here too, on both the success and failure paths, before
			// returning.
			System.gc();
			return strReturn;
			
			
		}
}
