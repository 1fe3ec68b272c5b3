package cf.bean;

/**
 * A row of ALMOXUSUARIO: a user of the shipping desk, imported from the server.
 */
public class AlmoxUsuario {

	private int _id;
	private String nome;
	/**
	 * Plain text, compared exactly by Principal.entrar with the typed password, so case and spaces
	 * count.
	 */
	private String senha;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}
}
