/*
 * Reads the final statuses from the estado table as a list of Estat beans. It can open its own
 * connection or run on one passed in by another manager, as JobAction.change does with the
 * GestorJobs connection.
 */
package uoc.ows.bbdd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import uoc.ows.beans.Estat;
import uoc.ows.common.OWSException;

public class GestorEstats extends GestorDiscConnexio{

	
	/**
	 * Opens a fresh connection through the inherited conectarBD.
	 */
	public GestorEstats () throws OWSException {
		super.conectarBD();
	}	

		
	/**
	 * Reuses the given connection without opening another, so the caller that owns it is the one
	 * to close it.
	 */
	public GestorEstats (Connection con) throws OWSException {
		super.conexion = con;
	}
	
	
	/**
	 * Obté els estats finals.
	 *
	 * @return Llista amb la informació dels estats
	 * @throws OWSException
	 */
	public List <Estat> getEstats () throws OWSException {
		Estat estat = null;
		List<Estat> estats = new ArrayList<Estat> ();
		// A connection is opened only when none was set.
		if (conexion == null) {
			conectarBD();
		}
		//Consulta
		String sql = "SELECT idestado, description FROM estado WHERE isFinal = true";
		try {	
			PreparedStatement pst = crearPreparedStatement(sql);
			pst.clearParameters();
			ResultSet rs = pst.executeQuery();
			
			// Each row with isFinal true becomes one Estat; no matching rows gives an empty list,
			// not null.
			while (rs.next()) {
				estat = new Estat ();
				estat.setIdestat(rs.getString("idestado"));
				estat.setDescription(rs.getString("description"));
				estats.add(estat);			
			}
			pst.close();
			rs.close();
			return estats;
		}catch (SQLException sqle) {
			System.out.println(sqle.getMessage());
			throw new OWSException (OWSException.ERR_SQL);
		}catch (Exception e){
			System.out.println(e.getMessage());
			throw new OWSException (OWSException.ERR_DESC_EXEC);
		}
	}
}
