package uoc.ows.bbdd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import uoc.ows.beans.Job;
import uoc.ows.common.OWSException;

/**
 * 
 * Esta clase es la encargada de recuperar la información para gestionar
 * los jobs al arrancar/parar el servicio.
 * 
 * 
 * 
 */

public class GestorJobs extends GestorDiscConnexio {

    /**
     * Leaves the connection null; the first query opens one unless conectarBD ran first.
     */
    public GestorJobs() throws OWSException {
        super();
    }
    
    /**
     * Reuses an already open connection, so several managers share one session.
     */
    public GestorJobs(Connection con) throws OWSException {
        this.conexion = con;
    }
    
    /**
     * 
     * Este método inserta un JOB en la tabla.
     *
     * @param job : el objeto del Job a insertar.
     * 
     * @return nada.
     * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
     * 
     */

    public void scheduleJob(Job job) throws OWSException {

        if (this.conexion == null) this.conectarBD();

        try {

            // Auto-commit is off so the insert is committed or rolled back explicitly, then
            // restored after either.
            this.conexion.setAutoCommit(false);
            
            // insertTimestamp comes from the database clock through now(), not from the Job.
            // idjob, offsetjob and the counters are not supplied here.
            String sql = "INSERT jobs (idnode, idestado, executionCmd, " +
                        "executionEnv, executionParm, insertTimestamp, pattern) " +
                        "VALUES (?, ?, ?, ?, ?, now(), ?) ";
            
            PreparedStatement pst = this.conexion.prepareStatement(sql);
            pst.clearParameters();
            
            pst.setInt(1, job.getIdnode());
            pst.setString(2, job.getIdstatus());
            pst.setString(3, job.getExecutionCmd());
            pst.setString(4, job.getExecutionEnv());
            pst.setString(5, job.getExecutionParm());
            pst.setString(6, job.getPattern());

            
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
     * Este método recupera una lista de todos los JOB pendientes de ser ejecutados.
     * 
     * Los estados del JOB pendientes son:
     * PENDING --> Recuperados cuando arranca el servicio.
     * DESCHEDULING --> Se está descheduleando en este momento.
     * EXECUTE NOW --> JOB a ejecutar inmediatamente.
     * RESCHEDULING --> Se está rescheduleando en este momento.
     *
     * 
     * @return List<Job> : lista de objetos pendientes de ser ejecutados.
     * 
     * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
     */
    
    public List<Job> getPendingJobs() throws OWSException {

        if (this.conexion == null) this.conectarBD();

        // Only these four exact idestado texts count as pending. Any other state, such as one set
        // by updateJob, keeps a job out of the list.
        String sql = "SELECT idjob, idnode, idestado, offsetjob, executionCMD, " +
                "executionEnv, executionParm, lastRC,  numberofTransitions, " +
                "numberofExecutions, insertTimestamp, lastUpdateTimeStamp, pattern " +
                "FROM jobs WHERE idestado = 'PENDING' OR idestado = 'DESCHEDULING' " +
                "OR idestado = 'EXECUTE NOW' OR idestado = 'RESCHEDULING'";

        return readJobs(sql);
    }
    
    
    /**
     * Este método recupera una lista de todos los JOB.
     *
     * @return List<Job> : lista de todos los JOB, vacía si no hay ninguno.
     * 
     * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
     */
    
    public List<Job> getJobs() throws OWSException {

        if (this.conexion == null) this.conectarBD();

        String sql = "SELECT idjob, idnode, idestado, offsetjob, executionCMD, " +
                "executionEnv, executionParm, lastRC,  numberofTransitions, " +
                "numberofExecutions, insertTimestamp, lastUpdateTimeStamp, pattern " +
                "FROM jobs ORDER BY idjob";

        return readJobs(sql);
    }
    
    /**
     * Lee los JOB que devuelve la consulta.
     */
    private List<Job> readJobs(String sql) throws OWSException {
        
        // An empty result returns this empty list, never null.
        List<Job> jobs = new ArrayList<Job>();

        try {

            PreparedStatement pst = crearPreparedStatement(sql);
            pst.clearParameters();
            
            ResultSet rs = pst.executeQuery();

            while (rs.next()) {
                jobs.add(readJob(rs));
            }
             
            // Closing the statement also closes its result set under JDBC, so the following
            // rs.close() has nothing left to release.
            pst.close();
            rs.close();
            
            return jobs;
            
        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
            throw new OWSException(OWSException.ERR_SQL);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new OWSException(OWSException.ERR_DESC_EXEC);
        }
    }
    
    /**
     * Lee el JOB de la fila actual del ResultSet.
     */
    private Job readJob(ResultSet rs) throws SQLException {
        Job job = new Job();
        job.setIdjob(rs.getInt("idjob"));
        job.setIdnode(rs.getInt("idnode"));
        job.setIdstatus(rs.getString("idestado"));
        job.setOffsetjob(rs.getString("offsetjob"));
        // JDBC matches column labels case-insensitively, so executionCmd and
        // lastUpdateTimestamp read the executionCMD and lastUpdateTimeStamp columns
        // selected by the callers.
        job.setExecutionCmd(rs.getString("executionCmd"));
        job.setExecutionEnv(rs.getString("executionEnv"));
        job.setExecutionParm(rs.getString("executionParm"));
        job.setLastRC(rs.getInt("lastRC"));
        job.setNumberofTransitions(rs.getInt("numberofTransitions"));
        job.setNumberofExecutions(rs.getInt("numberofExecutions"));
        job.setLastUpdateTimestamp(rs.getDate("lastUpdateTimestamp"));
        job.setInsertTimestamp(rs.getDate("insertTimestamp"));
        job.setPattern(rs.getString("pattern"));
        return job;
    }
    
    /**
     * 
     * Este método recupera el JOB con el id que se ha pasado.
     *
     * @param idjob : el id del JOB a recuperar.
     * 
     * @return Job : el JOB recuperado.
     * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
     * 
     */

    public Job getJob(int idjob) throws OWSException {

        // If no row matches idjob, this Job is returned as constructed, with no field taken from
        // the table.
        Job job = new Job();
        
        if (this.conexion == null) this.conectarBD();

        String sql = "SELECT idjob, idnode, idestado, offsetjob, executionCMD, " +
                "executionEnv, executionParm, lastRC,  numberofTransitions, " +
                "numberofExecutions, insertTimestamp, lastUpdateTimeStamp, pattern " +
                "FROM jobs WHERE idjob = ?";

        try {
            
            PreparedStatement pst = crearPreparedStatement(sql);
            pst.clearParameters();
            
            pst.setInt(1, idjob);
            
            ResultSet rs = pst.executeQuery();

             // With several matching rows, each one overwrites the fields and the last row read
             // wins.
             while (rs.next()) {
                 job = readJob(rs);
            }
            
            pst.close();
            rs.close();
            
            return job;
            
        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
            throw new OWSException(OWSException.ERR_SQL);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new OWSException(OWSException.ERR_DESC_EXEC);
        }
    }
    
    /**
     * 
     * Este método actualiza la información del JOB que se pasa por parámetro
     * en la tabla JOBS.
     *
     * @param job : el JOB a actualizar.
     * 
     * @return nada.
     * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
     * 
     */
    
    public void updateJob(Job job) throws OWSException {

        if (this.conexion == null) this.conectarBD();

        try {

            this.conexion.setAutoCommit(false);
            
            // lastUpdateTimestamp is set from the database clock. idnode, the command fields and
            // insertTimestamp are left unchanged.
            String sql = "UPDATE JOBS SET idestado = ?, offsetjob = ?, lastRC = ?, numberofTransitions = ?, " +
						"numberofExecutions = ?, pattern = ?, lastUpdateTimestamp = now() WHERE idjob = ?";
            
            PreparedStatement pst = this.conexion.prepareStatement(sql);
            pst.clearParameters();

            pst.setString(1, job.getIdstatus());
            pst.setString(2, job.getOffsetjob());
            pst.setInt(3, job.getLastRC());
            // The stored transition count is one more than the Job holds. For example, a Job with
            // 3 transitions is saved with 4, while the object itself keeps 3.
            pst.setInt(4, (job.getNumberofTransitions()+1));
            pst.setInt(5, job.getNumberofExecutions());
            pst.setString(6, job.getPattern());
            // If no row has this idjob, nothing is updated and no error is raised.
            pst.setInt(7, job.getIdjob());
            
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
     * Este método pone todos los JOBS en estado PENDING cuando se arranca el
     * servicio en caliente, o borra todos los datos si se arranca en frio.
     *
     * @param type : el tipo de arranque (HOT o COLD).
     * 
     * @return nada.
     * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
     * 
     */
    
    public void initStart(String type) throws OWSException {

        // type must not be null, since compareTo is called on it. Any value other than HOT or COLD
        // leaves every table untouched.
        if (this.conexion == null) this.conectarBD();
        
        // Si se arranca en caliente
        if (type.compareTo("HOT") == 0) {
            try {
                this.conexion.setAutoCommit(false);
                
                // There is no WHERE clause, so every job, whatever its state, goes back to
                // PENDING. getPendingJobs then picks all of them up after a hot start.
                String sql = "UPDATE jobs SET idestado = 'PENDING'";
                
                PreparedStatement pst = this.conexion.prepareStatement(sql);
                pst.clearParameters();
                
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
        else if (type.compareTo("COLD") == 0) {
            try {
                this.conexion.setAutoCommit(false);
                
                // On a cold start, transacciones and executions, whose rows carry an idjob, are
                // emptied before jobs.
                String sql = "DELETE FROM transacciones";
                
                PreparedStatement pst = this.conexion.prepareStatement(sql);
                pst.clearParameters();
                
                try {
                    pst.executeUpdate();
                } catch (SQLException sqle) {
                    System.out.println(sqle.getMessage());
                    this.conexion.rollback();
                    this.conexion.setAutoCommit(true);
                    pst.close();
                    throw new OWSException(OWSException.ERR_SQL);
                }
                
                // Resets the counter so the next row inserted into the emptied table gets id 1
                // again.
                sql = "ALTER TABLE transacciones AUTO_INCREMENT = 1";
                
                pst.close();
                pst = this.conexion.prepareStatement(sql);
                pst.clearParameters();
                
                try {
                    pst.executeUpdate();
                } catch (SQLException sqle) {
                    System.out.println(sqle.getMessage());
                    this.conexion.rollback();
                    this.conexion.setAutoCommit(true);
                    pst.close();
                    throw new OWSException(OWSException.ERR_SQL);
                }
                
                sql = "DELETE FROM executions";
                
                pst.close();
                pst = this.conexion.prepareStatement(sql);
                pst.clearParameters();
                
                try {
                    pst.executeUpdate();
                } catch (SQLException sqle) {
                    System.out.println(sqle.getMessage());
                    this.conexion.rollback();
                    this.conexion.setAutoCommit(true);
                    pst.close();
                    throw new OWSException(OWSException.ERR_SQL);
                }
                
                sql = "DELETE FROM jobs";
                
                pst.close();
                pst = this.conexion.prepareStatement(sql);
                pst.clearParameters();
                
                try {
                    pst.executeUpdate();
                } catch (SQLException sqle) {
                    System.out.println(sqle.getMessage());
                    this.conexion.rollback();
                    this.conexion.setAutoCommit(true);
                    pst.close();
                    throw new OWSException(OWSException.ERR_SQL);
                }
                
                // Same reset for jobs, so job ids restart at 1 after a cold start.
                sql = "ALTER TABLE jobs AUTO_INCREMENT = 1";
                
                pst.close();
                pst = this.conexion.prepareStatement(sql);
                pst.clearParameters();
                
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
    }
}
