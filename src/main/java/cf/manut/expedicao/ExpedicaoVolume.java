/*
 * Shows one expedition volume and lets the user either load it (CARREGAR) or return it (DEVOLVER),
 * whichever the caller asked for. onCreate checks the Intent extras, opens Banco, reads the
 * Configuracao and fills labels from the extras. It then wires the buttons and two text watchers
 * and starts an info refresh. Each background job is an AtualizaThread linked to a label: the
 * watcher on lblDadosVolume runs retornoInformacoesVolume, and the watcher on lblTitulo runs
 * retornoCarregarDevolver, which closes the screen. processoOk and mensagemErro hold a shared
 * error state. Once an error is set, later steps are skipped and the load and return actions
 * refuse to run.
 */
package cf.manut.expedicao;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cf.atualiza.AtualizaThread;
import cf.bd.Banco;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Dialogo;
import cf.bib.Mensagem;
import cf.expedicao.R;

public class ExpedicaoVolume extends AppCompatActivity {

    /**
     * processoOk becomes false on the first addErro. Nothing after onCreate calls limpaErro, so an
     * error stays set for the life of the activity.
     */
    private boolean processoOk;
    private String mensagemErro;

    private Banco bd;

    private Configuracao configuracao;

    /**
     * volume_id, acao and situacaoCod come from the extras set by ExpedicaoPedidoAdapter.
     */
    private int volume_id;

    private String acao;
    private int situacaoCod;
    private String situacaoDesc;

    public boolean isProcessoOk() { return processoOk;  }
    private TextView lblTitulo;
    private TextView lblDadosVolume;
    private TextView lblPedvenda_id;
    private TextView lblCliente;
    private TextView lblCidade;
    private TextView lblVendedor;
    private TextView lblRota;
    private TextView lblTransportador;
    private TextView lblObservacao;
    private TextView lblTipo;
    private TextView lblVolume;
    private TextView lblArea;

    private TextView lblSeparador;
    private TextView lblConferente;
    private TextView lblSituacao;
    private TextView lblData;

    private Button btnCarregar;
    private Button btnDevolver;
    private Button btnVoltar;

    /**
     * This thread is shared by load and return, and both link it to lblTitulo.
     */
    private AtualizaThread atualizaThread;
    // The info refresh's thread, kept apart so that its callback neither reads nor cancels a load
    // or return started meanwhile.
    private AtualizaThread atualizaThreadInformacoes;

    public void setMensagemErro(String mensagemErro) { this.mensagemErro = mensagemErro; }
    public String getMensagemErro() { return mensagemErro;  }


    /**
     * Appends the message on a new line and always returns false. For example, starting from "",
     * adding "X" gives "\nX".
     */
    private boolean addErro(String mensagem) {
        mensagemErro += "\n" + mensagem;
        processoOk = false;
        return isProcessoOk();
    }


    /**
     * Must run before any addErro. Otherwise mensagemErro is still null and += would produce
     * "null\n...".
     */
    private boolean limpaErro() {
        try {
            processoOk = true;
            setMensagemErro("");
        } catch (Exception e) {
            addErro(e.getMessage());
        }
        return isProcessoOk();
    }


    /**
     * Copies the Banco error into this activity's error state, so one flag covers both.
     */
    private boolean isProcessoBancoOK() {
        if (!bd.isProcessoOk()) { addErro(bd.getMensagemErro()); }
        return isProcessoOk();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Clears the error state first so the checks below start from a known state.
            limpaErro();

            configuracao = null;

            setContentView(R.layout.expedicaovolume);

            lblTitulo        = (TextView) findViewById(R.id.expedicaoVolume_lblTitulo);
            lblDadosVolume   = (TextView) findViewById(R.id.expedicaoVolume_lblDadosVolume);
            lblPedvenda_id   = (TextView) findViewById(R.id.expedicaoVolume_lblPedvenda_id);
            lblCliente       = (TextView) findViewById(R.id.expedicaoVolume_lblCliente);
            lblCidade        = (TextView) findViewById(R.id.expedicaoVolume_lblCidade);
            lblVendedor      = (TextView) findViewById(R.id.expedicaoVolume_lblVendedor);
            lblRota          = (TextView) findViewById(R.id.expedicaoVolume_lblRota);
            lblTransportador = (TextView) findViewById(R.id.expedicaoVolume_lblTransportador);
            lblObservacao    = (TextView) findViewById(R.id.expedicaoVolume_lblObservacao);

            lblTipo    = (TextView) findViewById(R.id.expedicaoVolume_lblTipo);
            lblVolume  = (TextView) findViewById(R.id.expedicaoVolume_lblVolume);
            lblArea    = (TextView) findViewById(R.id.expedicaoVolume_lblArea);

            lblSeparador   = (TextView) findViewById(R.id.expedicaoVolume_lblSeparador);
            lblConferente  = (TextView) findViewById(R.id.expedicaoVolume_lblConferente);
            lblSituacao    = (TextView) findViewById(R.id.expedicaoVolume_lblSituacao);
            lblData        = (TextView) findViewById(R.id.expedicaoVolume_lblData);

            btnCarregar = (Button)findViewById(R.id.expedicaoVolume_btnCarregar);
            btnDevolver = (Button)findViewById(R.id.expedicaoVolume_btnDevolver);
            btnVoltar  = (Button)findViewById(R.id.expedicaoVolume_btnVoltar);

            float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
            if (nTamanhoFonte > 0) {
                lblTitulo.setTextSize(nTamanhoFonte);
                lblDadosVolume.setTextSize(nTamanhoFonte);
                lblPedvenda_id.setTextSize(nTamanhoFonte);
                lblCliente.setTextSize(nTamanhoFonte);
                lblCidade.setTextSize(nTamanhoFonte);
                lblVendedor.setTextSize(nTamanhoFonte);
                lblRota.setTextSize(nTamanhoFonte);
                lblTransportador.setTextSize(nTamanhoFonte);
                lblObservacao.setTextSize(nTamanhoFonte);
                lblTipo.setTextSize(nTamanhoFonte);
                lblVolume.setTextSize(nTamanhoFonte);
                lblArea.setTextSize(nTamanhoFonte);
                lblSeparador.setTextSize(nTamanhoFonte);
                lblConferente.setTextSize(nTamanhoFonte);
                lblSituacao.setTextSize(nTamanhoFonte);
                lblData.setTextSize(nTamanhoFonte);

                btnCarregar.setTextSize(nTamanhoFonte);
                btnDevolver.setTextSize(nTamanhoFonte);
                btnVoltar.setTextSize(nTamanhoFonte);
            }

            // If the activity was started without extras, parametros is null and the next line
            // throws into the catch below. A missing int extra reads as 0, which the volume check
            // then rejects.
            Bundle parametros = getIntent().getExtras();
            volume_id      = parametros.getInt("ALMOXVOLUME_ID");
            acao           = parametros.getString("ACAO");
            situacaoCod    = parametros.getInt("SITUACAO");
            situacaoDesc   = parametros.getString("SITUACAODESC");

            // Each check runs only while no error is set, so just the first problem is recorded.
            // The rules match the adapter: CARREGAR needs a situation below 10 and DEVOLVER needs
            // exactly 10. For example, CARREGAR with situation 10 fails at the third check.
            if (isProcessoOk() && volume_id <= 0) { addErro("Erro: Volume invalido " + volume_id); }
            if (isProcessoOk() && (!(acao.equals("CARREGAR")))
                               && (!(acao.equals("DEVOLVER")))) { addErro("Erro: acao invalida " + acao); }
            if (isProcessoOk() && (acao.equals("CARREGAR")) && (situacaoCod >= 10)) { addErro("Erro: acao " + acao + " é incompativel com a situacao" + lblSituacao.getText()); }
            if (isProcessoOk() && (acao.equals("DEVOLVER")) && (situacaoCod != 10)) { addErro("Erro: acao " + acao + " é incompativel com a situacao" + lblSituacao.getText()); }

            // bd is created only after validation passes, so on any earlier error it stays null.
            if (isProcessoOk()) { bd = new Banco(getApplicationContext()); }
            // configuracao stays null if the database reports an error; carregarVolume and
            // devolverVolume check for that.
            if (isProcessoOk() && isProcessoBancoOK()) { configuracao =  bd.retornaConfiguracao(); }

            if (isProcessoOk() && isProcessoBancoOK()) {
                // These labels come straight from the caller's extras. The order, client and route
                // details come later from the info refresh.
                lblVolume.setText(parametros.getString("CODBARRAS"));
                lblArea.setText("Area: " + parametros.getString("AREANOME") + " - ");
                lblTipo.setText(parametros.getString("TIPO"));
                lblSituacao.setText("Situacao: " + situacaoDesc);

                // o texto destes rotulos muda quando a AtualizaThread termina
                lblTitulo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override
                    public void afterTextChanged(Editable s) {
                        retornoCarregarDevolver();
                    }
                });

                // lblDadosVolume is linked only to the info refresh, so any text change on it runs
                // retornoInformacoesVolume.
                lblDadosVolume.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override
                    public void afterTextChanged(Editable s) {
                        retornoInformacoesVolume();
                    }
                });

                btnVoltar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExpedicaoVolume.this.finish();
                    }
                });

                // Only the button that matches acao is shown and given a listener; the other is
                // set to GONE.
                if (acao.equals("CARREGAR")) {
                    btnCarregar.setVisibility(View.VISIBLE);
                    btnCarregar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            carregarVolume();
                        }
                    });
                } else { btnCarregar.setVisibility(View.GONE); }

                if (acao.equals("DEVOLVER")) {
                    btnDevolver.setVisibility(View.VISIBLE);
                    btnDevolver.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            devolverVolume();
                        }
                    });
                } else { btnDevolver.setVisibility(View.GONE); }


            }
        } catch (Exception e) { addErro("Erro ao criar interface de expedicao.\n " + e.getMessage()); }


        // The refresh starts only when setup fully succeeded. Otherwise the collected errors
        // appear in a dialog whose OK button finishes the activity.
        if (isProcessoOk()) {
            refreshInformacoesVolume();
        } else {
            Dialogo dialogo = new Dialogo(this, mensagemErro, "ERRO");
            dialogo.builder.setNeutralButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { ExpedicaoVolume.this.finish(); }
            });
            dialogo.show();
        }

    }


    @Override
    public void onStop() {
        // The empty catch covers the case where bd was never created because onCreate failed
        // before opening Banco.
        try { bd.fechaBanco(); } catch (Exception e) {}
        super.onStop();
    }


    /**
     * Cancels and drops the load or return thread, then finishes. This returns control to the list
     * that started this screen.
     */
    public void retornoCarregarDevolver() {
        atualizaThread.cancel(true);
        atualizaThread = null;
        finish();
    }


    /**
     * Runs the same checks again at click time: volume id, a configuration present, and a non-zero
     * user id. Any failure sticks in processoOk, so later clicks go straight to the error message.
     */
    public void carregarVolume() {
        try {
            if (isProcessoOk()) {
                if (volume_id <= 0)                           { addErro("Volume nao encontrado (zero)."); }
                if (configuracao == null)                     { addErro("Erro com configuracao"); }
                else if (configuracao.getAlmoxUsuario_id() == 0)   { addErro("Usuario nao encontrado (zero)."); }
            }

            if (isProcessoOk()) {
                // For volume 57 and user 3 this gives "57;3;CARREGAR_MANUAL;".
                String cLinhaParametros = volume_id + ";" + configuracao.getAlmoxUsuario_id() + ";CARREGAR_MANUAL;";
                // An unfinished info refresh keeps its own field, so its callback does not read
                // this thread.
                atualizaThread = new AtualizaThread();
                // Linking lblTitulo is what sends completion to retornoCarregarDevolver through
                // the watcher set in onCreate.
                atualizaThread.setLblVinculo(lblTitulo);
                atualizaThread.setAtuListaUsuario(false);
                atualizaThread.setAtuListaTipos(false);
                atualizaThread.setAtuListaPedidosCarga(false);
                atualizaThread.setAtuListaVolumesPedido(false);
                // Only the load flag is true, so this run performs only the load.
                atualizaThread.setAtuCarregarVolume(true);
                atualizaThread.setAtuDevolverVolume(false);
                atualizaThread.setAtuInformacoesVolume(false);

                atualizaThread.setcLinhaParametros(cLinhaParametros);
                atualizaThread.setContext(this);
                atualizaThread.execute("");

                // The preference is saved as soon as the thread starts, before its outcome is
                // known. devolverVolume saves no such flag.
                BibGeral.prefsSalvar(this, "EXPEDICAOPEDIDO_CARREGOUVOLUME", "SIM");
            } else {
                Mensagem.erro(this, "Nao foi possivel carregar volume.\n " + mensagemErro);
            }
        } catch (Exception e) { Mensagem.erro(this, "Erro carregarVolume().\n " + e.getMessage()); }
    }


    public void devolverVolume() {
        try {
            // Uses the same checks and the same sticky-error behaviour as carregarVolume.
            if (isProcessoOk()) {
                if (volume_id <= 0)                           { addErro("Volume nao encontrado (zero)."); }
                if (configuracao == null)                     { addErro("Erro com configuracao"); }
                else if (configuracao.getAlmoxUsuario_id() == 0)   { addErro("Usuario nao encontrado (zero)."); }
            }

            if (isProcessoOk()) {
                // For volume 57 and user 3 this gives "57;3;DEVOLVER_MANUAL;".
                String cLinhaParametros = volume_id + ";" + configuracao.getAlmoxUsuario_id() + ";DEVOLVER_MANUAL;";
                // This reuses the atualizaThread field and lblTitulo link, so a return also ends
                // in retornoCarregarDevolver.
                atualizaThread = new AtualizaThread();
                atualizaThread.setLblVinculo(lblTitulo);
                atualizaThread.setAtuListaUsuario(false);
                atualizaThread.setAtuListaTipos(false);
                atualizaThread.setAtuListaPedidosCarga(false);
                atualizaThread.setAtuListaVolumesPedido(false);
                atualizaThread.setAtuCarregarVolume(false);
                // Only the return flag is true.
                atualizaThread.setAtuDevolverVolume(true);
                atualizaThread.setAtuInformacoesVolume(false);

                atualizaThread.setcLinhaParametros(cLinhaParametros);
                atualizaThread.setContext(this);
                atualizaThread.execute("");
            } else {
                Mensagem.erro(this, "Nao foi possivel devolver volume.\n " + mensagemErro);
            }
        } catch (Exception e) { Mensagem.erro(this, "Erro devolverVolume().\n " + e.getMessage());  }
    }


    public void refreshInformacoesVolume() {
        try {
            // Skips the refresh when an error is set or the volume id is not positive.
            if (isProcessoOk() && volume_id > 0) {
                atualizaThreadInformacoes = new AtualizaThread();
                atualizaThreadInformacoes.setLblVinculo(lblDadosVolume);
                atualizaThreadInformacoes.setAtuListaUsuario(false);
                atualizaThreadInformacoes.setAtuListaTipos(false);
                atualizaThreadInformacoes.setAtuListaPedidosCarga(false);
                atualizaThreadInformacoes.setAtuListaVolumesPedido(false);
                atualizaThreadInformacoes.setAtuCarregarVolume(false);
                atualizaThreadInformacoes.setAtuDevolverVolume(false);
                atualizaThreadInformacoes.setAtuInformacoesVolume(true);

                // The only parameter is the volume id, for example "57;".
                atualizaThreadInformacoes.setcLinhaParametros(volume_id + ";");
                atualizaThreadInformacoes.setContext(this);
                atualizaThreadInformacoes.execute("");
            }
        } catch (Exception e) { Mensagem.erro(this, "Erro refreshInformacoesVolume().\n " + e.getMessage()); }
    }



    /**
     * Reads the first line returned by the info thread as semicolon-separated fields: volume id at
     * 0, then order, client code and name, city, route, carrier, salesperson, separator, checker,
     * loading date and note at 11. The line must have its id equal volume_id. Otherwise, or if
     * there is no line, lblPedvenda_id shows a not-found message.
     */
    public void retornoInformacoesVolume() {
        try {
            int nIndPedido            = 1;
            int nIndCliCod            = 2;
            int nIndCliNome           = 3;
            int nIndCidade            = 4;
            int nIndRota              = 5;
            int nIndTransportador     = 6;
            int nIndVendedor          = 7;
            int nIndSeparador         = 8;
            int nIndConferente        = 9;
            int nIndDataCarregamento  = 10;
            int nIndObservacao        = 11;

            if (isProcessoOk()){
                if (atualizaThreadInformacoes.isProcessoOk()) {
                    String[] linhasVolume = atualizaThreadInformacoes.getLinhasRetorno();
                    if ((linhasVolume.length > 0) && (linhasVolume[0].trim().length() > 0)) {
                        String aVolume[] = linhasVolume[0].trim().split(";");
                        // The emptiness check runs before parseInt. A non-numeric id throws
                        // NumberFormatException, which the outer catch reports.
                        if ((aVolume[0].trim().length() > 0) && (Integer.parseInt(aVolume[0].trim()) == volume_id)) {
                            lblPedvenda_id.setText("Pedido: " + aVolume[nIndPedido]);
                            lblCliente.setText("Cliente: " + aVolume[nIndCliCod] + "-" + aVolume[nIndCliNome]);
                            lblCidade.setText("Cidade: " + aVolume[nIndCidade]);
                            lblVendedor.setText("Vendedor: " + aVolume[nIndVendedor]);
                            // A field holding the text "null" leaves that label with its layout
                            // text.
                            if (!aVolume[nIndSeparador].equals("null")) { lblSeparador.setText("Separador: " + aVolume[nIndSeparador]); }
                            if (!aVolume[nIndConferente].equals("null")) { lblConferente.setText("Conferente: " + aVolume[nIndConferente]); }

                            // The loading date is shown only when the volume is at situation 10.
                            if ((!aVolume[nIndDataCarregamento].equals("null")) && (situacaoCod == 10)) {
                                lblData.setText("Carregamento: " + aVolume[nIndDataCarregamento]);
                            }

                            if (!aVolume[nIndRota].equals("null")) { lblRota.setText("Rota : " + aVolume[nIndRota]); }
                            if (!aVolume[nIndTransportador].equals("null")) { lblTransportador.setText("Transp.: " + aVolume[nIndTransportador]); }
                            // String.split drops trailing empty fields. A line with an empty note
                            // therefore has no index 11 and throws into the catch.
                            if (!aVolume[nIndObservacao].equals("null")) { lblObservacao.setText("Observacao: " + aVolume[nIndObservacao]); }

                        } else { lblPedvenda_id.setText("NAO FORAM ENCONTRADAS INFORMACOES DO VOLUME"); }
                    } else { lblPedvenda_id.setText("NAO FORAM ENCONTRADAS INFORMACOES DO VOLUME"); }
                } else { lblPedvenda_id.setText("NAO FORAM ENCONTRADAS INFORMACOES DO VOLUME"); }
                // Cancels and drops the info thread after its result is read. The load or return
                // flow never touches this field.
                atualizaThreadInformacoes.cancel(true);
                atualizaThreadInformacoes = null;
            } else { lblPedvenda_id.setText("NAO FORAM ENCONTRADAS INFORMACOES DO VOLUME"); }
        } catch (Exception e) { Mensagem.erro(this, "Erro retornoListaVolumes().\n " + e.getMessage()); }
    }

}
