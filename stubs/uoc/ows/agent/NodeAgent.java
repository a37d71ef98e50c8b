// Stand-in for the node agent, which is not part of this code: it starts an embedded ActiveMQ
// broker on tcp://localhost:61616, runs each job that arrives on queue ows and replies with its
// output lines and return code. Not part of the built war.
package uoc.ows.agent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Date;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

import uoc.ows.beans.MessageExecutionMQ;
import uoc.ows.beans.MessageSimpleMQ;
import uoc.ows.server.MessageSender;

public class NodeAgent implements MessageListener {

	private static final String URL = "tcp://localhost:61616";

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Node agent listening on queue ows at " + URL);
		Thread.currentThread().join();
	}

	public static void start() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(URL);
		broker.start();

		Session session = connect(URL).createSession(false, Session.AUTO_ACKNOWLEDGE);
		session.createConsumer(session.createQueue("ows")).setMessageListener(new NodeAgent());
	}

	private static Connection connect(String url) throws Exception {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(url);
		factory.setTrustedPackages(Arrays.asList(MessageSimpleMQ.class.getPackage().getName(), "java.lang", "java.util"));
		Connection connection = factory.createConnection();
		connection.start();
		return connection;
	}

	@Override
	public void onMessage(Message message) {
		try {
			MessageSimpleMQ request = (MessageSimpleMQ) ((ObjectMessage) message).getObject();
			String parameters = request.getParameters() == null ? "" : request.getParameters();
			Process process = new ProcessBuilder("sh", "-c", request.getCommand() + " " + parameters)
					.redirectErrorStream(true).start();
			Date timestamp = new Date();

			Connection connection = connect("tcp://" + request.getSenderNode() + ":61616");
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(session.createQueue(request.getQnameReply()));
			BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			int position = 0;
			while ((line = output.readLine()) != null) {
				MessageExecutionMQ lineMQ = new MessageExecutionMQ();
				lineMQ.setIdjob(request.getIdjob());
				lineMQ.setOffsetjob(request.getOffsetjob());
				lineMQ.setPosition(++position);
				lineMQ.setLine(line);
				lineMQ.setTimestamp(timestamp);
				producer.send(session.createObjectMessage(lineMQ));
			}
			connection.close();

			request.setReturnCode(process.waitFor());
			new MessageSender().sendMessages(request, "REPLY");
			System.out.println("Job " + request.getIdjob() + " ran, return code " + request.getReturnCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
