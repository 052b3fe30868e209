package com.minotix.AdTwigLibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.LinearLayout;

import com.minotix.AdTwigLibrary.connection.AdTwigParser;
import com.minotix.AdTwigLibrary.container.AdTwigAdverstise;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Clase para la carga sincrona del anuncio de splash */
public class SplashClassLibrary {

	/**url base para el llamado de los anuncnios*/
	private String urlBase;
	
	/**Clave unica de la aplicacion*/
	private String keyApp;
	
	/**Tipo de anuncio a mostrar*/
	private String advertiseType;
	
	/**Espacio Asignado*/
	private String spaceId;
	
	/**Layout donde se insertara el anuncio*/
	private LinearLayout containerLayoutReturn;
	
	/**Alto de la imagen*/
	private int height;

	/**Anuncio que se carga en el layout */
	private AdTwigAdverstise advertiseObj;
	
	/** Constructor para la carga del anuncio de splash
	 * @param urlBase String	url base
	 * @param keyApp String	Key Single de la App
	 * @param advertiseType String	Tipo de publicidad
	 * @param spaceId String	Espacio para el Anuncio
	 * @param containerLayoutReturn LinearLayout donde se pone el anuncio como fondo*/
	SplashClassLibrary(String urlBase, String keyApp, String advertiseType, 
						String spaceId, LinearLayout containerLayoutReturn){
		
		this.urlBase					= urlBase;
		this.keyApp 					= keyApp;
		this.advertiseType 				= advertiseType;
		this.spaceId					= spaceId;
		this.containerLayoutReturn 		= containerLayoutReturn;
	} 
	
	/**
	 * Does the XML request, the image download and the view update on the calling thread.
	 */
	public void execute()
	{
		Bitmap result = null;
		
		String urlStr = getUrl();
		try {
			URL url = new URL(urlStr);
			parserXML(url);
			
			if(advertiseObj.getMediaType().equals("IMAGEN"))
			{
				result =  loadImage();
			}
			
			// Only image ads change the layout. Other media types, or a failed decode, leave its
			// background as it was.
			if (result != null && advertiseObj.getMediaType().equals("IMAGEN")) 
			{
				// Set as background, so the bitmap is stretched to the bounds of the layout.
				BitmapDrawable draw = new BitmapDrawable(result);
				this.containerLayoutReturn.setBackgroundDrawable(draw);
			}
			
		} catch (MalformedURLException e) {
			Log.e("AdTwig", "Not Found Campaign");
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String getUrl()
	{
		String url = this.urlBase;
		
		// Same unencoded concatenation as the banner request, but with no criteria parameter.
		url += "keyApp=" +  keyApp 
				+ "&tipoPauta=" + advertiseType + "&espacio=" + spaceId;
		Log.d("Errores", "URL: " + url);
		return url;	
	}
	
	/**
	 * Metodo para parsear la informacion XML Recibida */
	private void parserXML(URL url) throws ParserConfigurationException, SAXException, IOException{
		
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		
		SAXParser saxParser = saxParserFactory.newSAXParser();
		
		XMLReader xmlReader = saxParser.getXMLReader();
		
		AdTwigParser wsHandler = new AdTwigParser();
		
		xmlReader.setContentHandler(wsHandler);
		
		// No se resuelven entidades externas del XML recibido
		xmlReader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// An empty source, not null, so external entities resolve to nothing instead of
				// being fetched.
				return new InputSource(new StringReader(""));
			}
		});
		
		InputStream inputStream = url.openStream();
		
		InputSource source = new InputSource(inputStream);
		
		xmlReader.parse(source);
		
		// Only reached after a complete parse; exceptions propagate to execute().
		advertiseObj = wsHandler.getAdvertise();
	}
	
	/**
	 * Metodo para carga una imagen desde el servidor */
	private Bitmap loadImage(){
		
		Bitmap image 	= null;
		
		try {
			
			HttpGet httpRequest = new HttpGet(advertiseObj.getAdBody());
			
			HttpClient httpclient = new DefaultHttpClient();
			
			HttpResponse response = httpclient.execute(httpRequest);
			
			HttpEntity entity   = response.getEntity();
			
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
			
			try
			{
				// A decode failure here leaves image null, so execute() skips the background.
				image = BitmapFactory.decodeStream(bufferedHttpEntity.getContent());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}	
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.d("IMAGE_URL", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("IMAGE_URL", e.toString());
		}
	
		return image; 
	}
}
