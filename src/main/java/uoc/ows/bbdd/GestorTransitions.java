package uoc.ows.bbdd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import uoc.ows.beans.Job;
import uoc.ows.beans.Transition;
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

        if (this.conexion == null) this.conectarBD();

        try {

            // Auto-commit is off so the insert is committed or rolled back explicitly, then
            // restored after either.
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
     * Este método recupera las transacciones de un JOB, de la más antigua a la más nueva.
     *
     * @param idjob : el id del JOB.
     * 
     * @return List<Transition> : las transacciones del JOB, vacía si no tiene ninguna.
     * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
     * 
     */

    public List<Transition> getTransitions(int idjob) throws OWSException {

        List<Transition> transitions = new ArrayList<Transition>();

        if (this.conexion == null) this.conectarBD();

        String sql = "SELECT idjob, idestado, timestamp, offsetjob FROM transacciones " +
                "WHERE idjob = ? ORDER BY id";

        try {

            PreparedStatement pst = crearPreparedStatement(sql);
            pst.setInt(1, idjob);
            ResultSet rs = pst.executeQuery();

            while (rs.next()) {
                Transition transition = new Transition();
                transition.setIdjob(rs.getInt("idjob"));
                transition.setIdstatus(rs.getString("idestado"));
                transition.setOffsetjob(rs.getString("offsetjob"));
                transition.setTimestamp(rs.getTimestamp("timestamp"));
                transitions.add(transition);
            }
            pst.close();
            rs.close();

            return transitions;

        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
            throw new OWSException(OWSException.ERR_SQL);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new OWSException(OWSException.ERR_DESC_EXEC);
        }
    }
}
