// Stand-in for the design library's Snackbar: shows its text (id android.R.id.message) and action
// button (id android.R.id.button1) in a row added to the window's content view.
package android.support.design.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
	public static final int LENGTH_INDEFINITE = -2;
	public static final int LENGTH_SHORT = -1;
	public static final int LENGTH_LONG = 0;

	private final View vista;
	private final LinearLayout fila;

	private Snackbar(View view) {
		vista = view;
		fila = new LinearLayout(view.getContext());
	}

	/** Like the library, a null view has no parent to show in. */
	public static Snackbar make(View view, int resId, int duration) {
		if (view == null)
			throw new IllegalArgumentException("No suitable parent found from the given view.");
		Snackbar s = new Snackbar(view);
		TextView texto = new TextView(view.getContext());
		texto.setId(android.R.id.message);
		texto.setText(resId);
		s.fila.addView(texto);
		return s;
	}

	/** A tap on the action runs the listener and hides the snackbar. */
	public Snackbar setAction(int resId, final View.OnClickListener listener) {
		Button boton = new Button(vista.getContext());
		boton.setId(android.R.id.button1);
		boton.setText(resId);
		boton.setOnClickListener(v -> {
			listener.onClick(v);
			((ViewGroup) fila.getParent()).removeView(fila);
		});
		fila.addView(boton);
		return this;
	}

	/**
	 * The duration given to make is ignored, so the row stays until its action is tapped; the
	 * library's snackbar hides itself after LENGTH_SHORT or LENGTH_LONG.
	 */
	public void show() {
		((ViewGroup) vista.getRootView().findViewById(android.R.id.content)).addView(fila);
	}
}
