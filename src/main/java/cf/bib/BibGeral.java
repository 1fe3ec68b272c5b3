/*
 * Static helpers shared by the app: number and date text conversion that follows the device
 * language, zero padding, reading codes from "(code) text" combo lines, the app's private folders,
 * and SharedPreferences access through one file. The configuration methods store and read a
 * Configuracao through prefsSalvar and prefsLer. The connection helpers split its ip text into
 * host and port. Most methods catch their own exceptions and return a fallback such as "", 0 or
 * false instead of throwing.
 */
package cf.bib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import cf.bean.Configuracao;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BibGeral {

	public static final String versaoAtual = "1.0";
	/**
	 * Name of the single SharedPreferences file used by the prefs methods, opened in mode 0
	 * (private).
	 */
	public static final String arquivoPrefs = "cfexpedicaoprefs";

	/**
	 * Passed to pathPadrao as tipoPath to get the databases folder; any other value gives the
	 * arquivos folder.
	 */
	public static final String pathBanco = "PATHBANCO";
	public static final String Banco_Nome = "CFExpedicaoBD.db";

	public static final String result_ConfiguracaoTela = "CONFIGURACAOTELA";
	public static final int result_ConfiguracaoTela_Ok = 401;
	public static final int result_ConfiguracaoTela_Cancel = 402;
	
	
	/**
	 * DecimalFormat patterns with three-digit grouping and a fixed 2 or 4 decimals; the symbols
	 * come from the device locale, so 1234.5 gives "1,234.50" in English and "1.234,50" in
	 * Portuguese.
	 */
	public static final String mascaraDecimal2 = "###,###,###,##0.00";
	public static final String mascaraDecimal4 = "###,###,###,##0.0000";


	/**
	 * Preference key holding the font size; "0" or a missing key means no custom size, see
	 * tamanhoFontePx.
	 */
	public static final String tamanhoFonteDesc = "CF_TAMANHO_FONTE_APLICATIVO";
	/**
	 * Follows the "(code) text" form read by retornaCodigoStringCombo, giving code 0.
	 */
	public static final String tipoTodos = "(0) TODOS";
	
	
	public static final String quebraLinha = "_.._";
	/**
	 * Port returned by portaConexaoConfiguracao when the configured ip has no usable ":port"
	 * suffix.
	 */
	public static final int portaConexaoPadrao = 15420;
	
    public static String SimNao(boolean lValor) {
        String cRet = null;
        try {
            cRet = (lValor ? "SIM" : "NAO");
            return cRet;
        } catch (Exception e) {
            return cRet;
        }
    }

	/**
	 * Builds <data dir>/data/cf.expedicao/databases/ when tipoPath equals pathBanco ignoring case,
	 * otherwise .../arquivos/, with a trailing separator, and creates the folder if it is missing;
	 * the mkdirs result is not checked. A null tipoPath or any exception yields "".
	 */
	public static String pathPadrao(String tipoPath) {
		String path;
		try {
			File diretorio = Environment.getDataDirectory();
			path = diretorio.getAbsolutePath() + File.separator + "data" + File.separator + "cf.expedicao" + File.separator;
			if (tipoPath.equalsIgnoreCase(pathBanco)) {
				path = path + "databases" + File.separator;
			} else {
				path = path + "arquivos" + File.separator;
			}
			
			File diretorioCompleto = new File(path);
			if (!diretorioCompleto.exists()) diretorioCompleto.mkdirs();
			
		} catch (Exception e) {
			path = "";
		}
		return path;
	}

	/**
	 * Returns the integer between the first "(" and the first ")", e.g. "(12) CLIENTE" gives 12.
	 * No parentheses, a ")" before the "(", non-numeric text or null all give 0.
	 */
	public static int retornaCodigoStringCombo(String linha) {
		int codigo = 0;
		if (linha != null) {
			try {
				if (linha.length() > 0) {
					int nInicio = linha.indexOf("(");
					int nFim = linha.indexOf(")");
					if ((nInicio >= 0) && (nFim >= 0)) {
						codigo = Integer.parseInt(linha.substring(nInicio + 1, nFim));
					}
				}
			} catch (Exception e) {
			}
		}
		return codigo;
	}

	/**
	 * Concatenates texto tamanho times, e.g. ("0", 3) gives "000"; null or empty texto repeats a
	 * single space, and tamanho of zero or less gives "".
	 */
	public static String replicate(String texto, int tamanho) {
		String retorno = "";
		int cont = 0;
		String textoConv;
		if ((texto != null) && (texto.length() > 0)) {
			textoConv = texto;
		} else {
			textoConv = " ";
		}
		while (cont < tamanho) {
			try {
				retorno = retorno + textoConv;
				cont = cont + 1;
			} catch (Exception e) {
				retorno = "";
				break;
			}
		}
		return retorno;
	}

	/**
	 * Left-pads with zeros to tamanho, e.g. ("42", 5) gives "00042"; longer input is cut to its
	 * first tamanho characters, so ("123456", 4) gives "1234". Null gives "".
	 */
	public static String strZero(String codigo, int tamanho) {
		String retorno = "";
		if (codigo != null) {
			try {
				if (codigo.length() > tamanho) {
					retorno = codigo.substring(0, tamanho);
				} else {
					retorno = replicate("0", tamanho - codigo.length()) + codigo;
				}
			} catch (Exception e) {
			}
		}
		return retorno;
	}

	public static String strZero(int codigo, int tamanho) {
		return strZero(String.valueOf(codigo), tamanho);
	}

	/**
	 * Both bounds are inclusive.
	 */
	public static boolean entreInt(int valor, int valorInicial, int valorFinal) {
		return ((valor >= valorInicial) && (valor <= valorFinal));
	}

	/**
	 * Parses by device language. For "pt", a comma marks decimals and dots group thousands:
	 * "1.234,56" gives 1234.56. Otherwise the device's own grouping separator is dropped and its
	 * decimal separator read as the point: "1,234.56" in English and "1.234,56" in German give
	 * 1234.56. A grouping separator at position 0 is not treated as one. Null, empty or
	 * unparseable text gives 0; decimais is not used.
	 */
	public static double converteStringDoubleNull(String texto, int decimais) {
		double retorno = 0;
		if (texto != null) {
			try {
				if (texto.length() > 0) {
					Locale localTelefone = Locale.getDefault();
					if (localTelefone.getLanguage().equalsIgnoreCase("pt")) {
						// Text with no comma after position 0 keeps its dots, so "1.5" parses as
						// 1.5.
						if (texto.indexOf(",") > 0) {
							if (texto.indexOf(".") > 0) {
								texto = texto.replace(".", "");
							}
							texto = texto.replaceAll(",", ".");
						}
						retorno = Double.parseDouble(texto);
					} else {
						DecimalFormatSymbols simbolos = DecimalFormatSymbols.getInstance();
						String cGrupo = String.valueOf(simbolos.getGroupingSeparator());
						retorno = Double.parseDouble((texto.indexOf(cGrupo) > 0 ? texto.replace(cGrupo, "") : texto).replace(simbolos.getDecimalSeparator(), '.'));
					}
				}
			} catch (Exception e) {
			}
		}
		return retorno;
	}

	/**
	 * Formats with four decimals and no grouping. For "pt" the result is "1234,5600"; other
	 * languages also give "1234,5600": their grouping separator is dropped and their decimal
	 * separator turned into a comma.
	 */
	public static String converteDoubleStringPtBr(double valor) {
		String retorno;
		DecimalFormat dfQuatro;
		try {
			dfQuatro = new DecimalFormat(mascaraDecimal4);
			retorno = dfQuatro.format(valor);
			Locale localTelefone = Locale.getDefault();
			if (localTelefone.getLanguage().equalsIgnoreCase("pt")) {
				if (retorno.indexOf(".") > 0) retorno = retorno.replace(".", "");
			} else {
				DecimalFormatSymbols simbolos = DecimalFormatSymbols.getInstance();
				String cGrupo = String.valueOf(simbolos.getGroupingSeparator());
				if (retorno.indexOf(cGrupo) > 0) retorno = retorno.replace(cGrupo, "");
				retorno = retorno.replace(simbolos.getDecimalSeparator(), ',');
			}

		} catch (Exception e) {
			retorno = "";
		}
		return retorno;
	}

	/**
	 * Formats with the default-locale masks above; any failure, such as a null cursor, gives "".
	 */
	public static String cursorDoubleString(Cursor cursor, String campo, boolean lQuatroDecimais) {
		String retorno = "";
		try {
			DecimalFormat df;
			if (lQuatroDecimais) {
				df = new DecimalFormat(mascaraDecimal4);
			} else {
				df = new DecimalFormat(mascaraDecimal2);
			}
			retorno = df.format(cursor.getDouble(cursor.getColumnIndex(campo)));

		} catch (Exception e) {
			retorno = "";
		}
		return retorno;
	}

	/**
	 * Goes through a 4-decimal string and back, so the value is rounded to four places: 1234.56789
	 * becomes "1,234.5679" in English, then 1234.5679. Formatting and parsing both follow the
	 * device locale, so the round trip holds in either language branch.
	 */
	public static double cursorDouble(Cursor cursor, String campo) {
		double retorno = 0.0;
		try {
			retorno = converteStringDoubleNull(cursorDoubleString(cursor, campo, true), 4);
		} catch (Exception e) {
		}
		return retorno;
	}

	/**
	 * Uses the 4-decimal mask when nDecimais is 4 and the 2-decimal mask for any other value, then
	 * parses back: (1234.5678, 2) gives "1,234.57" in English and then 1234.57. DecimalFormat
	 * rounds half-even by default; failure gives 0.
	 */
	public static double arredondar(double nValor, int nDecimais) {
		double retorno = 0.0;
		try {
			DecimalFormat df;
			if (nDecimais == 4) {
				df = new DecimalFormat(mascaraDecimal4);
			} else {
				df = new DecimalFormat(mascaraDecimal2);
			}
			String cValor = df.format(nValor);
			retorno = converteStringDoubleNull(cValor, nDecimais);
		} catch (Exception e) {

		}
		return retorno;
	}

	/**
	 * Formats as dd/MM/yyyy in the default time zone; a null date gives "".
	 */
	public static String dataParaString(Date data) {
		String retorno = "";
		SimpleDateFormat dateFormat;
		try {
			dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			retorno = dateFormat.format(data);
		} catch (Exception e) {
			retorno = "";
		}
		return retorno;
	}

	/**
	 * Parses dd/MM/yyyy; null, blank or unparseable text gives null. SimpleDateFormat is lenient
	 * by default, so out-of-range days or months roll over instead of failing.
	 */
	public static Date stringParaData(String dataString) {
		Date retorno = null;
		if (dataString != null) {
			try {
				if (dataString.trim().length() > 0) {
					DateFormat formatter;
					formatter = new SimpleDateFormat("dd/MM/yyyy");
					retorno = formatter.parse(dataString);
				}
			} catch (Exception e) {
			}
		}
		return retorno;
	}

	/**
	 * Current time as 24-hour HH:mm:ss in the default time zone.
	 */
	public static String horaAtual() {
		Calendar c;
		SimpleDateFormat sdf;
		String retorno = "";
		try {
			c = Calendar.getInstance();
			sdf = new SimpleDateFormat("HH:mm:ss");
			retorno = sdf.format(c.getTime());
		} catch (Exception e) {
		}
		return retorno;
	}

	public static String retiraCaracter(String textoRetirar, String textoCompleto) {
		return retiraCaracter(textoRetirar, textoCompleto, false);
	}

	/**
	 * textoRetirar is used as a regular expression in replaceAll; lEspecial prepends a backslash
	 * so a single special character such as "." is removed literally, e.g. (".", "1.234", true)
	 * gives "1234". Text without a match is returned unchanged; a null argument gives "".
	 */
	public static String retiraCaracter(String textoRetirar, String textoCompleto, boolean lEspecial) {
		String retorno = textoCompleto;
		try {
			if (textoCompleto.indexOf(textoRetirar) >= 0) {
				retorno = textoCompleto.replaceAll((lEspecial ? "\\" : "") + textoRetirar, "");
			}
		} catch (Exception e) {
			retorno = "";
		}
		return retorno;
	}
	
	/**
	 * Writes prefValor under prefNome with a synchronous commit; returns false only when an
	 * exception is thrown.
	 */
	public static boolean prefsSalvar(Context context, String prefNome, String prefValor) {
		boolean retorno = true;
		try {
			// Obtenho o nome do arquivo de preferencias
			SharedPreferences settings = context.getSharedPreferences(arquivoPrefs, 0);
			SharedPreferences.Editor editor = settings.edit();
			// Guardo a String no preferences
			editor.putString(prefNome, prefValor);
			// Faço o commit
			editor.commit();
		} catch (Exception e) {
			retorno = false;
		}
		return retorno;
	}

	public static boolean prefsSalvar(Context context, String prefNome, int prefValor) {
		return prefsSalvar(context, prefNome, String.valueOf(prefValor));
	}

	/**
	 * Returns valorDefault when the key is absent and "" when reading fails.
	 */
	public static String prefsLer(Context context, String prefNome, String valorDefault) {
		String retorno = "";
		try {
			// Obtenho o nome do arquivo de preferencias
			SharedPreferences settings = context.getSharedPreferences(arquivoPrefs, 0);

			retorno = settings.getString(prefNome, valorDefault);
		} catch (Exception e) {
		}
		return retorno;
	}

	/**
	 * Not wrapped in a try: a stored value that is not an integer, or a failed read returning "",
	 * throws NumberFormatException to the caller.
	 */
	public static int prefsLer(Context context, String prefNome, int valorDefault) {
		return Integer.parseInt(prefsLer(context, prefNome, String.valueOf(valorDefault)));
	}

	/**
	 * Saves ip and user id under CONF.IP and CONF.ALMOXUSUARIO_ID; a null configuracao saves
	 * nothing and still returns true.
	 */
	public static boolean prefsSalvarConfiguracao(Context context, Configuracao configuracao) {
		boolean retorno = true;
		if (configuracao != null) {
		try {
			prefsSalvar(context, "CONF.IP", configuracao.getIp().toString());
			prefsSalvar(context, "CONF.ALMOXUSUARIO_ID", configuracao.getAlmoxUsuario_id_Str());
		} catch (Exception e) {
			retorno = false;
		}
		}
		return retorno;
	} 
	/**
	 * Each field's current value serves as the default, so a key never saved leaves that field
	 * unchanged; a null ip makes toString throw and the method returns false.
	 */
	public static boolean prefsLerConfiguracao(Context context, Configuracao configuracao) {
		boolean retorno = true;
		try {
			if (configuracao == null) configuracao = new Configuracao();
			configuracao.setIp(prefsLer(context, "CONF.IP", configuracao.getIp().toString()));
			configuracao.setAlmoxUsuario_id_Str(prefsLer(context, "CONF.ALMOXUSUARIO_ID", configuracao.getAlmoxUsuario_id_Str()));
		} catch (Exception e) {
			retorno = false;
		}
		return retorno;
	} 
	
	/**
	 * Returns the trimmed text before the first ":", e.g. "servidor:8080" gives "servidor";
	 * without a colon the whole ip is returned, and a null or empty ip gives "".
	 */
	public static String ipConexaoConfiguracao(Configuracao configuracao) {
		String retorno = "";
		try {
			if (configuracao.getIp().length() > 0) {
				int nIndex = configuracao.getIp().indexOf(":");
				if (nIndex >= 0) {
					retorno = configuracao.getIp().substring(0, nIndex);
				} else {
					retorno = configuracao.getIp();
				}
			}
		} catch (Exception e) {
		}
		return retorno.trim();
	}
	
	/**
	 * Parses the text after the first ":", e.g. "servidor:8080" gives 8080; no colon, an empty or
	 * non-numeric suffix, or a null ip give portaConexaoPadrao.
	 */
	public static int portaConexaoConfiguracao(Configuracao configuracao) {
		int retorno = portaConexaoPadrao;
		try {
			int nIndex = configuracao.getIp().indexOf(":");
			if ((configuracao.getIp().length() > 0) & (nIndex >= 0)) {
				retorno = Integer.valueOf(configuracao.getIp().substring(nIndex + 1, configuracao.getIp().length())) ;
			}
		} catch (Exception e) {
		}
		return retorno;
	} 
	public static String getVersaoNome() {
		return "1.02";
	}
	
	/**
	 * Returns 0 when no size is stored or the text is unparseable; Dialogo treats any value above
	 * 0 as a custom size.
	 */
	public static float tamanhoFontePx(Context context) {
		float retorno = 0;
		try {
			String cTamanho = BibGeral.prefsLer(context, tamanhoFonteDesc, "0");
			if (cTamanho.length() > 0) if (Float.valueOf(cTamanho) != 0) retorno = Float.valueOf(cTamanho);
		} catch (Exception e) {
		}
		return retorno;
	}

	/**
	 * Returns the raw stored text, "0" when unset.
	 */
	public static String tamanhoFonteStr(Context context) {
		String retorno = "0";
		try {
			retorno = BibGeral.prefsLer(context, tamanhoFonteDesc, "0");
		} catch (Exception e) {
		}
		return retorno;
	}

	
}
