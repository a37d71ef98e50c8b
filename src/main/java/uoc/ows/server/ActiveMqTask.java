package uoc.ows.server;

import it.sauronsoftware.cron4j.Task;
import it.sauronsoftware.cron4j.TaskExecutionContext;

import javax.jms.JMSException;

import uoc.ows.beans.Job;
import uoc.ows.beans.MessageSimpleMQ;

/**
 * Tarea del scheduler de un job: en cada ejecución envía su mensaje a la cola del nodo del job.
 * Un envío que falla hace fallar la tarea, y MySchedulerListener lo registra como SUBMIT FAILED.
 */
public class ActiveMqTask extends Task {

	Job job;
	private MessageSimpleMQ messagesMQ;

	public ActiveMqTask(Job job) {
		this.job = job;
	}

	@Override
	public void execute(TaskExecutionContext context) throws RuntimeException {
		try {
			new MessageSender().sendMessages(messagesMQ, "SEND");
		} catch (JMSException e) {
			throw new RuntimeException(e);
		}
	}

	public Job getJob() {
		return job;
	}

	public void setMessagesMQ(MessageSimpleMQ messagesMQ) {
		this.messagesMQ = messagesMQ;
	}
}
