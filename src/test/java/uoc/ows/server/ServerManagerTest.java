/*
 * Runs the server end to end. First a HOT start goes through GestorJobs.initStart, then
 * ServerManager.main runs a COLD start on a daemon thread. Tests change job rows directly and wait
 * for the server to move their status. Every test shares the one server and database, so each test
 * creates its own jobs and checks only those. The cron4j Scheduler is read from ServerManager by
 * reflection so tests can inspect its tasks.
 */
package uoc.ows.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static uoc.ows.TestDb.count;
import static uoc.ows.TestDb.job;
import static uoc.ows.TestDb.update;
import static uoc.ows.TestDb.value;
import static uoc.ows.TestDb.waitFor;

import java.lang.reflect.Field;

import it.sauronsoftware.cron4j.Scheduler;

import org.junit.BeforeClass;
import org.junit.Test;

import uoc.ows.agent.NodeAgent;
import uoc.ows.bbdd.GestorJobs;
import uoc.ows.bbdd.GestorTransitions;
import uoc.ows.beans.Job;
import uoc.ows.common.OWSException;

/**
 * Starts the database HOT, then runs ServerManager COLD against the node agent stand-in, whose
 * broker serves 127.0.0.1. The node 127.0.0.2 has no broker. Jobs that are not meant to run by
 * their pattern get one that matches once a year.
 */
public class ServerManagerTest {

	/**
	 * Fires only at midnight on January 1, so a job with this pattern is scheduled but does not
	 * run during a test.
	 */
	private static final String YEARLY = "0 0 1 1 *";
	private static Scheduler scheduler;
	private static String statusAfterHotStart;

	@BeforeClass
	public static void startServer() throws Exception {
		// The job starts as EXECUTION FAILED, so the status captured after the HOT start shows
		// whether that start reset it.
		int old = job("127.0.0.1", "echo", "", YEARLY, "EXECUTION FAILED");
		new GestorJobs().initStart("HOT");
		statusAfterHotStart = value("SELECT idestado FROM jobs WHERE idjob = ?", old);
		// These rows are added after the HOT start, so the COLD start can be shown to remove them
		// (coldStartEmptiesTheTablesAndRestartsTheIds checks this).
		update("INSERT INTO transacciones (idjob, idestado, timestamp) VALUES (?, 'PENDING', now())", old);
		update("INSERT INTO executions (idjob, position, line, timestamp) VALUES (?, 1, 'old', now())", old);
		// The broker must be up before the server sends anything.
		NodeAgent.start();
		Thread server = new Thread(() -> {
			try {
				ServerManager.main(new String[] { "COLD" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread, so the server's endless loop does not keep the JVM alive after the
		// tests.
		server.setDaemon(true);
		server.start();
		// Waits up to 100 × 100 ms = 10 s for the jobs table to become empty, which is the sign
		// that the COLD start has cleared the tables.
		for (int i = 0; i < 100 && !"0".equals(value("SELECT COUNT(*) FROM jobs")); i++) Thread.sleep(100);
		// scheduler is a private static field of ServerManager, so it is read through reflection.
		Field field = ServerManager.class.getDeclaredField("scheduler");
		field.setAccessible(true);
		scheduler = (Scheduler) field.get(null);
	}

	/** A job on this node that the server has scheduled, with the yearly pattern. */
	private static int scheduledJob(String node, String parameters) throws Exception {
		int idjob = job(node, "echo", parameters, YEARLY, "PENDING");
		waitFor(idjob, "SCHEDULED", 30);
		return idjob;
	}

	@Test
	public void coldStartEmptiesTheTablesAndRestartsTheIds() throws Exception {
		job("127.0.0.1", "echo", "", YEARLY, "DESCHEDULED");
		// Because the ids restart at 1, the lowest idjob is 1 whichever test added the first job.
		assertEquals("1", value("SELECT MIN(idjob) FROM jobs"));
		assertEquals("0", value("SELECT COUNT(*) FROM executions WHERE line = 'old'"));
		assertEquals("0", value("SELECT COUNT(*) FROM transacciones WHERE idestado = 'PENDING'"));
	}

	@Test
	public void hotStartPutsEveryJobBackToPending() throws Exception {
		assertEquals("PENDING", statusAfterHotStart);
	}

	@Test
	public void aPendingJobIsScheduled() throws Exception {
		int idjob = scheduledJob("127.0.0.1", "");
		String offset = value("SELECT offsetjob FROM jobs WHERE idjob = ?", idjob);
		// offsetjob holds the id under which the job's task is registered in the cron4j Scheduler,
		// and the SCHEDULED transition records the same id.
		assertNotNull(scheduler.getTask(offset));
		assertEquals(offset, value("SELECT offsetjob FROM transacciones WHERE idjob = ? AND idestado = 'SCHEDULED'", idjob));
	}

	@Test
	public void aMatchingPatternRunsTheJobOnItsNodeAndRecordsTheReply() throws Exception {
		// "* * * * *" fires every minute, so the wait of 90 s covers up to a full minute plus the
		// server's polling.
		int idjob = job("127.0.0.1", "echo", "by pattern", "* * * * *", "PENDING");
		waitFor(idjob, "EXECUTION SUCCESFUL", 90);
		// GROUP_CONCAT ordered by id lists the transitions in the order they were written.
		assertEquals("SCHEDULED,SUBMIT REQUEST,SUBMIT IN PROGRESS,EXECUTION SUCCESFUL", value(
				"SELECT GROUP_CONCAT(idestado ORDER BY id) FROM transacciones WHERE idjob = ?", idjob));
		assertEquals("0 1", value("SELECT CONCAT(lastRC, ' ', numberofExecutions) FROM jobs WHERE idjob = ?", idjob));
		// echo prints its parameters, so the single output line is "by pattern".
		assertEquals("by pattern", value("SELECT line FROM executions WHERE idjob = ?", idjob));
	}

	@Test
	public void executeNowRunsAtOnceAndAFailingReturnCodeIsRecorded() throws Exception {
		// Appended to the command, these parameters give "echo first; echo second; exit 3". That
		// prints two lines and ends with return code 3.
		int idjob = scheduledJob("127.0.0.1", "first; echo second; exit 3");
		// Setting EXECUTE NOW in the table is enough for the server to run the job at once.
		update("UPDATE jobs SET idestado = 'EXECUTE NOW' WHERE idjob = ?", idjob);
		waitFor(idjob, "EXECUTION FAILED", 40);
		// The return code of 3 is stored in lastRC, and a non-zero code ends the job in EXECUTION
		// FAILED.
		assertEquals("3 1", value("SELECT CONCAT(lastRC, ' ', numberofExecutions) FROM jobs WHERE idjob = ?", idjob));
		assertEquals("first,second", value("SELECT GROUP_CONCAT(line ORDER BY position) FROM executions WHERE idjob = ?", idjob));
	}

	@Test
	public void aNodeWithNoBrokerEndsInSubmitFailed() throws Exception {
		int idjob = scheduledJob("127.0.0.2", "");
		update("UPDATE jobs SET idestado = 'EXECUTE NOW' WHERE idjob = ?", idjob);
		waitFor(idjob, "SUBMIT FAILED", 30);
		assertEquals(0, count("executions", idjob));
	}

	@Test
	public void aCycleThatFailsDoesNotStopTheServer() throws Exception {
		int first = job("127.0.0.1", "echo", "", YEARLY, "DESCHEDULED");
		// The invalid pattern is set to PENDING together with a valid job. The valid job still
		// gets scheduled, and once the pattern is fixed the refused job does too, so the server
		// kept cycling after the failure.
		int refused = job("127.0.0.1", "echo", "", "not a pattern", "DESCHEDULED");
		update("UPDATE jobs SET idestado = 'PENDING' WHERE idjob IN (?, ?)", first, refused);
		waitFor(first, "SCHEDULED", 30);
		update("UPDATE jobs SET pattern = ? WHERE idjob = ?", YEARLY, refused);
		waitFor(refused, "SCHEDULED", 30);
	}

	@Test
	public void aFailedInsertLeavesTheSharedConnectionCommitting() throws Exception {
		int idjob = job("127.0.0.1", "echo", "", YEARLY, "DESCHEDULED");
		GestorJobs jobs = new GestorJobs();
		jobs.conectarBD();
		try {
			// An empty Job makes the transition insert fail with an OWSException on the connection
			// that jobs also uses.
			new GestorTransitions(jobs.getConexion()).insertTransition(new Job());
			fail("no error");
		} catch (OWSException e) {
			assertEquals("DESCHEDULED", jobs.getJob(idjob).getIdstatus());
		}
		// The change is made through TestDb's own connection. If the failed insert had left
		// autocommit off, jobs' connection could keep reading an older snapshot and miss it.
		update("UPDATE jobs SET idestado = 'EXECUTION FAILED' WHERE idjob = ?", idjob);
		assertEquals("EXECUTION FAILED", jobs.getJob(idjob).getIdstatus());
		// Closes the connection opened by conectarBD above.
		jobs.cerrarConexionBD();
	}

	@Test
	public void deschedulingRemovesTheTask() throws Exception {
		int idjob = scheduledJob("127.0.0.1", "");
		update("UPDATE jobs SET idestado = 'DESCHEDULING' WHERE idjob = ?", idjob);
		waitFor(idjob, "DESCHEDULED", 30);
		// After descheduling, the Scheduler has no task under the job's offsetjob.
		assertNull(scheduler.getTask(value("SELECT offsetjob FROM jobs WHERE idjob = ?", idjob)));
	}

	@Test
	public void reschedulingGivesTheTaskItsNewPattern() throws Exception {
		int idjob = scheduledJob("127.0.0.1", "");
		// The new pattern fires only on February 2 at midnight, so the job stays idle while the
		// test waits.
		update("UPDATE jobs SET idestado = 'RESCHEDULING', pattern = '0 0 2 2 *' WHERE idjob = ?", idjob);
		waitFor(idjob, "RESCHEDULED", 30);
		assertEquals("0 0 2 2 *", scheduler.getSchedulingPattern(value("SELECT offsetjob FROM jobs WHERE idjob = ?", idjob)).toString());
		// Ordering by id DESC makes the first row the latest transition.
		assertEquals("RESCHEDULED", value("SELECT idestado FROM transacciones WHERE idjob = ? ORDER BY id DESC", idjob));
	}
}
