/*
 * A serializable message that carries one text line with its position and timestamp for a job,
 * keyed by job id and offset. It also carries routing data: the sender and receiver nodes and the
 * names of the queue and its reply queue. Only plain accessors are present, with no validation,
 * and toString prints all fields by reflection.
 */
package uoc.ows.beans;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Implementación del bean para el objeto MessageExecutionMQ del domain model de
 * la entidad MessageExecutionMQ.
 */
public class MessageExecutionMQ implements Serializable {
	// attributes
	private static final long serialVersionUID = 3L;
	private int idjob;
	private String offsetjob;
	private Date timestamp;
	/**
	 * An int, so an unset position reads as 0.
	 */
	private int position;
	private String line;
	// Informacion cola

	private String SenderNode;
	private String qnameReply;
	private String ReceiverNode;
	private String qname;

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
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

	// setters and getters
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

	/**
	 * Returns 3, which differs from MessageSimpleMQ (2) and from Job and Transition (1). Changing
	 * the value stops instances serialised with the old value from being read back.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
