/*
 * Shows each Image's thumbnail bitmap in an ImageView on the btncuadrofoto background. Recycled
 * row views are reused.
 */
package com.pellelix.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pellelix.R;
import com.pellelix.pojos.Image;

import java.util.ArrayList;

public class ImagesAdapter extends ArrayAdapter<Image> {
	private Image image;
	private LayoutInflater inflater;
	
	public ImagesAdapter(Context c, ArrayList<Image> items) {
		super(c, R.layout.share_item, items);
		this.inflater = LayoutInflater.from(c);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.share_item, parent, false);
		
		image = getItem(position);
		
        ImageView imagen = (ImageView)convertView.findViewById(R.id.imgShareOption);
        imagen.setBackgroundResource(R.drawable.btncuadrofoto);
        imagen.setImageBitmap(image.getThumbnail());
        // CENTER places the bitmap in the middle at its own size without scaling, so a large
        // thumbnail is cropped by the view bounds.
        imagen.setScaleType(ImageView.ScaleType.CENTER);
        return convertView;
    }
}
