package uoc.ows.bbdd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import uoc.ows.common.OWSException;

/**
 * 
 * Esta clase es la encargada de gestionar la conexión a la base de datos.
 *
 * 
 * 
 */
public class GestorDiscConnexio {

	/**
	 * Shared by every subclass. It stays null until conectarBD or setConexion sets it, and every
	 * other method here dereferences it.
	 */
	protected Connection conexion = null;

	/**
	 * Lógica del modelo para conectar con la BBDD.
	 * 
	 * 
	 * 
	 * @throws OWSException
	 */

	public void conectarBD() throws OWSException {
		String url = "";
		String usuario = "";
		String clave = "";

		// Cargamos el driver de la BBDD

		try {
			// Loading this class registers the MySQL driver with DriverManager before
			// getConnection is asked for a URL.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			System.out.println(e.getMessage());
			throw new OWSException(OWSException.ERR_DRV);
		}

		// Recuperamos el acceso a la BBDD

		try {
			Properties prop = new Properties();
			// The path is resolved against the process working directory, so the file is found
			// only when the program starts from the folder that holds src/properties.
			String propertiesFile = new File("").getAbsolutePath() + "/src/properties/configuration.properties";
			// A missing file ends in ERR_NOT_FILE and any other read failure in ERR_PROPERTIES.
			// The FileNotFoundException handler must stay first because it is a subclass of
			// IOException.
			FileInputStream in = new FileInputStream(propertiesFile);
			prop.load(in);
			in.close();
			// A missing key leaves the value null, and that null is passed as is to getConnection.
			url = prop.getProperty("url");
			usuario = prop.getProperty("username");
			clave = prop.getProperty("password");
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
			throw new OWSException(OWSException.ERR_NOT_FILE);
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage());
			throw new OWSException(OWSException.ERR_PROPERTIES);
		}

		// Obtenemos la conexion

		try {
			this.conexion = DriverManager.getConnection(url, usuario, clave);
		} catch (SQLException sqle) {
			System.out.println(sqle.getMessage());
			throw new OWSException(OWSException.ERR_CONECTION);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw new OWSException(OWSException.ERR_CONECTION);
		}

	}

	/**
	 * Método que crea una sentancia de la conexión a la BBDD
	 * 
	 * 
	 * 
	 * @throws OWSException
	 * 
	 */

	public Statement crearSentencia() throws OWSException {
		try {
			// Needs conectarBD or setConexion first. With a null connection the
			// NullPointerException falls to the generic handler and surfaces as ERR_CONECTION, not
			// ERR_SQL.
			return this.conexion.createStatement();

		} catch (SQLException sqle) {
			System.out.println(sqle.getMessage());
			throw new OWSException(OWSException.ERR_SQL);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw new OWSException(OWSException.ERR_CONECTION);
		}
	}
	
	
	/**
	 * 
	 * Método que crea un PreparedStatement
	 * 
	 * 
	 * 
	 * @throws OWSException
	 * 
	 */
	public PreparedStatement crearPreparedStatement(String ps) throws OWSException {
		
		try{
			// Scroll-insensitive and updatable, so callers may move in both directions and change
			// rows through the result, which does not reflect later changes made by others.
			return this.conexion.prepareStatement(ps, 
					ResultSet.TYPE_SCROLL_INSENSITIVE, 
					ResultSet.CONCUR_UPDATABLE);
		} catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
            throw new OWSException(OWSException.ERR_SQL);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new OWSException(OWSException.ERR_CONECTION);
        }
	}

	/**
	 * 
	 * Método que cierra la conexión a la Base de Datos.
	 * 
	 * 
	 * 
	 * @throws OWSException
	 */
	public void cerrarConexionBD() throws OWSException {

		try {
			// Same precondition as crearSentencia. Any failure here, including a null connection,
			// surfaces as ERR_BD_STOP.
			this.conexion.close();
		} catch (SQLException sqle) {
			System.out.println(sqle.getMessage());
			throw new OWSException(OWSException.ERR_BD_STOP);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw new OWSException(OWSException.ERR_BD_STOP);
		}

	}

	/**
	 * 
	 * Getter del atributo conexion
	 * 
	 * 
	 * 
	 * @return La conexion a la BBDD.
	 * 
	 */

	public Connection getConexion() {
		return conexion;
	}

	/**
	 * 
	 * Setter del atributo conexion
	 * 
	 * 
	 * 
	 * @param pConexion
	 *            : La conexion a la BBDD.
	 * 
	 */

	public void setConexion(Connection pConexion) {
		this.conexion = pConexion;
	}
	
	

}
