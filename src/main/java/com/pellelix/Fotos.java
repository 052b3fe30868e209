/*
 * Shows a scrolling gallery of thumbnails and one large photo, for a list passed in the launching
 * intent as two parallel URL lists. onCreate pairs the lists into Image objects. A background task
 * then downloads each thumbnail in order, stores it on its Image, and asks the adapter to refresh
 * after each one. When all thumbnails are done, the first large photo is fetched. Tapping a
 * thumbnail shows a placeholder and fetches that item's large photo. Both tasks write the shared
 * conn and is fields.
 */
package com.pellelix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pellelix.pojos.Image;
import com.pellelix.utilities.ImagesAdapter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Fotos extends Activity {

	private ArrayList<Image> images;
	private ImagesAdapter imagesAdapter;

	private Gallery glrFotos;
	private ImageView imgFoto;
	private HttpURLConnection conn = null;
	private InputStream is = null;
	private boolean working;
	private Button btnVolver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fotos);
		setupGUI();

		// Obtener arlist con las urls asociadas a las imagenes
		ArrayList<String> miniaturas = getIntent().getExtras()
				.getStringArrayList("MINIATURAS");
		// grandes must hold at least as many entries as miniaturas, because the same index i reads
		// both lists.
		ArrayList<String> grandes = getIntent().getExtras().getStringArrayList(
				"GRANDES");
		// Cargar en contenedor images las url asociadas a las fotos
		int i;
		Image aux;
		// With three thumbnail URLs, three Image objects are built at indexes 0 to 2, each holding
		// the large URL from the same index.
		int limite = miniaturas.size();
		for (i = 0; i < limite; i++) {
			aux = new Image();
			aux.setUrlIcon(miniaturas.get(i));
			aux.setUrlImage(grandes.get(i));
			images.add(aux);
		}
		// ejecutar hilo de descarga de imagenes
		ImageLoader imageLoader = new ImageLoader();
		// The loader starts only after images is filled, because it reads the list size once when
		// it begins.
		imageLoader.execute();

	}

	private void setupGUI() {
		glrFotos = (Gallery) findViewById(R.id.glrFotos);
		imgFoto = (ImageView) findViewById(R.id.imgFoto);
		btnVolver = (Button) findViewById(R.id.btnVolver);
		// setupGUI must run before the loop in onCreate, since it creates the list the loop
		// appends to. The adapter holds this same list, so later changes show once
		// notifyDataSetChanged is called.
		images = new ArrayList<Image>();
		images.clear();
		imagesAdapter = new ImagesAdapter(getApplicationContext(), images);
		glrFotos.setAdapter(imagesAdapter);

		glrFotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageDownloader imageDownloader = new ImageDownloader(
						images.get(position).getUrlImage());
				imageDownloader.execute();
				// The placeholder shows at once and stays unless the download returns a decoded
				// bitmap.
				imgFoto.setImageResource(R.drawable.pacman4);
			}
		});

		btnVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class ImageLoader extends AsyncTask<Void, Bitmap, Void> {
		// Variable contador auxiliar
		int aux = 0;

		public ImageLoader() {
			super();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Clearing working stops the loop before the next URL is fetched.
			working = true;

			Bitmap image = null;

			URL imageURL = null;

			// The size is read once, so items added after the task starts are not fetched.
			int limite = images.size();
			while (working && aux < limite) {
				try {
					imageURL = new URL(images.get(aux).getUrlIcon());
					conn = (HttpURLConnection) imageURL.openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();
					InputStream flushedInputStream = new FlushedInputStream(is);
					// decodeStream returns null for data it cannot decode, and that null is still
					// stored and published.
					image = BitmapFactory.decodeStream(flushedInputStream);
					Log.i("IMAGEN DESCARGADA", images.get(aux).getUrlIcon());
					images.get(aux).setThumbnail(image);
					// The bitmap itself is not used by onProgressUpdate; the call only triggers a
					// gallery refresh on the UI thread.
					publishProgress(image);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The index advances after both success and failure, so a failing URL is skipped
				// and not retried.
				aux++;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			imagesAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after every thumbnail has been tried, and shows the photo at
			// index 0.
			ImageDownloader imageDownloader = new ImageDownloader(
					images.get(0).getUrlImage());
			imageDownloader.execute();
		}
	}

	private class ImageDownloader extends AsyncTask<Void, Void, Bitmap> {

		String url;
		Bitmap image;

		public ImageDownloader(String url) {
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {
			URL imageURL = null;
			try {
				imageURL = new URL(url);
				conn = (HttpURLConnection) imageURL.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				InputStream flushedInputStream = new FlushedInputStream(is);
				image = BitmapFactory.decodeStream(flushedInputStream);
				return image;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// result is null after any exception or undecodable data, and the image already shown
			// then stays.
			if (result != null) {
				imgFoto.setImageBitmap(result);

			}

		}

	}

	// Wrapper necesario para que la imagen se descargue completamente
	private static class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			// Keeps skipping until n bytes are done. When the wrapped stream skips 0, one byte is
			// read to tell a stall from the end of the stream. For example, with n=100, if skip
			// returns 60 and then 0, read() consumes one byte for a total of 61, and the next
			// request is for 39. A read of -1 ends the loop and returns the count so far.
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int myByte = read();
					if (myByte < 0)
						break; // we reached EOF
					else
						bytesSkipped = 1; // we read one byte
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
