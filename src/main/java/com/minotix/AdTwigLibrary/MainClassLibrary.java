package com.minotix.AdTwigLibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minotix.AdTwigLibrary.connection.AdTwigParser;
import com.minotix.AdTwigLibrary.connection.ObtenerCertificado;
import com.minotix.AdTwigLibrary.container.AdTwigAdverstise;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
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
 * AsyncTask para la carga de Anuncios */
public class MainClassLibrary extends AsyncTask<Void, Void, Bitmap> {

	/**url base para el llamado de los anuncnios*/
	private String urlBase;
	
	/**Clave unica de la aplicacion*/
	private String keyApp;
	
	/**Tipo de anuncio a mostrar*/
	private String advertiseType;
	
	/**Espacio Asignado*/
	private String spaceId;
	
	/**Criterios de transmision*/
	private String criteria;
	
	/**Layout donde se insertara el anuncio*/
	private LinearLayout containerLayoutReturn;
	
	/**Contexto de la aplicacion*/
	private Context contextParent;
	
	/**InputStream del GIF**/
	private InputStream isGif;
	
	/**Alto de la imagen*/
	private int heightImg;
	
	/**Ancho de la imagen*/
	private int widthImg;
	
	/**Altura del banner*/
	private int maxHeight;
	
	/**flag para no abrir el enlace varias veces mientras se envia el hit */
	public int flagWeb = 0;
	
	/**Anuncio que se carga en el layout */
	private AdTwigAdverstise advertiseObj;
	
	private int maxWidth;
	
	private View convertView;

	
	/** Constructor para el AsyncTask de cargar Anuncios 
	 * @param urlBase String	url base
	 * @param keyApp String	Key Single de la App
	 * @param advertiseType String	Tipo de publicidad
	 * @param spaceId String	Espacio para el Anuncio
	 * @param containerLayoutReturn LinearLayout donde se usa el AsyncTask
	 * @param contexParent Context	Context de la App de la clase que se usa*/
	MainClassLibrary(String urlBase, String keyApp, String advertiseType, 
						String spaceId, LinearLayout containerLayoutReturn, Context contexParent, int maxWidth, int maxHeight){
		
		this.urlBase					    = urlBase;
		this.keyApp 						= keyApp;
		this.advertiseType 					= advertiseType;
		this.spaceId						= spaceId;
		this.containerLayoutReturn 			= containerLayoutReturn;
		this.contextParent 					= contexParent;
		this.maxWidth						= maxWidth;
		this.maxHeight						= maxHeight;
	} 
	
	/** Constructor para el AsyncTask de cargar Anuncios con criterios
	 * @param urlBase String	url base
	 * @param keyApp String	Key Single de la App
	 * @param advertiseType String	Tipo de publicidad
	 * @param spaceId String	Espacio para el Anuncio
	 * @param criteria String	Criterios de transmision
	 * @param containerLayoutReturn LinearLayout donde se usa el AsyncTask
	 * @param contexParent Context	Context de la App de la clase que se usa*/
	MainClassLibrary(String urlBase, String keyApp, String advertiseType,
			String spaceId, String criteria, LinearLayout containerLayoutReturn, Context contexParent, int maxWidth, int maxHeight){
		
		this.urlBase					    = urlBase;
		this.keyApp 						= keyApp;
		this.advertiseType 					= advertiseType;
		this.spaceId						= spaceId;
		this.criteria						= criteria;
		this.containerLayoutReturn 			= containerLayoutReturn;
		this.contextParent = contexParent;
		this.maxWidth						= maxWidth;
		this.maxHeight						= maxHeight;
	} 

	/** Metodo para realizar las llamadas  */
	@Override
	protected Bitmap doInBackground(Void... arg0) {
		
		Bitmap bitmap = null;
		String urlStr = getUrl();
		
		urlStr = replaceCharactersUrl(urlStr);
		
		try {
			URL url = new URL(urlStr);
			
			Log.d("URL_REQUEST_ADTWIG", url.toString());
			
			parserXML(url);
			
			// The && order matters: if parsing leaves advertiseObj null, this line throws a
			// NullPointerException. No exception handler here catches it, so the task fails.
			if(advertiseObj.getMediaType().equals("IMAGEN")){
				bitmap = loadImage();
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
		
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		
		// result is checked first, so advertiseObj is only read once an image was decoded. Branch
		// order: decoded image, then GIF (loadImage returns null but sets isGif), then text.
		if (result != null && advertiseObj.getMediaType().equals("IMAGEN")){
			
			ImageView imageReturn = new ImageView(contextParent);
			
			imageReturn.setImageBitmap(result);
			
			// Stretching applies only when both limits are nonzero. maxWidth is only tested
			// against zero, since the width always fills the parent.
			if(maxWidth != 0 && maxHeight != 0){
				imageReturn.setScaleType(ImageView.ScaleType.FIT_XY);
				imageReturn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
				imageReturn.requestLayout();
			}
			
			imageReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				
						sendHit();
						Intent launcher = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK is required when contextParent is not an Activity, such as an
						// application context.
						launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						launcher.setData(Uri.parse(advertiseObj.getUrlLink()));
						contextParent.startActivity(launcher);
				}
			});
		
			containerLayoutReturn.addView(imageReturn);
		
		}else if (advertiseObj != null && isGif != null) {
			
			WebView webView = new WebView(contextParent);
			
			webView.setScrollContainer(false);
			
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setUseWideViewPort(true);
			
			// setLoadWithOverviewMode only exists from API level 7.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
			{
				webView.getSettings().setLoadWithOverviewMode(true);
			}
			
			webView.setWebViewClient(new WebViewClient());
			
			webView.loadUrl(advertiseObj.getAdBody());
			
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
			
			webView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					
					// onTouch fires for every MotionEvent of a tap, such as down, move and up. The
					// flag opens the link once. RetrieveFeedTask.onPostExecute clears it when the
					// hit request finishes.
					if(flagWeb == 0){
							sendHit();
							
							Intent launcher = new Intent(Intent.ACTION_VIEW);
							launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							launcher.setData(Uri.parse(advertiseObj.getUrlLink()));
							contextParent.startActivity(launcher);
							
							flagWeb = 1;
					}
					
					// Returning false lets the WebView still handle the touch.
					return false;
				}
			});
			
			
			containerLayoutReturn.addView(webView);
		}else if(advertiseObj != null && advertiseObj.getAdvertiseType().equals("TEXTO")){
			try {
				loadText();
				containerLayoutReturn.addView(convertView);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private String getUrl(){
		
		// Values are concatenated without encoding, so urlBase must already end in "?" or "&".
		// Example: keyApp K, type B, space 3 gives urlBase + "keyApp=K&tipoPauta=B&espacio=3".
		String url = urlBase + "keyApp=" + keyApp + "&tipoPauta=" + advertiseType + "&espacio=" + spaceId;
			
		// criterio is appended only for a non-null, non-empty criteria.
		url += criteria != null && !criteria.equals("") ? "&criterio=" + criteria : ""; 
			
		return url;	
	}
	
	/**
	 * Envia HIT de clic sobre la publicidad */
	private void sendHit(){
		String urlStr = "https://secure.clickserver.example/WebServices/wsclic.php?aplicacionID="
				+ advertiseObj.getIdApp() + "&publicidadID=" + advertiseObj.getIdAdvertise();
				
		urlStr += "&espacio=" + advertiseObj.getSpace();
		
		Log.d("Errores", "Url Hit: " + urlStr);
		
		try {
			
			// Called from click and touch listeners on the UI thread, so the request runs in its
			// own AsyncTask.
			new RetrieveFeedTask().execute(urlStr);
			
			new URL(urlStr);
		} catch (IOException e) {
			e.printStackTrace();
		}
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
				// An empty source, rather than null, keeps the parser from falling back to its
				// default resolution of the systemId.
				return new InputSource(new StringReader(""));
			}
		});
		
		InputStream inputStream = url.openStream();
		
		InputSource source = new InputSource(inputStream);
		
		xmlReader.parse(source);
		
		// Set only after a full parse. Any parse or I/O exception leaves the previous value, null
		// for a new task.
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
			
			// Buffers the whole body in memory, so the length is known and the content can be read
			// again.
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
			
			Log.d("IMAGE_URL", "Tamano Image: " + bufferedHttpEntity.getContentLength());
			
			InputStream isImg   = bufferedHttpEntity.getContent();
			
			// Only non-GIF bodies produce a Bitmap. For a GIF this returns null, and the WebView
			// later loads getAdBody() itself. isGif serves as the non-null marker for that branch.
			if (!advertiseObj.getAdBody().endsWith(".gif")) {
				
				image = BitmapFactory.decodeStream(isImg);
				
			}else{
				isGif = isImg; 
				
				Bitmap imgBmp  = BitmapFactory.decodeStream(isImg);
				
				heightImg  = imgBmp.getHeight();
				widthImg  = imgBmp.getWidth();
				
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.d("IMAGE_URL", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("IMAGE_URL", e.toString());
		} catch(Exception e){
			e.printStackTrace();
			Log.d("IMAGE_URL", "Error.");
		}
	
		return image; 
	}
	
	/**
	 * Metodo para redimensionar un Bitmap a un tamano fijo de 40x60*/
	private Bitmap reziseBitmap(Bitmap img){
	
		// Scales each axis independently, without keeping the aspect ratio. Example: 200x300 gives
		// factors 0.2 and 0.2; 80x60 gives 0.5 and 1.0.
		int width 			= img.getWidth();
		int height 			= img.getHeight();
		int newWidth  			= 40;
		int newHeight 			= 60;
		
		// calculate the scale
	    float scaleWidth 		= ((float) newWidth) / width;
	    float scaleHeight 		= ((float) newHeight) / height;
		
		// createa matrix for the manipulation
	    Matrix matrix = new Matrix();
	    
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);

	    // recreate the new Bitmap
	    return Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
	}
		
	 
	 class RetrieveFeedTask extends AsyncTask<String, Void, Boolean> {
		 
	     private Exception exception;
	 
	     @Override
	     protected Boolean doInBackground(String... urls) {
	     	
	     	Boolean b;
	     	
	         try {
	         	
	         	URL url = new URL(urls[0]);
	         	HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
	         	 
	     		ObtenerCertificado obCert = new ObtenerCertificado(contextParent);
	     		// The socket factory must be set before connect().
	     		connection.setSSLSocketFactory(obCert.obtenerCert().getSocketFactory());
	         
	     		connection.setRequestMethod("GET");
	     		
	     		connection.connect();

	     		// Reading the response code completes the request. Any code counts as sent (true);
	     		// an exception gives null.
	     		int code = connection.getResponseCode();
	     		
	     		Log.d("Errores", "Codigo Respuesta: " + code);
	     		
	     		b = true;
	     		
	         } catch (Exception e) {
	             this.exception = e;
	             
	             b = null;
	         }
	         
	     	return b;
	     	
	     }
	 
	     @Override
	     protected void onPostExecute(Boolean result) {
	     	
	     	// Runs whatever the result, so a failed hit also re-enables the link.
	     	flagWeb = 0;
	     }
	 }
	 

	/**
	 * Metodo que pinta un elemento de texto en el layout value */
	private void loadText() throws IOException{
		
		LayoutInflater inflater = LayoutInflater.from(contextParent);
		
		// A null parent drops the root layout params of text_view; addView then applies default
		// ones.
		convertView = inflater.inflate(R.layout.text_view, null, false);
		
		TextView textView = (TextView) convertView.findViewById(R.id.adText);
		
		textView.setText(advertiseObj.getAdBody());
		
		// A link of "0" means no link, so the text gets neither the link icon nor a click
		// listener.
		if (!advertiseObj.getUrlLink().equals("0")) {
			
			ImageView adImage = (ImageView) convertView.findViewById(R.id.adImage);
			
			adImage.setImageResource(R.drawable.btn_enlace);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				
					sendHit();
					Intent launcher = new Intent(Intent.ACTION_VIEW);
					launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launcher.setData(Uri.parse(advertiseObj.getUrlLink()));
					contextParent.startActivity(launcher);
				}
			});
		}
	}
	
	private String replaceCharactersUrl(String url){
		
		return url.replace("\ufffd", "A").replace("\ufffd", "A").replace("\ufffd", "A").replace("\ufffd", "A")
				.replace("\ufffd", "E").replace("\ufffd", "E").replace("\ufffd", "I").replace("\ufffd", "O")
				.replace("\ufffd", "O").replace("\ufffd", "O").replace("\ufffd", "U").replace("\ufffd", "a")
				.replace("\ufffd", "a").replace("\ufffd", "a").replace("\ufffd", "a").replace("\ufffd", "e")
				.replace("\ufffd", "e").replace("\ufffd", "i").replace("\ufffd", "o").replace("\ufffd", "o")
				.replace("\ufffd", "o").replace("\ufffd", "u");
	}

}
