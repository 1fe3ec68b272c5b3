package cf.bean;

/**
 * The single CONFIG row: server address ("host" or "host:port"), the logged user, the error
 * sound setting ("SIM" or "NAO") and the version.
 */
public class Configuracao {

	private int _id;
	private String ip;
	private int almoxUsuario_id;
	private String somErro;
	private String versao;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getAlmoxUsuario_id() {
		return almoxUsuario_id;
	}

	public void setAlmoxUsuario_id(int almoxUsuario_id) {
		this.almoxUsuario_id = almoxUsuario_id;
	}

	public String getAlmoxUsuario_id_Str() {
		return String.valueOf(almoxUsuario_id);
	}

	public void setAlmoxUsuario_id_Str(String almoxUsuario_id) {
		// Trims first, so " 12 " gives 12. Text that is not a whole number throws
		// NumberFormatException, and null throws NullPointerException.
		this.almoxUsuario_id = Integer.parseInt(almoxUsuario_id.trim());
	}

	public String getSomErro() {
		return somErro;
	}

	public void setSomErro(String somErro) {
		this.somErro = somErro;
	}

	public boolean somErro() {
		// "SIM" in any case turns the sound on. Null, "NAO" or any other text turns it off.
		return "SIM".equalsIgnoreCase(somErro);
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}
}
