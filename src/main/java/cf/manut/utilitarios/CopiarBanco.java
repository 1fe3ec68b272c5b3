/*
 * Copies the app's database file into the device's public Downloads folder once the user types a
 * time-based password. The click handler resets the error state and checks the password.
 * verificaPermissoes then either copies at once or asks for write-to-storage permission, and
 * onRequestPermissionsResult resumes the copy when that permission is granted. processoOk and
 * mensagemErro are shared across these steps, and each path shows its own error dialog and clears
 * the text afterwards.
 */
package cf.manut.utilitarios;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.expedicao.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CopiarBanco extends AppCompatActivity {
    //TELA
    private TextView lblTitulo, lblSenha;
    private EditText txtSenha;
    private Button btnCopiar;
    private String mensagemErro;
    boolean processoOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.copiarbanco);

            lblTitulo = (TextView) findViewById(R.id.copiarBanco_lblTitulo);
            lblSenha = (TextView) findViewById(R.id.copiarBanco_lblSenha);
            btnCopiar = (Button) findViewById(R.id.copiarBanco_btnCopiar);
            txtSenha = (EditText) findViewById(R.id.copiarBanco_txtSenha);

            float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
            if (nTamanhoFonte > 0){
                lblTitulo.setTextSize(nTamanhoFonte);
                lblSenha.setTextSize(nTamanhoFonte);
                btnCopiar.setTextSize(nTamanhoFonte);
                txtSenha.setTextSize(nTamanhoFonte);
            }

            btnCopiar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                // The password is "CF" followed by the current hour and minute in 24-hour form: at
                // 14:05 it is CF1405, and because both sides are upper-cased, cf1405 also matches.
                // A value typed for the previous minute no longer matches.
                String senha = "CF" +  new SimpleDateFormat("HHmm").format(new Date());
                // Reset here so errors from an earlier attempt do not carry into this one.
                processoOk = true;
                mensagemErro = "";
                if (txtSenha.getText().toString().toUpperCase().equals(senha.toUpperCase()))
                    verificaPermissoes();
                else {
                    Mensagem.erro(CopiarBanco.this, "Senha invalida.");
                    // A wrong password clears the field so the user retypes it from scratch.
                    txtSenha.setText("");
                }
            }});
            txtSenha.requestFocus();
        } catch (Exception ex) {
            Mensagem.erro(this, "Erro ao carregar tela para copiar do banco de dados."
                + "\n " + ex.getMessage());
            finish();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    private void addErro(String pErro){
        this.mensagemErro += "\n" + pErro;
        this.processoOk = false;
    }
    //VERIFICAR SE O APP TEM PERMISSOES PARA GRAVAR/LER
    private boolean verificaPermissoes(){
        try {
            //VERIFICAR PERMISSAO PARA GRAVAR/LER
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            else
                copiarBanco();
        } catch (Exception ex) {
            addErro("Erro ao verificar permissoes.");
            addErro(ex.getMessage());
        }
        // The message is emptied once shown so the next attempt starts without old text.
        if (!processoOk)
            if (mensagemErro.length() > 0){
                Mensagem.erro(this, mensagemErro);
                mensagemErro = "";
            }
        return processoOk;
    }
    //COPIAR BANCO
    private boolean copiarBanco(){
        try {
            // The permission callback also calls this method, and it relies on the flag already
            // set by the click handler.
            if (processoOk){
                File dirBanco = new File(BibGeral.pathPadrao(BibGeral.pathBanco));
                File dirDownload = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator);
                // mkdirs creates the Downloads folder if it is missing, along with any missing
                // parent folders.
                if (!dirDownload.exists()) dirDownload.mkdirs();
                File arqBancoOrigem = new File(dirBanco, BibGeral.Banco_Nome);
                File arqBancoCopia = new File(dirDownload, BibGeral.Banco_Nome);
                // Try-with-resources closes both channels even when the transfer fails.
                // transferFrom copies the whole source length from offset 0, and FileOutputStream
                // replaces any earlier copy with the same name.
                try (FileChannel fcOrigem = new FileInputStream(arqBancoOrigem).getChannel();
                     FileChannel fcDestino = new FileOutputStream(arqBancoCopia).getChannel()) {
                    fcDestino.transferFrom(fcOrigem, 0, fcOrigem.size());
                }
            }
        } catch (Exception ex) {
            addErro("Erro ao copiar banco.");
            addErro(ex.getMessage());
            addErro(" ");
            addErro("Por favor verifique as permissoes para gravacao na configuracao do celular");
        }
        if (this.processoOk)
            Mensagem.aviso(this, "Copiado o banco para a pasta de downloads - CFExpedicaoBD.db");
        else {
            Mensagem.erro(this, mensagemErro);
            mensagemErro = "";
        }
        return processoOk;
    }
    //TRATA RESPOSTA AO EVETO DE SOLICITAR PERMISSAO
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Only the write-storage entry is acted on, and its result at the same index
                // decides whether the copy runs or a denial message is shown.
                for (int nCont=0; nCont<permissions.length; nCont ++){
                    //VERIFICA SE PODE GRAVAR/LER
                    if (permissions[nCont].equalsIgnoreCase(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        if (grantResults[nCont] == PackageManager.PERMISSION_GRANTED){
                            copiarBanco();
                        } else {
                            addErro("PERMISSAO NEGADA!!");
                            addErro("Por favor verifique as permissoes para gravacao na configuracao do celular");
                            Mensagem.erro(this, mensagemErro);
                            mensagemErro = "";
                        }
                    }
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
