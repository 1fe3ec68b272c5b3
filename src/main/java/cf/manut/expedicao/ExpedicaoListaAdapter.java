/*
 * ArrayAdapter that shows each semicolon-separated client line from the list screen as one row and
 * opens that client's volumes on tap. getView splits the line at its position, fills client, city
 * and volume labels, and stores the position as the row's tag so the click listener can reread the
 * same line and pass client code and volume count to ExpedicaoLista.mostrarVolumesPedido.
 */
package cf.manut.expedicao;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.expedicao.R;

//region Sobrecarga adapter
public class ExpedicaoListaAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    private String[] linhasPedido;
    /**
     * Field indexes in a row line, so each line needs at least five fields or getView throws; for
     * 42;Name;City;10;3 the code is 42, volumes 10 and loaded 3.
     */
    public static final int nCliCodigo = 0;
    public static final int nCliNome = 1;
    public static final int nCidNome = 2;
    public static final int nVolumes = 3;
    public static final int nCarregados = 4;

    public ExpedicaoListaAdapter(Activity context, String[] linhasPedido){
        super(context, R.layout.expedicaolistalinha, linhasPedido);
        inflater = LayoutInflater.from(context);
        this.linhasPedido = linhasPedido;
    }

    @Override
    public View getView(int position, View viewLinha, ViewGroup parent) {
        // Recycled rows are reused; tag and click listener are set again on each call so a reused
        // row points at its new position.
        if (viewLinha == null){
            viewLinha = inflater.inflate(R.layout.expedicaolistalinha, parent, false);
        }
        TextView lblCliente = (TextView) viewLinha.findViewById(R.id.expedicaoListaLinha_lblCliente);
        TextView lblCidade = (TextView) viewLinha.findViewById(R.id.expedicaoListaLinha_lblCidade);
        TextView lblVolumes = (TextView) viewLinha.findViewById(R.id.expedicaoListaLinha_lblVolumes);
        String[] aCliente = this.linhasPedido[position].split(";");

        lblCliente.setText(aCliente[nCliCodigo]+"-"+aCliente[nCliNome]);
        lblCidade.setText(aCliente[nCidNome]);
        // Shows loaded before total, so the example line reads Volumes: 3 / 10.
        lblVolumes.setText("Volumes: "+aCliente[nCarregados]+" / "+aCliente[nVolumes]);

        float nTamanhoFonte = BibGeral.tamanhoFontePx(viewLinha.getContext());
        if (nTamanhoFonte > 0) {
            lblCliente.setTextSize(nTamanhoFonte);
            lblCidade.setTextSize(nTamanhoFonte);
            lblVolumes.setTextSize(nTamanhoFonte);
        }

        viewLinha.setTag(position);

        viewLinha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // The row's context must be ExpedicaoLista; a failed cast or a non-numeric
                    // code or count is caught and shown as an error.
                    ExpedicaoLista tela = (ExpedicaoLista)view.getContext();
                    String[] aCliente = ExpedicaoListaAdapter.this.linhasPedido[(int)(view.getTag())].split(";");
                    tela.mostrarVolumesPedido(Integer.parseInt(aCliente[nCliCodigo]), Integer.parseInt(aCliente[nVolumes]));
                } catch(Exception excecao) {
                    Mensagem.erro(view.getContext(), "Erro ao retornar pedido selecionado.\n "+excecao.getMessage());
                }
            }
        });

        return viewLinha;
    }
}
//endregion
