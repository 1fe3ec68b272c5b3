/*
 * Shows the volumes of one client's order or load and records each volume as loaded when its
 * barcode is read. The ids arrive as intent extras, and setup reads the configuration and the
 * volume-type list from the local Banco. It also restores the spinner and the radio filter from
 * preferences. refreshListaVolumes and leCodigoBarras each hand a parameter line to an
 * AtualizaThread; results come back through text-change listeners on lblTitulo and
 * lblBarrasVolumes, which call retornoListaVolumes and retornoLeCodigoBarras. A successful load
 * request always leads to a list refresh, through verificaRetornoServidor, and the screen closes
 * once that refresh comes back empty.
 */
package cf.manut.expedicao;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cf.atualiza.AtualizaThread;
import cf.bd.Banco;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Dialogo;
import cf.bib.Mensagem;
import cf.bib.SpinnerAdapterBasico;
import cf.expedicao.R;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

/**
 * Keeps one AtualizaThread at a time in atualizaThread, so each reply handler reads and then
 * cancels the task started by the matching request.
 */
public class ExpedicaoPedido extends AppCompatActivity {

    /**
     * Ids read from the extras; 0 means not given. A client id of 0 or less makes onCreate close
     * the screen, and leCodigoBarras refuse any barcode.
     */
    private int clienteSelecionado, cargaSelecionada, pedidoSelecionado;
    private TextView lblTitulo, lblCliente, lblCidade, lblPedidos, lblStatus, lblTipo, lblCountVolumes;
    private EditText txtBarras;
    private RadioButton rbParaCarregar, rbCarregados, rbTodos;
    private Spinner cmbVolumesTipo;
    private ArrayList<String> listaVolumesTipo;
    private ListView listaVolumes;
    private ImageButton btnBarras;

    private PowerManager.WakeLock wl;
    private AtualizaThread atualizaThread;
    /**
     * abertura is true only while onCreate runs, so refreshListaVolumes and retornoListaVolumes do
     * nothing during setup; processoOk and mensagemErro hold this screen's accumulated error
     * state.
     */
    private boolean abertura, processoOk;
    private TextView lblBarrasVolumes;

    private Banco bd;
    private Configuracao configuracao;

    private String mensagemErro;
    /**
     * Semicolon-separated volume rows from the last list reply, without the CAB header row;
     * leCodigoBarras searches them for the scanned code, using the column indexes from
     * ExpedicaoPedidoAdapter.
     */
    private ArrayList<String> linhasVolumes;
    private String linhaCabecalho;
    ExpedicaoPedidoAdapter expedicaoPedidoAdapter;

    public boolean isProcessoOk() {

        return processoOk;
    }

    public void setMensagemErro(String mensagem) {

        mensagemErro = mensagem;
    }

    public String getMensagemErro() {

        return mensagemErro;
    }

    /**
     * Appends after a newline, so after limpaErro the text starts with "\n". It always sets
     * processoOk to false and so always returns false.
     */
    private boolean addErro(String mensagem) {

        mensagemErro = mensagemErro + "\n" + mensagem;
        processoOk = false;
        return isProcessoOk();
    }

    /**
     * Resets the error state before a new operation; the catch exists only because the setter is
     * called inside a try.
     */
    private boolean limpaErro() {

        try {

            processoOk = true;
            setMensagemErro("");
        } catch (Exception errolimpaErro) {

            addErro(errolimpaErro.getMessage());
        }

        return isProcessoOk();
    }

    /**
     * Copies the database's error text into this screen's message when Banco reports a failure. It
     * returns this screen's flag, so an earlier error here also yields false while Banco is fine.
     */
    private boolean isProcessoBancoOK() {

        if (!bd.isProcessoOk()) {

            addErro(bd.getMensagemErro());
        }

        return isProcessoOk();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Setup runs inside try/finally, so the field focus, the keyboard hiding and the clearing
        // of abertura still happen when a step throws.
        try {

            setContentView(R.layout.expedicaopedido);
            limpaErro();

            abertura = true;
            atualizaThread = null;

            pedidoSelecionado = 0;
            clienteSelecionado = 0;
            cargaSelecionada = 0;

            // Without extras an empty bundle is read, so the views below are still set up.
            Bundle parametros = getIntent().getExtras() == null ? Bundle.EMPTY : getIntent().getExtras();

            // getInt returns 0 for a missing key, as for a missing extras bundle.
            clienteSelecionado = parametros.getInt("CLIFOR_ID");
            pedidoSelecionado = parametros.getInt("PEDVENDA_ID");
            cargaSelecionada = parametros.getInt("CARGA_ID");

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // The wake lock keeps the screen on; onResume acquires it and onPause releases it, so
            // it is held only while the screen is in front.
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

            lblTitulo = (TextView) findViewById(R.id.expedicaoPedido_lblTitulo);
            lblBarrasVolumes = (TextView) findViewById(R.id.expedicaoPedido_lblBarrasVolumes);
            lblPedidos= (TextView) findViewById(R.id.expedicaoPedido_lblPedidos);
            lblCliente = (TextView) findViewById(R.id.expedicaoPedido_lblCliente);
            lblCidade = (TextView) findViewById(R.id.expedicaoPedido_lblCidade);
            lblStatus = (TextView) findViewById(R.id.expedicaoPedido_lblStatus);
            lblTipo = (TextView) findViewById(R.id.expedicaoPedido_lblTipo);

            txtBarras = (EditText) findViewById(R.id.expedicaoPedido_txtBarras);
            btnBarras = (ImageButton) findViewById(R.id.expedicaoPedido_btnBarras);
            rbParaCarregar = (RadioButton) findViewById(R.id.expedicaoPedido_rbParaCarregar);
            rbCarregados = (RadioButton) findViewById(R.id.expedicaoPedido_rbCarregados);
            rbTodos = (RadioButton) findViewById(R.id.expedicaoPedido_rbTodos);

            lblCountVolumes = (TextView) findViewById(R.id.expedicaoPedido_lblCountVolumes);
            cmbVolumesTipo = (Spinner) findViewById(R.id.expedicaoPedido_cmbVolumesTipo);
            listaVolumes = (ListView) findViewById(R.id.expedicaoPedido_listaVolumes);

            listaVolumesTipo = null;
            // No spinner listener is active while carregaDadosBanco fills the spinner and sets its
            // stored selection; the real listener is attached later, only after loading succeeds.
            cmbVolumesTipo.setOnItemSelectedListener(null);

            linhasVolumes = new ArrayList<>();

            ZerarStatus();

            float nTamanhoFonte = BibGeral.tamanhoFontePx(this);

            // A size of 0 or less keeps the layout's own text sizes.
            if (nTamanhoFonte > 0) {

                lblTitulo.setTextSize(nTamanhoFonte);
                lblBarrasVolumes.setTextSize(nTamanhoFonte);
                lblPedidos.setTextSize(nTamanhoFonte);
                lblCliente.setTextSize(nTamanhoFonte);
                lblCidade.setTextSize(nTamanhoFonte);
                lblStatus.setTextSize(nTamanhoFonte);
                txtBarras.setTextSize(nTamanhoFonte);
                rbParaCarregar.setTextSize(nTamanhoFonte);
                rbCarregados.setTextSize(nTamanhoFonte);
                rbTodos.setTextSize(nTamanhoFonte);
                lblCountVolumes.setTextSize(nTamanhoFonte);
                lblTipo.setTextSize(nTamanhoFonte);
            }

            bd = new Banco(getApplicationContext());

            // Listeners are attached only if the database opened and carregaDadosBanco left no
            // error. Otherwise the views stay inert and only an error message is shown.
            if (isProcessoOk() && isProcessoBancoOK()) {

                carregaDadosBanco();

                if (isProcessoOk() && isProcessoBancoOK()) {

                    // Text changes on lblTitulo mark the arrival of a list reply, because
                    // refreshListaVolumes passes this label to its AtualizaThread.
                    lblTitulo.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            retornoListaVolumes();
                        }
                    });

                    // Text changes on lblBarrasVolumes mark the reply to a load request from
                    // leCodigoBarras, which links this label to its task.
                    lblBarrasVolumes.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            retornoLeCodigoBarras();
                        }
                    });

                    btnBarras.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            ZerarStatus();
                            // Starts the barcode scanner activity; its reply arrives in
                            // onActivityResult under IntentIntegrator.REQUEST_CODE.
                            IntentIntegrator intent = new IntentIntegrator(ExpedicaoPedido.this);
                            intent.initiateScan();
                        }
                    });

                    txtBarras.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                            // Identifier of the action. This will be either the identifier you supplied,
                            // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                leCodigoBarras(txtBarras.getText().toString());
                            } else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                leCodigoBarras(txtBarras.getText().toString());
                            }

                            // Returns true for every action, so the editor never handles it
                            // further, even when neither branch matched.
                            return true;
                        }
                    });

                    rbCarregados.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            ZerarStatus();

                            // Changing the filter resets the saved position to 0, because the old
                            // row index no longer fits the new list. The list is cleared first, so
                            // the first visible row that refreshListaVolumes saves is 0 as well.
                            BibGeral.prefsSalvar(v.getContext(), "EXPEDICAOPEDIDO_POSICAO", "0");
                            listaVolumes.setAdapter(null);
                            refreshListaVolumes();
                        }
                    });

                    rbParaCarregar.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            ZerarStatus();

                            BibGeral.prefsSalvar(v.getContext(), "EXPEDICAOPEDIDO_POSICAO", "0");
                            listaVolumes.setAdapter(null);
                            refreshListaVolumes();
                        }
                    });

                    rbTodos.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            ZerarStatus();

                            BibGeral.prefsSalvar(v.getContext(), "EXPEDICAOPEDIDO_POSICAO", "0");
                            listaVolumes.setAdapter(null);
                            refreshListaVolumes();
                        }
                    });

                    cmbVolumesTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                            // Choosing another volume type is handled like a filter change: the
                            // saved position goes back to 0 and the list is requested again with
                            // the new type code.
                            ZerarStatus();

                            BibGeral.prefsSalvar(v.getContext(), "EXPEDICAOPEDIDO_POSICAO", "0");
                            listaVolumes.setAdapter(null);
                            refreshListaVolumes();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            } else {

                // Reached only when the Banco constructor reported an error; the client id is
                // still set, so the screen stays open.
                Mensagem.erro(this, bd.getMensagemErro());
            }

        } catch (Exception errocreate) {

            // Any exception in setup clears the ids, so the check after the finally block shows
            // the error dialog and closes the screen.
            clienteSelecionado = 0;
            pedidoSelecionado = 0;
            cargaSelecionada = 0;

            addErro("Erro ao criar interface de expedicao.\n " + errocreate.getMessage());

        } finally {

            // Leaves the focus on the barcode field while keeping the soft keyboard hidden, now
            // and whenever the window gets focus.
            txtBarras.requestFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtBarras.getWindowToken(), 0);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            abertura = false;
        }

        // Example: a launch without a CLIFOR_ID extra reads 0, so the database is closed and the
        // OK button of the dialog finishes the activity.
        if (clienteSelecionado <= 0) {

            bd.fechaBanco();

            Dialogo dialogocreate = new Dialogo(ExpedicaoPedido.this,
                    "Erro ao carregar volumes do cliente. \n" + mensagemErro, "ERRO");

            dialogocreate.builder.setNeutralButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ExpedicaoPedido.this.finish();
                        }
                    });

            dialogocreate.show();
        }
    }

    @Override
    public void onStop() {
        try {

            // Closing errors are ignored so that super.onStop always runs.
            bd.fechaBanco();
        } catch (Exception ignored) {
        }

        super.onStop();
    }

    @Override
    protected void onPause() {

        super.onPause();

        wl.release();
    }

    @Override
    protected void onResume() {

        super.onResume();

        wl.acquire();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Both hooks store the list's first visible row, which retornoListaVolumes uses to scroll
        // back after the next reply.
        salvarParametros(this);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestart() {

        salvarParametros(this);
        super.onRestart();
    }

    /**
     * Each step runs only if every step before it left no error, so one failure skips the rest,
     * and the finally block reports it.
     */
    private void carregaDadosBanco() {

        try {

            // Opens a fresh Banco and replaces the one made in onCreate; the checks below read
            // this new instance.
            bd = new Banco(getApplicationContext());

            if (isProcessoOk() && isProcessoBancoOK()) {

                configuracao = bd.retornaConfiguracao();
            }

            if (isProcessoOk() && isProcessoBancoOK()) {

                listaVolumesTipo = bd.listarVolumesTipoCombo();
            }

            if (isProcessoOk() && isProcessoBancoOK()) {

                SpinnerAdapterBasico volumesTipoAdapter = new SpinnerAdapterBasico(this, listaVolumesTipo);
                cmbVolumesTipo.setAdapter(volumesTipoAdapter);

                // Selects the stored type text, with BibGeral.tipoTodos as the default, by looking
                // up its position in the loaded list.
                cmbVolumesTipo.setSelection(
                        listaVolumesTipo.indexOf(BibGeral.prefsLer(this, "EXPEDICAOLISTA_TIPO", BibGeral.tipoTodos)));

                if (Integer.parseInt(BibGeral.prefsLer(this, "EXPEDICAOLISTA_RADIOGROUP", "1")) == 0) {

                    rbTodos.setChecked(true);

                } else if (Integer.parseInt(BibGeral.prefsLer(this, "EXPEDICAOLISTA_RADIOGROUP", "1")) == 2) {

                    rbCarregados.setChecked(true);

                } else {

                    rbParaCarregar.setChecked(true);
                }
            }

            // Carries a database error forward only if the message is not blank and was not
            // already copied by isProcessoBancoOK.
            if (!isProcessoOk() && !bd.isProcessoOk()) {

                if (bd.getMensagemErro().trim().length() > 0 && !getMensagemErro().contains(bd.getMensagemErro())) {

                    addErro(bd.getMensagemErro());
                }
            }
        } catch (Exception e) {

            processoOk = false;

            addErro("Erro carregaDadosBanco.\n " + e.getMessage());

        } finally {

            if (!isProcessoOk()) {

                Mensagem.erro(this, getMensagemErro());
            }
        }
    }

    /**
     * Takes the volume-type code from the selected spinner text through
     * BibGeral.retornaCodigoStringCombo. It gives 0 when nothing is selected or the lookup throws,
     * and in that case it also shows the error.
     */
    private int retornaVolumeTipoSelecionado() {

        int nTipo = 0;

        try {

            if (cmbVolumesTipo.getSelectedItemPosition() >= 0) {

                nTipo = BibGeral.retornaCodigoStringCombo(
                        (String) cmbVolumesTipo.getItemAtPosition(cmbVolumesTipo.getSelectedItemPosition()));
            }

        } catch (Exception e) {

            nTipo = 0;

            Mensagem.erro(this, "Erro retornaVolumeTipoSelecionado().\n " + e.getMessage());
        }

        return nTipo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Clears errors left from earlier work, so the scan or refresh that follows starts with
        // processoOk true.
        limpaErro();

        // IntentIntegrator.REQUEST_CODE marks the scanner result. Any other request code is
        // treated as a return from a server action, and the list is refreshed.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {

            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (scanningResult != null) {

                String scanContent = scanningResult.getContents();

                // A cancelled scan or an empty read is ignored; otherwise the code goes through
                // the same path as typing it and pressing Enter.
                if (scanContent != null && scanContent.trim().length() > 0) {

                    txtBarras.setText(scanContent);
                    leCodigoBarras(txtBarras.getText().toString());
                }
            }
        } else {

            // Any other request code counts as a return from another screen: stored server errors
            // are shown, and then the list is refreshed.
            verificaRetornoServidor();
        }
    }

    /**
     * Clears the rows, header and adapter before the request, so the reply handler starts from an
     * empty list and the first visible row saved later is 0.
     */
    public boolean refreshListaVolumes() {

        try {

            String cLinhaParametros;

            // The position is saved before the adapter is removed, so it still holds the old
            // list's first visible row.
            salvarParametros(this);
            limpaErro();

            linhasVolumes.clear();
            linhaCabecalho = null;
            listaVolumes.setAdapter(null);

            if (!abertura && clienteSelecionado > 0) {

                // Builds "load;order;client;type;filter;". Example: load 5, order 12, client 7,
                // type 3 with Para Carregar checked gives "5;12;7;3;1;".
                cLinhaParametros = cargaSelecionada + ";"
                        + pedidoSelecionado + ";"
                        + clienteSelecionado + ";"
                        + retornaVolumeTipoSelecionado() + ";";

                if (rbParaCarregar.isChecked()) {

                    cLinhaParametros = cLinhaParametros + "1;";
                } else if (rbCarregados.isChecked()) {

                    cLinhaParametros = cLinhaParametros + "2;";
                } else {

                    cLinhaParametros = cLinhaParametros + "0;";
                }

                atualizaThread = new AtualizaThread();

                atualizaThread.setLblVinculo(lblTitulo);

                atualizaThread.setAtuListaUsuario(false);
                atualizaThread.setAtuListaTipos(false);
                atualizaThread.setAtuListaPedidosCarga(false);
                // Only the volume-list flag is set, so this task only fetches the list; its reply
                // arrives through lblTitulo.
                atualizaThread.setAtuListaVolumesPedido(true);
                atualizaThread.setAtuCarregarVolume(false);
                atualizaThread.setAtuDevolverVolume(false);
                atualizaThread.setAtuInformacoesVolume(false);
                atualizaThread.setcLinhaParametros(cLinhaParametros);
                atualizaThread.setContext(this);
                atualizaThread.execute("");

            } else {

                // During setup, or without a client, the list stays empty and no request is made.
                listaVolumes.setAdapter(null);
                lblCountVolumes.setText("0 volume(s) listado(s)");
            }

        } catch (Exception e) {

            addErro("Erro refreshListaVolumes().\n " + e.getMessage());
        }

        return isProcessoOk();
    }

    public boolean retornoListaVolumes() {

        try {

            String[] linhasTemp;

            if (!abertura) {

                linhasTemp = atualizaThread.getLinhasRetorno();

                // A reply of one line or none is treated as an empty list; the header row alone
                // does not count as volumes.
                if (linhasTemp.length <= 1) {

                    listaVolumes.setAdapter(null);

                    lblCountVolumes.setText("0 volume(s) listado(s)");

                } else if (isProcessoOk()) {

                    // Rows whose first field is CAB become the header and all others become volume
                    // rows. The reply must contain a CAB row, because its fields 1 to 4 fill the
                    // client, city and order labels.
                    for (String linha : linhasTemp) {

                        if (linha.split(";")[0].equalsIgnoreCase("CAB")) {

                            linhaCabecalho = linha;
                        } else {

                            linhasVolumes.add(linha);
                        }
                    }

                    final int nIndCliCod = 1;
                    final int nIndCliNome = 2;
                    final int nIndCidade = 3;
                    final int nIndPedidos = 4;

                    String[] aCabecalho = linhaCabecalho.split(";");

                    lblCliente.setText("Cliente: " + aCabecalho[nIndCliCod] + " - " + aCabecalho[nIndCliNome]);
                    lblCidade.setText("Cidade: " + aCabecalho[nIndCidade]);
                    lblPedidos.setText("Pedidos: " + aCabecalho[nIndPedidos]);

                    expedicaoPedidoAdapter = new ExpedicaoPedidoAdapter(ExpedicaoPedido.this, linhasVolumes);

                    listaVolumes.setAdapter(expedicaoPedidoAdapter);

                    // Restores the saved scroll row, capped at the last row. Example: a saved 15
                    // with 10 rows selects row 9.
                    int posicao = Integer.parseInt(BibGeral.prefsLer(this, "EXPEDICAOPEDIDO_POSICAO", "0"));

                    if (expedicaoPedidoAdapter.getCount() > 0) {

                        if (posicao >= expedicaoPedidoAdapter.getCount()) {

                            posicao = expedicaoPedidoAdapter.getCount() - 1;
                        }

                        listaVolumes.setSelection(posicao);
                    }

                    lblCountVolumes.setText(linhasVolumes.size() + " volume(s) listado(s)");
                }

                // The task's reply has been read, so it is cancelled and dropped; the next request
                // creates a new one.
                atualizaThread.cancel(true);
                atualizaThread = null;
            }
        } catch (Exception e) {

            addErro("Erro retornoListaVolumes().\n " + e.getMessage());
        }

        txtBarras.setText("");
        txtBarras.requestFocus();

        if (isProcessoOk()) {

            // The flag is set only after a load request. If the refreshed list comes back empty
            // under the current filter, the screen closes, and the flag is reset in either case.
            if (BibGeral.prefsLer(this, "EXPEDICAOPEDIDO_CARREGOUVOLUME", "NAO").equals("SIM")) {

                BibGeral.prefsSalvar(this, "EXPEDICAOPEDIDO_CARREGOUVOLUME", "NAO");

                if (linhasVolumes.size() == 0) {

                    finish();
                }
            }
        } else {

            Mensagem.erro(this, getMensagemErro());
            limpaErro();
        }

        return isProcessoOk();
    }

    /**
     * Saves the first visible row of the list, not the selected row.
     */
    private void salvarParametros(Context context) {

        BibGeral.prefsSalvar(context, "EXPEDICAOPEDIDO_POSICAO",
                String.valueOf(listaVolumes.getFirstVisiblePosition()));
    }

    public void leCodigoBarras(String codigoBarras) {

        int volumeSelecionado;
        String cLinhaParametros;
        String[] aVolume;
        boolean lProcessoOk = true;
        String cMensagemErro = "";
        MediaPlayer ring;

        volumeSelecionado = 0;

        try {

            ZerarStatus();

            // Blank input does nothing past clearing the status label. Each check appends its own
            // line to cMensagemErro, and the first three run only while no earlier check failed.
            if (codigoBarras.trim().length() > 0) {

                if (lProcessoOk && rbCarregados.isChecked()) {

                    lProcessoOk = false;
                    cMensagemErro = cMensagemErro + "\nClique na opcao Para Carregar";
                }

                if (lProcessoOk && clienteSelecionado <= 0) {

                    lProcessoOk = false;
                    cMensagemErro = cMensagemErro + "\nNenhum cliente selecionado";
                }

                if (lProcessoOk && linhasVolumes.size() <= 0) {

                    lProcessoOk = false;
                    cMensagemErro = cMensagemErro + "\nNenhum volume";
                }

                if (configuracao == null) {

                    lProcessoOk = false;
                    cMensagemErro = cMensagemErro + "\nErro com configuracao";
                }

                if (configuracao.getAlmoxUsuario_id() == 0) {

                    lProcessoOk = false;
                    cMensagemErro = cMensagemErro + "\nUsuario nao encontrado (zero).";
                }

                if (lProcessoOk) {

                    // Scans the rows until the first one with the same trimmed code, ignoring
                    // case. A situation below 10 accepts that row's volume id and ends the loop;
                    // 10 or more is an error that shows the situation text, for example a row in
                    // situation 12.
                    for (int nCont = 0; nCont < linhasVolumes.size() && lProcessoOk && volumeSelecionado == 0; nCont++) {

                        aVolume = linhasVolumes.get(nCont).split(";");

                        if (aVolume[ExpedicaoPedidoAdapter.nCodBarras].trim().equalsIgnoreCase(codigoBarras.trim())) {

                            if (Integer.parseInt(aVolume[ExpedicaoPedidoAdapter.nSituacao]) < 10) {

                                volumeSelecionado = Integer.parseInt(aVolume[ExpedicaoPedidoAdapter.nAlmoxVolume_id]);
                            } else {

                                lProcessoOk = false;
                                cMensagemErro = cMensagemErro + "\nSituacao invalida para o carregamento " +
                                        aVolume[ExpedicaoPedidoAdapter.nSituacaoDesc] + "  " + codigoBarras;
                            }
                        }
                    }
                }

                // A code that matches no row ends in the "not found" error, with the code read
                // included.
                if (lProcessoOk && volumeSelecionado == 0) {

                    lProcessoOk = false;
                    cMensagemErro = cMensagemErro + "\nVolume nao foi encontrado " + codigoBarras;
                }

                if (lProcessoOk) {

                    // Example: volume 123 and user 4 give "123;4;CARREGAR_BARRAS;", sent by a task
                    // whose reply arrives through lblBarrasVolumes.
                    cLinhaParametros =  volumeSelecionado + ";"
                                        + configuracao.getAlmoxUsuario_id() + ";"
                                        + "CARREGAR_BARRAS;";

                    atualizaThread = new AtualizaThread();

                    atualizaThread.setLblVinculo(lblBarrasVolumes);

                    atualizaThread.setAtuListaUsuario(false);
                    atualizaThread.setAtuListaTipos(false);
                    atualizaThread.setAtuListaPedidosCarga(false);
                    atualizaThread.setAtuListaVolumesPedido(false);
                    atualizaThread.setAtuCarregarVolume(true);
                    atualizaThread.setAtuDevolverVolume(false);
                    atualizaThread.setAtuInformacoesVolume(false);
                    atualizaThread.setcLinhaParametros(cLinhaParametros);
                    atualizaThread.setContext(this);
                    atualizaThread.execute("");

                    // Marks that a load was requested, so the next list reply can close the screen
                    // when nothing is left.
                    BibGeral.prefsSalvar(this, "EXPEDICAOPEDIDO_CARREGOUVOLUME", "SIM");
                }

                if (lProcessoOk) {

                    // Sounds play only when configuracao.somErro() is true, on success and on
                    // error alike; each player releases itself when it has finished.
                    if (configuracao.somErro()) {

                        ring = MediaPlayer.create(this, R.raw.ok1);
                        ring.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) { mp.release(); }
                        });
                        ring.start();
                    }

                    lblStatus.setVisibility(View.VISIBLE);
                    lblStatus.setText("Ultima leitura: " + codigoBarras);
                    lblStatus.setTextColor(Color.WHITE);

                } else {

                    if (configuracao.somErro()) {

                        ring = MediaPlayer.create(this, R.raw.erro2);
                        ring.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) { mp.release(); }
                        });
                        ring.start();
                    }

                    // On error the message shows in red and the field is cleared, so the next read
                    // does not append to the failed code.
                    lblStatus.setVisibility(View.VISIBLE);
                    lblStatus.setText("ERRO " + cMensagemErro);
                    lblStatus.setTextColor(Color.RED);

                    txtBarras.setText("");
                    txtBarras.requestFocus();
                }
            }
        } catch (Exception e) {

            Mensagem.erro(this, "Erro leCodigoBarras .\n " + e.getMessage());
        }
    }

    /**
     * Hides the status label and resets its text and color; any failure is ignored so callers
     * never stop here.
     */
    public void ZerarStatus() {

        try {

            lblStatus.setText("Aguardando...");
            lblStatus.setTextColor(Color.WHITE);
            lblStatus.setVisibility(View.GONE);

        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a server error stored by the task under THREAD_ preferences, then clears both keys;
     * the keys stay if the message is blank. The finally block always refreshes the list.
     */
    public void verificaRetornoServidor() {

        try {

            if (BibGeral.prefsLer(this, "THREAD_TEMERROSERVIDOR", "NAO").equals("SIM")) {

                if (BibGeral.prefsLer(this, "THREAD_MENSAGEMERRO", "").trim().length() > 0) {

                    Mensagem.erro(this, "Erro:" + BibGeral.prefsLer(this, "THREAD_MENSAGEMERRO", ""));

                    BibGeral.prefsSalvar(this, "THREAD_TEMERROSERVIDOR", "NAO");
                    BibGeral.prefsSalvar(this, "THREAD_MENSAGEMERRO", "");
                }
            }

        } catch (Exception e) {

            Mensagem.erro(this, "Erro leCodigoBarras .\n " + e.getMessage());

        } finally {

            refreshListaVolumes();
        }
    }

    /**
     * Handles the reply to a load request: clears the field, cancels the task, and lets
     * verificaRetornoServidor report errors and start the list refresh that checks whether
     * anything is left.
     */
    public boolean retornoLeCodigoBarras() {

        try {

            txtBarras.setText("");
            txtBarras.requestFocus();

            atualizaThread.cancel(true);
            atualizaThread = null;

        } catch (Exception e) {

            addErro("Erro retornoLeCodigoBarras().\n " + e.getMessage());

        } finally {

            if (!isProcessoOk()) {

                Mensagem.erro(this, getMensagemErro());
                limpaErro();
            }

            verificaRetornoServidor();
        }

        return isProcessoOk();
    }
}
