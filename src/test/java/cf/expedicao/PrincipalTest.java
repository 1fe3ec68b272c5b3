/*
 * Checks the launcher: its defaults on a new database, the import of users and volume types from
 * the test server, that the import's waiting runs off the main thread, the import failing while
 * the server is down, and the password check on entering.
 */
package cf.expedicao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cf.atualiza.AtualizaMemo;
import cf.atualiza.AtualizaThread;
import cf.bd.Banco;
import cf.bean.Configuracao;
import cf.manut.expedicao.ExpedicaoLista;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest extends TesteApp {

    @Test
    public void primeiroInicioMostraEnderecoPadraoESemUsuarios() {
        // The database file is deleted before each test, so CONFIG is new and holds the default
        // address with no users.
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        assertEquals("127.0.0.1", ((EditText) principal.findViewById(R.id.principal_txtIp)).getText().toString());
        assertEquals(0, ((Spinner) principal.findViewById(R.id.principal_cmbUsuario)).getCount());
    }

    @Test
    public void atualizaUsuariosETiposDoServidor() throws Exception {
        Principal principal = iniciarAtualizado();
        String log = ((EditText) memo.findViewById(R.id.atualizaMemo_memoLog)).getText().toString();
        // The import log names each imported user and volume type, and the spinner then lists
        // three users, each as "(id) name".
        assertTrue(log, log.contains("Usuario ANA SOUZA") && log.contains("Vol. Tipo PERFIL ALUMINIO"));
        Spinner usuarios = (Spinner) principal.findViewById(R.id.principal_cmbUsuario);
        assertEquals(3, usuarios.getCount());
        assertEquals("(1) ANA SOUZA", usuarios.getItemAtPosition(0));
        Banco banco = new Banco(principal);
        assertEquals(4, banco.listarVolumesTipoCombo().size());
        // The typed address is kept in CONFIG because the update button saves it before importing.
        assertEquals(endereco(), banco.retornaConfiguracao().getIp());
    }

    @Test
    public void esperaDaAtualizacaoNaoPrendeATela() throws Exception {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        AtualizaThread atualizacao = new AtualizaThread();
        atualizacao.setContext(principal);
        atualizacao.setLblVinculo(new TextView(principal));
        atualizacao.setSegundosWait(2);
        long inicio = System.currentTimeMillis();
        atualizacao.execute("");
        // execute returns in under a second although the task waits two, so the wait runs in the
        // background.
        assertTrue(System.currentTimeMillis() - inicio < 1000);
        esperar(() -> atualizacao.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void atualizacaoComServidorForaFicaAbertaEMostraOErro() throws Exception {
        // Closing the server before the app starts makes the user import fail, and the import
        // screen stays open with the failure in its log.
        servidor.fechar();
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        digitar(principal, R.id.principal_txtIp, endereco());
        clicar(principal, R.id.principal_btnAtualizar);
        AtualizaMemo memo = abrirProxima(principal, AtualizaMemo.class);
        esperar(() -> ultimaMensagem().contains("IMPORTACAO MALSUCEDIDA"));
        assertFalse(memo.isFinishing());
        String log = ((EditText) memo.findViewById(R.id.atualizaMemo_memoLog)).getText().toString();
        assertTrue(log, log.contains("Erro retornaListaUsuarios."));
    }

    @Test
    public void entraComASenhaDoUsuarioERecusaOutra() throws Exception {
        Principal principal = iniciarAtualizado();
        entrar(principal, 1, "1234");
        assertNull(shadowOf(principal).getNextStartedActivity());
        // The leading newline comes from Principal.addErro, and no screen opens after a wrong
        // password.
        assertEquals("\nSenha invalida.", ultimaMensagem());

        entrar(principal, 1, "4321");
        ExpedicaoLista lista = abrirProxima(principal, ExpedicaoLista.class);
        assertEquals("USUARIO : BRUNO LIMA", ((TextView) lista.findViewById(R.id.expedicaoLista_lblUsuario)).getText().toString());
        Configuracao configuracao = new Banco(principal).retornaConfiguracao();
        // A successful entry stores the second user's id and the typed address in CONFIG.
        assertEquals(2, configuracao.getAlmoxUsuario_id());
        assertEquals(endereco(), configuracao.getIp());
    }
}
