/*
 * A serializable record of one job status change: the job id, the status string, the offset and a
 * timestamp. It does not override toString, so printing it gives the default Object form.
 */
package uoc.ows.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementación del bean para el objeto Transitions del domain model de la
 * entidad Transitions.
 */
public class Transition implements Serializable{
	// attributes
	private static final long serialVersionUID = 1L;
	private int idjob;
	private String idstatus;
	private String offsetjob;
	/**
	 * Stays null unless setTimestamp is called; nothing here fills it automatically.
	 */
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
	public String getIdstatus() {
		return idstatus;
	}
	public void setIdstatus(String idstatus) {
		this.idstatus = idstatus;
	}
	public String getOffsetjob() {
		return offsetjob;
	}
	public void setOffsetjob(String offsetjob) {
		this.offsetjob = offsetjob;
	}
	public Date getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
