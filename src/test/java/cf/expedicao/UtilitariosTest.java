/*
 * Checks the utility screens: the configuration screen's error-sound switch and its effect on
 * barcode reading, a font size chosen on one screen reaching later screens and dialogs, number
 * rounding and formatting under other locales, and copying the database to Downloads behind a
 * support password.
 */
package cf.expedicao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cf.bd.Banco;
import cf.bib.BibGeral;
import cf.manut.expedicao.ExpedicaoLista;
import cf.manut.expedicao.ExpedicaoPedido;
import cf.manut.utilitarios.ConfiguracaoManut;
import cf.manut.utilitarios.CopiarBanco;
import cf.manut.utilitarios.MudarFonte;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilitariosTest extends TesteApp {

    @Test
    public void somDeErroDesligadoNaConfiguracaoCalaALeitura() throws Exception {
        Principal principal = iniciarAtualizado();
        entrar(principal, 0, "1234");
        ExpedicaoLista lista = abrirProxima(principal, ExpedicaoLista.class);

        shadowOf(lista).clickMenuItem(R.id.expedicaolista_menu_configuracao);
        Intent intent = shadowOf(lista).peekNextStartedActivity();
        ConfiguracaoManut cancelada = abrirProxima(lista, ConfiguracaoManut.class);
        ((CheckBox) cancelada.findViewById(R.id.confTela_chkSomErro)).setChecked(false);
        // Cancel returns its own result code and leaves CONFIG at SIM, even though the box was
        // cleared.
        clicar(cancelada, R.id.confTela_btnCancelar);
        assertEquals(BibGeral.result_ConfiguracaoTela_Cancel, shadowOf(cancelada).getResultCode());
        assertTrue(new Banco(lista).retornaConfiguracao().somErro());

        shadowOf(lista).clickMenuItem(R.id.expedicaolista_menu_configuracao);
        ConfiguracaoManut configuracao = abrirProxima(lista, ConfiguracaoManut.class);
        CheckBox somErro = (CheckBox) configuracao.findViewById(R.id.confTela_chkSomErro);
        assertTrue(somErro.isChecked());
        somErro.setChecked(false);
        clicar(configuracao, R.id.confTela_btnSalvar);
        assertEquals(BibGeral.result_ConfiguracaoTela_Ok, shadowOf(configuracao).getResultCode());
        // The result goes back to the list with the intent of the screen that saved, and CONFIG
        // now holds NAO.
        shadowOf(lista).receiveResult(intent, BibGeral.result_ConfiguracaoTela_Ok, shadowOf(configuracao).getResultIntent());
        assertEquals("NAO", new Banco(lista).retornaConfiguracao().getSomErro());

        // The volume screen is opened straight from the client and load extras, skipping the
        // lists.
        ExpedicaoPedido pedido = abrir(ExpedicaoPedido.class, new Intent().putExtra("CLIFOR_ID", 100).putExtra("CARGA_ID", 15));
        ListView volumes = (ListView) pedido.findViewById(R.id.expedicaoPedido_listaVolumes);
        esperar(() -> volumes.getAdapter() != null);
        ExpedicaoTest.lerBarras(pedido, "789000001");
        esperar(() -> volumes.getAdapter() != null && volumes.getAdapter().getCount() == 1);
        ExpedicaoTest.lerBarras(pedido, "999");
        assertTrue(((TextView) pedido.findViewById(R.id.expedicaoPedido_lblStatus)).getText().toString().startsWith("ERRO"));
        // With the error sound off, neither the successful read nor the refused one played any
        // sound, though the status still begins with ERRO.
        assertTrue(sons.isEmpty());
    }

    @Test
    public void tamanhoDaFonteValeNasTelasSeguintes() throws Exception {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        clicar(principal, R.id.principal_btnMudarFonte);
        MudarFonte fonte = abrirProxima(principal, MudarFonte.class);
        digitar(fonte, R.id.mudarFonte_txtTamanhoFonte, "30");
        clicar(fonte, R.id.mudarFonte_btnGravar);
        assertTrue(fonte.isFinishing());

        clicar(principal, R.id.principal_btnCopiarBanco);
        CopiarBanco copiar = abrirProxima(principal, CopiarBanco.class);
        // 30 is stored as sp, so the expected size is 30 sp converted to pixels with the device's
        // metrics; both the title and a dialog message use it.
        float esperado = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, copiar.getResources().getDisplayMetrics());
        assertEquals(esperado, ((TextView) copiar.findViewById(R.id.copiarBanco_lblTitulo)).getTextSize(), 0.01);
        clicar(copiar, R.id.copiarBanco_btnCopiar);
        TextView mensagem = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(esperado, mensagem.getTextSize(), 0.01);

        clicar(principal, R.id.principal_btnMudarFonte);
        fonte = abrirProxima(principal, MudarFonte.class);
        digitar(fonte, R.id.mudarFonte_txtTamanhoFonte, "grande");
        clicar(fonte, R.id.mudarFonte_btnGravar);
        // After a non-numeric size, tamanhoFontePx returns 0, and screens apply a size only when
        // it is above zero.
        assertEquals(0, BibGeral.tamanhoFontePx(principal), 0);
    }

    @Test
    public void numerosSeguemOIdiomaDoAparelho() {
        Locale idioma = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // Under the German and French locales, where the decimal separator is a comma,
            // rounding still yields the number 1234.57, and the pt-BR formatter writes four
            // decimals with a comma.
            assertEquals(1234.57, BibGeral.arredondar(1234.567, 2), 0);
            assertEquals("1234,5000", BibGeral.converteDoubleStringPtBr(1234.5));
            Locale.setDefault(Locale.FRANCE);
            assertEquals(1234.57, BibGeral.arredondar(1234.567, 2), 0);
        } finally {
            // Restores the default locale of the JVM so later tests are not affected.
            Locale.setDefault(idioma);
        }
    }

    private static CopiarBanco copiarComSenha(Principal principal, String senha) {
        clicar(principal, R.id.principal_btnCopiarBanco);
        CopiarBanco copiar = abrirProxima(principal, CopiarBanco.class);
        digitar(copiar, R.id.copiarBanco_txtSenha, senha);
        clicar(copiar, R.id.copiarBanco_btnCopiar);
        return copiar;
    }

    /**
     * Where the copy is expected: the public Downloads folder, under the database's own file name.
     */
    private static File copia() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), BibGeral.Banco_Nome);
    }

    @Test
    public void copiaOBancoParaDownloadsComASenhaDoSuporte() throws Exception {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        // Granted so the copy can write to public storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        while (LocalTime.now().getSecond() >= 58) Thread.sleep(100);
        // The password depends on the current hour and minute, so the loop above skips the last
        // two seconds of a minute; otherwise the password could go stale before the screen checks
        // it.
        copiarComSenha(principal, "CF" + new SimpleDateFormat("HHmm").format(new Date()));
        File banco = new File(BibGeral.pathPadrao(BibGeral.pathBanco), BibGeral.Banco_Nome);
        assertTrue(copia().exists());
        // The copy has the same length as the database file.
        assertEquals(banco.length(), copia().length());
    }

    @Test
    public void senhaErradaNaoCopiaOBanco() throws Exception {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        copiarComSenha(principal, "CF");
        // This message has no leading newline, unlike the launcher's, and nothing is written to
        // Downloads.
        assertEquals("Senha invalida.", ultimaMensagem());
        assertFalse(copia().exists());
    }
}
