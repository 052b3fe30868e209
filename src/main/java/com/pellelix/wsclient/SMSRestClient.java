package com.pellelix.wsclient;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Builds a service URL from the number, message and country, issues a GET, and parses the XML
 * reply with SMSWSHandler.
 */
public class SMSRestClient {

	/**
	 * Failures in URL building, network access or parsing, including a null country, are caught
	 * and printed, and the method then returns false.
	 * @return true when the service answers a true Status
	 */
	public boolean sendSMS(String numero,String message, String country ) {
		try {
			 URL url = new URL(this.getUrl(numero, message, country));
			 SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			 SAXParser saxParser = saxParserFactory.newSAXParser();
			 XMLReader xmlReader = saxParser.getXMLReader();
			 // Do not resolve external entities from the remote response
			 try {
				 // Each feature is set on a best-effort basis; a parser lacking one still parses
				 // the reply.
				 xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 } catch (SAXException ignored) {
				 // Feature not supported by this parser
			 }
			 
			 SMSWSHandler wsHandler = new SMSWSHandler();
			 
			 xmlReader.setContentHandler(wsHandler);
			 xmlReader.parse(new InputSource(url.openStream()));
			 return wsHandler.getResultado();
			 
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	public String getUrl(String numero,String message, String country  ){
		// An unlisted country leaves the prefix empty, so the number is sent as given. The match
		// ignores case, but "Panamá" must keep its accent.
		String prefixCountry = "";
		String smsUrl = "";
		
		// Country dialing prefix
		if(country.equalsIgnoreCase("Panam\u00e1")){
			prefixCountry = "507";
		}else if(country.equalsIgnoreCase("Ecuador")){
			prefixCountry = "593";
		}else if(country.equalsIgnoreCase("Guatemala")){
			prefixCountry = "502";
		}else if(country.equalsIgnoreCase("Bolivia")){
			prefixCountry = "591";
		}else if(country.equalsIgnoreCase("Costa Rica")){
			prefixCountry = "506";
		}else if(country.equalsIgnoreCase("Nicaragua")){
			prefixCountry = "505";
		}else if(country.equalsIgnoreCase("El Salvador")){
			prefixCountry = "503";
		}
		
		// The prefix goes before the encoded number, e.g. "Ecuador" with "991234567" gives
		// DeviceNumber=593991234567. Encoding stops '&' or '=' in the message from starting a new
		// parameter.
		smsUrl = "https://soa.inalambria.com/IMPWebServiceSend.asmx/SendWithUser?User=YOUR_USER&Password=YOUR_PASSWORD&DateMessage=&Provider=1&DeviceNumber="+prefixCountry+encodeParam(numero)+"&Message=" +encodeParam(message);
		
		// Replace whitespace with %20
		StringTokenizer  stringTokenizer = new StringTokenizer(smsUrl);
		String resultado = "";
		String partialUrl = "";
		while(stringTokenizer.hasMoreElements()){
			partialUrl = (String) stringTokenizer.nextElement();
			// %20 goes between tokens only, so the message gets no trailing space.
			resultado = resultado + (resultado.isEmpty() ? "" : "%20") + partialUrl;
		}
		
	
		// The password is masked before logging; the log shows smsUrl rather than the returned
		// string.
		Log.d("Errores","SMSURL: "+smsUrl.replaceAll("Password=[^&]*", "Password=****"));
		return resultado;
	}
	
	private static String encodeParam(String value) {
		try {
			// URLEncoder writes spaces as '+' and a literal '+' as %2B, so this replace only
			// changes spaces, e.g. "a b+c" becomes "a%20b%2Bc". A null value is encoded as the
			// text "null".
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Java platforms always support UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}
	
}
