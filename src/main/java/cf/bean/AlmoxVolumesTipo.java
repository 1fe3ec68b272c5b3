package cf.bean;

/**
 * A row of ALMOXVOLUMESTIPO: a volume type, imported from the server.
 */
public class AlmoxVolumesTipo {

	private int _id;
	private String descricao;
	/**
	 * Kept as the int the server sends; nothing in this class limits its range.
	 */
	private int aluminio;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getAluminio() {
		return aluminio;
	}

	public void setAluminio(int aluminio) {
		this.aluminio = aluminio;
	}
}
