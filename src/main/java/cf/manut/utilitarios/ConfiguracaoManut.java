/*
 * Lets the user view and change one configuration setting, whether an error sound plays, which is
 * kept in the local database. onCreate builds the screen, then carregaDadosBanco opens Banco,
 * reads the Configuracao and sets the checkbox from it. Save writes the checkbox value to the
 * preferences and the database, then closes with an OK result; Cancel closes with a cancel result.
 * Errors from this class and from Banco gather in mensagemErro and processoOk, which limpaErros
 * resets before each load or save.
 */
package cf.manut.utilitarios;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cf.bd.Banco;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.expedicao.R;

public class ConfiguracaoManut extends AppCompatActivity {
    private Button btnSalvar, btnCancelar;
    private CheckBox chkSomErro;
    private TextView lblTitulo;

    private String mensagemErro;
    private boolean processoOk;

    private Intent resultIntent;

    private Banco bd;
    private Configuracao configuracao;

    public boolean isProcessoOk(){
        return this.processoOk;
    }
    public String getMensagemErro(){
        return this.mensagemErro;
    }
    /**
     * Appends the message on a new line and marks the process failed, so several errors shown
     * together read one per line; the return value is always false.
     */
    private boolean addErro(String pErro){
        this.mensagemErro += "\n" + pErro;
        this.processoOk = false;
        return this.isProcessoOk();
    }

    public void limpaErros(){
        this.mensagemErro = "";
        this.processoOk = true;
    }

    /**
     * Copies Banco's own failure state into this screen's error text, so later checks of
     * processoOk also see database errors.
     */
    private boolean isProcessoBancoOK(){
        if (!(this.bd.isProcessoOk())){
            this.addErro(this.bd.getMensagemErro());
        }
        return this.isProcessoOk();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.conftela);

            lblTitulo = (TextView)findViewById(R.id.confTela_lblTitulo);
            btnSalvar = (Button)findViewById(R.id.confTela_btnSalvar);
            btnCancelar = (Button)findViewById(R.id.confTela_btnCancelar);
            chkSomErro  = (CheckBox) findViewById(R.id.confTela_chkSomErro);

            resultIntent = new Intent();

            // A size of zero or less leaves the layout's own text sizes unchanged.
            float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
            if (nTamanhoFonte > 0){
                lblTitulo.setTextSize(nTamanhoFonte);
                btnSalvar.setTextSize(nTamanhoFonte);
                btnCancelar.setTextSize(nTamanhoFonte);
                chkSomErro.setTextSize(nTamanhoFonte);
            }

            btnSalvar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                // When saving fails the screen stays open, so the user sees the error and can
                // retry or cancel.
                if (gravaDadosBanco()){
                    resultIntent.putExtra(BibGeral.result_ConfiguracaoTela, 0);
                    setResult(BibGeral.result_ConfiguracaoTela_Ok, resultIntent);
                    finish();
                }
            }});

            btnCancelar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                resultIntent.putExtra(BibGeral.result_ConfiguracaoTela, 0);
                setResult(BibGeral.result_ConfiguracaoTela_Cancel, resultIntent);
                finish();
            }});

            this.carregaDadosBanco();
            this.isProcessoBancoOK();

        }catch (Exception ex){
            this.addErro("Erro ao carregar manutencao de configuracao." + "\n " + ex.getMessage());
        }finally {
            // On any failure while loading, Save is disabled so a configuration that was never
            // read cannot be written back.
            if (!(this.isProcessoOk())){
                this.btnSalvar.setEnabled(false);
                Mensagem.erro(this, this.getMensagemErro());
            }
        }
    }
    @Override
    public void onStop() {
        try {
            // Any failure while closing is ignored, including a Banco that was never created, so
            // the activity can still stop.
            this.bd.fechaBanco();
        } catch (Exception e) {
        }
        super.onStop();
    }

    private void carregaDadosBanco(){
        try {
            this.limpaErros();

            this.bd = new Banco(this.getApplicationContext());
            // Each step runs only if the previous step and Banco both report success, so the
            // checkbox is set only after configuracao was read.
            if (this.isProcessoOk())
                if (this.isProcessoBancoOK())
                    this.configuracao = this.bd.retornaConfiguracao();

            if (this.isProcessoOk())
                if (this.isProcessoBancoOK())
                    this.chkSomErro.setChecked(this.configuracao.somErro());

        }catch (Exception ex){
            this.addErro("Erro ao carregar manutencao de configuracao." + "\n " + ex.getMessage());
        }
    }

    private boolean gravaDadosBanco(){
        try {
            this.limpaErros();
            // The same updated object goes first to the preferences and then to the database, and
            // Banco's result is checked afterwards.
            this.configuracao.setSomErro(BibGeral.SimNao(chkSomErro.isChecked()));
            BibGeral.prefsSalvarConfiguracao(this, configuracao);

            bd.alteraConfiguracao(this.configuracao);
            this.isProcessoBancoOK();

        }catch (Exception ex){
            this.addErro("Erro ao gravar configuracao." + "\n " + ex.getMessage());
        }finally {
            if (!(this.isProcessoOk()))
                Mensagem.erro(this, this.getMensagemErro());
        }
        return this.isProcessoOk();
    }
}
