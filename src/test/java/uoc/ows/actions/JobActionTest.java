/*
 * Runs each JobAction action through the Struts configuration against the real database, sets up
 * jobs with TestDb, and then checks both what the action exposes and the rows it leaves behind.
 * The run helper is the path every test uses. It passes idjob as a request parameter, gives the
 * run a fresh response, executes the proxy and requires the "success" result. Request parameters
 * stay set across runs in one test, so tests that loop clear them between cases.
 */
package uoc.ows.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static uoc.ows.TestDb.count;
import static uoc.ows.TestDb.job;
import static uoc.ows.TestDb.status;
import static uoc.ows.TestDb.value;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.struts2.StrutsJUnit4TestCase;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.opensymphony.xwork2.ActionProxy;

import uoc.ows.bbdd.GestorExecutions;
import uoc.ows.bbdd.GestorTransitions;
import uoc.ows.beans.Execution;
import uoc.ows.beans.Job;

/**
 * Runs each action through struts.xml, as the web front end does.
 */
public class JobActionTest extends StrutsJUnit4TestCase<JobAction> {

	private JobAction run(String action, Object idjob) throws Exception {
		// With a null idjob, no parameter is set, and any idjob left from an earlier run in the
		// same test still applies.
		if (idjob != null) request.setParameter("idjob", String.valueOf(idjob));
		// Gives each run its own empty response, so a second run in the same test does not write
		// into the one the first run filled.
		response = new MockHttpServletResponse();
		ActionProxy proxy = getActionProxy("/" + action);
		assertEquals("success", proxy.execute());
		return (JobAction) proxy.getAction();
	}

	@Test
	public void listShowsEveryJob() throws Exception {
		int idjob = job("127.0.0.1", "echo", "", "* * * * *", "PENDING");
		// This only checks that the new job is present, because the table also holds jobs left by
		// other tests.
		assertTrue(run("list", null).getJobList().stream().anyMatch(job -> job.getIdjob() == idjob));
	}

	@Test
	public void viewShowsTheJobItsNodeAndItsTransitions() throws Exception {
		int idjob = job("127.0.0.1", "echo", "", "* * * * *", "PENDING");
		GestorTransitions transitions = new GestorTransitions();
		// The transitions are inserted as SCHEDULED and then SUBMIT REQUEST, and view is expected
		// to return them in that order.
		for (String status : new String[] { "SCHEDULED", "SUBMIT REQUEST" }) {
			Job job = new Job();
			job.setIdjob(idjob);
			job.setIdstatus(status);
			transitions.insertTransition(job);
		}
		JobAction action = run("view", idjob);
		assertEquals("127.0.0.1", action.getJob().getNode());
		assertEquals(2, action.getTransitionList().size());
		assertEquals("SCHEDULED", action.getTransitionList().get(0).getIdstatus());
	}

	@Test
	public void changeListsTheFinalStates() throws Exception {
		int idjob = job("127.0.0.1", "echo", "", "* * * * *", "PENDING");
		assertEquals(4, run("change", idjob).getEstatList().size());
	}

	@Test
	public void predictorGivesTheNextFiveDatesOfThePattern() throws Exception {
		// "0 0 1 1 *" fires only at midnight on January 1, so each of the five predicted dates
		// should fall on a January 1. Date.toString prints such a date as, for example, "Mon Jan
		// 01 00:00:00 ...", which is what the contains check relies on.
		int idjob = job("127.0.0.1", "echo", "", "0 0 1 1 *", "PENDING");
		JobAction action = run("predictor", idjob);
		assertEquals(5, action.getPredictorList().size());
		for (String date : action.getPredictorList()) assertTrue(date, date.contains("Jan 01 00:00:00"));
	}

	@Test
	public void execucionsListsTheRunsAndSysprintTheLinesOfOne() throws Exception {
		int idjob = job("127.0.0.1", "echo", "", "* * * * *", "EXECUTION SUCCESFUL");
		GestorExecutions executions = new GestorExecutions();
		Date[] runs = { new Date(System.currentTimeMillis() - 60000), new Date() };
		for (Date run : runs) {
			// Within each run the lines are inserted with position 2 before position 1, so the
			// ordering checks below cannot pass by insertion order alone.
			for (int position = 2; position > 0; position--) {
				Execution line = new Execution();
				line.setIdjob(idjob);
				line.setPosition(position);
				line.setLine("line " + position);
				line.setTimestamp(run);
				executions.insertLineExecution(line);
			}
		}
		JobAction action = run("execucions", idjob);
		// The two runs are listed once each, giving two entries, and the second run's entry
		// reports position 2.
		assertEquals(2, action.getExecutionList().size());
		assertEquals(2, action.getExecutionList().get(1).getPosition());
		// The timestamp read back from the database is a java.sql.Timestamp, and its toString form
		// is what the sysprint action receives as the timestamp parameter.
		Timestamp second = (Timestamp) action.getExecutionList().get(1).getTimestamp();

		request.setParameter("timestamp", second.toString());
		action = run("sysprint", idjob);
		assertEquals(2, action.getExecutionList().size());
		assertEquals("line 1", action.getExecutionList().get(0).getLine());
	}

	@Test
	public void launchTaskRunsAnyJobButAPendingOrDescheduledOne() throws Exception {
		String[][] cases = { { "PENDING", "PENDING" }, { "DESCHEDULED", "DESCHEDULED" }, { "SCHEDULED", "EXECUTE NOW" } };
		assertRule("launchTask", cases);
	}

	@Test
	public void descheduleTaskDeschedulesAnyJobButAPendingOne() throws Exception {
		String[][] cases = { { "PENDING", "PENDING" }, { "SCHEDULED", "DESCHEDULING" } };
		assertRule("descheduleTask", cases);
	}

	@Test
	public void scheduleTaskPutsOnlyADescheduledJobBackToPending() throws Exception {
		String[][] cases = { { "SCHEDULED", "SCHEDULED" }, { "DESCHEDULED", "PENDING" } };
		assertRule("scheduleTask", cases);
	}

	/** Each case: the status before the action and the one after; a change adds one transition. */
	private void assertRule(String action, String[][] cases) throws Exception {
		for (String[] each : cases) {
			int idjob = job("127.0.0.1", "echo", "", "* * * * *", each[0]);
			run(action, idjob);
			assertEquals(each[1], status(idjob));
			// A job just added has no transitions. For example, PENDING stays PENDING with 0 rows,
			// while SCHEDULED becomes EXECUTE NOW with exactly 1 row.
			assertEquals(each[0].equals(each[1]) ? 0 : 1, count("transacciones", idjob));
			// Clears idjob so the next case does not inherit this job.
			request.removeAllParameters();
		}
	}

	@Test
	public void everyActionClosesTheConnectionItOpens() throws Exception {
		int idjob = job("127.0.0.1", "echo", "", "* * * * *", "SCHEDULED");
		// THREADS_CONNECTED is MySQL's count of open client connections. TestDb reuses one static
		// connection, so the count changes only if an action leaves one open.
		String sql = "SELECT VARIABLE_VALUE FROM information_schema.GLOBAL_STATUS WHERE VARIABLE_NAME = 'THREADS_CONNECTED'";
		String connections = value(sql);
		// sysprint needs a timestamp parameter, and this one matches no run of this job.
		request.setParameter("timestamp", "2000-01-01 00:00:00.0");
		for (String action : new String[] { "list", "view", "change", "predictor", "execucions", "sysprint", "launchTask", "descheduleTask", "scheduleTask" }) {
			run(action, idjob);
		}
		assertEquals(connections, value(sql));
	}

	@Test
	public void aMissingOrNonNumericIdjobEndsInAnErrorAndChangesNothing() throws Exception {
		int idjob = job("127.0.0.1", "echo", "", "* * * * *", "SCHEDULED");
		// A null value sends no idjob at all, and "x" plus the id is not a number.
		for (String value : new String[] { null, "x" + idjob }) {
			request.removeAllParameters();
			if (value != null) request.setParameter("idjob", value);
			try {
				// This calls the proxy directly instead of run, because run would require a
				// "success" result. The unchanged status shows nothing was written before the
				// NumberFormatException.
				getActionProxy("/launchTask").execute();
				fail("no error");
			} catch (NumberFormatException e) {
				assertEquals("SCHEDULED", status(idjob));
			}
		}
	}
}
