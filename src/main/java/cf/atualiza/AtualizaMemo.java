/*
 * Runs a background update job chosen by intent flags and shows its progress in a text log,
 * closing the screen when the job reports success. onCreate reads seven integer extras, each of
 * which turns on one update step when it equals 1. It passes them, along with the log field, the
 * title label and this activity, to an AtualizaThread and starts it. The worker signals completion
 * by changing the title text, and a watcher on that label then calls retornoThread, which finishes
 * the activity only if isProcessoOk is true. A full wake lock is acquired in onResume and released
 * in onPause, and onStop cancels the worker.
 */
package cf.atualiza;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import cf.bib.BibGeral;
import cf.expedicao.R;

public class AtualizaMemo extends AppCompatActivity {
    private TextView lblTitulo;
    private EditText memoLog;

    private AtualizaThread thread;
    private Context context;

    /**
     * Each flag selects one step for the worker; all of them stay false when the intent carries no
     * extras.
     */
    private boolean atuListaUsuario;
    private boolean atuListaTipos;
    private boolean atuListaPedidosCarga;
    private boolean atuListaVolumesPedido;
    private boolean atuCarregarVolume;
    private boolean atuDevolverVolume;
    private boolean atuInformacoesVolume;

    private PowerManager.WakeLock wl;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.thread = null;
        this.context = this;

        setContentView(R.layout.atualizatelamemo);

        lblTitulo = (TextView) findViewById(R.id.atualizaMemo_lblTitulo);
        memoLog = (EditText) findViewById(R.id.atualizaMemo_memoLog);

        // The size is applied only when it is positive; otherwise the layout's own text sizes
        // remain.
        float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
        if (nTamanhoFonte > 0) {
            lblTitulo.setTextSize(nTamanhoFonte);
            memoLog.setTextSize(nTamanhoFonte);
        }

        Bundle parametros = this.getIntent().getExtras();
        if (parametros != null) {
            // Bundle.getInt returns 0 for a missing key, so an absent extra leaves its step off,
            // and only the exact value 1 turns it on.
            atuListaUsuario = parametros.getInt("LISTAUSUARIOS") == 1;
            atuListaTipos = parametros.getInt("LISTATIPOS") == 1;
            atuListaPedidosCarga = parametros.getInt("LISTAPEDIDOSCARGA") == 1;
            atuListaVolumesPedido = parametros.getInt("LISTAVOLUMESPEDIDO") == 1;
            atuCarregarVolume = parametros.getInt("CARREGARVOLUME") == 1;
            atuDevolverVolume = parametros.getInt("DEVOLVERVOLUME") == 1;
            atuInformacoesVolume = parametros.getInt("INFOVOLUME") == 1;
        } else {
            atuListaUsuario = false;
            atuListaTipos = false;
            atuListaPedidosCarga = false;
            atuListaVolumesPedido = false;
            atuCarregarVolume = false;
            atuDevolverVolume = false;
            atuInformacoesVolume = false;
        }

        // The thread changes the title label to signal that it has finished
        lblTitulo.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                retornoThread();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is created here but first acquired in onResume, which the activity lifecycle
        // runs after onCreate.
        this.wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "DoNotDimScreen");

        try {
            this.memoLog.setText("");

            // Any exception while building or starting the worker is written to the log instead of
            // closing the screen.
            this.thread = new AtualizaThread();

            thread.setAtuListaUsuario(atuListaUsuario);
            thread.setAtuListaTipos(atuListaTipos);
            thread.setAtuListaPedidosCarga(atuListaPedidosCarga);
            thread.setAtuListaVolumesPedido(atuListaVolumesPedido);
            thread.setAtuCarregarVolume(atuCarregarVolume);
            thread.setAtuDevolverVolume(atuDevolverVolume);
            thread.setAtuInformacoesVolume(atuInformacoesVolume);

            thread.setMemoLog(memoLog);
            thread.setLblVinculo(lblTitulo);
            thread.setContext(this);
            thread.execute("");
        } catch (Exception e) {
            this.logar("Erro !!!\n" + e.getMessage());
        }
    }

    /**
     * Appends one line to the log, adding a newline only when the log already holds text. Empty
     * input is ignored and still returns true, and any exception makes the method return false.
     */
    public boolean logar(String cLinha) {
        boolean lRet = true;

        try {
            if ((cLinha.length() > 0)
                    && !(this.memoLog.equals(null))) {
                if (this.memoLog.getText().length() > 0)
                    this.memoLog.setText(this.memoLog.getText() + "\n" + cLinha);
                else
                    this.memoLog.setText(
                            this.memoLog.getText() + cLinha);

                // Puts the cursor two characters before the end so the view scrolls toward the
                // newest line.
                this.memoLog
                        .setSelection(this.memoLog.getText().toString().length() - 2);
            }
        } catch (Exception e) {
            lRet = false;
        }
        return lRet;
    }

    protected void onPause() {
        super.onPause();
        this.wl.release();
    }

    protected void onResume() {
        super.onResume();
        this.wl.acquire();
    }

    public void onStop() {
        // Both cancellation calls are wrapped so that an error while stopping the worker cannot
        // skip super.onStop.
        try {
            if (this.thread != null) {
                this.thread.cancel(true);
                this.thread.cancelar();
            }
        } catch (Exception e) {

        }
        super.onStop();
    }

    /**
     * Runs on every change to the title text; if the worker has not reported success, the screen
     * stays open so the user can read the log.
     */
    public void retornoThread() {
        if ((this.thread != null) && (this.thread.isProcessoOk()))
            finish();
    }
}
