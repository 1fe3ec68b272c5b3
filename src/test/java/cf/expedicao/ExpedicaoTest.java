/*
 * Drives the shipping screens from end to end on the test server's data: login, the clients of
 * load 15, one client's volumes, barcodes typed or returned by a scanner app, and loading or
 * returning a single volume on its own screen. Helpers chain these steps, and each one waits on
 * the main looper until a list's adapter appears, because the lists are filled by background work.
 * Sounds are checked through the data sources the base class records.
 */
package cf.expedicao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cf.manut.expedicao.ExpedicaoLista;
import cf.manut.expedicao.ExpedicaoPedido;
import cf.manut.expedicao.ExpedicaoVolume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpedicaoTest extends TesteApp {

    /**
     * Logs in as the first user of the imported list, with the password the test data gives that
     * user.
     */
    private ExpedicaoLista entrarNaLista() throws Exception {
        Principal principal = iniciarAtualizado();
        entrar(principal, 0, "1234");
        return abrirProxima(principal, ExpedicaoLista.class);
    }

    private ExpedicaoLista listaDaCarga(String carga) throws Exception {
        ExpedicaoLista lista = entrarNaLista();
        digitar(lista, R.id.expedicaoLista_txtCarga, carga);
        clicar(lista, R.id.expedicaoLista_btnRefresh);
        ListView clientes = (ListView) lista.findViewById(R.id.expedicaoLista_listaPedidos);
        // The adapter stays null until the background load ends, so a non-null adapter marks the
        // list as filled.
        esperar(() -> clientes.getAdapter() != null);
        return lista;
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static View linha(ListView lista, int posicao) {
        // Builds a fresh row with no recycled view. The tests click on it and the next screen
        // opens, so the row view itself handles the click.
        return lista.getAdapter().getView(posicao, null, lista);
    }

    private static String textoLinha(ListView lista, int posicao, int id) {
        return ((TextView) linha(lista, posicao).findViewById(id)).getText().toString();
    }

    /** The volumes of the first client of load 15, opened with a click on its line. */
    private ExpedicaoPedido volumesDoPrimeiroCliente() throws Exception {
        ExpedicaoLista lista = listaDaCarga("15");
        linha((ListView) lista.findViewById(R.id.expedicaoLista_listaPedidos), 0).performClick();
        ExpedicaoPedido pedido = abrirProxima(lista, ExpedicaoPedido.class);
        ListView volumes = (ListView) pedido.findViewById(R.id.expedicaoPedido_listaVolumes);
        esperar(() -> volumes.getAdapter() != null);
        return pedido;
    }

    /**
     * Setting the text and firing Done runs the field's editor-action handler, as a finished entry
     * does. It is static so other test classes can reuse it.
     */
    static void lerBarras(ExpedicaoPedido pedido, String barras) {
        EditText txtBarras = (EditText) pedido.findViewById(R.id.expedicaoPedido_txtBarras);
        txtBarras.setText(barras);
        txtBarras.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void listaOsClientesDaCargaComSeusVolumes() throws Exception {
        ExpedicaoLista lista = listaDaCarga("15");
        ListView clientes = (ListView) lista.findViewById(R.id.expedicaoLista_listaPedidos);
        // Load 15 has three clients, the first line shows its volume counter as 1 / 3, and the
        // counter label agrees with the list.
        assertEquals(3, clientes.getAdapter().getCount());
        assertEquals("100-MERCADO BOA VISTA", textoLinha(clientes, 0, R.id.expedicaoListaLinha_lblCliente));
        assertEquals("Volumes: 1 / 3", textoLinha(clientes, 0, R.id.expedicaoListaLinha_lblVolumes));
        assertEquals("3 cliente(s) listado(s)", texto(lista, R.id.expedicaoLista_lblCountPedidos));
    }

    @Test
    public void atualizarSemCargaNemPedidoAvisa() throws Exception {
        ExpedicaoLista lista = entrarNaLista();
        clicar(lista, R.id.expedicaoLista_btnRefresh);
        // With neither an order nor a load typed, refresh only warns and never sets an adapter.
        assertNull(((ListView) lista.findViewById(R.id.expedicaoLista_listaPedidos)).getAdapter());
        assertEquals("Informe o pedido ou a carga.", ultimaMensagem());
    }

    @Test
    public void mostraOsVolumesDoClienteComOFiltroDaLista() throws Exception {
        ExpedicaoLista lista = listaDaCarga("15");
        ListView clientes = (ListView) lista.findViewById(R.id.expedicaoLista_listaPedidos);
        // The current adapter is kept so the wait below can tell the reload started by the "all"
        // filter from the list already shown.
        Object paraCarregar = clientes.getAdapter();
        clicar(lista, R.id.expedicaoLista_rbSitTodos);
        esperar(() -> clientes.getAdapter() != paraCarregar && clientes.getAdapter() != null);
        linha(clientes, 0).performClick();
        ExpedicaoPedido pedido = abrirProxima(lista, ExpedicaoPedido.class);
        ListView volumes = (ListView) pedido.findViewById(R.id.expedicaoPedido_listaVolumes);
        esperar(() -> volumes.getAdapter() != null);
        // The volume screen opens with the same filter as the list, so all three volumes of the
        // client appear, across its two orders.
        assertTrue(((RadioButton) pedido.findViewById(R.id.expedicaoPedido_rbTodos)).isChecked());
        assertEquals(3, volumes.getAdapter().getCount());
        assertEquals("789000001", textoLinha(volumes, 0, R.id.expedicaoPedidoLinha_lblVolume));
        assertEquals("Cliente: 100 - MERCADO BOA VISTA", texto(pedido, R.id.expedicaoPedido_lblCliente));
        assertEquals("Pedidos: 5001, 5002", texto(pedido, R.id.expedicaoPedido_lblPedidos));
    }

    @Test
    public void carregaPeloCodigoDigitadoEPeloLeitorEFechaNoFim() throws Exception {
        ExpedicaoPedido pedido = volumesDoPrimeiroCliente();
        ListView volumes = (ListView) pedido.findViewById(R.id.expedicaoPedido_listaVolumes);
        lerBarras(pedido, "789000001");
        // The default filter shows two volumes. Reading the first leaves only the second, and the
        // OK sound plays exactly once.
        esperar(() -> volumes.getAdapter() != null && volumes.getAdapter().getCount() == 1);
        assertEquals("789000002", textoLinha(volumes, 0, R.id.expedicaoPedidoLinha_lblVolume));
        assertEquals(List.of(DataSource.toDataSource("android.resource://cf.expedicao/" + R.raw.ok1)), sons);

        // Registers an activity that answers the scanner intent, so the barcode button can resolve
        // it and start it for a result.
        IntentFilter filtro = new IntentFilter("com.google.zxing.client.android.SCAN");
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName leitor = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        shadowOf(pedido.getPackageManager()).addActivityIfNotPresent(leitor);
        shadowOf(pedido.getPackageManager()).addIntentFilterForActivity(leitor, filtro);
        clicar(pedido, R.id.expedicaoPedido_btnBarras);
        Intent leitura = shadowOf(pedido).getNextStartedActivityForResult().intent;
        // Returning the last pending code as the scan result loads it, after which the screen
        // finishes.
        shadowOf(pedido).receiveResult(leitura, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "789000002"));
        esperar(pedido::isFinishing);
    }

    @Test
    public void volumesSemClienteAvisamEFecham() {
        // The launcher runs first so the database exists. The volume screen then gets an intent
        // with no client or load.
        Robolectric.buildActivity(Principal.class).setup();
        ExpedicaoPedido pedido = abrir(ExpedicaoPedido.class, new Intent());
        assertTrue(ultimaMensagem(), ultimaMensagem().startsWith("Erro ao carregar volumes do cliente."));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Closing the error dialog is what finishes the screen; idle delivers the effects of the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pedido.isFinishing());
    }

    @Test
    public void codigoDesconhecidoOuJaCarregadoERecusado() throws Exception {
        ExpedicaoPedido pedido = volumesDoPrimeiroCliente();
        List<ShadowMediaPlayer> tocadores = new ArrayList<>();
        // Collects each MediaPlayer shadow so the test can check afterwards that the error sound's
        // player is released.
        ShadowMediaPlayer.setCreateListener((tocador, sombra) -> tocadores.add(sombra));
        lerBarras(pedido, "999");
        assertTrue(texto(pedido, R.id.expedicaoPedido_lblStatus).contains("Volume nao foi encontrado 999"));
        assertEquals(List.of(DataSource.toDataSource("android.resource://cf.expedicao/" + R.raw.erro2)), sons);
        // After one second of looper time the player has reached END, so the sound does not keep
        // its player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, tocadores.get(0).getState());

        ListView volumes = (ListView) pedido.findViewById(R.id.expedicaoPedido_listaVolumes);
        clicar(pedido, R.id.expedicaoPedido_rbTodos);
        esperar(() -> volumes.getAdapter() != null && volumes.getAdapter().getCount() == 3);
        // This code is already loaded. It shows only under the "all" filter and is refused because
        // of its situation.
        lerBarras(pedido, "789000003");
        assertTrue(texto(pedido, R.id.expedicaoPedido_lblStatus).contains("Situacao invalida para o carregamento CARREGADO"));
    }

    @Test
    public void volumeCarregaEDevolvePelaTelaDoVolume() throws Exception {
        ExpedicaoPedido pedido = volumesDoPrimeiroCliente();
        ListView volumes = (ListView) pedido.findViewById(R.id.expedicaoPedido_listaVolumes);
        linha(volumes, 1).performClick();
        // peek leaves the intent in the queue for abrirProxima and keeps it so the test can hand
        // the result back to the same request later.
        Intent intent = shadowOf(pedido).peekNextStartedActivity();
        ExpedicaoVolume volume = abrirProxima(pedido, ExpedicaoVolume.class);
        esperar(() -> texto(volume, R.id.expedicaoVolume_lblPedvenda_id).length() > 0);
        assertEquals("Pedido: 5001", texto(volume, R.id.expedicaoVolume_lblPedvenda_id));
        assertEquals("Observacao: FRAGIL", texto(volume, R.id.expedicaoVolume_lblObservacao));
        // A second volume screen on the same intent, opened before the first one loads, tries to
        // load the same volume again.
        ExpedicaoVolume outraTela = abrir(ExpedicaoVolume.class, intent);
        clicar(volume, R.id.expedicaoVolume_btnCarregar);
        esperar(volume::isFinishing);
        // The result code is CANCELED, yet the client screen still reloads and drops to one
        // pending volume.
        shadowOf(pedido).receiveResult(intent, Activity.RESULT_CANCELED, null);
        esperar(() -> volumes.getAdapter() != null && volumes.getAdapter().getCount() == 1);

        clicar(outraTela, R.id.expedicaoVolume_btnCarregar);
        esperar(outraTela::isFinishing);
        shadowOf(pedido).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // The second attempt is refused because the volume is already loaded, and the refusal is
        // shown as a message once its result returns.
        assertEquals("Erro:Volume 2 ja foi carregado.", ultimaMensagem());
        esperar(() -> volumes.getAdapter() != null);

        clicar(pedido, R.id.expedicaoPedido_rbCarregados);
        // Under the loaded filter, the volume just loaded joins the one already loaded in the test
        // data; returning it leaves one.
        esperar(() -> volumes.getAdapter() != null && volumes.getAdapter().getCount() == 2);
        assertEquals("CARREGADO", textoLinha(volumes, 1, R.id.expedicaoPedidoLinha_lblSituacao));
        linha(volumes, 1).performClick();
        intent = shadowOf(pedido).peekNextStartedActivity();
        ExpedicaoVolume devolver = abrirProxima(pedido, ExpedicaoVolume.class);
        clicar(devolver, R.id.expedicaoVolume_btnDevolver);
        esperar(devolver::isFinishing);
        shadowOf(pedido).receiveResult(intent, Activity.RESULT_CANCELED, null);
        esperar(() -> volumes.getAdapter() != null && volumes.getAdapter().getCount() == 1);
    }

    @Test
    public void cargaDuranteAConsultaDoVolumeTerminaAsDuas() throws Exception {
        ExpedicaoPedido pedido = volumesDoPrimeiroCliente();
        linha((ListView) pedido.findViewById(R.id.expedicaoPedido_listaVolumes), 0).performClick();
        // Pausing the AsyncTask executor queues the volume screen's lookup, so the load click
        // happens before the lookup has run.
        PausedExecutorService fila = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fila);
        ExpedicaoVolume volume = abrirProxima(pedido, ExpedicaoVolume.class);
        clicar(volume, R.id.expedicaoVolume_btnCarregar);
        // Running both queued tasks must still fill the labels and finish the screen.
        fila.runAll();
        esperar(volume::isFinishing);
        assertEquals("Pedido: 5001", texto(volume, R.id.expedicaoVolume_lblPedvenda_id));
    }
}
