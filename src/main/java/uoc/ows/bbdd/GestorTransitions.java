package uoc.ows.bbdd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import uoc.ows.beans.Job;
import uoc.ows.common.OWSException;

/**
 * 
 * Esta clase es la encargada de recuperar la información de la transaccion.
 * 
 * 
 * 
 */

public class GestorTransitions extends GestorDiscConnexio{

	public GestorTransitions() throws OWSException {
		super();
	}
	
	/**
	 * Reuses an already open connection shared with other managers.
	 */
	public GestorTransitions(Connection con) throws OWSException {
		this.conexion = con;
	}
	
	/**
     * 
     * Este método inserta una transacción en la tabla. 
     *
     * @param job : el JOB cuya transición se inserta.
     * 
     * @return nada.
     * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
     * 
     */

    public void insertTransition(Job job) throws OWSException {

        if (this.conexion == null) this.conexion = this.getConexion();

        try {

            // Auto-commit is off so the insert is committed or rolled back explicitly, then
            // restored after the commit.
            this.conexion.setAutoCommit(false);
            
            // timestamp comes from the database clock through now(), unlike executions, whose time
            // is supplied by the caller.
            String sql = "INSERT transacciones (idjob, idestado, timestamp, offsetjob) " +
                        "VALUES (?, ?, now(), ?) ";
            
            PreparedStatement pst = this.conexion.prepareStatement(sql);
            
            pst.clearParameters();
            
            // Stores the state and offset the Job holds at the time of the call, keyed by its
            // idjob.
            pst.setInt(1, job.getIdjob());
            pst.setString(2, job.getIdstatus());
            pst.setString(3, job.getOffsetjob());
            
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
