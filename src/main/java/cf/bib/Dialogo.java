/*
 * Builds an AlertDialog in two steps: the constructor prepares a builder with message and title,
 * callers add buttons through the public builder, then show creates and displays it. When a font
 * size is stored, the title becomes an empty zero-size view and that size is applied to the
 * message and buttons. lProcessoOK records whether every step succeeded.
 */
package cf.bib;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

public class Dialogo {

	private Context context;
	
	public boolean lProcessoOK = true;
	public AlertDialog dialog;
	public AlertDialog.Builder builder;
	
	private float nTamanhoFonte;
	

	public Dialogo(Context contexto, String descricao, String titulo) {
		try {
			context = contexto;
			builder = new AlertDialog.Builder(context);
			builder.setMessage(descricao);
			nTamanhoFonte = BibGeral.tamanhoFontePx(context);
			if (nTamanhoFonte > 0) { // oculto o título com um título vazio
				TextView txtTitulo = new TextView(context);
				txtTitulo.setText("");
				txtTitulo.setTextSize(0);
				builder.setCustomTitle(txtTitulo);
			} else {
				builder.setTitle(titulo);
			}
		} catch (Exception e) {
			lProcessoOK = false;
		}

	}

	public boolean show() {
		try {
			if (lProcessoOK) {
				dialog = builder.create();
				dialog.show();
				// The button and message views exist only after dialog.show(), so their sizes are
				// set afterwards.
				if (nTamanhoFonte > 0) { // mudo o tamanho da fonte dos botões e da mensagem
					Button botao1 = (Button) dialog.findViewById(android.R.id.button1);
					Button botao2 = (Button) dialog.findViewById(android.R.id.button2);
					Button botao3 = (Button) dialog.findViewById(android.R.id.button3);
					TextView txtMensagem = (TextView) dialog .findViewById(android.R.id.message);
					botao1.setTextSize(nTamanhoFonte);
					botao2.setTextSize(nTamanhoFonte);
					botao3.setTextSize(nTamanhoFonte);
					txtMensagem.setTextSize(nTamanhoFonte);
				}
			}
			// With the builder cleared, a second show call fails and returns false.
			builder = null;
		} catch (Exception e) {
			lProcessoOK = false;
		}
		return lProcessoOK;
	}

}
