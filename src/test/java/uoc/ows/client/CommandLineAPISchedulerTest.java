/*
 * Drives CommandLineAPIScheduler.main the way a user would, with a command word and a properties
 * file, and checks the jobs and transacciones tables afterwards. The run helper writes the file,
 * captures everything main prints to System.out, and returns it. Tests then match that output
 * against the client's messages.
 */
package uoc.ows.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static uoc.ows.TestDb.count;
import static uoc.ows.TestDb.job;
import static uoc.ows.TestDb.node;
import static uoc.ows.TestDb.status;
import static uoc.ows.TestDb.value;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import uoc.ows.common.OWSException;

public class CommandLineAPISchedulerTest {

	/** Writes the job file under target/ and runs the client on it; returns what it printed. */
	private static String run(String command, String properties) throws Exception {
		// The file is written relative to the working directory, but main receives
		// "/target/client-test.properties". Both must name the same file for these tests to work.
		Files.write(Paths.get("target/client-test.properties"), properties.getBytes("UTF-8"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each print land in the buffer before the buffer is read.
		System.setOut(new PrintStream(printed, true));
		try {
			CommandLineAPIScheduler.main(new String[] { command, "/target/client-test.properties" });
		} finally {
			// Restores System.out even when main throws, so later tests do not print into this
			// buffer.
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void schAddsAPendingJobOnAKnownNode() throws Exception {
		// Registers the node first, because sch refuses a node that is not in the nodes table.
		node("127.0.0.1");
		run("sch", "node=127.0.0.1\nexecutionCmd=echo\nexecutionEnv=\nexecutionParms=client test\npattern=5 4 * * *\n");
		// MAX(idjob) is taken as the job just added, which holds only if nothing else inserts at
		// the same time.
		String idjob = value("SELECT MAX(idjob) FROM jobs");
		assertEquals("PENDING", status(Integer.parseInt(idjob)));
		assertEquals("client test", value("SELECT executionParm FROM jobs WHERE idjob = ?", idjob));
		assertEquals("5 4 * * *", value("SELECT pattern FROM jobs WHERE idjob = ?", idjob));
	}

	@Test
	public void schRefusesAnUnknownNode() throws Exception {
		String jobs = value("SELECT COUNT(*) FROM jobs");
		String printed = run("sch", "node=no.such.node\nexecutionCmd=echo\npattern=* * * * *\n");
		assertTrue(printed, printed.contains("Node inexistent"));
		assertEquals(jobs, value("SELECT COUNT(*) FROM jobs"));
	}

	@Test
	public void schAndModifyRefuseAPatternTheSchedulerCannotRun() throws Exception {
		int idjob = job("127.0.0.1", "echo", "", "* * * * *", "SCHEDULED");
		String jobs = value("SELECT COUNT(*) FROM jobs");
		// "* * * *" has four fields where a cron pattern needs five, so sch refuses it.
		assertTrue(run("sch", "node=127.0.0.1\nexecutionCmd=echo\npattern=* * * *\n").contains("Patró incorrecte"));
		assertTrue(run("modify", "idjob=" + idjob + "\npattern=*/5 * * *\n").contains("Patró incorrecte"));
		// A modify with no pattern key at all is refused in the same way.
		assertTrue(run("modify", "idjob=" + idjob + "\n").contains("Patró incorrecte"));
		assertEquals(jobs, value("SELECT COUNT(*) FROM jobs"));
		// One query checks both that the status is still SCHEDULED and that the pattern is still
		// "* * * * *".
		assertEquals("SCHEDULED * * * * *", value("SELECT CONCAT(idestado, ' ', pattern) FROM jobs WHERE idjob = ?", idjob));
	}

	@Test
	public void deschMarksTheJobDeschedulingWithATransition() throws Exception {
		int idjob = job("127.0.0.1", "echo", "", "* * * * *", "SCHEDULED");
		run("desch", "idjob=" + idjob + "\n");
		assertEquals("DESCHEDULING", status(idjob));
		assertEquals("DESCHEDULING", value("SELECT idestado FROM transacciones WHERE idjob = ?", idjob));
	}

	@Test
	public void modifyMarksTheJobReschedulingWithItsNewPattern() throws Exception {
		int idjob = job("127.0.0.1", "echo", "", "* * * * *", "SCHEDULED");
		run("modify", "idjob=" + idjob + "\npattern=*/5 * * * *\n");
		assertEquals("RESCHEDULING", status(idjob));
		assertEquals("*/5 * * * *", value("SELECT pattern FROM jobs WHERE idjob = ?", idjob));
		assertEquals(1, count("transacciones", idjob));
	}

	@Test
	public void deschAndModifyRefuseAnUnknownIdjob() throws Exception {
		String transitions = value("SELECT COUNT(*) FROM transacciones");
		assertTrue(run("desch", "idjob=999999\n").contains("Idjob inexistent"));
		assertTrue(run("modify", "idjob=999999\npattern=* * * * *\n").contains("Idjob inexistent"));
		assertEquals(transitions, value("SELECT COUNT(*) FROM transacciones"));
		assertEquals(null, value("SELECT idjob FROM jobs WHERE idjob = 999999"));
	}

	@Test
	public void helpAndUnknownWordsPrintTheUsage() throws Exception {
		// Both "help" and a word the client does not know, such as "list", print the usage text.
		assertTrue(run("help", "").startsWith("use java class"));
		assertTrue(run("list", "").startsWith("use java class"));
	}

	@Test
	public void aMissingFileEndsInErrNotFile() throws Exception {
		try {
			// main is called directly so its OWSException reaches the test, whose message must
			// equal ERR_NOT_FILE.
			CommandLineAPIScheduler.main(new String[] { "sch", "/target/no-such-file.properties" });
			fail("no error");
		} catch (OWSException e) {
			assertEquals(OWSException.ERR_NOT_FILE, e.getMessage());
		}
	}
}
