package cf.expedicao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import cf.atualiza.AtualizaMemo;
import cf.bib.BibGeral;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidor.ServidorExpedicao;

/**
 * Runs the app as a user does, from the launcher, against the ERP server stand-in of stubs/
 * started on a free port.
 */
public abstract class TesteApp {

    protected ServidorExpedicao servidor;
    /** The update screen that iniciarAtualizado ran. */
    protected AtualizaMemo memo;
    /** The sounds the app played, by their data source. */
    protected final List<DataSource> sons = new ArrayList<>();

    @Before
    public void iniciarServidor() throws Exception {
        // Deletes the database file so that every test starts as a first run.
        new File(BibGeral.pathPadrao(BibGeral.pathBanco), BibGeral.Banco_Nome).delete();
        // Port 0 lets the system pick a free port; endereco reads the port actually used.
        servidor = new ServidorExpedicao(0, "stubs/servidor/dados.txt");
        servidor.iniciar();
        sons.clear();
        // Records every data source the app plays. MediaInfo gives each sound a length of 100 ms
        // and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(fonte -> {
            sons.add(fonte);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @After
    public void fecharServidor() throws Exception {
        servidor.fechar();
    }

    protected String endereco() {
        return "127.0.0.1:" + servidor.getPorta();
    }

    /** Runs the main looper until the condition holds, while the app's threads do their work. */
    protected static void esperar(BooleanSupplier condicao) throws InterruptedException {
        // Fails with "tempo esgotado" after 15 seconds. The first idle runs work that is already
        // posted before the first check.
        long limite = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condicao.getAsBoolean()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < limite);
            // The pause lets the app's background threads move on between checks.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** The activity that the screen started last, opened as Android opens it. */
    protected static <T extends Activity> T abrirProxima(Activity origem, Class<T> tela) {
        // Takes the intent off the started list. Callers that need it for receiveResult must peek
        // at it first.
        Intent intent = shadowOf(origem).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(tela.getName()));
        return abrir(tela, intent);
    }

    /** The last message shown to the user, progress dialogs aside. */
    protected static String ultimaMensagem() {
        String mensagem = "";
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so it has to be left out explicitly.
            // Returns "" when no message was shown.
            if (dialogo instanceof AlertDialog && !(dialogo instanceof ProgressDialog)) {
                mensagem = shadowOf((AlertDialog) dialogo).getMessage().toString();
            }
        }
        return mensagem;
    }

    protected static void digitar(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    protected static void clicar(Activity tela, int id) {
        tela.findViewById(id).performClick();
        // Runs the work posted by the click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start screen: the address of the stand-in, then the update of users and types. */
    protected Principal iniciarAtualizado() throws Exception {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        digitar(principal, R.id.principal_txtIp, endereco());
        clicar(principal, R.id.principal_btnAtualizar);
        Intent intent = shadowOf(principal).peekNextStartedActivity();
        memo = abrirProxima(principal, AtualizaMemo.class);
        // The update screen finishes once the import succeeds.
        esperar(memo::isFinishing);
        // Sending a result back makes Principal reload the user list.
        shadowOf(principal).receiveResult(intent, Activity.RESULT_CANCELED, null);
        return principal;
    }

    /** Picks the user at that position of the list and enters with the password. */
    protected static void entrar(Principal principal, int usuario, String senha) {
        ((Spinner) principal.findViewById(R.id.principal_cmbUsuario)).setSelection(usuario);
        digitar(principal, R.id.principal_txtSenha, senha);
        clicar(principal, R.id.principal_btnEntrar);
    }
}
