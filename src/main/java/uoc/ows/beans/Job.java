/*
 * A serializable holder for one scheduled job's data: identifiers, status, offset, the command
 * with its environment and parameters, last return code, counters, timestamps and a scheduling
 * pattern. It is filled either through the full constructor or field by field with setters, and it
 * holds no logic beyond its accessors. toString prints every field by reflection, and the
 * command-line client uses that output in its console messages.
 */
package uoc.ows.beans;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Job implements Serializable {
	private static final long serialVersionUID = 1L;
	private int idjob;
	private int idnode;
	/**
	 * No constructor sets node, so it stays null until setNode is called.
	 */
	private String node;
	/**
	 * Status is free text; the command-line client writes "PENDING", "DESCHEDULING" or
	 * "RESCHEDULING" into it.
	 */
	private String idstatus;
	/**
	 * Offset is kept as a String; jobs created by the command-line client start at "0".
	 */
	private String offsetjob;
	private String executionCmd;
	private String executionEnv;
	private String executionParm;
	private int lastRC;
	private int numberofTransitions;
	private int numberofExecutions;
	private Date insertTimestamp;
	private Date lastUpdateTimestamp;	
	/**
	 * The command-line client checks this with cron4j SchedulingPattern.validate before it writes
	 * a job, and rejects null.
	 */
	private String pattern;
	

	/**
	 * Constructores
	 */
	public Job() {	}

	/**
	 * Parameter order is not field order: numberofTransitions comes before numberofExecutions,
	 * executionCMD fills executionCmd, and node is not a parameter, so it is left null.
	 */
	public Job(int idjob, int idnode, String idstatus, String offsetjob, String executionCMD, String executionEnv,
			String executionParm, int lastRC, int numberofTransitions, int numberofExecutions,
			Date insertTimestamp,Date lastUpdateTimestamp, String pattern) {
		this.idjob = idjob;
		this.idnode = idnode;
		this.idstatus = idstatus;
		this.offsetjob = offsetjob;
		this.executionCmd = executionCMD;
		this.executionEnv = executionEnv;
		this.executionParm = executionParm;
		this.lastRC = lastRC;
		this.numberofExecutions=numberofExecutions;
		this.numberofTransitions=numberofTransitions;
		this.insertTimestamp=insertTimestamp;
		this.lastUpdateTimestamp=lastUpdateTimestamp;
		this.pattern = pattern;
		
	}
	
	/**
	 * Getters y Setters
	 */
	public int getIdjob() {
		return idjob;
	}

	public void setIdjob(int idjob) {
		this.idjob = idjob;
	}

	public int getIdnode() {
		return idnode;
	}

	public void setIdnode(int idnode) {
		this.idnode = idnode;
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

	
	public String getExecutionCmd() {
		return executionCmd;
	}

	public void setExecutionCmd(String executionCmd) {
		this.executionCmd = executionCmd;
	}

	
	public String getExecutionEnv() {
		return executionEnv;
	}

	public void setExecutionEnv(String executionEnv) {
		this.executionEnv = executionEnv;
	}

	public String getExecutionParm() {
		return executionParm;
	}

	public void setExecutionParm(String executionParm) {
		this.executionParm = executionParm;
	}

	
	public int getLastRC() {
		return lastRC;
	}

	public void setLastRC(int lastRC) {
		this.lastRC = lastRC;
	}

	public int getNumberofExecutions() {
		return numberofExecutions;
	}

	public void setNumberofExecutions(int numberofExecutions) {
		this.numberofExecutions = numberofExecutions;
	}

	public int getNumberofTransitions() {
		return numberofTransitions;
	}

	public void setNumberofTransitions(int numberofTransitions) {
		this.numberofTransitions = numberofTransitions;
	}

	public Date getInsertTimestamp() {
		return insertTimestamp;
	}

	public void setInsertTimestamp(Date insertTimestamp) {
		this.insertTimestamp = insertTimestamp;
	}

	public Date getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}

	public void setLastUpdateTimestamp(Date lastUpdateTimestamp) {
		this.lastUpdateTimestamp = lastUpdateTimestamp;
	}
	
	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	
	/**
	 * The reflective output lists all instance fields, including node and pattern, so adding a
	 * field changes what the client prints.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}
}
