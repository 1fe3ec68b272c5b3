/*
 * Runs a chain of short socket exchanges with a server on an Android background task, mirroring
 * some replies into the local database and keeping others for the caller. Before execute, the
 * caller sets the context, the log field, the linked label, the parameter line and one or more
 * flags. onPreExecute shows the dialog and creates Banco. doInBackground opens the database, reads
 * Configuracao for host and port, then runs each enabled exchange in a fixed order, each on its
 * own socket. Failures build up in mensagemErro and processoOk through addErro, and once
 * processoOk is false each later exchange does nothing. onPostExecute reports the result on the UI
 * thread.
 */
package cf.atualiza;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import cf.bd.Banco;
import cf.bean.AlmoxUsuario;
import cf.bean.AlmoxVolumesTipo;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Mensagem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class AtualizaThread extends AsyncTask<String, String, String> {
	
	private Context context; 
	private EditText memoLog;
	private Banco bd;
	/**
	 * Delay in seconds that doInBackground sleeps before touching the database or network.
	 */
	private int segundosWait;
	private String mensagemErro;
	private boolean processoOk;
	private ProgressDialog dialog;
	/**
	 * Kept in a field rather than a local so cancelar can close whichever connection is open at
	 * the moment.
	 */
	private Socket socket;
	private Configuracao configuracao;
	private boolean atuListaUsuario, atuListaTipos, atuListaPedidosCarga;
	private boolean atuListaVolumesPedido, atuCarregarVolume, atuDevolverVolume, atuInformacoesVolume;
	/**
	 * Sent as the second line of every expedition command, so it must be set before execute when
	 * those flags are on.
	 */
	private String cLinhaParametros;
	private TextView lblVinculo;
	/**
	 * Raw records from the last list exchange that does not import into the database; if several
	 * such flags are on, the last one run overwrites the earlier result.
	 */
	private String [] linhasRetorno;
	
	
	/**
	 * Starts with every exchange disabled; the caller turns on the ones it wants before execute.
	 */
	public AtualizaThread() {
		setAtuListaUsuario(false);
		setAtuListaTipos(false);
		setAtuListaPedidosCarga(false);
		setAtuListaVolumesPedido(false);
		setAtuCarregarVolume(false);
		setAtuDevolverVolume(false);
		setAtuInformacoesVolume(false);
		cLinhaParametros = "";
		lblVinculo = null;
		linhasRetorno = null; 
	}
	public EditText getMemoLog() {
		return memoLog;
	}
	public void setMemoLog(EditText memoLog) {
		this.memoLog = memoLog;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public int getSegundosWait() {
		return segundosWait;
	}
	public void setSegundosWait(int segundosWait) {
		this.segundosWait = segundosWait;
	}
	public boolean isProcessoOk() {
		return processoOk;
	}
	public String getMensagemErro() {
		return mensagemErro;
	}
	public boolean isAtuListaUsuario() {
		return atuListaUsuario;
	}
	public void setAtuListaUsuario(boolean atuListaUsuario) {
		this.atuListaUsuario = atuListaUsuario;
	}
	public boolean isAtuListaPedidosCarga() {
		return atuListaPedidosCarga;
	}
	public void setAtuListaPedidosCarga(boolean atuListaPedidosCarga) {
		this.atuListaPedidosCarga = atuListaPedidosCarga;
	}
	public boolean isAtuListaVolumesPedido() {
		return atuListaVolumesPedido;
	}
	public void setAtuListaVolumesPedido(boolean atuListaVolumesPedido) {
		this.atuListaVolumesPedido = atuListaVolumesPedido;
	}
	public boolean isAtuCarregarVolume() {
		return atuCarregarVolume;
	}
	public void setAtuCarregarVolume(boolean atuCarregarVolume) {
		this.atuCarregarVolume = atuCarregarVolume;
	}
	public boolean isAtuDevolverVolume() {
		return atuDevolverVolume;
	}
	public void setAtuDevolverVolume(boolean atuDevolverVolume) {
		this.atuDevolverVolume = atuDevolverVolume;
	}
	public boolean isAtuListaTipos() {
		return atuListaTipos;
	}
	public void setAtuListaTipos(boolean atuListaTipos) {
		this.atuListaTipos = atuListaTipos;
	}
	public boolean isAtuInformacoesVolume() {
		return atuInformacoesVolume;
	}
	public void setAtuInformacoesVolume(boolean atuInformacoesVolume) {
		this.atuInformacoesVolume = atuInformacoesVolume;
	}
	public String getcLinhaParametros() {
		return cLinhaParametros;
	}
	public void setcLinhaParametros(String cLinhaParametros) {
		this.cLinhaParametros = cLinhaParametros;
	}
	public TextView getLblVinculo() {
		return lblVinculo;
	}
	public void setLblVinculo(TextView lblVinculo) {
		this.lblVinculo = lblVinculo;
	}
	public String[] getLinhasRetorno() {
		// Replaces null with an empty array so callers can loop over the result even when the
		// server answered with its empty marker or no list exchange ran.
		if (linhasRetorno == null)
			this.linhasRetorno = new String[0];
		return linhasRetorno;
	}
	
	
	
	/**
	 * Appends the message on a new line and clears processoOk, so the return value is always
	 * false; callers use it to record a failure and fall through.
	 */
	private boolean addErro(String mensagem) {
		mensagemErro += "\n" + mensagem;
		processoOk = false;		
		return isProcessoOk();
	}
	
	/**
	 * Copies the database layer's error into this task's state, then returns this task's flag, so
	 * an earlier network error also makes it false even when Banco itself is fine.
	 */
	private boolean isProcessoBancoOK() {
		if (! bd.isProcessoOk())
			addErro(bd.getMensagemErro());
		return isProcessoOk();		
	}
	
	/**
	 * Runs on the UI thread, reached through onProgressUpdate and onPostExecute, because it
	 * changes views; a line such as "CONEXAO INICIO" becomes "14:05:09 - CONEXAO INICIO".
	 */
	private boolean logar(String cLinha) {
		try {
			if (memoLog != null) 
				if (cLinha.length() > 0 && ! memoLog.equals(null)) {
	            	SimpleDateFormat dfm = new SimpleDateFormat("HH:mm:ss");
					String linhaFmt = dfm.format(new Date()) + " - " + cLinha;
					// A newline goes in only when the memo already has text, so the first entry
					// does not start with a blank line.
					if (memoLog.getText().length() > 0)
						memoLog.setText(memoLog.getText() + "\n" + linhaFmt);
					else
						memoLog.setText(memoLog.getText() + linhaFmt);
	            	// Places the cursor near the end of the memo after each added line.
	            	memoLog.setSelection(memoLog.getText().toString().length() -2);
				}
			// The dialog shows only the most recent line, while the memo keeps them all.
			if (dialog != null && dialog.isShowing())
				dialog.setMessage(cLinha);

		} catch (Exception e) {
			addErro(e.getMessage());
		}
		return isProcessoOk();
	}		
	
	/**
	 * Closing the stored socket makes a blocking read in the background thread fail, which the
	 * exchange's catch turns into an error.
	 */
	public boolean cancelar() {
		try {
			this.finalize();
			socket.close();	
			socket = null;
		} catch (Throwable e) {
			addErro(e.getMessage());
		}
		return isProcessoOk();
	}	
	
	 
    @Override	
	protected void onPreExecute() {
    	// Indeterminate and cancelable with the back key; touching outside is turned off just
    	// after.
    	dialog = ProgressDialog.show(context, "", "", true, true);
		float nTamanhoFonte = BibGeral.tamanhoFontePx(context);
		// A size of zero or less keeps the platform's default font in the dialog.
		if (nTamanhoFonte > 0) {
			TextView tv1 = (TextView) dialog.findViewById(android.R.id.message);
			tv1.setTextSize(nTamanhoFonte);
		}
		dialog.setCanceledOnTouchOutside(false);		
		bd = new Banco(context);			
		// A failure to create Banco is carried into processoOk, so doInBackground stops at its
		// first database check.
		processoOk = bd.isProcessoOk();
		// Reset here on each run so addErro has a non-null text to append to.
		mensagemErro = "";
	}

	@Override	
	protected void onPostExecute(String result) {
		// The error text is logged before the result so the memo reads in order, and the dialog is
		// dismissed before the error box so the box is not hidden behind it.
		if (! isProcessoOk() && getMensagemErro().length() > 0) 
			logar(getMensagemErro());			
		logar(result);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		if (! isProcessoOk() && getMensagemErro().length() > 0)
			Mensagem.erro(context, getMensagemErro());
		// lblVinculo must be set before execute, since it is used here without a null check.
		lblVinculo.setText(lblVinculo.getText());  // Puxa o evento de Alteracao de valor
	}

	@Override
	protected void onCancelled() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override	
	protected void onProgressUpdate(String... aLinhas) {
		for (String cLinha : aLinhas) 
			logar(cLinha);
	}
	
	
	// Principal
	
	@Override
	protected String doInBackground(String... linhas) {
    	try {
			// For example a delay of 3 gives a 3000 ms sleep; an interrupted sleep only adds its
			// message and does not mark the run as failed.
			Thread.sleep(segundosWait * 1000);
		} catch (Exception e) {
			mensagemErro += e.getMessage();
		}
		try {
			bd.abrirBanco();
			// Each step is gated on the previous database call so a failed open or a missing
			// configuration skips all network work.
			if (isProcessoBancoOK()) {
				configuracao = bd.retornaConfiguracao();
				if (isProcessoBancoOK()) {
					publishProgress("CONEXAO INICIO");
					// The exchanges run in this order, each one only if processoOk is still true,
					// so a failure in one skips all those after it.
					if (isAtuListaUsuario())
						retornaListaUsuarios();
					if (isAtuListaTipos())
						retornaListaVolumesTipos();
					if (isAtuListaPedidosCarga())
						listaPedidosExpedicao();
					if (isAtuListaVolumesPedido())
						listaVolumesPedido();
					if (isAtuCarregarVolume())
						carregarVolume();
					if (isAtuDevolverVolume())
						devolverVolume();
					if (isAtuInformacoesVolume())
						retornaInformacoesVolume();
					publishProgress("CONEXAO FIM");
					publishProgress("---------------------");		
				}
				// Closed whenever the open succeeded, even after a failed exchange.
				bd.fechaBanco();
				isProcessoBancoOK();					
			}
		} catch (Exception e) {
			addErro(e.getMessage());
		}
		
    	// The prefix goes in front of all gathered messages so the error box starts with the
    	// overall result.
    	if (! isProcessoOk()) 
    		mensagemErro = ("IMPORTACAO MALSUCEDIDA\n" + mensagemErro);
		// Always the same text; success or failure is read from isProcessoOk and getMensagemErro.
		return "Fim";
	}
		

	/**
	 * Sends the command and a fixed second line, then reads the first reply line. On the empty
	 * marker it only logs; otherwise it gathers lines up to FIM_DE_REGISTRO, imports them and
	 * answers REGISTRO_TRANSFERIDO or ERRO depending on the import.
	 */
	private boolean retornaListaUsuarios() {
		try {
			if (isProcessoOk()) {
				String resposta = "";
				StringBuilder buffer = new StringBuilder();
	    		socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
	    		DataInputStream in = new DataInputStream(socket.getInputStream());
	    		DataOutputStream out = new DataOutputStream(socket.getOutputStream());			    		
	    		out.writeBytes("LISTAUSUARIOS" + '\n');		
	    		out.writeBytes("2" + '\n');		
	    		out.flush(); 
				// A null reply, when the server closes first, throws on the comparison below and
				// is reported by the catch.
				resposta = in.readLine();														
				if (resposta.equalsIgnoreCase("LISTA_VAZIA")) {
					publishProgress("Erro ao trazer lista de usuarios!!");
	    			
				} else {
		    		// The first reply line is only compared with the empty marker and is never
		    		// added to the buffer.
		    		resposta = "";
		    		while (! resposta.equalsIgnoreCase("FIM_DE_REGISTRO")) {
		    			resposta = in.readLine();
	    				if (! resposta.equalsIgnoreCase("FIM_DE_REGISTRO"))
	    					buffer.append(resposta);					    				
		    		}
		    		// Pattern.quote makes the split match the separator text literally even if it
		    		// holds regex characters.
		    		String [] linhas = buffer.toString().split(Pattern.quote(BibGeral.quebraLinha)); 
		    		if (importaLinhasAlmoxUsuario(linhas)) {
			    		out.writeBytes("REGISTRO_TRANSFERIDO" + '\n');					
			    		out.flush();
			    		
		    		} else {
		    			out.writeBytes("ERRO" + "\n");		
			    		out.flush();
		    		}
				}
				in.close();		    		
	    		out.close();
	    		socket.close();	
	    		socket = null;
			}	    		
    	} catch (Exception e) {
    		addErro("Erro retornaListaUsuarios.");
    		addErro(e.getMessage());
    	}
    	return isProcessoOk();
	}
		
	
	/**
	 * Inside one transaction it deletes every local user and inserts each record, so the table
	 * mirrors the server list; a record "7;JOAO;abc" becomes id 7, name JOAO, password abc.
	 */
	private boolean importaLinhasAlmoxUsuario(String [] linhas) {
		try {
			if (isProcessoOk()) {
				bd.transacaoStart();
				if (isProcessoBancoOK()) {
					bd.excluiAlmoxUsuarios();
					if (isProcessoBancoOK()) {
						// One bean is reused for every insert, with all fields overwritten on each
						// pass.
						AlmoxUsuario almoxUsuario = new AlmoxUsuario();
						String [] campos;
						for (String linha : linhas) {
							if (linha.length() > 0) {
								campos = linha.split(";");
								// Records with a blank first field are skipped; a record with
								// fewer than three fields or a non-numeric id throws and is
								// reported by the catch.
								if (campos[0].trim().length() > 0) {
									publishProgress("Usuario " + campos[1].trim());
									almoxUsuario.set_id(Integer.parseInt(campos[0].trim()));
									almoxUsuario.setNome(campos[1].trim());
									almoxUsuario.setSenha(campos[2].trim());
									bd.insereAlmoxUsuario(almoxUsuario);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			addErro("Erro ao importar lista de Usuarios");
			addErro("POR FAVOR CONTATE O SUPORTE!!!");
			addErro(e.getMessage());
		} finally {
			// The commit runs only while both Banco and this task report success, so a parse error
			// recorded in the catch leaves the deletion and inserts uncommitted when transacaoEnd
			// runs.
			if (isProcessoBancoOK())
				bd.transacaoCommit();
		    bd.transacaoEnd(); 
			isProcessoBancoOK();
		}
		return isProcessoOk();			
	}
	

	/**
	 * Same exchange as the user list, but with only the command line sent and the records imported
	 * as volume types.
	 */
	private boolean retornaListaVolumesTipos() {
		try {
			if (isProcessoOk()) {
				String resposta = "";
				StringBuilder buffer = new StringBuilder();
	    		socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
	    		DataInputStream in = new DataInputStream(socket.getInputStream());
	    		DataOutputStream out = new DataOutputStream(socket.getOutputStream());			    		
	    		out.writeBytes("LISTAVOLUMESTIPOS" + '\n');		
	    		out.flush(); 
				resposta = in.readLine();														
				if (resposta.equalsIgnoreCase("LISTA_VAZIA")) {
					publishProgress("Erro ao trazer lista de Tipos de volumes!!");
	    			
				} else {
		    		resposta = "";
		    		while (! resposta.equalsIgnoreCase("FIM_DE_REGISTRO")) {
		    			resposta = in.readLine();
	    				if (! resposta.equalsIgnoreCase("FIM_DE_REGISTRO"))
	    					buffer.append(resposta);					    				
		    		}
		    		String [] linhas = buffer.toString().split(Pattern.quote(BibGeral.quebraLinha)); 

		    		if (importaLinhasVolumesTipos(linhas)) {
			    		out.writeBytes("REGISTRO_TRANSFERIDO" + '\n');					
			    		out.flush();
			    		
		    		} else {
		    			out.writeBytes("ERRO" + "\n");		
			    		out.flush();
		    		}
				}
				in.close();		    		
	    		out.close();
	    		socket.close();	
	    		socket = null;
			}	    		
    	} catch (Exception e) {
    		addErro("Erro retornaListaVolumesTipos.");
    		addErro(e.getMessage());
    	}
    	return isProcessoOk();	
	}

	
	/**
	 * Replaces every local volume type inside one transaction; a record "T;3;CAIXA;1" becomes id
	 * 3, description CAIXA, aluminio 1.
	 */
	private boolean importaLinhasVolumesTipos(String [] linhas) {
		try {
			if (isProcessoOk()) {
				bd.transacaoStart();
				if (isProcessoBancoOK()) {
					bd.excluiAlmoxVolumesTipo();
					if (isProcessoBancoOK()) {
						AlmoxVolumesTipo almoxVolumesTipo = new AlmoxVolumesTipo();
						String [] campos;
						for (String linha : linhas) {
							if (linha.length() > 0) {
								campos = linha.split(";");
								// Only records whose first field is exactly T are imported; any
								// other record in the reply is skipped.
								if (campos[0].trim().length() > 0 && campos[0].trim().equals("T")) {
									publishProgress("Vol. Tipo " + campos[2].trim());
									almoxVolumesTipo.set_id(Integer.parseInt(campos[1].trim()));
									almoxVolumesTipo.setDescricao(campos[2].trim());
									almoxVolumesTipo.setAluminio(Integer.parseInt(campos[3].trim()));
									bd.insereAlmoxVolumesTipo(almoxVolumesTipo);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			addErro("Erro ao importar lista de tipos de volumes");
			addErro("POR FAVOR CONTATE O SUPORTE!!!");
			addErro(e.getMessage());
		} finally {
			if (isProcessoBancoOK())
				bd.transacaoCommit();
		    bd.transacaoEnd(); 
			isProcessoBancoOK();
		}
		return isProcessoOk();			
	}
	
	
	
	
	/**
	 * Sends the command and cLinhaParametros, then stores the records in linhasRetorno for the
	 * caller instead of importing them.
	 */
	private boolean listaPedidosExpedicao() {
		try {
			if (isProcessoOk()) {
				String resposta = "";
				StringBuilder buffer = new StringBuilder();
	    		socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
	    		DataInputStream in = new DataInputStream(socket.getInputStream());
	    		DataOutputStream out = new DataOutputStream(socket.getOutputStream());			    		
	    		out.writeBytes("EXPEDICAOLISTAPEDIDOSCARGA" + '\n');		
	    		out.writeBytes(cLinhaParametros + '\n');		
	    		out.flush(); 
				resposta = in.readLine();														
				// On SEM_PEDIDOS linhasRetorno keeps its previous value, so getLinhasRetorno gives
				// an empty array only if nothing set it before.
				if (resposta.equalsIgnoreCase("SEM_PEDIDOS")) {
	    			
				} else {
		    		resposta = "";
		    		while (! resposta.equalsIgnoreCase("FIM_DE_REGISTRO")) {
		    			resposta = in.readLine();
	    				if (! resposta.equalsIgnoreCase("FIM_DE_REGISTRO"))
	    					buffer.append(resposta);					    				
		    		}
		    		linhasRetorno = buffer.toString().split(Pattern.quote(BibGeral.quebraLinha)); 
		    		// Acknowledged without checking the records, since nothing is imported here.
		    		out.writeBytes("REGISTRO_TRANSFERIDO" + '\n');					
		    		out.flush();
				}
				in.close();		    		
	    		out.close();
	    		socket.close();	
	    		socket = null;
			}	    		
    	} catch (Exception e) {
    		addErro("Erro listaPedidosExpedicao.");
    		addErro(e.getMessage());
    	}
    	return isProcessoOk();			
	}
	
		
	/**
	 * Same exchange as listaPedidosExpedicao with its own command; SEM_VOLUMES leaves
	 * linhasRetorno as it was.
	 */
	private boolean listaVolumesPedido() {
		try {
			if (isProcessoOk()) {
				String resposta = "";
				StringBuilder buffer = new StringBuilder();
	    		socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
	    		DataInputStream in = new DataInputStream(socket.getInputStream());
	    		DataOutputStream out = new DataOutputStream(socket.getOutputStream());			    		
	    		out.writeBytes("EXPEDICAOLISTAVOLUMESPEDIDO" + '\n');		
	    		out.writeBytes(cLinhaParametros + '\n');		
	    		out.flush(); 
				resposta = in.readLine();														
				if (resposta.equalsIgnoreCase("SEM_VOLUMES")) {
	    			
				} else {
		    		resposta = "";
		    		while (! resposta.equalsIgnoreCase("FIM_DE_REGISTRO")) {
		    			resposta = in.readLine();
	    				if (! resposta.equalsIgnoreCase("FIM_DE_REGISTRO"))
	    					buffer.append(resposta);					    				
		    		}
		    		linhasRetorno = buffer.toString().split(Pattern.quote(BibGeral.quebraLinha)); 
		    		out.writeBytes("REGISTRO_TRANSFERIDO" + '\n');					
		    		out.flush();
				}
				in.close();		    		
	    		out.close();
	    		socket.close();	
	    		socket = null;
			}	    		
    	} catch (Exception e) {
    		addErro("Erro listaVolumesPedido.");
    		addErro(e.getMessage());
    	}
    	return isProcessoOk();			
	}
	
	
	/**
	 * Sends the command and cLinhaParametros and expects a single status line. Any answer other
	 * than the success marker records an error.
	 */
	private boolean carregarVolume() {
		try {
			if (isProcessoOk()) {
				publishProgress("Carregando volume");
	    		socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
	    		DataInputStream in = new DataInputStream(socket.getInputStream());
	    		DataOutputStream out = new DataOutputStream(socket.getOutputStream());			    		
	    		out.writeBytes("EXPEDICAOCARREGARVOLUME" + '\n');		
	    		out.writeBytes(cLinhaParametros + '\n');		
	    		out.flush(); 
				String resposta = in.readLine();															
				if (resposta.equalsIgnoreCase("ARQUIVO_TRANSFERIDO_COM_SUCESSO")) {
					publishProgress("Volume carregado com sucesso.");
				} else {
					addErro("ERRO ao carregar volume.");
					// After a failure the server sends one more line with its error text, which is
					// saved to preferences under the THREAD_ keys so other screens can read it
					// after the task ends.
					String erroServidor = in.readLine();  // se houve algum erro no servidor
					BibGeral.prefsSalvar(context, "THREAD_TEMERROSERVIDOR", "SIM");
					BibGeral.prefsSalvar(context, "THREAD_MENSAGEMERRO", erroServidor);
				}
				in.close();		    		
	    		out.close();
	    		socket.close();	
	    		socket = null;
			}	    		
    	} catch (Exception e) {
    		addErro("Erro carregarVolume().");
    		addErro(e.getMessage());
    	} finally {
    		
    	}
    	return isProcessoOk();			
	}
	
	
	/**
	 * Same exchange as carregarVolume with its own command and messages; a failure stores the
	 * server's text under the same preference keys.
	 */
	private boolean devolverVolume() {
		try {
			if (isProcessoOk()) {
				publishProgress("Carregando volume");
	    		socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
	    		DataInputStream in = new DataInputStream(socket.getInputStream());
	    		DataOutputStream out = new DataOutputStream(socket.getOutputStream());			    		
	    		out.writeBytes("EXPEDICAODEVOLVERVOLUME" + '\n');		
	    		out.writeBytes(cLinhaParametros + '\n');		
	    		out.flush(); 
				String resposta = in.readLine();															
				if (resposta.equalsIgnoreCase("ARQUIVO_TRANSFERIDO_COM_SUCESSO")) {
					publishProgress("Volume devolvido com sucesso.");
				} else {
					addErro("ERRO ao devolver volume.");
					String erroServidor = in.readLine();  // se houve algum erro no servidor
					BibGeral.prefsSalvar(context, "THREAD_TEMERROSERVIDOR", "SIM");
					BibGeral.prefsSalvar(context, "THREAD_MENSAGEMERRO", erroServidor);
				}
				in.close();		    		
	    		out.close();
	    		socket.close();	
	    		socket = null;
			}	    		
    	} catch (Exception e) {
    		addErro("Erro devolverVolume().");
    		addErro(e.getMessage());
    	} finally {
    		
    	}
    	return isProcessoOk();			
	}	
	
	
	/**
	 * Same gather-and-store exchange as listaVolumesPedido, keyed on SEM_VOLUME; the records go to
	 * linhasRetorno for the caller.
	 */
	private boolean retornaInformacoesVolume() {
		try {
			if (isProcessoOk()) {
				String resposta = "";
				StringBuilder buffer = new StringBuilder();
	    		socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
	    		DataInputStream in = new DataInputStream(socket.getInputStream());
	    		DataOutputStream out = new DataOutputStream(socket.getOutputStream());			    		
	    		out.writeBytes("EXPEDICAOINFORMACOESVOLUME" + '\n');		
	    		out.writeBytes(cLinhaParametros + '\n');		
	    		out.flush(); 
				resposta = in.readLine();														
				if (resposta.equalsIgnoreCase("SEM_VOLUME")) {
					
				} else {
		    		resposta = "";
		    		while (! resposta.equalsIgnoreCase("FIM_DE_REGISTRO")) {
		    			resposta = in.readLine();
	    				if (! resposta.equalsIgnoreCase("FIM_DE_REGISTRO"))
	    					buffer.append(resposta);					    				
		    		}
		    		linhasRetorno = buffer.toString().split(Pattern.quote(BibGeral.quebraLinha)); 
		    		out.writeBytes("REGISTRO_TRANSFERIDO" + '\n');					
		    		out.flush();
				}
				in.close();		    		
	    		out.close();
	    		socket.close();	
	    		socket = null;
			}	    		
    	} catch (Exception e) {
    		addErro("Erro retornaInformacoesVolume.");
    		addErro(e.getMessage());
    	}
    	return isProcessoOk();				
	}	
		
	
}
