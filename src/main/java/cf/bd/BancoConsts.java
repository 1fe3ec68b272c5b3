/*
 * Holds the SQL that Banco.criarTabelasBanco passes to criarTabela to build the CONFIG,
 * ALMOXUSUARIO and ALMOXVOLUMESTIPO tables, each text adding a unique descending index on _id.
 */
package cf.bd;

public class BancoConsts
{
	/**
	 * The IF NOT EXISTS clause lets criarPersistencia run this on every start without replacing a
	 * table that already exists.
	 */
	public static String TABELA_CONFIG 			= 	"CREATE TABLE IF NOT EXISTS CONFIG (" +
															"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
															"IP TEXT NULL," +
															"ALMOXUSUARIO_ID," +
															"SOMERRO TEXT NULL," +
															"VERSAO TEXT NULL ); " +
															"CREATE UNIQUE INDEX PK_CONFIG ON CONFIG (_id DESC);";

	public static String TABELA_ALMOXUSUARIO 		= 	"CREATE TABLE IF NOT EXISTS ALMOXUSUARIO (" +
															"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
															"NOME TEXT NULL, " +
															"SENHA TEXT NULL ); " +
															"CREATE UNIQUE INDEX PK_ALMOXUSUARIO ON ALMOXUSUARIO (_id DESC);";

	/**
	 * Banco writes ALUMINIO into the INSERT text unquoted, while DESCRICAO is bound as a string
	 * parameter.
	 */
	public static String TABELA_ALMOXVOLUMESTIPO 	= 	"CREATE TABLE IF NOT EXISTS ALMOXVOLUMESTIPO (" +
															"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
															"DESCRICAO TEXT NULL, " +
															"ALUMINIO INTEGER NULL ); " +
															"CREATE UNIQUE INDEX PK_ALMOXVOLUMESTIPO ON ALMOXVOLUMESTIPO (_id DESC);";

}
