/*
 * Lists client rows for the number typed in the order field or, failing that, the load field,
 * filtered by client, volume type and a three-way situation choice. onCreate reads the
 * configuration, user and volume types from the local database, then wires the inputs so each
 * search builds a parameter line and starts an AtualizaThread. The thread reports completion by
 * changing the title label, whose watcher calls retornoListaPedidos to fill the list. Errors from
 * each step collect in processoOk and mensagemErro, which the guarded steps check before going on.
 * The abertura flag keeps refreshes and callbacks from running while onCreate builds the screen,
 * and scroll position, type and situation are saved through BibGeral.prefsSalvar across refreshes
 * and child screens.
 */
package cf.manut.expedicao;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cf.atualiza.AtualizaThread;
import cf.bd.Banco;
import cf.bean.AlmoxUsuario;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.bib.SpinnerAdapterBasico;
import cf.expedicao.R;
import cf.manut.utilitarios.ConfiguracaoManut;

import java.util.ArrayList;

public class ExpedicaoLista extends AppCompatActivity {

    private Banco db;
    private TextView lblTitulo;
    private EditText txtCarga;
    private TextView lblUsuario;
    private EditText txtPedido;
    private EditText txtCliente;
    private Spinner cmbVolumesTipo;
    private Button btnRefresh;
    private RadioButton rbSitParaCarregar;
    private RadioButton rbSitCarregados;
    private RadioButton rbSitTodos;
    private TextView lblCountPedidos;
    private ListView listaPedidos;
    private TextView lblCarga;
    private TextView lblPedido;
    private TextView lblCliente;
    private TextView lblTipo;

    private AtualizaThread atualizaThread;
    private String[] linhasPedido;
    private Configuracao configuracao;
    private ArrayList<String> listaVolumesTipo;
    private InputMethodManager imm;
    /**
     * Adapter of the list now on screen, replaced by a new one on each non-empty result.
     */
    ExpedicaoListaAdapter expedicaoListaAdapter;

    /**
     * True only inside onCreate's try block; refreshListaPedidos and retornoListaPedidos do
     * nothing while it is set.
     */
    private boolean abertura;

    public boolean isProcessoOk() {
        return processoOk;
    }

    public void setMensagemErro(String mensagemErro) {
        this.mensagemErro = mensagemErro;
    }

    //region Erro
    private boolean addErro(String mensagem) {
        // Appends on a new line, so after limpaErro the message starts with a newline because the
        // base is the empty text; the method always returns false.
        this.mensagemErro = this.mensagemErro + "\n" + mensagem;
        this.processoOk = false;
        return this.isProcessoOk();
    }

    public String getMensagemErro() {
        return mensagemErro;
    }

    /**
     * Resets the error state at the start of each operation so a previous failure does not block
     * the guarded steps; returns true unless the reset itself throws.
     */
    private boolean limpaErro() {
        try {
            this.processoOk = true;
            setMensagemErro("");
        } catch (Exception excecao) {
            this.addErro(excecao.getMessage());
        }
        return this.isProcessoOk();
    }
    //endregion

    //region Objetos
    private boolean processoOk;
    private String mensagemErro;
    //endregion

    private boolean isProcessoBancoOK() {
        // Copies the database's error into this screen's message, so one dialog reports both, and
        // returns the screen's own status.
        if (!this.db.isProcessoOk()) {
            this.addErro(this.db.getMensagemErro());
        }
        return this.isProcessoOk();
    }

    //region Ciclo vida Activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must be set before the findViewById calls below, or they return null.
            setContentView(R.layout.expedicaolista);
            this.limpaErro();
            this.abertura = true;
            lblTitulo = (TextView) findViewById(R.id.expedicaoLista_lblTitulo);
            lblUsuario = (TextView) findViewById(R.id.expedicaoLista_lblUsuario);
            txtCarga = (EditText) findViewById(R.id.expedicaoLista_txtCarga);
            txtPedido = (EditText) findViewById(R.id.expedicaoLista_txtPedido);
            txtCliente = (EditText) findViewById(R.id.expedicaoLista_txtCliente);
            cmbVolumesTipo = (Spinner) findViewById(R.id.expedicaoLista_cmbVolumesTipo);
            btnRefresh = (Button) findViewById(R.id.expedicaoLista_btnRefresh);
            rbSitParaCarregar = (RadioButton) findViewById(R.id.expedicaoLista_rbSitParaCarregar);
            rbSitCarregados = (RadioButton) findViewById(R.id.expedicaoLista_rbSitCarregados);
            rbSitTodos = (RadioButton) findViewById(R.id.expedicaoLista_rbSitTodos);
            lblCountPedidos = (TextView) findViewById(R.id.expedicaoLista_lblCountPedidos);
            listaPedidos = (ListView) findViewById(R.id.expedicaoLista_listaPedidos);
            lblCarga = (TextView) findViewById(R.id.expedicaoLista_lblCarga);
            lblPedido = (TextView) findViewById(R.id.expedicaoLista_lblPedido);
            lblCliente = (TextView) findViewById(R.id.expedicaoLista_lblCliente);
            lblTipo = (TextView) findViewById(R.id.expedicaoLista_lblTipo);
            this.listaVolumesTipo = null;

            // A size of zero or less keeps the sizes from the layout.
            float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
            if (nTamanhoFonte > 0) {
                lblTitulo.setTextSize(nTamanhoFonte);
                lblUsuario.setTextSize(nTamanhoFonte);
                txtCarga.setTextSize(nTamanhoFonte);
                txtPedido.setTextSize(nTamanhoFonte);
                txtCliente.setTextSize(nTamanhoFonte);
                btnRefresh.setTextSize(nTamanhoFonte);
                rbSitParaCarregar.setTextSize(nTamanhoFonte);
                rbSitCarregados.setTextSize(nTamanhoFonte);
                rbSitTodos.setTextSize(nTamanhoFonte);
                lblCountPedidos.setTextSize(nTamanhoFonte);
                lblCarga.setTextSize(nTamanhoFonte);
                lblPedido.setTextSize(nTamanhoFonte);
                lblCliente.setTextSize(nTamanhoFonte);
                lblTipo.setTextSize(nTamanhoFonte);
            }

            // Used for the first check only; carregaDadosBanco opens its own Banco and replaces
            // this field.
            this.db = new Banco(getApplicationContext());
            if (this.isProcessoOk() && this.isProcessoBancoOK()) {

                // Listeners are attached only when loading succeeded, so after a database failure
                // the inputs trigger no searches.
                carregaDadosBanco();
                if (this.isProcessoOk() && this.isProcessoBancoOK()) {

                    // The background thread signals completion by changing the title label
                    lblTitulo.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Any change to the title text runs the result step, so the thread's
                            // linked label must not be changed for other reasons.
                            retornoListaPedidos();
                        }
                    });

                    txtCarga.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Both the IME Done action and a hardware Enter key-down start a
                            // search; returning true for every action marks it handled.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                refreshListaPedidos();
                            } else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                refreshListaPedidos();
                            }
                            return true;
                        }
                    });

                    txtPedido.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                refreshListaPedidos();
                            } else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                refreshListaPedidos();
                            }
                            return true;
                        }
                    });

                    txtCliente.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                refreshListaPedidos();
                            } else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                refreshListaPedidos();
                            }
                            return true;
                        }
                    });

                    btnRefresh.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Refresh saves the current top row so the new result scrolls back to
                            // it; the filter changes below save 0 instead because the list content
                            // changes.
                            BibGeral.prefsSalvar(view.getContext(), "EXPEDICAOLISTA_POSICAO", String.valueOf(listaPedidos.getFirstVisiblePosition()));
                            botaoRefresh();
                        }
                    });

                    rbSitCarregados.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Changing the situation starts from the top of the new list.
                            BibGeral.prefsSalvar(view.getContext(), "EXPEDICAOLISTA_POSICAO", "0");
                            refreshListaPedidos();
                        }
                    });

                    rbSitParaCarregar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            BibGeral.prefsSalvar(view.getContext(), "EXPEDICAOLISTA_POSICAO", "0");
                            refreshListaPedidos();
                        }
                    });

                    rbSitTodos.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            BibGeral.prefsSalvar(view.getContext(), "EXPEDICAOLISTA_POSICAO", "0");
                            refreshListaPedidos();
                        }
                    });

                    cmbVolumesTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // The spinner also reports its initial selection after layout; with both
                        // number fields empty that refresh just clears the list.
                        public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                            BibGeral.prefsSalvar(view.getContext(), "EXPEDICAOLISTA_POSICAO", "0");
                            refreshListaPedidos();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) { }
                    });
                }

            } else {
                // Reached only when the first database check fails; a failure inside
                // carregaDadosBanco is shown by that method.
                Mensagem.erro(this, this.db.getMensagemErro());
            }
        } catch (Exception excecao) {
            Mensagem.erro(this, "Erro ao criar interface de expedicao.\n "+excecao.getMessage());
        } finally {
            // Cleared in finally, even after an exception, so later events are allowed to refresh.
            this.abertura = false;
        }
        // Focus goes to the load field while the soft keyboard is hidden now and kept hidden when
        // the window later gains focus.
        txtCarga.requestFocus();
        imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtCarga.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onStop() {
        try {
            // Any error while closing is ignored so super.onStop is always reached.
            this.db.fechaBanco();
        } catch (Exception excecao) {

        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.expedicaolista_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        boolean lProcessoOk;
        lProcessoOk = true;
        try {
            // Only the configuration item is handled; other items still return true unless an
            // exception occurs.
            if (menu.getItemId() == R.id.expedicaolista_menu_configuracao) {
                startActivityForResult(new Intent(this, ConfiguracaoManut.class), 0);
            }
        } catch (Exception e) {
            Mensagem.erro(this, e.getMessage());
            lProcessoOk = false;
        }
        return lProcessoOk;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Screen parameters are saved before the instance state, so a recreated screen can restore
        // type and position.
        salvarParametros(this);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestart() {
        salvarParametros(this);
        super.onRestart();
    }

    /**
     * Called by a row tap with that client's code and volume count; a count of zero or less shows
     * an error instead of opening the volumes screen. The order number takes precedence: with
     * order 120 and load 7 typed, PEDVENDA_ID is 120 and CARGA_ID stays 0. A non-numeric field
     * throws NumberFormatException to the caller.
     */
    public void mostrarVolumesPedido(int nCliente_id, int nQtdeVolumes) {
        if (nQtdeVolumes > 0) {
            salvarParametros(this);
            int nPedido_id = 0;
            int nCarga_id = 0;
            if (txtPedido.getText().toString().trim().length() > 0) {
                nPedido_id = Integer.parseInt(txtPedido.getText().toString().trim());
            } else if (txtCarga.getText().toString().trim().length() > 0) {
                nCarga_id = Integer.parseInt(txtCarga.getText().toString().trim());
            }
            Intent intent = new Intent(this, ExpedicaoPedido.class);
            intent.putExtra("CLIFOR_ID", nCliente_id);
            intent.putExtra("PEDVENDA_ID", nPedido_id);
            intent.putExtra("CARGA_ID", nCarga_id);
            // Request code 0; onActivityResult refreshes the list whatever the result, so loaded
            // counts are current on return.
            startActivityForResult(intent, 0);
        } else {
            Mensagem.erro(this, "Sem volumes para carregar");
        }
    }

    //endregion

    //region Rotinas Normais
    private void carregaDadosBanco() {
        // Each step runs only while both this screen and the database report success, so the first
        // failure skips all later steps and shows one dialog in finally.
        try {
            this.limpaErro();
            this.db = new Banco(getApplicationContext());

            if (this.isProcessoOk() && this.isProcessoBancoOK()) {
                this.configuracao = this.db.retornaConfiguracao();
            }

            if (this.isProcessoOk() && this.isProcessoBancoOK()) {
                // The user comes from the configured user id; the label shows not found for a null
                // user and error when the lookup fails.
                AlmoxUsuario usuario = this.db.retornaUsuario(this.configuracao.getAlmoxUsuario_id());
                if (this.isProcessoOk() && this.isProcessoBancoOK()) {
                    if (usuario == null) {
                        lblUsuario.setText("USUARIO : NAO ENCONTRADO");
                    } else {
                        lblUsuario.setText("USUARIO : " + usuario.getNome());
                    }
                } else {
                    lblUsuario.setText("USUARIO : ERRO");
                }
            }

            if (this.isProcessoOk() && this.isProcessoBancoOK()) {
                this.listaVolumesTipo = this.db.listarVolumesTipoCombo();
            }
            if (this.isProcessoOk() && this.isProcessoBancoOK()) {
                SpinnerAdapterBasico volumesTipoAdapter = new SpinnerAdapterBasico(this, this.listaVolumesTipo);
                cmbVolumesTipo.setAdapter(volumesTipoAdapter);
                // Restores the type saved as its displayed text by salvarParametros, defaulting to
                // BibGeral.tipoTodos; indexOf gives -1 when the text is not in the list.
                cmbVolumesTipo.setSelection(this.listaVolumesTipo.indexOf(BibGeral.prefsLer(this, "EXPEDICAOLISTA_TIPO", BibGeral.tipoTodos)));
            }
            // Adds the database message only when it is not empty, so an empty line is not added,
            // and when isProcessoBancoOK has not added it already.
            if (!this.isProcessoOk() && !this.db.isProcessoOk() && this.db.getMensagemErro().trim().length() > 0
                    && !this.getMensagemErro().contains(this.db.getMensagemErro())) {
                this.addErro(this.db.getMensagemErro());
            }
        } catch (Exception excecao) {
            this.processoOk = false;
            this.addErro("Erro carregaDadosBanco.\n " + excecao.getMessage());
        } finally {
            // One dialog shows every line collected during this call.
            if (!this.isProcessoOk()) {
                Mensagem.erro(this, this.getMensagemErro());
            }
        }
    }

    /**
     * Converts the selected spinner text to its code through BibGeral.retornaCodigoStringCombo;
     * returns 0 when nothing is selected (position -1) or the conversion throws, and that 0 is
     * sent in the parameter line as it is.
     */
    private int retornaVolumeTipoSelecionado() {
        int nRetornoTipo = 0;
        try {
            if (cmbVolumesTipo.getSelectedItemPosition() >= 0) {
                nRetornoTipo = BibGeral.retornaCodigoStringCombo((String)cmbVolumesTipo.getItemAtPosition(cmbVolumesTipo.getSelectedItemPosition()));
            }
        } catch (Exception excecao) {
            nRetornoTipo = 0;
            Mensagem.erro(this, "Erro retornaVolumeTipoSelecionado().\n "+excecao.getMessage());
        }
        return nRetornoTipo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Runs after any child screen opened with startActivityForResult, including the
        // configuration screen.
        super.onActivityResult(requestCode, resultCode, data);
        this.limpaErro();
        this.refreshListaPedidos();
    }

    /**
     * Returns the screen's status; while abertura is set it only resets errors and discards the
     * previous result lines.
     */
    public boolean refreshListaPedidos() {
        try {
            this.limpaErro();
            this.linhasPedido = null;
            int nCodigoPedido = 0;
            int nCarga = 0;
            int nCliente_id = 0;
            if (!this.abertura) {
                // The order field wins: when it has text the load field is not read, so the line
                // carries load 0.
                if (txtPedido.getText().toString().trim().length() > 0) {
                    nCodigoPedido = Integer.parseInt(txtPedido.getText().toString().trim());
                } else if (txtCarga.getText().toString().trim().length() > 0) {
                    nCarga = Integer.parseInt(txtCarga.getText().toString().trim());
                }
                if (txtCliente.getText().toString().trim().length() > 0) {
                    nCliente_id = Integer.parseInt(txtCliente.getText().toString().trim());
                }
                // With neither number above zero no query runs and the list is emptied, which is
                // also what radio and spinner changes do on an empty form.
                if (nCodigoPedido <= 0 && nCarga <= 0) {
                    listaPedidos.setAdapter(null);
                    lblCountPedidos.setText("0 cliente(s) listado(s)");
                } else {
                    // Fields are load;order;client;type;situation; each ending with a semicolon.
                    // With load 15, order and client empty, type code 3 and the first situation
                    // checked, the line is 15;0;0;3;1;.
                    String cLinhaParametros = nCarga + ";" + nCodigoPedido + ";" + nCliente_id + ";" + retornaVolumeTipoSelecionado() + ";";
                    // Situation codes: 1 for the first radio button, 2 for the second, 0 when the
                    // third is checked.
                    if (rbSitParaCarregar.isChecked()) {
                        cLinhaParametros = cLinhaParametros + "1;";
                    } else if (rbSitCarregados.isChecked()) {
                        cLinhaParametros = cLinhaParametros + "2;";
                    } else {
                        cLinhaParametros = cLinhaParametros + "0;";
                    }

                    // Each refresh makes a new thread; the only link to it is this field, which
                    // retornoListaPedidos reads and then clears. A refresh still running is
                    // cancelled, so its callback does not read this thread.
                    if (this.atualizaThread != null) this.atualizaThread.cancel(true);
                    // Only the order list flag is set, so the thread runs just that query; the
                    // title label is the link it changes to signal the result.
                    this.atualizaThread = new AtualizaThread();
                    this.atualizaThread.setLblVinculo(this.lblTitulo);
                    this.atualizaThread.setAtuListaUsuario(false);
                    this.atualizaThread.setAtuListaTipos(false);
                    this.atualizaThread.setAtuListaPedidosCarga(true);
                    this.atualizaThread.setAtuListaVolumesPedido(false);
                    this.atualizaThread.setAtuCarregarVolume(false);
                    this.atualizaThread.setAtuDevolverVolume(false);
                    this.atualizaThread.setAtuInformacoesVolume(false);
                    this.atualizaThread.setcLinhaParametros(cLinhaParametros);
                    this.atualizaThread.setContext(this);
                    this.atualizaThread.execute("");
                }
            }
        } catch (Exception excecao) {
            // A non-numeric entry in any of the three fields lands here as a NumberFormatException
            // and is shown at once.
            this.addErro("Erro refreshListaVolumes().\n "+excecao.getMessage());
            Mensagem.erro(this, this.getMensagemErro());
        }
        return this.isProcessoOk();
    }

    /**
     * Called from the title watcher on the UI thread; returns the screen's status after showing
     * and clearing any error.
     */
    public boolean retornoListaPedidos() {
        try {
            if (!this.abertura) {
                // A null result or a missing thread throws here and is reported through the catch
                // below.
                this.linhasPedido = this.atualizaThread.getLinhasRetorno();

                if (this.linhasPedido.length == 0) {
                    listaPedidos.setAdapter(null);
                    lblCountPedidos.setText("0 clientes(s) listado(s)");
                } else {
                    // Error state from the refresh is checked before the adapter is built, so a
                    // failed refresh leaves the old list.
                    if (this.isProcessoOk()) {
                        expedicaoListaAdapter = new ExpedicaoListaAdapter(this, this.linhasPedido);
                        listaPedidos.setAdapter(expedicaoListaAdapter);
                        // The saved top row is clamped to the last row: a saved 12 with 5 rows
                        // selects row 4.
                        int posicao = Integer.parseInt(BibGeral.prefsLer(this, "EXPEDICAOLISTA_POSICAO", "0"));
                        if (expedicaoListaAdapter.getCount() > 0) {
                            if (posicao >= expedicaoListaAdapter.getCount()) {
                                posicao = expedicaoListaAdapter.getCount() - 1;
                            }
                            listaPedidos.setSelection(posicao);
                        }
                        lblCountPedidos.setText(this.linhasPedido.length + " cliente(s) listado(s)");
                    }
                }
                // Cancelling and clearing the field marks that no result is pending before the
                // next refresh creates a new thread.
                this.atualizaThread.cancel(true);
                this.atualizaThread = null;
            }
        } catch (Exception excecao) {
            this.addErro("Erro retornoListaVolumes().\n "+excecao.getMessage());
        }
        if (!this.isProcessoOk()) {
            Mensagem.erro(this, this.getMensagemErro());
            // Cleared after showing so the next refresh or callback starts without this message.
            this.limpaErro();
        }
        return this.isProcessoOk();
    }

    private void salvarParametros(Context context) {
        //region Salva parametros na tela
        BibGeral.prefsSalvar(context, "EXPEDICAOLISTA_POSICAO", String.valueOf(listaPedidos.getFirstVisiblePosition()));
        // The type is saved as its displayed text, which carregaDadosBanco looks up with indexOf.
        BibGeral.prefsSalvar(context, "EXPEDICAOLISTA_TIPO", (String)cmbVolumesTipo.getItemAtPosition(cmbVolumesTipo.getSelectedItemPosition()));

        if (rbSitParaCarregar.isChecked()) {
            // Same situation codes as the parameter line built in refreshListaPedidos.
            BibGeral.prefsSalvar(context, "EXPEDICAOLISTA_RADIOGROUP", 1);
        } else if (rbSitCarregados.isChecked()) {
            BibGeral.prefsSalvar(context, "EXPEDICAOLISTA_RADIOGROUP", 2);
        } else {
            BibGeral.prefsSalvar(context, "EXPEDICAOLISTA_RADIOGROUP", 0);
        }
        //endregion
    }

    /**
     * Unlike the radio and spinner paths, this warns when neither order nor load is typed instead
     * of silently emptying the list.
     */
    public void botaoRefresh() {
        int nCodigoPedido = 0;
        int nCarga = 0;
        try {
            if (txtPedido.getText().toString().trim().length() > 0) {
                nCodigoPedido = Integer.parseInt(txtPedido.getText().toString().trim());
            } else if (txtCarga.getText().toString().trim().length() > 0) {
                nCarga = Integer.parseInt(txtCarga.getText().toString().trim());
            }
            if (nCodigoPedido <= 0 && nCarga <= 0) {
                Mensagem.aviso(this, "Informe o pedido ou a carga.");
            } else {
                this.refreshListaPedidos();
            }
        } catch (Exception excecao) {
            Mensagem.erro(this, "Erro botaoRefresh().\n "+excecao.getMessage());
        }
    }
}
//endregion
