/*
 * Fetches autocomplete suggestions for a typed term in the background and hands them to an
 * AutoCompleteAdapter. doInBackground builds a query URL from the term and from the country and
 * city stored in the adapter's preferences. It downloads the XML reply, turns some accented-letter
 * character references into letters and parses it with AutoCompleteParser. onPostExecute then runs
 * on the UI thread, puts the collected list into the adapter and notifies it.
 */
package com.pellelix.wsclient;

import android.net.Uri;
import android.os.AsyncTask;

import com.pellelix.utilities.AutoCompleteAdapter;
import com.pellelix.utilities.AutoCompleteParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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

public class AutoCompleteService extends AsyncTask<String, Void, List<String>>{

	AutoCompleteAdapter adapter;
	List<String> resultList;
	
	public AutoCompleteService(AutoCompleteAdapter adapter)
	{
		
		this.adapter = adapter;
		resultList = new ArrayList<String>();
		resultList.clear();
	}
	@Override
	protected List<String> doInBackground(String... query) {

		try
		{	
			// Cleared at each run so no suggestions from an earlier run remain; if any step below
			// throws, the list comes back empty.
			resultList.clear();
			// Country and city come from preferences and default to Colombia and Bogotá. The values
			// are encoded (spaces become %20) because they go into the query string.
			String pais = Uri.encode(adapter.preferences.getString("paisName", "Colombia"));
			String ciudad = Uri.encode(adapter.preferences.getString("ciudad", "Bogotá"));
			// execute needs at least one argument, and only the first is used as the search term.
			String criterio = Uri.encode(query[0]);
			URL url = new URL("http://autocomplete.directory.example/autocomplete-prototype/que?term=" +criterio +
					"&countryname="+pais+"&cityname="+ciudad);

			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			AutoCompleteParser wsHandler = new AutoCompleteParser();
			xmlReader.setContentHandler(wsHandler);
			

			InputStream inputStream = url.openStream();
			InputStreamReader isr = new InputStreamReader(inputStream);
			BufferedReader in = new BufferedReader(isr);
			String inputLine;
			String xmlStr = "";
			
			// Lines are joined with no separator, so the reply's line breaks are dropped before
			// parsing.
			while ((inputLine = in.readLine()) != null)
				xmlStr += inputLine;
			
			// Each numeric reference here becomes its literal letter, e.g. "&#233;" becomes "é".
			xmlStr = xmlStr.replace("&#225;", "á").replace("&#193;", "Á").replace("&#233;", "é").replace("&#201;", "É").
					replace("&#237;", "í").replace("&#205;", "Í").replace("&#243;", "ó").replace("&#211;", "Ó").
					replace("&#250;", "ú").replace("&#218;", "Ú").replace("&#241;", "ñ").replace("&#209;", "Ñ");
			
			// The rewritten string is turned back into bytes with the platform default charset
			// before the parser reads it.
			ByteArrayInputStream isrCoded = new ByteArrayInputStream(xmlStr.getBytes());
			InputSource source = new InputSource(isrCoded);
			xmlReader.parse(source);
			resultList.addAll(wsHandler.getItems());
	
		} 
		catch (MalformedURLException e) 
		{	
			e.printStackTrace();
		}
		catch (IOException e) 
		{	
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		}
		return resultList;
	}
	
	protected void onPostExecute(List<String> result) {
		adapter.results.clear();
		// The adapter is left holding this task's own list, the same one doInBackground returned,
		// and is then redrawn.
		adapter.results = resultList;
		adapter.notifyDataSetChanged();
    }

}
