/*
 * Downloads each listing's logo on a background thread and hands each bitmap to the UI thread
 * through publishProgress. On the UI thread it is stored with setImagen. The aux list works as a
 * queue of list indexes: the background loop appends an index just before publishing, and
 * onProgressUpdate takes the head index for each bitmap. This pairing relies on progress updates
 * arriving in publish order. A listing whose download throws is never queued, so it gets no
 * update.
 */
package com.pellelix.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.pellelix.pojos.Advertise;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asynchronically assign thumbnails for images
 *
 */
public class AsyncImageLoader extends AsyncTask<Void, Bitmap,Void>
{
	/**
	 * news is read from both threads, so it must not change while the task runs.
	 */
	private List<Advertise> news;
	private List<Integer> aux;
    
    public AsyncImageLoader(List<Advertise> news)
    {
        this.news = news;
        // Synchronized: the background loop adds while the UI thread reads and removes.
        this.aux = Collections.synchronizedList(new ArrayList<Integer>());
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        for (int i = 0; i < news.size(); i++) {
        	Bitmap image = null;
        	try{
        		if(!news.get(i).getLogo().equalsIgnoreCase("")){
	        		URL imageURL = new URL(news.get(i).getLogo());
	        		HttpURLConnection conn = (HttpURLConnection)imageURL.openConnection();
	        		conn.setDoInput(true);
	        		conn.connect();
	        		InputStream is = conn.getInputStream();
	        		image = BitmapFactory.decodeStream(is);
        		}
        		// An empty logo still queues the index with a null bitmap, which later sets that
        		// listing's image to null.
        		aux.add(i);
        		publishProgress(image);
        	}catch(MalformedURLException m) {
        		Log.e("Errores", news.get(i).getName()+" - No posee una imagen valida - "+news.get(i).getLogo());
        	}catch (IOException e) {
        		Log.e("Errores", news.get(i).getName()+" - Error descargando la imagen");
                e.printStackTrace();
            }catch(NullPointerException n) {
            	Log.e("Errores", news.get(i).getName()+"No posee una imagen");
            	n.printStackTrace();
            }catch(java.lang.OutOfMemoryError a){
            	Log.e("Errores", news.get(i).getName()+"La imagen excede el tamaño");
            	a.printStackTrace();
            }
    	}
        
        return null;
    }

    @Override
    protected void onProgressUpdate(Bitmap... bitmap) {
        super.onProgressUpdate(bitmap);
        try{
        	// Index i is paired with the i-th published bitmap. If the queue is empty, get(0)
        	// throws, and the exception is caught and printed.
        	news.get(aux.get(0)).setImagen(bitmap[0]);
	    	aux.remove(0);
        }catch(Exception e) {
        	 e.printStackTrace();
		}
    }
}
