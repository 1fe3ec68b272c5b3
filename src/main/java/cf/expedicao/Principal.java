/*
 * Starts the app by creating the local database, reading the stored CONFIG row and filling the
 * address field and the user spinner from it. Errors from each database step are gathered into one
 * message, which is shown in a dialog at the end of each action. The update button saves the typed
 * address and then opens the import screen, and its return reloads the users. The enter button
 * checks the chosen user's password, saves the address and user, and opens the shipping list.
 */
package cf.expedicao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cf.atualiza.AtualizaMemo;
import cf.bd.Banco;
import cf.bean.AlmoxUsuario;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.bib.SpinnerAdapterBasico;
import cf.manut.expedicao.ExpedicaoLista;
import cf.manut.utilitarios.CopiarBanco;
import cf.manut.utilitarios.MudarFonte;

import java.util.ArrayList;

/**
 * Launcher: creates the database, keeps the server address, updates users and volume types from
 * the server, and logs the user in before opening the shipping list.
 */
public class Principal extends AppCompatActivity {

    private Banco db;
    private Configuracao configuracao;
    private EditText txtIp;
    private EditText txtSenha;
    private Spinner cmbUsuario;
    private Button btnAtualizar;
    private Button btnEntrar;
    private Button btnMudarFonte;
    private Button btnCopiarBanco;

    /**
     * This screen's error state: limpaErro resets it at the start of each action, addErro and
     * isProcessoBancoOK fill it, and the action shows it once at the end.
     */
    private boolean processoOk;
    private String mensagemErro;

    public boolean isProcessoOk() {
        return processoOk;
    }

    public String getMensagemErro() {
        return mensagemErro;
    }

    private boolean addErro(String mensagem) {
        // Every message gets a leading newline, so a single error reads "\nSenha invalida."; a
        // later error is appended after the first.
        this.mensagemErro = this.mensagemErro + "\n" + mensagem;
        this.processoOk = false;
        return this.isProcessoOk();
    }

    private void limpaErro() {
        this.processoOk = true;
        this.mensagemErro = "";
    }

    private boolean isProcessoBancoOK() {
        // Moves the database's pending error into this screen and clears it there, so the next
        // check does not copy it again. Returns this screen's flag, which stays false once any
        // earlier step failed, even if the database is fine now.
        if (!this.db.isProcessoOk()) {
            this.addErro(this.db.getMensagemErro());
            this.db.limpaErros();
        }
        return this.isProcessoOk();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.principal);
        this.limpaErro();

        txtIp = (EditText) findViewById(R.id.principal_txtIp);
        txtSenha = (EditText) findViewById(R.id.principal_txtSenha);
        cmbUsuario = (Spinner) findViewById(R.id.principal_cmbUsuario);
        btnAtualizar = (Button) findViewById(R.id.principal_btnAtualizar);
        btnEntrar = (Button) findViewById(R.id.principal_btnEntrar);
        btnMudarFonte = (Button) findViewById(R.id.principal_btnMudarFonte);
        btnCopiarBanco = (Button) findViewById(R.id.principal_btnCopiarBanco);

        float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
        if (nTamanhoFonte > 0) {
            txtIp.setTextSize(nTamanhoFonte);
            txtSenha.setTextSize(nTamanhoFonte);
            btnAtualizar.setTextSize(nTamanhoFonte);
            btnEntrar.setTextSize(nTamanhoFonte);
            btnMudarFonte.setTextSize(nTamanhoFonte);
            btnCopiarBanco.setTextSize(nTamanhoFonte);
        }

        this.db = new Banco(getApplicationContext());
        this.db.criarPersistencia();
        // If creating the database failed, CONFIG is not read and the second check fails too, so
        // the fields stay empty and the collected error is shown at the end of onCreate.
        if (this.isProcessoBancoOK()) {
            this.configuracao = this.db.retornaConfiguracao();
        }
        if (this.isProcessoBancoOK()) {
            txtIp.setText(this.configuracao.getIp());
            this.carregaUsuarios();
        }

        btnAtualizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The address is saved with the user already stored, so the typed address is in
                // CONFIG before the import screen opens; both extras ask it to import users and
                // volume types.
                if (salvaConfiguracao(configuracao.getAlmoxUsuario_id())) {
                    Intent intent = new Intent(Principal.this, AtualizaMemo.class);
                    intent.putExtra("LISTAUSUARIOS", 1);
                    intent.putExtra("LISTATIPOS", 1);
                    startActivityForResult(intent, 0);
                }
            }
        });

        btnEntrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                entrar();
            }
        });

        btnMudarFonte.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(Principal.this, MudarFonte.class));
            }
        });

        btnCopiarBanco.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(Principal.this, CopiarBanco.class));
            }
        });

        if (!this.isProcessoOk()) {
            Mensagem.erro(this, this.getMensagemErro());
        }
    }

    /**
     * The update screen has imported users and types: the user list is read again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, so the user list is reloaded even after a failed
        // import.
        this.limpaErro();
        this.carregaUsuarios();
        if (!this.isProcessoOk()) {
            Mensagem.erro(this, this.getMensagemErro());
        }
    }

    /**
     * Fills the user spinner and selects the user saved in CONFIG.
     */
    private void carregaUsuarios() {
        ArrayList<String> usuarios = this.db.listarUsuariosCombo();
        if (this.isProcessoBancoOK()) {
            cmbUsuario.setAdapter(new SpinnerAdapterBasico(this, usuarios));
            // There is no break: if several lines carry the stored id, the last one wins; if none
            // does, the spinner stays on its first line.
            for (int nCont = 0; nCont < usuarios.size(); nCont++) {
                if (BibGeral.retornaCodigoStringCombo(usuarios.get(nCont)) == this.configuracao.getAlmoxUsuario_id()) {
                    cmbUsuario.setSelection(nCont);
                }
            }
        }
    }

    /**
     * Saves the typed server address and the user in CONFIG, keeping the other settings as they
     * are stored now.
     */
    private boolean salvaConfiguracao(int nAlmoxUsuario_id) {
        this.limpaErro();
        // CONFIG is read again instead of using the copy in memory, so settings changed on other
        // screens, such as the error sound, are written back unchanged.
        Configuracao gravada = this.db.retornaConfiguracao();
        if (this.isProcessoBancoOK()) {
            this.configuracao = gravada;
            this.configuracao.setIp(txtIp.getText().toString().trim());
            this.configuracao.setAlmoxUsuario_id(nAlmoxUsuario_id);
            this.db.alteraConfiguracao(this.configuracao);
        }
        // Errors are shown here, so callers only act on the returned flag.
        if (!this.isProcessoBancoOK()) {
            Mensagem.erro(this, this.getMensagemErro());
        }
        return this.isProcessoOk();
    }

    private void entrar() {
        this.limpaErro();
        AlmoxUsuario usuario = this.db.retornaUsuario(BibGeral.retornaCodigoStringCombo((String) cmbUsuario.getSelectedItem()));
        if (this.isProcessoBancoOK()) {
            // Null means retornaUsuario found no user for the selected line's code. The password
            // comparison is exact and case-sensitive.
            if (usuario == null) {
                this.addErro("Selecione um usuario.");
            } else if (!usuario.getSenha().equals(txtSenha.getText().toString())) {
                this.addErro("Senha invalida.");
            }
        }
        if (!this.isProcessoOk()) {
            Mensagem.erro(this, this.getMensagemErro());
        } else if (this.salvaConfiguracao(usuario.get_id())) {
            txtSenha.setText("");
            startActivity(new Intent(this, ExpedicaoLista.class));
        }
    }
}
