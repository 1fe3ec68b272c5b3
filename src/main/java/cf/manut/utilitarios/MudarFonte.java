/*
 * Lets the user set the app-wide font size by typing a value that is saved to the preferences.
 * Three sample labels show their current text size from the layout to help the user pick a number,
 * and the field starts with the stored value.
 */
package cf.manut.utilitarios;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.expedicao.R;

public class MudarFonte extends AppCompatActivity {
    //TELA
    private TextView lblExemploGrande, lblExemploMedio, lblExemploPequeno;
    private EditText txtTamanhoFonte;
    private Button btnGravar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.mudarfonte);

            btnGravar = (Button) findViewById(R.id.mudarFonte_btnGravar);
            txtTamanhoFonte = (EditText) findViewById(R.id.mudarFonte_txtTamanhoFonte);
            lblExemploGrande = (TextView) findViewById(R.id.mudarFonte_lblExemploGrande);
            lblExemploMedio = (TextView) findViewById(R.id.mudarFonte_lblExemploMedio);
            lblExemploPequeno = (TextView) findViewById(R.id.mudarFonte_lblExemploPequeno);

            // getTextSize returns pixels as a float, and dropping ".0" shows 42.0 as 42.
            lblExemploGrande.setText("Grande (" + String.valueOf(lblExemploGrande.getTextSize()).replace(".0","") + " pixels)");
            lblExemploMedio.setText("Medio (" + String.valueOf(lblExemploMedio.getTextSize()).replace(".0","") + " pixels)");
            lblExemploPequeno.setText("Pequeno (" + String.valueOf(lblExemploPequeno.getTextSize()).replace(".0","") + " pixels)");
            btnGravar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                // An empty field stores an empty string and any other input is stored as typed;
                // either way the screen closes after saving.
                if (txtTamanhoFonte.getText().toString().length() == 0)
                    BibGeral.prefsSalvar(v.getContext(), BibGeral.tamanhoFonteDesc, "");
                else
                    BibGeral.prefsSalvar(v.getContext(), BibGeral.tamanhoFonteDesc,
                        txtTamanhoFonte.getText().toString());
                finish();
            }});
            // The field is filled after the listener is set, using the value currently saved.
            txtTamanhoFonte.setText(BibGeral.tamanhoFonteStr(this));
            txtTamanhoFonte.requestFocus();
        } catch (Exception ex) {
            Mensagem.erro(this, "Erro ao carregar tela de configuração da fonte."
                + "\n " + ex.getMessage());
            finish();
        }
    }
}
