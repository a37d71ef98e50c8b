package uoc.ows.bbdd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import uoc.ows.beans.Execution;
import uoc.ows.common.OWSException;

/**
 * 
 * Esta clase es la encargada de recuperar la información de la descripción de la ejecución.
 * 
 * 
 * 
 */

public class GestorExecutions extends GestorDiscConnexio{

	/**
	 * Leaves the connection null; the first query opens one unless conectarBD ran first.
	 */
	public GestorExecutions() throws OWSException {
		super();
	}
	
	/**
	 * Reuses an already open connection, so several managers can share one session.
	 */
	public GestorExecutions(Connection con) throws OWSException {
		this.conexion = con;
	}
	
	/**
     * 
     * Este método inserta una linia de ejecución en la tabla.
     *
     * @param executionLine : el objeto de la ejecución.
     * 
     * @return nada.
     * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
     * 
     */

    public void insertLineExecution(Execution executionLine) throws OWSException {

        if (this.conexion == null) this.conectarBD();

        try {

            // Auto-commit is off so the insert is committed or rolled back explicitly, then
            // restored after either.
            this.conexion.setAutoCommit(false);
            
            // MySQL accepts INSERT without INTO.
            String sql = "INSERT executions (idjob, offsetjob, position, line, timestamp) " +
                        "VALUES (?, ?, ?, ?, ?) ";
            
            PreparedStatement pst = this.conexion.prepareStatement(sql);
            pst.clearParameters();

            pst.setInt(1, executionLine.getIdjob());
            pst.setString(2, executionLine.getOffsetjob());
            pst.setInt(3, executionLine.getPosition());
            pst.setString(4, executionLine.getLine());
            // The caller's time is stored with millisecond precision. A null timestamp fails here,
            // before the statement runs.
            pst.setTimestamp( 5, new Timestamp((executionLine.getTimestamp()).getTime()));
            
            try {
                pst.executeUpdate();
            } catch (SQLException sqle) {
                System.out.println(sqle.getMessage());
                this.conexion.rollback();
                this.conexion.setAutoCommit(true);
                pst.close();
                throw new OWSException(OWSException.ERR_SQL);
            }
            
            this.conexion.commit();
            this.conexion.setAutoCommit(true);
            pst.close();
        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
            throw new OWSException(OWSException.ERR_SQL);
        } catch (OWSException owse) {
            throw owse;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new OWSException(OWSException.ERR_DESC_EXEC);
        }

    }

    /**
     * 
     * Este método recupera las ejecuciones de un JOB: una por cada timestamp, pues todas las
     * líneas de una ejecución comparten el suyo. position lleva el número de líneas.
     *
     * @param idjob : el id del JOB.
     * 
     * @return List<Execution> : una por ejecución, de la más antigua a la más nueva.
     * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
     * 
     */

    public List<Execution> getExecutions(int idjob) throws OWSException {

        String sql = "SELECT idjob, offsetjob, COUNT(*) AS position, '' AS line, timestamp " +
                    "FROM executions WHERE idjob = ? GROUP BY idjob, offsetjob, timestamp ORDER BY timestamp";

        return readExecutions(sql, idjob, null);
    }

    /**
     * 
     * Este método recupera las líneas de una ejecución de un JOB, por posición.
     *
     * @param idjob : el id del JOB.
     * @param timestamp : el timestamp de la ejecución, tal como lo escribe java.sql.Timestamp.
     * 
     * @return List<Execution> : las líneas de la ejecución.
     * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
     * 
     */

    public List<Execution> getExecution(int idjob, String timestamp) throws OWSException {

        String sql = "SELECT idjob, offsetjob, position, line, timestamp FROM executions " +
                    "WHERE idjob = ? AND timestamp = ? ORDER BY position";

        return readExecutions(sql, idjob, timestamp);
    }

    private List<Execution> readExecutions(String sql, int idjob, String timestamp) throws OWSException {

        List<Execution> executions = new ArrayList<Execution>();

        if (this.conexion == null) this.conectarBD();

        try {

            PreparedStatement pst = crearPreparedStatement(sql);
            pst.setInt(1, idjob);
            if (timestamp != null) pst.setString(2, timestamp);
            ResultSet rs = pst.executeQuery();

            while (rs.next()) {
                Execution execution = new Execution();
                execution.setIdjob(rs.getInt("idjob"));
                execution.setOffsetjob(rs.getString("offsetjob"));
                execution.setPosition(rs.getInt("position"));
                execution.setLine(rs.getString("line"));
                execution.setTimestamp(rs.getTimestamp("timestamp"));
                executions.add(execution);
            }
            pst.close();
            rs.close();

            return executions;

        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
            throw new OWSException(OWSException.ERR_SQL);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new OWSException(OWSException.ERR_DESC_EXEC);
        }
    }
}
