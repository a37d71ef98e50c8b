package uoc.ows.bbdd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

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
	 * Leaves the connection null, so conectarBD must run before insertLineExecution.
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

        if (this.conexion == null) this.conexion = this.getConexion();

        try {

            // Auto-commit is off so the insert is committed or rolled back explicitly. It is
            // turned back on only after a successful commit.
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
                throw new OWSException(OWSException.ERR_SQL);
            }
            
            this.conexion.commit();
            this.conexion.setAutoCommit(true);
            pst.close();
        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
            throw new OWSException(OWSException.ERR_SQL);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new OWSException(OWSException.ERR_DESC_EXEC);
        }

    }
}
