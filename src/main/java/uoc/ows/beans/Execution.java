package uoc.ows.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementación del bean para el objeto Execution del domain model de la
 * entidad executions: una línea de la salida de una ejecución de un job.
 */
public class Execution implements Serializable {
	// attributes
	private static final long serialVersionUID = 1L;
	private int idjob;
	private String offsetjob;
	private int position;
	private String line;
	private Date timestamp;

	/**
	 * Getters y Setters
	 */
	public int getIdjob() {
		return idjob;
	}
	public void setIdjob(int idjob) {
		this.idjob = idjob;
	}
	public String getOffsetjob() {
		return offsetjob;
	}
	public void setOffsetjob(String offsetjob) {
		this.offsetjob = offsetjob;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getLine() {
		return line;
	}
	public void setLine(String line) {
		this.line = line;
	}
	public Date getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
