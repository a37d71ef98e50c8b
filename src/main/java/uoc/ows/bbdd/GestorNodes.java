package uoc.ows.bbdd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import uoc.ows.common.OWSException;

/**
 * 
 * Esta clase es la encargada de recuperar la información del nodo.
 * 
 * 
 * 
 */

public class GestorNodes extends GestorDiscConnexio{
	
	/**
	 * Leaves the connection null; the first lookup opens one unless conectarBD ran first.
	 */
	public GestorNodes() throws OWSException {
		super();
	}
	
	/**
	 * Reuses an already open connection shared with other managers.
	 */
	public GestorNodes(Connection con) throws OWSException {
		this.conexion = con;
	}
	
	/**
	 * 
	 * Este método busca el nodeName a partir del idNode.
	 *
	 * @param idnode : el id interno del nodo.
	 * 
	 * @return un String con el DNS del nodo.
	 * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
	 * 
	 */

	public String getNodeDNS(int idnode) throws OWSException {

		// Returned unchanged when no node has this idnode, so an empty string means not found.
		String nodeName = "";
        
        if (this.conexion == null) this.conectarBD();

        String sql = "SELECT ipadress FROM nodes WHERE idnode = ?";

        try {

            PreparedStatement pst = crearPreparedStatement(sql);
            pst.clearParameters();
            
            pst.setInt(1, idnode);
            
            ResultSet rs = pst.executeQuery();

            // If several rows share the idnode, the value from the last row read is kept.
            while (rs.next()){
                nodeName = rs.getString("ipadress");
            }
            pst.close();
            rs.close();
        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
            throw new OWSException(OWSException.ERR_SQL);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new OWSException(OWSException.ERR_DESC_EXEC);
        }

        return nodeName;
	}
	
	/**
	 * 
	 * Este método busca el id interno del nodo a partir del nodeName.
	 *
	 * @param nodeName : el DNS del nodo.
	 * 
	 * @return idnode int.
	 * @throws OWSException : cualquier error SQL o de BBDD que se produzca.
	 * 
	 */

	public int getidNode(String nodeName) throws OWSException {

		// 0 is returned when no node has this address.
		int idnode = 0;
        
        if (this.conexion == null) this.conectarBD();

        // The parameter is compared with the ipadress column, the same column that getNodeDNS
        // returns.
        String sql = "SELECT idnode FROM nodes WHERE ipadress = ?";

        try {

            PreparedStatement pst = crearPreparedStatement(sql);
            pst.clearParameters();
            
            pst.setString(1, nodeName);
            
            ResultSet rs = pst.executeQuery();

            // With several matching rows, the idnode of the last row read is returned.
            while (rs.next()){
                idnode = rs.getInt("idnode");
            }
            pst.close();
            rs.close();
        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
            throw new OWSException(OWSException.ERR_SQL);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new OWSException(OWSException.ERR_DESC_EXEC);
        }

        return idnode;
	
	}

}
