package cf.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cf.bean.AlmoxUsuario;
import cf.bean.AlmoxVolumesTipo;
import cf.bean.Configuracao;
import cf.bib.BibGeral;

import java.util.ArrayList;

/**
 * Every public method follows one error protocol. The first failure calls addErro, which sets
 * processoOk to false, and from then on nearly every method skips its work and returns false until
 * limpaErros is called. Callers should check isProcessoOk or the returned boolean after each step
 * and read getMensagemErro for the text.
 */
public class Banco
{
	private Context context;
	private SQLiteDatabase BD_CF;
	private boolean processoOk;
	private String mensagemErro;
	
	/**
	 * Construtor da Classe
	 * @param contextRecebe o Contexto
	 */
	
	public Banco(Context contextRecebe)
	{
		BD_CF = null;
		context = contextRecebe;
		processoOk = true;
		mensagemErro = "";
	}

	// Metodos de Controle de Erros

	public boolean isProcessoOk()
	{
		return processoOk;
	}
	
	public String getMensagemErro()
	{
		return mensagemErro;
	}
	
	/**
	 * Messages accumulate, each one prefixed by a newline, so two failures produce "\nA\nB". This
	 * method always returns false, so a caller can write "return addErro(...)".
	 */
	private boolean addErro(String mensagem)
	{
		mensagemErro += "\n" +  mensagem;
		processoOk = false;
		
		return isProcessoOk();
	}
	
	public void limpaErros()
	{
		mensagemErro = "";
		processoOk = true;
	}
	
	// Metodos Diversos Banco
	
	/**
	 * Responsavel por abrir o banco nos padroes do aplicativo
	 * @return true ou false em caso de algum erro
	 */
	public boolean abrirBanco()
	{
		try
		{
			if (isProcessoOk())
			{
				if ((BD_CF == null) || !BD_CF.isOpen())
				{
					BD_CF =  context.openOrCreateDatabase(BibGeral.pathPadrao(BibGeral.pathBanco) + BibGeral.Banco_Nome, Context.MODE_PRIVATE, null);
				}
			}
		}
		catch(Exception e)
		{
			addErro("Erro ao criar banco.\n " + e.getMessage());
		}
		return isProcessoOk();
	}
	
	/**
	 * Responsavel por fechar a conexao com o banco
	 * @return true ou false em caso de algum erro
	 */
	public boolean fechaBanco()
	{
		try
		{
			if (isProcessoOk())
			{
				if ((BD_CF != null) && BD_CF.isOpen())
				{
					BD_CF.close();
				}
			}
		}
		catch(Exception e)
		{
			addErro("Erro ao fechar banco.\n " + e.getMessage());
		}
		return isProcessoOk();
	}
	
	/**
	 * Responsavel por iniciar uma transacao de banco de dados
	 * @return true ou false em caso de algum erro
	 */
	public boolean transacaoStart()
	{
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk())
				{
					BD_CF.beginTransaction();
				}
			}
		}
		catch(Exception e)
		{
			addErro("Erro ao iniciar transacao.\n " + e.getMessage());
		}
		return isProcessoOk();
	}
	
	/**
	 * Responsavel por fazer uma transacao de banco de dados
	 * @return true ou false em caso de algum erro
	 */
	public boolean transacaoCommit()
	{
		// This only marks the transaction as successful. The data is actually committed when
		// transacaoEnd calls endTransaction, so both calls are needed, in that order.
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk() && BD_CF.inTransaction())
				{
					BD_CF.setTransactionSuccessful();
				}
			}
		}
		catch(Exception e)
		{
			addErro("Erro transacaoCommit.\n " + e.getMessage());
		}
		return isProcessoOk();
	}
	
	/**
	 * Responsavel por fazer o fim de uma transacao de banco de dados
	 * @return true ou false em caso de algum erro
	 */
	public boolean transacaoEnd()
	{
		// This method does not check processoOk, so it still runs after an earlier error. Android
		// rolls the transaction back when endTransaction is reached without
		// setTransactionSuccessful, which makes this the rollback path as well. If the database
		// was never opened, the null access is caught and recorded as an error.
		try
		{
			if (BD_CF.inTransaction())
			{
				BD_CF.endTransaction();
			}
		}
		catch(Exception e)
		{
			addErro("Erro ao transacaoEnd.\n " + e.getMessage());
		}
		return isProcessoOk();
	}
	
	/**
	 * Responsavel por criar uma tabela usando a String enviada como comando SQL 
	 * @param cSql String criada no padrao para criar uma tabela
	 * @return true ou false em caso de algum erro
	 */
	public boolean criarTabela(String cSql)
	{
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk())
				{
					BD_CF.execSQL(cSql);
				}
			}
		}
		catch (Exception e)
		{
			addErro("Erro ao criar tabela.\n " + e.getMessage() + "\n" + cSql);
		}
		
		return isProcessoOk();
	}
	
	/**
	 * Responsavel por criar a estrutura e os primeiros dados inseridos no banco do aplicativo
	 * @return true ou false em caso de algum erro
	 */
	public boolean criarPersistencia()
	{
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				criarTabelasBanco();
				criarNovasColunasAtualizacao();
				
				// Verifica se ja existe alguma configuracao no banco
				Configuracao dadosConf = retornaConfiguracao();
				if (dadosConf == null)
				{
					// Se nao existir a configuracao inicial, cria
					dadosConf = insereConfiguracaoBasica();
				}
				BibGeral.prefsSalvarConfiguracao(context, dadosConf);
			}
		}
		catch (Exception e)
		{
			addErro("Erro ao criar persistencia.\n " + e.getMessage());
		}
		return isProcessoOk();
	}
	
	/**
	 * Responsavel por destrir uma tabela usando o nome dela
	 * @param tabela String com o nome da tabela
	 * @return true ou false em caso de algum erro
	 */
	public boolean destroiTabela(String tabela)
	{
		try
		{
			if (isProcessoOk() && (tabela != null) && (tabela.length() > 0))
			{
				abrirBanco();
				if (isProcessoOk())
				{
					BD_CF.execSQL("drop table " + tabela + ";");
				}
			}
		}
		catch(Exception e)
		{
			addErro("Erro ao destruir tabelas.\n " + e.getMessage());
		}
		return isProcessoOk();
	}
	
	/**
	 * Each table is created only if the previous step left no error.
	 */
	public boolean criarTabelasBanco()
	{
		try
		{
			if (isProcessoOk()) { abrirBanco(); }
			if (isProcessoOk()) { criarTabela(BancoConsts.TABELA_CONFIG); }
			if (isProcessoOk()) { criarTabela(BancoConsts.TABELA_ALMOXUSUARIO); }
			if (isProcessoOk()) { criarTabela(BancoConsts.TABELA_ALMOXVOLUMESTIPO); }
		}
		catch(Exception e)
		{
			addErro("Erro ao destruir tabelas.\n " + e.getMessage());
		}
		return isProcessoOk();
	}


	public boolean destroiTabelasBanco()
	{
		try
		{
			if (isProcessoOk()) { abrirBanco(); }
			if (isProcessoOk()) { destroiTabela("CONFIG"); }
			if (isProcessoOk()) { destroiTabela("ALMOXUSUARIO"); }
			if (isProcessoOk()) { destroiTabela("ALMOXVOLUMESTIPO"); }
		}
		catch(Exception e)
		{
			addErro("Erro ao destruir tabelas.\n " + e.getMessage());
		}
		return isProcessoOk();
	}
	
	/**
	 * Responsavel por verificar se uma tabela existe
	 * @param tabela Nome da tabela para pesquisar
	 * @return true ou false caso exista ou nao
	 */
	public boolean existeTabela(String tabela)
	{
		String cSql;
		Cursor cursorTab;
		boolean retornoOk = true;
		
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk())
				{
					cSql = "SELECT DISTINCT tbl_name AS TABELA FROM sqlite_master WHERE tbl_name = ?";
					cursorTab = BD_CF.rawQuery(cSql, new String[] { String.valueOf(tabela) });
					retornoOk = cursorTab.getCount() > 0;
					cursorTab.close();
				}
			}
		}
		catch(Exception e)
		{
			retornoOk = false;
			addErro("Erro existeTabela.\n " + e.getMessage());
		}
		return retornoOk;
	}
	
	/**
	 * Verifica se uma coluna existe na tabela
	 * @param cTabela A tabela onde esta a coluna
	 * @param cColuna A coluna
	 * @return true se a coluna existir na tabela
	 */
	public boolean existeColunaTabela(String cTabela, String cColuna)
	{
		boolean lRet = false;
		String cColunaAtual = "";
		Cursor cursor;
		try 
		{
			if (isProcessoOk() && (cTabela != null) && (cTabela.length() > 0))
			{
				abrirBanco();
				if (isProcessoOk())
				{
					// Percorre as colunas da tabela procurando a coluna informada
					cursor = BD_CF.rawQuery("PRAGMA table_info(" + cTabela + ")", null);
					cursor.moveToFirst();
					do
					{
						cColunaAtual = cursor.getString(1);
						if (cColunaAtual.equals (cColuna))
						{
							lRet = true;
						}
					}while (!lRet && cursor.moveToNext());
					cursor.close();
				}
			}
		} 
		catch (Exception e)
		{
			addErro("Erro ao verificar nova coluna. \n " + e.getMessage());
		}
		return lRet;
	}

	/**
	 * Responsavel por criar uma nova coluna na tabela
	 * @param cTabela Nome da tabela
	 * @param cColuna Nome da nova coluna
	 * @param cTipo Tipo da nova coluna (TEXT/INTEGER)
	 * @param cNull Aceita nulos? (NULL) 
	 * @return true ou false em caso de algum erro
	 */
	public boolean criarColuna(String cTabela, String cColuna, String cTipo, String cNull)
	{
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk() && !existeColunaTabela(cTabela, cColuna))
				{
					BD_CF.execSQL("ALTER TABLE " + cTabela + " ADD COLUMN " + cColuna + " " +  cTipo + " " + cNull);
				}
			}
		}
		catch (Exception e)
		{
			addErro("Erro ao criar nova coluna " + cColuna + " " + cTipo + " na tabela " + cTabela + " .\n " 
						+ e.getMessage() + "\n");
		}
		return isProcessoOk();
	}

	/**
	 * This is the hook for schema upgrades, where new columns would be added with criarColuna. At
	 * present it only opens the database.
	 */
	public boolean criarNovasColunasAtualizacao()
	{
		try 
		{
			if (isProcessoOk())
			{
				abrirBanco();
			}
			
		} 
		catch (Exception e)
		{
			addErro("Erro ao criar novas colunas.\n " + e.getMessage());
		}
		return isProcessoOk();		
	}
	
	// -------------- CRUD CONFIGURACOES
	
	/**
	 * Insere a configuracao do aplicativo
	 * @return true ou false em caso de algum erro
	 */
	public boolean insereConfiguracao(Configuracao configuracao)
	{
		String cSql = "";
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk() && (configuracao != null))
				{
					cSql = 
							"INSERT INTO CONFIG (_id, IP, ALMOXUSUARIO_ID, SOMERRO, VERSAO) VALUES (" 
							+ configuracao.get_id() + ", ?, " 
							+ configuracao.getAlmoxUsuario_id() + ", ?, ? )";
					BD_CF.execSQL(cSql, new Object[] {
							String.valueOf(configuracao.getIp()),
							String.valueOf(configuracao.getSomErro()),
							String.valueOf(configuracao.getVersao()) });
					BibGeral.prefsSalvarConfiguracao(context, configuracao);					
				}
			}
		}
		catch (Exception e)
		{
			addErro("Erro ao inserir configuracao.\n " + e.getMessage() + "\n" + cSql);
		}
		return isProcessoOk();
	}
	
	/**
	 * Retorna a configuracao gravada no banco
	 * @return a configuracao ou null se nao existir ou em caso de erro
	 */
	public Configuracao retornaConfiguracao()
	{
		Configuracao configuracao = null;
		String[] colunas;
		Cursor cursorConf;
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk())
				{
					// Monta o array de colunas a serem retornadas
					colunas = new String[5];
					colunas[0] = "_id";
					colunas[1] = "IP";
					colunas[2] = "ALMOXUSUARIO_ID";
					colunas[3] = "SOMERRO";
					colunas[4] = "VERSAO";
					
					// Pesquisa no banco
					cursorConf = BD_CF.query("CONFIG", colunas, "(0 = 0)" , null, null, null, null, null);
					
					// Verifica o que retornou do banco e carrega no objeto
					if (cursorConf.getCount() > 0 )
					{
						cursorConf.moveToNext();
						configuracao = new Configuracao();
						configuracao.set_id(cursorConf.getInt(cursorConf.getColumnIndex("_id")));
						configuracao.setIp(cursorConf.getString(cursorConf.getColumnIndex("IP")));
						configuracao.setAlmoxUsuario_id(cursorConf.getInt(cursorConf.getColumnIndex("ALMOXUSUARIO_ID")));
						configuracao.setSomErro(cursorConf.getString(cursorConf.getColumnIndex("SOMERRO")));
						configuracao.setVersao(cursorConf.getString(cursorConf.getColumnIndex("VERSAO")));
					}
					cursorConf.close();
				}
			}
		}
		catch(Exception e)
		{
			configuracao = null;
			addErro("Erro retornaConfiguracao.\n " + e.getMessage());
		}
		return configuracao;
	}
	
	/**
	 * Responsavel por alterar as configuracoes
	 * @param configuracoes As configuracoes a gravar
	 * @return true ou false em caso de algum erro
	 */
	public boolean alteraConfiguracao(Configuracao configuracoes)
	{
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk())
				{
					String cSql = 
							"UPDATE CONFIG SET " 
							+ " IP = ?, "
							+ " ALMOXUSUARIO_ID = " + configuracoes.getAlmoxUsuario_id() + ", "
							+ " SOMERRO = ?, "
							+ " VERSAO = ? "
							+ " WHERE ( _id = " + configuracoes.get_id() +  " ) ";
					
					BD_CF.execSQL(cSql, new Object[] {
							String.valueOf(configuracoes.getIp()),
							String.valueOf(configuracoes.getSomErro()),
							String.valueOf(configuracoes.getVersao()) });
					BibGeral.prefsSalvarConfiguracao(context, configuracoes);					
				}
			}
		}
		catch(Exception e)
		{
			addErro("Erro ao alterar configuracoes.\n " + e.getMessage());
		}
		return isProcessoOk();
	}
	
	/**
	 * Insere a primeira configuracao do aplicativo
	 * @return a configuracao criada ou null em caso de erro
	 */
	public Configuracao insereConfiguracaoBasica()
	{
		Configuracao configuracao = null;
		try
		{
			if (isProcessoOk())
			{
				// Prepara o objeto com o padrao de inicializacao para as configuracoes
				configuracao = new Configuracao();
				configuracao.set_id(1);
				configuracao.setIp("127.0.0.1");
				configuracao.setAlmoxUsuario_id(0);
				configuracao.setSomErro("SIM");
				configuracao.setVersao("1.0");

				// Carrega os dados do SharedPreferences
				BibGeral.prefsLerConfiguracao(context, configuracao);

				// Insere a configuracao no banco
				insereConfiguracao(configuracao);
			}
		}
		catch(Exception e)
		{
			addErro("Erro ao criar configuracao basica.\n " + e.getMessage());
		}
		// Falhou em alguma etapa, retorna null
		if (!isProcessoOk())
		{
			configuracao = null;
		}
		return configuracao;
	}
	
	// -------------- CRUD ALMOXUSUARIO
	
	/**
	 * Insere um novo AlmoxUsuario
	 * @return true ou false em caso de algum erro
	 */
	public boolean insereAlmoxUsuario(AlmoxUsuario almoxUsuario)
	{
		String cSql = "";
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk() && (almoxUsuario != null))
				{
					cSql = 
							"INSERT INTO ALMOXUSUARIO (_id, NOME, SENHA ) VALUES (" 
							+ almoxUsuario.get_id() + ", ?, ? )";
					
					BD_CF.execSQL(cSql, new Object[] {
							String.valueOf(almoxUsuario.getNome()),
							String.valueOf(almoxUsuario.getSenha()) });
				}
			}
		}
		catch (Exception e)
		{
			addErro("Erro ao inserir AlmoxUsuario.\n " + e.getMessage() + "\n" + cSql);
		}
		return isProcessoOk();
	}
	
	/**
	 * Responsavel por excluir todos os AlmoxUsuario
	 * @return true ou false em caso de algum erro
	 */
	public boolean excluiAlmoxUsuarios()
	{
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk())
				{
					BD_CF.execSQL("delete from ALMOXUSUARIO");					
				}
			}
		}
		catch(Exception e)
		{
			addErro("Erro ao excluir todos a lista de usuarios.\n " + e.getMessage());
		}
		return isProcessoOk();
	}
	
	/**
	 * Montar uma lista com os nomes dos usuarios cadastrados no banco
	 * @return a lista de usuarios ou null em caso de algum erro
	 */
	public ArrayList<String> listarUsuariosCombo()
	{
		ArrayList<String> usuarios = null;
		String[] colunas;
		Cursor cursor;
		
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk())
				{
					colunas = new String[2];
					colunas[0] = "ALMOXUSUARIO._id";
					colunas[1] = "ALMOXUSUARIO.NOME AS nome";
					
					usuarios = new ArrayList<String>();
					cursor = BD_CF.query("ALMOXUSUARIO", colunas, "(0=0)", null, null, null, "ALMOXUSUARIO.NOME", null); 
					
					while (cursor.moveToNext())
					{
						usuarios.add("(" + cursor.getString(cursor.getColumnIndex("_id")) + ") " + cursor.getString(cursor.getColumnIndex("nome")));
					}
					cursor.close();
				}
			}
		}
		catch (Exception e)
		{
			usuarios = null;
			addErro("Erro ao listarUsuariosCombo.\n " + e.getMessage());
		}
		
		return usuarios;
	}

	/**
	 * Retorna um objeto de usuario de acordo com o id informado
	 * @return o usuario ou null se nao for encontrado
	 */
	public AlmoxUsuario retornaUsuario(int nAlmoxusuario_id)
	{
		AlmoxUsuario almoxUsuario = null;
		String[] colunas;
		Cursor cursor;
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk() && (nAlmoxusuario_id > 0))			
				{
					colunas = new String[3];
					colunas[0] = "ALMOXUSUARIO._id";
					colunas[1] = "ALMOXUSUARIO.NOME";
					colunas[2] = "ALMOXUSUARIO.SENHA";
					
					// Encontra no banco "colunas[]" baseado no filtro de WHERE
					cursor = BD_CF.query("ALMOXUSUARIO", colunas, "(ALMOXUSUARIO._id = " + nAlmoxusuario_id + ")", null, null, null, null, null);
					
					// Carrega os dados retornados para o objeto de retorno
					if (cursor.getCount() > 0)
					{
						cursor.moveToNext();
						almoxUsuario = new AlmoxUsuario();
						almoxUsuario.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
						almoxUsuario.setNome(cursor.getString(cursor.getColumnIndex("NOME")));
						almoxUsuario.setSenha(cursor.getString(cursor.getColumnIndex("SENHA")));
					}					
					cursor.close();
				}
			}
		}
		catch (Exception e)
		{
			almoxUsuario = null;
			addErro("Erro ao retornaUsuario.\n " + e.getMessage());
		}
		
		return almoxUsuario;
	}	
	
	// -------------- CRUD ALMOXVOLUMESTIPO
	
	public boolean insereAlmoxVolumesTipo(AlmoxVolumesTipo almoxVolumesTipo)
	{
		String cSql = "";
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk() && (almoxVolumesTipo != null))
				{
					cSql = 
							"INSERT INTO ALMOXVOLUMESTIPO (_id, DESCRICAO, ALUMINIO) VALUES (" 
							+ almoxVolumesTipo.get_id() + ", ?, " 
							+ almoxVolumesTipo.getAluminio() + " )";
					
					BD_CF.execSQL(cSql, new Object[] { String.valueOf(almoxVolumesTipo.getDescricao()) });
				}
			}
		}
		catch (Exception e)
		{
			addErro("Erro ao inserir AlmoxVolumesTipo.\n " + e.getMessage() + "\n" + cSql);
		}
		
		return isProcessoOk();
	}

	public boolean excluiAlmoxVolumesTipo()
	{
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk())
				{
					BD_CF.execSQL("delete from ALMOXVOLUMESTIPO");
				}
			}
		}
		catch(Exception e)
		{
			addErro("Erro ao excluir todos os dados ALMOXVOLUMESTIPO.\n " + e.getMessage());
		}
		return isProcessoOk();
	}
	
	public ArrayList<String> listarVolumesTipoCombo()
	{
		ArrayList<String> almoxVolumesTipos = null;
		String cSql;
		Cursor cursor;
		
		try
		{
			if (isProcessoOk())
			{
				abrirBanco();
				if (isProcessoOk())
				{
					almoxVolumesTipos = new ArrayList<String>();
					cSql = "SELECT a._id, a.DESCRICAO " +
							"\nFROM ALMOXVOLUMESTIPO A " +
							"\nORDER BY a.DESCRICAO";
					
					cursor = BD_CF.rawQuery(cSql, null);

					// Reservado para filtro de todos
					almoxVolumesTipos.add( BibGeral.tipoTodos );
					
					while (cursor.moveToNext())
					{
						almoxVolumesTipos.add( "(" + cursor.getString(cursor.getColumnIndex("_id")) + ") " + cursor.getString(cursor.getColumnIndex("DESCRICAO")) );
					}
					cursor.close();					
				}
			}
		}
		catch (Exception e)
		{
			almoxVolumesTipos = null;
			addErro("Erro ao listarVolumesTipoCombo.\n " + e.getMessage());
		}
		return almoxVolumesTipos;
	}
}
