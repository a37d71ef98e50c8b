/*
 * Sends one MessageSimpleMQ as a persistent object message to a broker chosen from the message
 * itself. With type "SEND" it goes to the receiver node's queue; any other type, including null,
 * goes back to the sender node's reply queue. The session is transacted, so the send takes effect
 * only at commit, and the connection is closed whether or not sending fails.
 */
package uoc.ows.server;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

import uoc.ows.beans.MessageSimpleMQ;

public class MessageSender {
	private static final String USER = ActiveMQConnection.DEFAULT_USER;
	private static final String PASSWORD = ActiveMQConnection.DEFAULT_PASSWORD;
	private static final boolean TRANSACTED_SESSION = true;

	public void sendMessages(MessageSimpleMQ msgMQ, String type) throws JMSException {
		String URL;
		String DESTINATION_QUEUE;
		
		// Calling equals on the literal keeps a null type from throwing; null falls through to the
		// reply branch.
		if ("SEND".equals(type)) {
			URL = "tcp://" + msgMQ.getReceiverNode() + ":61616";
			DESTINATION_QUEUE = msgMQ.getQname();
		} else {
			URL = "tcp://" + msgMQ.getSenderNode() + ":61616";
			DESTINATION_QUEUE = msgMQ.getQnameReply();
		}

		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(
				USER, PASSWORD, URL);
		Connection connection = connectionFactory.createConnection();
		try {
			connection.start();
			Session session = connection.createSession(TRANSACTED_SESSION,
					Session.AUTO_ACKNOWLEDGE);
			
			Destination destination = session.createQueue(DESTINATION_QUEUE);
			MessageProducer producer = session.createProducer(destination);
			// Persistent delivery lets the broker keep the message across a broker restart.
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);
			sendMessages(session, producer, msgMQ);
			// In a transacted session the acknowledge mode is ignored and nothing is delivered
			// until this commit.
			session.commit();
			session.close();
		} finally {
			connection.close();
		}
	}

	private void sendMessages(Session session, MessageProducer producer,	MessageSimpleMQ msgMQ) throws JMSException {

		sendMessage(msgMQ, session, producer);
	}

	private void sendMessage(MessageSimpleMQ msgMQ, Session session, MessageProducer producer) throws JMSException {
		// The whole bean is serialized, so the consumer must trust its package to read it.
		ObjectMessage objectMessage = session.createObjectMessage(msgMQ);
		producer.send(objectMessage);
	}
}
