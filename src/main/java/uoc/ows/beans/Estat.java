package uoc.ows.beans;

import java.io.Serializable;

/**
 * Implementación del bean para el objeto Estat del domain model de la
 * entidad estado.
 */
public class Estat implements Serializable {
	// attributes
	private static final long serialVersionUID = 1L;
	private String idestat;
	private String description;

	/**
	 * Getters y Setters
	 */
	public String getIdestat() {
		return idestat;
	}
	public void setIdestat(String idestat) {
		this.idestat = idestat;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
