/*
 * Renders each volume of an order as a list row and, when a row is tapped, opens ExpedicaoVolume
 * for that volume. Each row is one semicolon-separated string. getView splits it to fill four
 * labels and tags the row with its position. The click handler uses that tag to split the same
 * string again and build the Intent extras, choosing load or return from the situation code.
 */
package cf.manut.expedicao;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.expedicao.R;

import java.util.ArrayList;

public class ExpedicaoPedidoAdapter extends ArrayAdapter<String> {

    /**
     * These are field positions in a row after split(";"). For example, in
     * "C;57;1203;789;Caixa;5;Separado;Doca", index 1 gives volume id 57 and index 5 gives
     * situation 5.
     */
    public static final int nTipo           = 0;
    public static final int nAlmoxVolume_id = 1;
    public static final int nPedvenda_id    = 2;
    public static final int nCodBarras      = 3;
    public static final int nTipoNome       = 4;
    public static final int nSituacao       = 5;
    public static final int nSituacaoDesc   = 6;
    public static final int nAreaNome       = 7;

    private LayoutInflater inflater;
    private ArrayList<String> linhasVolume;

    public ExpedicaoPedidoAdapter(Activity context, ArrayList<String> linhasVolume) {
        super(context, R.layout.expedicaopedidolinha, linhasVolume);
        inflater = LayoutInflater.from(context);
        this.linhasVolume = linhasVolume;
    }

    @Override
    public View getView(final int position, View viewLinha, ViewGroup parent) {

        // A fresh row is inflated on every call and viewLinha is never reused, so no old labels or
        // listeners carry over.
        View linha = inflater.inflate(R.layout.expedicaopedidolinha, parent, false);

        TextView lblTipo       = (TextView)linha.findViewById(R.id.expedicaoPedidoLinha_lblTipo);
        TextView lblVolume     = (TextView)linha.findViewById(R.id.expedicaoPedidoLinha_lblVolume);
        TextView lblPedido     = (TextView)linha.findViewById(R.id.expedicaoPedidoLinha_lblPedido);
        TextView lblSituacao   = (TextView)linha.findViewById(R.id.expedicaoPedidoLinha_lblSituacao);

        // A row needs at least seven fields, up to nSituacaoDesc. String.split drops trailing
        // empty fields, so a row that ends in empty values can come out short and throw.
        String[] aVolume = linhasVolume.get(position).split(";");
        lblTipo.setText(aVolume[nTipoNome]);
        lblVolume.setText(aVolume[nCodBarras]);
        lblPedido.setText("Pedido: " + aVolume[nPedvenda_id]);
        lblSituacao.setText(aVolume[nSituacaoDesc]);
        // The click handler reads this tag to find the row's string again.
        linha.setTag(position);

        // If the size is not positive, the sizes from the layout stay in place.
        float nTamanhoFonte = BibGeral.tamanhoFontePx(linha.getContext());
        if (nTamanhoFonte > 0) {
            lblTipo.setTextSize(nTamanhoFonte);
            lblVolume.setTextSize(nTamanhoFonte);
            lblPedido.setTextSize(nTamanhoFonte);
            lblSituacao.setTextSize(nTamanhoFonte);
        }

        linha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String[] aVolume = linhasVolume.get((int)view.getTag()).split(";");
                    // If the situation code is above 10, the tap does nothing; at 10 or below it
                    // opens the volume screen.
                    if (Integer.parseInt(aVolume[nSituacao]) <= 10) {
                        // The row's context must be an ExpedicaoPedido; any other context throws
                        // ClassCastException, which the catch reports.
                        ExpedicaoPedido expedicaoPedido = (ExpedicaoPedido) view.getContext();
                        expedicaoPedido.ZerarStatus();
                        Intent intent = new Intent(expedicaoPedido, ExpedicaoVolume.class);
                        intent.putExtra("ALMOXVOLUME_ID", Integer.parseInt(aVolume[nAlmoxVolume_id]));

                        // situacao 10 permite devolver; abaixo de 10 permite carregar
                        if (Integer.parseInt(aVolume[nSituacao]) == 10) { intent.putExtra("ACAO","DEVOLVER"); }
                        else if (Integer.parseInt(aVolume[nSituacao]) < 10) { intent.putExtra("ACAO", "CARREGAR"); }

                        intent.putExtra("SITUACAO", Integer.parseInt(aVolume[nSituacao])); // situacao cod
                        intent.putExtra("SITUACAODESC", aVolume[nSituacaoDesc]);           // situacao desc
                        intent.putExtra("TIPO", aVolume[nTipoNome]);
                        intent.putExtra("CODBARRAS", aVolume[nCodBarras]);
                        intent.putExtra("AREANOME", aVolume[nAreaNome]);

                        // This uses request code 0. ExpedicaoVolume finishes itself after a load
                        // or return, which brings control back to this screen.
                        expedicaoPedido.startActivityForResult(intent,0);
                    }
                } catch (Exception e) {
                    // The catch also covers a non-numeric situation or volume id, and a row too
                    // short to have nAreaNome at index 7.
                    Mensagem.erro(view.getContext(), "Erro ao retornar volume selecionado.\n " + e.getMessage()) ;
                }
            }
        });

        return linha;
    }
}
