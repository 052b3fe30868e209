/*
 * Fetches the branches of a company from a search web service and parses the XML reply into Branch
 * objects. callWebService builds the request with getUrl, reads the reply as UTF-8 into
 * BranchesParser and keeps the parsed list in branchList, which getBranchObj returns afterwards.
 * getUrl reads the country from preferences on each call. It adds listing and city filters only
 * for the "branch_with_filter" type.
 */
package com.pellelix.wsclient;

import android.content.SharedPreferences;
import android.util.Log;

import com.pellelix.pojos.Branch;
import com.pellelix.utilities.BranchesParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BranchesService {

	private ArrayList<Branch> branchList= null;
	private String URL_BASE = null; //HTTP REST BASE
	private String compId = null;
	private String countryName;
	private SharedPreferences preferences;
	private String listingId = "";
	private String type;
	private String cityName;
	
	public BranchesService(String idComp, SharedPreferences preferences,String type, String cityName, String listingId){
		
		// Starts as an empty list, so getBranchObj before any call, or a call that fails before
		// parsing ends, gives an empty list rather than null.
		branchList= new ArrayList<Branch>();
		this.compId = idComp;
		this.preferences = preferences;
		this.type = type;
		this.cityName = cityName;
		this.listingId = listingId;
	}
	
	public ArrayList<Branch> callWebService()
	{	
		try {
			
			// getUrl runs twice here, once for the request and once for the log, and each call
			// rebuilds URL_BASE from scratch.
			URL url = new URL(getUrl());
			Log.i("URL EFECTIVA", "Sucursales: "+getUrl());
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();

			// Define the Handler that Parses the Incoming XML
			BranchesParser wsHandler = new BranchesParser();

			// Set Handler
			xmlReader.setContentHandler(wsHandler);

			//Parse the XML Stream Provided by the Connection to the Service
			InputStream in = url.openStream();

			// The stream is decoded as UTF-8, and the source below is given the same encoding.
			InputStreamReader isr = new InputStreamReader(in, "UTF-8");

			InputSource source = new InputSource(isr);

			// Indicates the Encoding of the XML API
			source.setEncoding("UTF-8");
			
			xmlReader.parse(source);
			// If any exception is thrown, branchList keeps its earlier value: either the empty
			// starting list or an earlier call's result.
			branchList = wsHandler.getListBranch();

		} catch (MalformedURLException e) {
			// Exception: Wrong URL
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			// Exception: Parser Configuration
			e.printStackTrace();
		} catch (SAXException e) {
			// Exception: Error Parsing
			e.printStackTrace();
		} catch (IOException e) {
			// Exception: Generic I/O Exception
			e.printStackTrace();
		}
		return branchList;
	
	}
	
	private String getUrl () {
		countryName = preferences.getString("paisName", "Colombia");
		URL_BASE = "http://ws.directory.example/SearchService2.3.1/MobileService.aspx?op=SearchBranches&QueryId=&Country="+countryName+"&PageNumber=1&PageSize=150";
		
		// type must not be null. "branch_with_filter" adds the listing id and the city as the
		// Where filter, and any other type filters by company only.
		if (type.equals("branch_with_filter"))
			URL_BASE = URL_BASE+"&CompanyId="+compId+"&ListingId="+listingId+"&Where="+cityName;
		else
			URL_BASE = URL_BASE+"&CompanyId="+compId;
			// These replacements come after the if/else, so they apply to every URL whatever the
			// type; e.g. "Where=San Andrés" becomes "Where=San%20Andres".
			URL_BASE = URL_BASE.replace("á", "a");
			URL_BASE = URL_BASE.replace("í", "i");
			URL_BASE = URL_BASE.replace("ú", "u");
			URL_BASE = URL_BASE.replace("é", "e");
			URL_BASE = URL_BASE.replace(" ", "%20");
		
		return URL_BASE;
	}
	
	public List<Branch> getBranchObj()
	{
		
		return this.branchList;
	}
}
