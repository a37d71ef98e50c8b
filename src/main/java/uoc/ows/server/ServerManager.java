/*
 * Runs the scheduling server: connects to the database, starts a cron4j scheduler with the status
 * listener and initializes the job data. It then loops every ten seconds. Each cycle first acts on
 * jobs whose status asks for scheduling work, then drains execution results through a new
 * MessageReceiver. All static managers share the one connection opened by gj. The listener is
 * added before the scheduler starts, so every launch reaches it. Errors inside a cycle are logged
 * and the loop continues with the next heartbeat.
 */
package uoc.ows.server;

import it.sauronsoftware.cron4j.Scheduler;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.logging.ConsoleHandler;
import java.util.logging.Logger;

import javax.jms.JMSException;

import uoc.ows.bbdd.GestorJobs;
import uoc.ows.bbdd.GestorNodes;
import uoc.ows.bbdd.GestorTransitions;
import uoc.ows.beans.Job;
import uoc.ows.beans.MessageSimpleMQ;
import uoc.ows.common.CustomRecordFormatter;
import uoc.ows.common.OWSException;

public class ServerManager {

	private static Scheduler scheduler = new Scheduler();
	private static GestorJobs gj;
	private static GestorNodes gn;
	private static GestorTransitions gt;
	private static Logger logger = Logger.getLogger(ServerManager.class.getName());
	/**
	 * The local host address, sent as the sender node so replies return to this server's broker.
	 */
	private static String IP;

	public static void main(String[] args) throws Exception {
		// Pause between cycles in milliseconds.
		long timeHeartBeat = 10000;
		
		IP=InetAddress.getLocalHost().getHostAddress();
		
		CustomRecordFormatter formatter = new CustomRecordFormatter();
		//Creating consoleHandler
		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setFormatter(formatter);

		// Turning off parent handlers keeps each record from also printing through the root
		// console handler.
		logger.setUseParentHandlers(false);
		logger.addHandler(consoleHandler);
		
		logger.info("Inicialitzant server " + IP);
		logger.info("Creació scheduler OK");
		
		gj=new GestorJobs();
		// The connection must be open before the other managers are built, since they take
		// gj.getConexion().
		gj.conectarBD();
		gn=new GestorNodes(gj.getConexion());
		
		gt=new GestorTransitions(gj.getConexion());
		logger.info("Conexion MySQL OK");
		MySchedulerListener listener = new MySchedulerListener(gj);
		scheduler.addSchedulerListener(listener);
		logger.info("SchedulerListener afegit");
		scheduler.start();
		logger.info("Arranc scheduler OK");
		// The first argument, if given, is passed to initStart as the mode; otherwise HOT is used.
		if (args.length>0) {
			logger.info("Inicialitzacio de la BBDD en mode " + args[0]);
			gj.initStart(args[0]);
		} else {
			logger.info("Inicialitzacio de la BBDD en mode HOT");
			gj.initStart("HOT");
		}

		// Execucio continua
		for (int i=1; i>0; i++) {
			// An error ends this cycle only; the next heartbeat tries again.
			try {
				// If pendingJobs throws, gettingExecutions is skipped for that cycle.
				pendingJobs();
				gettingExecutions();
			} catch (Exception e) {
				logger.severe("Cicle scheduler (" + i + ") interromput: " + e);
			}
			logger.info("Hearbeat cicle scheduler (" + i + ")");
			try {
				Thread.sleep(timeHeartBeat);
			} catch (InterruptedException e) {
			}
		}

		scheduler.stop();
		gj.cerrarConexionBD();
	}

	private static void pendingJobs() throws OWSException {
		Job wrkJob;
		MessageSimpleMQ msgMQ;
		
		logger.info("Cicle de cerca de planificacions pendents iniciat");
		for (Iterator<Job> iterator = gj.getPendingJobs().iterator(); iterator.hasNext();) {
				wrkJob = iterator.next();
				// Statuses are matched exactly; jobs in any other status are left untouched.
				if (wrkJob.getIdstatus().compareTo("PENDING")==0) {
					// Tasca
					ActiveMqTask task = new ActiveMqTask(wrkJob);
					// Schedulado
					String scheduleID=scheduler.schedule(wrkJob.getPattern(),task);
					// Informar offset numerico
					wrkJob.setOffsetjob(scheduleID);
					// Preparar mensaje MQ
					msgMQ = new MessageSimpleMQ();
					msgMQ.setIdjob(wrkJob.getIdjob());
					msgMQ.setSenderNode(IP);
					msgMQ.setQnameReply("ows_reply");
					msgMQ.setReceiverNode(gn.getNodeDNS(wrkJob.getIdnode()));
					msgMQ.setQname("ows");
					msgMQ.setCommand(wrkJob.getExecutionCmd());
					msgMQ.setParameters(wrkJob.getExecutionParm());
					msgMQ.setEnvironment(wrkJob.getExecutionEnv());
					msgMQ.setOffsetjob(wrkJob.getOffsetjob());
					// The task holds the message built here, addressed to the job's node queue
					// "ows" with replies to "ows_reply".
					task.setMessagesMQ(msgMQ);
					// Update
					wrkJob.setIdstatus("SCHEDULED");
					gj.updateJob(wrkJob);
					gt.insertTransition(wrkJob);
					logger.info("Job " + wrkJob.getIdjob() + " scheduled (" + wrkJob.toString());
				}
				else if (wrkJob.getIdstatus().compareTo("DESCHEDULING")==0) {
					scheduler.deschedule(wrkJob.getOffsetjob());
					wrkJob.setIdstatus("DESCHEDULED");
					gj.updateJob(wrkJob);
					gt.insertTransition(wrkJob);
					logger.info("Job " + wrkJob.getIdjob() + " descheduled (" + wrkJob.toString());
				}
				else if (wrkJob.getIdstatus().compareTo("RESCHEDULING")==0) {
					scheduler.reschedule(wrkJob.getOffsetjob(),wrkJob.getPattern());
					wrkJob.setIdstatus("RESCHEDULED");
					gj.updateJob(wrkJob);
					gt.insertTransition(wrkJob);
					logger.info("Job " + wrkJob.getIdjob() + " rescheduled (" + wrkJob.toString());
				}
				else if (wrkJob.getIdstatus().compareTo("EXECUTE NOW")==0) {
					// The status is not changed here; the listener's taskLaunching writes SUBMIT
					// REQUEST once the launch starts.
					scheduler.launch(scheduler.getTask(wrkJob.getOffsetjob()));
					logger.info("Job " + wrkJob.getIdjob() + " executat inmediat (" + wrkJob.toString());
				}
		}
		logger.info("Cicle de cerca de planificacions finalitzat");
	}

	private static void gettingExecutions() throws JMSException, OWSException {
		// A new receiver each cycle starts its message count at zero.
		MessageReceiver messageReceiver = new MessageReceiver(gj);
		logger.info("Cicle de lectura d'execucions iniciat");
		messageReceiver.processMessages();
		logger.info("Cicle de lectura d'execucions finalitzat");
	}
	
}
