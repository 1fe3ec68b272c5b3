// Stand-in for the company's ERP server, which can't be had here. It speaks the TCP protocol of
// cf.atualiza.AtualizaThread (one connection per command) over the data of a plain-text file
// (dados.txt beside it), keeping the loads and returns in memory while it runs.
// Start: java stubs/servidor/ServidorExpedicao.java [port] [data file]
package servidor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ServidorExpedicao {

    private static final String FIM = "FIM_DE_REGISTRO";
    private static final String QUEBRA = "_.._";
    private static final int CARREGADO = 10;

    private final ServerSocket servidor;
    // Records of the data file by kind and id, each kept as its split line (field 0 is the kind).
    private final Map<String, Map<Integer, String[]>> tabelas = new HashMap<>();

    public ServidorExpedicao(int porta, String arquivo) throws IOException {
        for (String linha : Files.readAllLines(Paths.get(arquivo), StandardCharsets.UTF_8)) {
            if (!linha.isBlank() && !linha.startsWith("#")) {
                String[] campos = linha.split(";", -1);
                tabela(campos[0]).put(Integer.parseInt(campos[1]), campos);
            }
        }
        servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        ServidorExpedicao servidor = new ServidorExpedicao(args.length > 0 ? Integer.parseInt(args[0]) : 15420,
                args.length > 1 ? args[1] : "stubs/servidor/dados.txt");
        System.out.println("ServidorExpedicao na porta " + servidor.getPorta());
        servidor.atender();
    }

    public int getPorta() {
        return servidor.getLocalPort();
    }

    /** Serves in the background, for a test in the same process. */
    public void iniciar() {
        Thread thread = new Thread(this::atender);
        thread.setDaemon(true);
        thread.start();
    }

    public void fechar() throws IOException {
        servidor.close();
    }

    public void atender() {
        while (!servidor.isClosed()) {
            try {
                Socket socket = servidor.accept();
                Thread thread = new Thread(() -> conversar(socket));
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!servidor.isClosed()) System.err.println("ServidorExpedicao: " + e.getMessage());
            }
        }
    }

    private Map<Integer, String[]> tabela(String tipo) {
        return tabelas.computeIfAbsent(tipo, t -> new LinkedHashMap<>());
    }

    private void conversar(Socket socket) {
        try (socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
             Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.ISO_8859_1)) {
            socket.setSoTimeout(10000);
            String comando = String.valueOf(in.readLine());
            String parametros = comando.equals("LISTAVOLUMESTIPOS") ? "" : String.valueOf(in.readLine());
            List<String> resposta;
            synchronized (this) {
                resposta = responder(comando, parametros);
            }
            for (String linha : resposta) out.write(linha + "\n");
            out.flush();
            // After a list the client says REGISTRO_TRANSFERIDO or ERRO.
            if (resposta.get(resposta.size() - 1).equals(FIM)) in.readLine();
        } catch (IOException e) {
            System.err.println("ServidorExpedicao: " + e.getMessage());
        }
    }

    private List<String> responder(String comando, String parametros) {
        try {
            String[] campos = parametros.split(";");
            int[] filtro = numeros(campos);
            switch (comando) {
                case "LISTAUSUARIOS":
                    List<String> usuarios = new ArrayList<>();
                    for (String[] u : tabela("USUARIO").values()) usuarios.add(u[1] + ";" + u[2] + ";" + u[3]);
                    return lista("LISTA_VAZIA", usuarios);
                case "LISTAVOLUMESTIPOS":
                    List<String> tipos = new ArrayList<>();
                    for (String[] t : tabela("TIPO").values()) tipos.add("T;" + t[1] + ";" + t[2] + ";" + t[3]);
                    return lista("LISTA_VAZIA", tipos);
                case "EXPEDICAOLISTAPEDIDOSCARGA":
                    return lista("SEM_PEDIDOS", clientes(filtro));
                case "EXPEDICAOLISTAVOLUMESPEDIDO":
                    return lista("SEM_VOLUMES", volumes(filtro));
                case "EXPEDICAOINFORMACOESVOLUME":
                    return lista("SEM_VOLUME", informacoes(filtro[0]));
                case "EXPEDICAOCARREGARVOLUME":
                    return mover(filtro[0], filtro[1], campos, true);
                case "EXPEDICAODEVOLVERVOLUME":
                    return mover(filtro[0], filtro[1], campos, false);
                default:
                    return List.of("ERRO", "Comando desconhecido: " + comando);
            }
        } catch (RuntimeException e) {
            return List.of("ERRO", "Parametros invalidos: " + parametros);
        }
    }

    /** The numbers of the fields of "a;b;c;...", a missing or non-numeric one (such as an action) read as 0. */
    private static int[] numeros(String[] campos) {
        int[] numeros = new int[Math.max(campos.length, 5)];
        for (int i = 0; i < campos.length; i++) {
            numeros[i] = campos[i].trim().matches("-?\\d+") ? Integer.parseInt(campos[i].trim()) : 0;
        }
        return numeros;
    }

    private static List<String> lista(String vazio, List<String> registros) {
        List<String> resposta = new ArrayList<>();
        if (registros.isEmpty()) {
            resposta.add(vazio);
        } else {
            resposta.add("LISTA");
            for (String registro : registros) resposta.add(registro + QUEBRA);
            resposta.add(FIM);
        }
        return resposta;
    }

    private String[] pedido(String[] volume) {
        return tabela("PEDIDO").get(Integer.parseInt(volume[2]));
    }

    private static int situacao(String[] volume) {
        return Integer.parseInt(volume[5]);
    }

    /** Load, order, client and type of "carga;pedido;cliente;tipo;status;", 0 for any. */
    private boolean passaFiltro(String[] volume, int[] filtro) {
        String[] pedido = pedido(volume);
        return (filtro[0] == 0 || filtro[0] == Integer.parseInt(pedido[2]))
                && (filtro[1] == 0 || filtro[1] == Integer.parseInt(volume[2]))
                && (filtro[2] == 0 || filtro[2] == Integer.parseInt(pedido[3]))
                && (filtro[3] == 0 || filtro[3] == Integer.parseInt(volume[3]));
    }

    /** Status 1 = to load (below 10), 2 = loaded (10), 0 = all. */
    private static boolean passaStatus(String[] volume, int status) {
        int situacao = situacao(volume);
        return status == 0 || (status == 1 && situacao < CARREGADO) || (status == 2 && situacao == CARREGADO);
    }

    /**
     * Each client with a volume in the status asked, with its count of volumes and of loaded
     * volumes under the other filters.
     */
    private List<String> clientes(int[] filtro) {
        Map<Integer, int[]> contagem = new TreeMap<>();
        Set<Integer> listados = new LinkedHashSet<>();
        for (String[] volume : tabela("VOLUME").values()) {
            if (passaFiltro(volume, filtro)) {
                int cliente = Integer.parseInt(pedido(volume)[3]);
                int[] conta = contagem.computeIfAbsent(cliente, c -> new int[2]);
                conta[0]++;
                if (situacao(volume) == CARREGADO) conta[1]++;
                if (passaStatus(volume, filtro[4])) listados.add(cliente);
            }
        }
        List<String> registros = new ArrayList<>();
        for (Map.Entry<Integer, int[]> conta : contagem.entrySet()) {
            if (listados.contains(conta.getKey())) {
                String[] cliente = tabela("CLIENTE").get(conta.getKey());
                registros.add(cliente[1] + ";" + cliente[2] + ";" + cliente[3] + ";" + conta.getValue()[0] + ";" + conta.getValue()[1]);
            }
        }
        return registros;
    }

    /** The header of the client, then each volume that passes every filter. */
    private List<String> volumes(int[] filtro) {
        List<String> registros = new ArrayList<>();
        Set<String> pedidos = new LinkedHashSet<>();
        String[] cliente = null;
        for (String[] volume : tabela("VOLUME").values()) {
            if (passaFiltro(volume, filtro) && passaStatus(volume, filtro[4])) {
                registros.add(volume[3] + ";" + volume[1] + ";" + volume[2] + ";" + volume[4] + ";"
                        + tabela("TIPO").get(Integer.parseInt(volume[3]))[2] + ";" + volume[5] + ";"
                        + tabela("SITUACAO").get(situacao(volume))[2] + ";" + volume[6]);
                pedidos.add(volume[2]);
                cliente = tabela("CLIENTE").get(Integer.parseInt(pedido(volume)[3]));
            }
        }
        if (cliente != null) {
            registros.add(0, "CAB;" + cliente[1] + ";" + cliente[2] + ";" + cliente[3] + ";" + String.join(", ", pedidos));
        }
        return registros;
    }

    private List<String> informacoes(int volume_id) {
        List<String> registros = new ArrayList<>();
        String[] volume = tabela("VOLUME").get(volume_id);
        if (volume != null) {
            String[] pedido = pedido(volume);
            String[] cliente = tabela("CLIENTE").get(Integer.parseInt(pedido[3]));
            registros.add(volume[1] + ";" + volume[2] + ";" + cliente[1] + ";" + cliente[2] + ";" + cliente[3] + ";"
                    + pedido[4] + ";" + pedido[5] + ";" + pedido[6] + ";" + volume[7] + ";" + volume[8] + ";"
                    + volume[10] + ";" + volume[9]);
        }
        return registros;
    }

    /**
     * Loads (situation 10, keeping the one it had, and the date) or returns (the kept situation
     * back) a volume for a user of the data; else the failure word and the reason.
     */
    private List<String> mover(int volume_id, int usuario_id, String[] campos, boolean carregar) {
        String[] volume = tabela("VOLUME").get(volume_id);
        String acao = campos.length > 2 ? campos[2].trim() : "";
        String motivo = null;
        if (!tabela("USUARIO").containsKey(usuario_id)) {
            motivo = "Usuario " + usuario_id + " nao cadastrado.";
        } else if (volume == null) {
            motivo = "Volume " + volume_id + " nao existe.";
        } else if (carregar ? !(acao.equals("CARREGAR_BARRAS") || acao.equals("CARREGAR_MANUAL")) : !acao.equals("DEVOLVER_MANUAL")) {
            motivo = "Acao invalida: " + acao;
        } else if (situacao(volume) > CARREGADO) {
            motivo = "Volume " + volume_id + " " + tabela("SITUACAO").get(situacao(volume))[2] + " nao pode ser movido.";
        } else if (carregar && situacao(volume) == CARREGADO) {
            motivo = "Volume " + volume_id + " ja foi carregado.";
        } else if (!carregar && situacao(volume) != CARREGADO) {
            motivo = "Volume " + volume_id + " nao esta carregado.";
        }
        if (motivo != null) return List.of("ERRO", motivo);
        if (carregar) {
            volume[11] = volume[5];
            volume[5] = String.valueOf(CARREGADO);
            volume[10] = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
        } else {
            volume[5] = volume[11];
            volume[11] = "";
            volume[10] = "null";
        }
        return List.of("ARQUIVO_TRANSFERIDO_COM_SUCESSO");
    }
}
