package uoc.ows;

import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import uoc.ows.bbdd.GestorDiscConnexio;
import uoc.ows.bbdd.GestorJobs;
import uoc.ows.bbdd.GestorNodes;
import uoc.ows.beans.Job;

/**
 * Reads and writes the tables for the tests, through the database that
 * src/properties/configuration.properties names.
 */
public class TestDb {

	private static Connection connection;

	public static Connection connection() throws Exception {
		if (connection == null) {
			GestorDiscConnexio gestor = new GestorDiscConnexio();
			gestor.conectarBD();
			connection = gestor.getConexion();
		}
		return connection;
	}

	/** The first column of the first row, or null when there is no row. */
	public static String value(String sql, Object... params) throws Exception {
		try (PreparedStatement pst = connection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) pst.setObject(i + 1, params[i]);
			ResultSet rs = pst.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public static void update(String sql, Object... params) throws Exception {
		try (PreparedStatement pst = connection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) pst.setObject(i + 1, params[i]);
			pst.executeUpdate();
		}
	}

	/** The idnode of this address, registering the node when it is missing. */
	public static int node(String address) throws Exception {
		if (new GestorNodes(connection()).getidNode(address) == 0) update("INSERT INTO nodes (ipadress) VALUES (?)", address);
		return new GestorNodes(connection()).getidNode(address);
	}

	/** Adds a job as the client does, and returns its idjob. */
	public static int job(String node, String command, String parameters, String pattern, String status) throws Exception {
		Job job = new Job();
		job.setIdnode(node(node));
		job.setExecutionCmd(command);
		job.setExecutionParm(parameters);
		job.setPattern(pattern);
		job.setIdstatus(status);
		new GestorJobs(connection()).scheduleJob(job);
		return Integer.parseInt(value("SELECT MAX(idjob) FROM jobs"));
	}

	public static String status(int idjob) throws Exception {
		return value("SELECT idestado FROM jobs WHERE idjob = ?", idjob);
	}

	public static int count(String table, int idjob) throws Exception {
		return Integer.parseInt(value("SELECT COUNT(*) FROM " + table + " WHERE idjob = ?", idjob));
	}

	/** Waits until the job has this status, or fails after that many seconds. */
	public static void waitFor(int idjob, String status, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(200)) {
			if (status.equals(status(idjob))) return;
		}
		fail("job " + idjob + " is " + status(idjob) + ", not " + status);
	}
}
