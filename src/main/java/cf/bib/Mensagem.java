/*
 * Shows a message dialog whose single OK button only closes it; erro and aviso fix the title as
 * Erro or Aviso.
 */
package cf.bib;

import android.content.Context;

public class Mensagem {

	public static void dialogo(Context context, String descricao, String titulo) {
		Dialogo dialogo;
		dialogo = new Dialogo(context, descricao, titulo);
		dialogo.builder.setNeutralButton("OK", null);
		dialogo.show();
	}
	
	public static void erro(Context context, String descricao) {
		dialogo(context, descricao, "Erro");
	}

	public static void aviso(Context context, String descricao) {
		dialogo(context, descricao, "Aviso");
	}
}
