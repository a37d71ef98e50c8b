/*
 * Drains the local broker's reply queue once per call and records each result in the database.
 * processMessages opens a non-transacted, auto-acknowledge session that deserializes object
 * messages only from the listed packages. It reads until one timeout passes with no message, then
 * closes the consumer, session and connection and logs the count. A MessageSimpleMQ updates the
 * job's return code, execution count and status and adds a transition row. A MessageExecutionMQ
 * becomes a new Execution row. All three managers share the job manager's database connection.
 */
package uoc.ows.server;

import java.util.Arrays;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

import uoc.ows.bbdd.GestorExecutions;
import uoc.ows.bbdd.GestorJobs;
import uoc.ows.bbdd.GestorTransitions;
import uoc.ows.beans.Execution;
import uoc.ows.beans.Job;
import uoc.ows.beans.MessageExecutionMQ;
import uoc.ows.beans.MessageSimpleMQ;
import uoc.ows.common.OWSException;

public class MessageReceiver {
	private static final String URL = "tcp://localhost:61616";
	private static final String USER = ActiveMQConnection.DEFAULT_USER;
	private static final String PASSWORD = ActiveMQConnection.DEFAULT_PASSWORD;
	private static final String DESTINATION_QUEUE = "ows_reply";
	private static final boolean TRANSACTED_SESSION = false;
	/**
	 * Receive wait in milliseconds; the drain loop ends at the first wait of this length that
	 * yields no message.
	 */
	private static final int TIMEOUT = 1000;
	/**
	 * Counts handled messages for the life of this instance; ServerManager builds a new receiver
	 * each cycle, so the logged total is per cycle.
	 */
	private int totalConsumedMessages = 0;
	private Logger logger = Logger.getLogger(ServerManager.class.getName());
	private GestorJobs gj;
	private GestorTransitions gt;
	private GestorExecutions ge;

	public MessageReceiver(GestorJobs gj) throws OWSException {
		this.gj = gj;
		// Both managers reuse whatever connection gj holds now, so gj must already be connected.
		gt = new GestorTransitions(gj.getConexion());
		ge = new GestorExecutions(gj.getConexion());
	}
	
	public void processMessages() throws JMSException, OWSException {
		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(
				USER, PASSWORD, URL);
		// Classes outside these packages are refused when an ObjectMessage's object is read, which
		// makes getObject throw a JMSException.
		connectionFactory.setTrustAllPackages(false);
		connectionFactory.setTrustedPackages(Arrays.asList(
				MessageSimpleMQ.class.getPackage().getName(),
				MessageExecutionMQ.class.getPackage().getName(),
				"java.lang", "java.util", "java.sql"));
		Connection connection = connectionFactory.createConnection();
		// Without start the consumer receives nothing and the loop would end after the first
		// timeout.
		connection.start();
		Session session = connection.createSession(TRANSACTED_SESSION,
				Session.AUTO_ACKNOWLEDGE);
		Destination destination = session.createQueue(DESTINATION_QUEUE);
		MessageConsumer consumer = session.createConsumer(destination);

		// The finally block releases the broker resources even when a database write throws,
		// though the count is then not logged.
		try {
			processAllMessagesInQueue(consumer);
		} finally {
			consumer.close();
			session.close();
			connection.close();
		}

		showProcessedResults();
	}
	
	

	private void processAllMessagesInQueue(MessageConsumer consumer)
			throws JMSException, OWSException {

		Message message;
		
		// receive returns null after TIMEOUT with no message; that is the only normal exit.
		while ((message = consumer.receive(TIMEOUT)) != null) {
			processMessage(message);
		}
	}

	private void processMessage(Message message) throws JMSException, OWSException {
		Job wrkJob;
		Execution executionLine;

		// Other message types, or objects of neither bean class, are skipped uncounted; with
		// auto-acknowledge they are already consumed.
		if (message instanceof ObjectMessage) {
			ObjectMessage objectMessage = (ObjectMessage) message;
			if (objectMessage.getObject() instanceof MessageSimpleMQ) {
				MessageSimpleMQ msgMQ = (MessageSimpleMQ) objectMessage.getObject();

				// Rellegir objecte Job de la BBDD
				wrkJob=gj.getJob(msgMQ.getIdjob());
				
				// Actualitza codi final job, incrementa nº de execucions
				wrkJob.setLastRC(msgMQ.getReturnCode());
				wrkJob.setNumberofExecutions(wrkJob.getNumberofExecutions() + 1);
			
				// Determinar si execucio OK o FA
				if (wrkJob.getLastRC()==0) {
					wrkJob.setIdstatus("EXECUTION SUCCESFUL");
				} else {
					wrkJob.setIdstatus("EXECUTION FAILED");
				}
				
				// The job row is written first, then a transition is inserted from the same
				// object, carrying the new status.
				gj.updateJob(wrkJob);
				gt.insertTransition(wrkJob);

				// Counted only after both writes succeed; an OWSException propagates and ends the
				// drain for this cycle.
				totalConsumedMessages++;
			}
			if (objectMessage.getObject() instanceof MessageExecutionMQ) {
				MessageExecutionMQ msgMQ = (MessageExecutionMQ) objectMessage.getObject();

				// Each execution message becomes a fresh row whose fields are copied one-to-one
				// from the message.
				executionLine=new Execution();
				executionLine.setIdjob(msgMQ.getIdjob());
				executionLine.setOffsetjob(msgMQ.getOffsetjob());
				executionLine.setLine(msgMQ.getLine());
				executionLine.setPosition(msgMQ.getPosition());
				executionLine.setTimestamp(msgMQ.getTimestamp());
				ge.insertLineExecution(executionLine);

				totalConsumedMessages++;
			}
			
		}
	}

	private void showProcessedResults() {
		logger.info("Processats un total de " + totalConsumedMessages + " missatges");
	}

}
