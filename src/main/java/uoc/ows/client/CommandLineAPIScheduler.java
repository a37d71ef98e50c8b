/*
 * A command-line entry point that reads a properties file and then schedules, deschedules or
 * reschedules a job in the database. main picks the action from the first argument and passes the
 * second argument on as the file path. Each action opens its own database connection through a
 * GestorNodes or a GestorJobs, hands that connection to the next manager through getConexion, and
 * closes it at the end. Scheduling writes a new PENDING job, while the other two actions load a
 * job by idjob, change its status and record a transition. Errors finding or reading the file are
 * rethrown as OWSException.
 */
package uoc.ows.client;

import it.sauronsoftware.cron4j.SchedulingPattern;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.jms.JMSException;

import uoc.ows.bbdd.GestorJobs;
import uoc.ows.bbdd.GestorNodes;
import uoc.ows.bbdd.GestorTransitions;
import uoc.ows.beans.Job;
import uoc.ows.common.OWSException;

/**
 * Clase que implementa los servicios del API para el cliente de linia de
 * comandos.
 */

public class CommandLineAPIScheduler {
	/**
	 * These static fields hold the managers of the current action, and each action assigns them
	 * again.
	 */
	private static GestorNodes gn;
	private static GestorJobs gj;
	private static GestorTransitions gt;

	/**
	 * With no argument nothing runs. With one argument, file stays "", so the path is just the
	 * working directory. Commands are matched exactly, and the valid ones are "help", "sch",
	 * "desch" and "modify".
	 */
	public static void main(String[] args) throws Exception {
		String file = "";
		// Sin argumentos no se hace nada

		if (args.length > 0) {
			if (args.length > 1)
				file = args[1];
			if (args[0].compareTo("help") == 0) {
				System.out.println("use java class sched/desch/modify file");
			} else if (args[0].compareTo("sch") == 0) {
				scheduling(file);
			} else if (args[0].compareTo("desch") == 0) {
				descheduling(file);
			} else if (args[0].compareTo("modify") == 0) {
				modify(file);
			} else
				System.out.println("use java class sch/desch file");
		}
	}

	/**
	 * Metodo que ejecuta la planificación de un job.
	 */
	private static void scheduling(String file) throws JMSException,
			OWSException {

		try {
			// read the properties file
			Properties prop = new Properties();
			// The working directory and file are joined with no separator, so file must start with
			// one; for example, "/job.properties" under "/home/u/ows" gives
			// "/home/u/ows/job.properties".
			String propertiesFile = new File("").getAbsolutePath() + file;
			System.out.println(propertiesFile);
			FileInputStream in = new FileInputStream(propertiesFile);
			prop.load(in);
			in.close();
			gn = new GestorNodes();
			gn.conectarBD();
			Job wrkJob = new Job();
			// The node name is looked up here; the check below treats id 0 as "not found".
			wrkJob.setIdnode(gn.getidNode(prop.getProperty("node")));
			wrkJob.setExecutionCmd(prop.getProperty("executionCmd"));
			wrkJob.setExecutionEnv(prop.getProperty("executionEnv"));
			// Note the plural key "executionParms", unlike the field name.
			wrkJob.setExecutionParm(prop.getProperty("executionParms"));
			wrkJob.setPattern(prop.getProperty("pattern"));
			wrkJob.setIdstatus("PENDING");
			wrkJob.setOffsetjob("0");
			// Only node id 0 counts as an unknown node. The job is built first but written only
			// when a node was found and the server can schedule its pattern.
			if (wrkJob.getPattern() == null || !SchedulingPattern.validate(wrkJob.getPattern()))
				System.out.println("Reviseu el fitxer de planificació. Patró incorrecte!");
			else if (wrkJob.getIdnode() != 0) {
				// The job manager reuses the node manager's connection, so this insert goes
				// through the connection that cerrarConexionBD later closes.
				gj = new GestorJobs(gn.getConexion());
				gj.scheduleJob(wrkJob);
				System.out.println("Job incorporat correctament! >> "
						+ wrkJob.toString());
			} else
				System.out
						.println("Reviseu el fitxer de planificació. Node inexistent!");
			gn.cerrarConexionBD();
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
			// This catch must come before the IOException one, because Java rejects a subclass
			// catch placed after its superclass catch.
			throw new OWSException(OWSException.ERR_NOT_FILE);
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage());
			throw new OWSException(OWSException.ERR_PROPERTIES);
		}
	}

	/**
	 * Metodo que ejecuta la desplanificación de un job.
	 */
	private static void descheduling(String file) throws JMSException,
			OWSException {
		try {
			// read the properties file
			Properties prop = new Properties();
			String propertiesFile = new File("").getAbsolutePath() + file;
			System.out.println(propertiesFile);
			FileInputStream in = new FileInputStream(propertiesFile);
			prop.load(in);
			in.close();
			gj = new GestorJobs();
			gj.conectarBD();
			// If idjob is missing or not numeric, parseInt throws NumberFormatException, and that
			// exception is not caught here.
			Job wrkJob = gj.getJob(Integer
					.parseInt(prop.getProperty("idjob")));
			wrkJob.setIdstatus("DESCHEDULING");

			// An id of 0 means no job was found; the status set above is then never written.
			if (wrkJob.getIdjob() != 0) {
				System.out.println("Solicitud de desincorporació job correcta! >> " + wrkJob.toString());
				gt = new GestorTransitions(gj.getConexion());
				// The job update and the transition insert both go through the same connection, in
				// this order.
				gj.updateJob(wrkJob);
				gt.insertTransition(wrkJob);
			} else
				System.out.println("Reviseu el fitxer de planificació. Idjob inexistent!");
			gj.cerrarConexionBD();
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
			throw new OWSException(OWSException.ERR_NOT_FILE);
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage());
			throw new OWSException(OWSException.ERR_PROPERTIES);
		}
	}

	/**
	 * Metodo que ejecuta la replanificación de un job.
	 */
	private static void modify(String file) throws JMSException, OWSException {
		try {
			// read the properties file
			Properties prop = new Properties();
			String propertiesFile = new File("").getAbsolutePath() + file;
			System.out.println(propertiesFile);
			FileInputStream in = new FileInputStream(propertiesFile);
			prop.load(in);
			in.close();
			// prop now contains all the properties values defined in the
			// properties file
			gj = new GestorJobs();
			gj.conectarBD();
			Job wrkJob = gj.getJob(Integer
					.parseInt(prop.getProperty("idjob")));
			wrkJob.setIdstatus("RESCHEDULING");
			// The pattern from the file replaces the stored one before it is validated; if it is
			// invalid, nothing is written.
			wrkJob.setPattern(prop.getProperty("pattern"));
			if (wrkJob.getPattern() == null || !SchedulingPattern.validate(wrkJob.getPattern()))
				System.out.println("Reviseu el fitxer de planificació. Patró incorrecte!");
			else if (wrkJob.getIdjob() != 0) {
				System.out.println("Solicitud de replanificació job correcta! >> "
								+ wrkJob.toString());
				gt = new GestorTransitions(gj.getConexion());
				gj.updateJob(wrkJob);
				// The transition records the RESCHEDULING status that was set on wrkJob above.
				gt.insertTransition(wrkJob);
			} else
				System.out.println("Reviseu el fitxer de planificació. Idjob inexistent!");
			gj.cerrarConexionBD();
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
			throw new OWSException(OWSException.ERR_NOT_FILE);
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage());
			throw new OWSException(OWSException.ERR_PROPERTIES);
		}
	}
}
