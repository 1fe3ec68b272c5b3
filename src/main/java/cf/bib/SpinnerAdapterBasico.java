/*
 * Feeds spinner rows from a list of strings, building both the closed view and the drop-down rows
 * through one method that inflates a platform layout, applies the font size from preferences and
 * reuses recycled rows.
 */
package cf.bib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the spinners: each line shows one string of the list, in the font size stored in
 * preferences.
 */
public class SpinnerAdapterBasico extends ArrayAdapter<String> {

	private LayoutInflater inflater;
	/**
	 * The same list handed to the superclass; rows read their text from it by position.
	 */
	private ArrayList<String> linhas;

	public SpinnerAdapterBasico(Activity context, ArrayList<String> linhas) {
		super(context, android.R.layout.simple_spinner_item, linhas);
		inflater = LayoutInflater.from(context);
		this.linhas = linhas;
	}

	@Override
	public View getView(int position, View viewLinha, ViewGroup parent) {
		return montaLinha(position, viewLinha, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View viewLinha, ViewGroup parent) {
		return montaLinha(position, viewLinha, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * The font size is set only when a row is first inflated, because a recycled row already
	 * carries it and only its text changes. A size of zero or less leaves the layout's own size.
	 */
	private View montaLinha(int position, View viewLinha, ViewGroup parent, int layout) {
		ViewHolder holder;
		if (viewLinha == null) {
			viewLinha = inflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.nome = (TextView) viewLinha.findViewById(android.R.id.text1);
			float nTamanhoFonte = BibGeral.tamanhoFontePx(viewLinha.getContext());
			if (nTamanhoFonte > 0) holder.nome.setTextSize(nTamanhoFonte);
			viewLinha.setTag(holder);
		} else {
			holder = (ViewHolder) viewLinha.getTag();
		}
		holder.nome.setText(linhas.get(position));
		return viewLinha;
	}
}
