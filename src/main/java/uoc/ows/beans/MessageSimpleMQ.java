/*
 * A serializable message that carries a job command for one job id and offset: the command text,
 * its parameters and environment, a return code and a timestamp. It also holds the sender and
 * receiver nodes and the names of the queue and its reply queue. It has plain accessors only, and
 * toString reflects every field.
 */
package uoc.ows.beans;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Implementación del bean para el objeto MessageSimpleMQ del domain model de la
 * entidad MessageSimpleMQ.
 */
public class MessageSimpleMQ implements Serializable{
	// attributes
	private static final long serialVersionUID = 2L;
	private int idjob;
	/**
	 * These two fields are capitalised like those in MessageExecutionMQ, and their setters assign
	 * them without this.
	 */
	private String SenderNode;
	private String qnameReply;
	private String ReceiverNode;
	private String qname;
	/**
	 * These names differ from Job's executionCmd, executionParm and executionEnv, so the values
	 * must be copied across by hand, field by field.
	 */
	private String command;
	private String parameters;
	private String environment;
	private String offsetjob;
	private Date timestamp;
	/**
	 * An int that defaults to 0, so an unset return code cannot be told apart from a real 0.
	 */
	private int returnCode;
	/**
	 * Getters y Setters
	 */
	
	public Date getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	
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
	public String getSenderNode() {
		return SenderNode;
	}
	public void setSenderNode(String senderNode) {
		SenderNode = senderNode;
	}
	public String getQnameReply() {
		return qnameReply;
	}
	public void setQnameReply(String qnameReply) {
		this.qnameReply = qnameReply;
	}
	public String getReceiverNode() {
		return ReceiverNode;
	}
	public void setReceiverNode(String receiverNode) {
		ReceiverNode = receiverNode;
	}
	public String getQname() {
		return qname;
	}
	public void setQname(String qname) {
		this.qname = qname;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getParameters() {
		return parameters;
	}
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
	public String getEnvironment() {
		return environment;
	}
	public void setEnvironment(String environment) {
		this.environment = environment;
	}
	public int getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
	/**
	 * Returns 2, which differs from the value in each of the other beans.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
	
}
